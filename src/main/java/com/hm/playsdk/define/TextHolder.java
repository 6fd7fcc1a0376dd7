/*
 * Plain holder for three text lines, each starting as an empty string and changed only through its
 * setter; nothing here checks for null.
 */
package com.hm.playsdk.define;

public class TextHolder {
    private String firstText = "";
    private String secondText = "";
    private String thirdText = "";

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }
}
