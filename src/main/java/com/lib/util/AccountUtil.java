/*
 * Forwards to the account and baby-learning manager singletons and keeps no state of its own.
 */
package com.lib.util;

import com.lib.account.AccountManager;
import com.lib.account.BabyLearnManager;
import com.lib.app.model.DataConstants.AccountInfo;

import java.util.List;

/**
 * The logged-in user's babies and user type, for the baby page and the reports.
 */
public class AccountUtil {
    private static final AccountUtil INSTANCE = new AccountUtil();

    public static AccountUtil getInstance() {
        return INSTANCE;
    }

    public List<AccountInfo> getBabyList() {
        return BabyLearnManager.getInstance().getBabyList();
    }

    public String getCurrentBabyId() {
        return AccountManager.getInstance().getBabyAccountId();
    }

    /** "1" for a logged-in user, "0" for a guest. */
    public String getUserType() {
        // Reads the login state on every call, so the value follows logins and logouts without any
        // caching.
        return AccountManager.getInstance().isLoggedIn() ? "1" : "0";
    }
}
