/*
 * Plain holder for Facebook profile data; gender stays -1 until a recognised value is set.
 */
package com.brasavo.smarty.sdk;

class FacebookUserInfo {
  public String id;
  public String name;
  public String firstName;
  public String lastName;
  public int gender = -1;
  public String email;
}
