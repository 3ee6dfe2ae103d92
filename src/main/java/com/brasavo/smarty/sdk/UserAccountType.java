/*
 * Account kinds, each with a fixed integer id that getId returns.
 */
package com.brasavo.smarty.sdk;

public enum UserAccountType {

        NORMAL(0),
        BOT_ADMIN(1),
        BOT(2),
        TEST_BOT(99);

        private int id;
        UserAccountType(int id) { this.id = id; }
        public int getId() { return id; }

}
