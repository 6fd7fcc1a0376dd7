/*
 * Plain holder for one member order as public fields, with no logic; every field but purchaseTime
 * is text, so codes and status stay as given.
 */
package com.lib.app.model;

/**
 * The user's member orders (consume records).
 */
public class MemberOrderInfo {
    /** One order: what was bought, when, how it was paid and its state. */
    public static class Record {
        public String orderTitle;
        public String orderCode;
        public String memberName;
        public String memberCode;
        public String payMethodName;
        public String payMethodCode;
        public String payStatus;
        /** The price as shown, formatted. */
        public String price;
        public long purchaseTime;
    }
}
