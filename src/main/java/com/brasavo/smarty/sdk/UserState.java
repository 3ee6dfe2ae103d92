/*
 * Maps the server's state strings to enum values: fromSfsState compares exactly, case included, so
 * "Available" gives AVAILABLE, while "available", any unknown text, or null all give null.
 */
package com.brasavo.smarty.sdk;

enum UserState {
  
  AVAILABLE("Available"),
  INVISIBLE("Invisible");
  
  private String name;
  
  private UserState(String name) {
    this.name = name;
  }
  
  String getName() {
    return name;
  }
  
  static UserState fromSfsState(String sfsState) {
    if (sfsState == null) {
      return null;
    }
    for (UserState state : UserState.values()) {
      if (sfsState.equals(state.name)) {
        return state;
      }
    }
    return null;
  }
  
}
