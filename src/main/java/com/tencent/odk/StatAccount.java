package com.tencent.odk;

/** An account of the user to report. */
public class StatAccount {
    private String account;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
