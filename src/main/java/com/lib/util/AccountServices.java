/*
 * Holds one implementation of each of three service interfaces in a process-wide singleton. The
 * account, baby and member managers register themselves, and callers fetch them by interface. Each
 * register call replaces the previous one, and each getter returns null until something has
 * registered, so callers must check for null.
 */
package com.lib.util;

import com.lib.app.model.DataConstants.AccountInfo;
import com.lib.app.model.DataConstants.UserAccount;

import java.util.List;

/**
 * Where the account, baby and member managers register themselves, so that others reach them by
 * what they offer.
 */
public class AccountServices {
    private static final AccountServices INSTANCE = new AccountServices();
    private AccountService accountService;
    private BabyService babyService;
    private MemberService memberService;

    public interface AccountService {
        String getLoginUid();

        String getAccountName();

        UserAccount getAccountInfo();
    }

    public interface BabyService {
        String getBabyAccountId();

        AccountInfo getBabyAccountInfo();

        List<AccountInfo> getBabyAccountList();

        AccountInfo getDefaultBabyAccount();
    }

    public interface MemberService {
        boolean hasRights();

        boolean hasRight(String productId);

        String getRightCodes();
    }

    public static AccountServices getInstance() {
        return INSTANCE;
    }

    /**
     * The overload is chosen by the argument's static type. An object that implements several of
     * these interfaces must be registered once per interface, each time through a cast.
     */
    public void register(AccountService service) {
        accountService = service;
    }

    public void register(BabyService service) {
        babyService = service;
    }

    public void register(MemberService service) {
        memberService = service;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public BabyService getBabyService() {
        return babyService;
    }

    public MemberService getMemberService() {
        return memberService;
    }
}
