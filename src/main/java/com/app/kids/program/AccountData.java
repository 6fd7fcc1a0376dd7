/*
 * Holds one account's id, nickname, token and login state as public fields.
 */
package com.app.kids.program;

public class AccountData {
    public static class AccountItem {
        public String accountId, nickname, token;
        public boolean isLogin;
    }

}
