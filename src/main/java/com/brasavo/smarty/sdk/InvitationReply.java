/*
 * Holds an invitation reply's type and payload, with each type mapped to an integer code.
 */
package com.brasavo.smarty.sdk;

import java.util.Locale;

class InvitationReply {

	enum Type {
		ACCEPT(0),
		REFUSE(1),
		EXPIRED(-1);

		private int code;

		Type(int code) {
			this.code = code;
		}

		int getCode() {
			return code;
		}

		/**
		 * Searches the three types in turn and returns null for an unknown code.
		 */
		static Type fromCode(int code) {
			for (Type type : Type.values()) {
				if (type.getCode() == code) {
					return type;
				}
			}

			return null;
		}
	}

	private Type type;
	private Data data;

	public InvitationReply(Type type, Data data) {
		this.type = type;
		this.data = data;
	}

	@Override
	public String toString() {
		// Locale.US keeps the output independent of the device locale.
		return String.format(Locale.US, "{%s type: %s, data: %s}", getClass().getSimpleName(), getType(), getData());
	}

	public Type getType() {
		return type;
	}

	public Data getData() {
		return data;
	}
}
