/*
 * Invitation kinds; toString gives the "lobby" string that is matched against invitation data.
 */
package com.brasavo.smarty.sdk;

enum InvitationType {
	LOBBY("lobby");

	private String type;

	InvitationType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}
};
