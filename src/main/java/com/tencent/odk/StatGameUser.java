/*
 * A plain holder with one getter and setter per field. All three values are strings, so a numeric
 * level is stored as text, and anything unset stays null.
 */
package com.tencent.odk;

/** A game player to report: world, account and level. */
public class StatGameUser {
    private String worldName;
    private String account;
    private String level;

    public String getWorldName() {
        return worldName;
    }

    public void setWorldName(String worldName) {
        this.worldName = worldName;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
