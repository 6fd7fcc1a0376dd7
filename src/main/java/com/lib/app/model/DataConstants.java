/*
 * Groups the data holders and constants shared by account and cache code: login type codes, state
 * and flag values, account and profile records, a cached record, request and result holders, an
 * operation enum and SQL value fragments. Every type here is a plain holder of public fields with
 * no shared state or required call order. AccountInfo is the only type that defines equality,
 * hashing and cloning, and UserAccount is the only one that defines an ordering.
 */
package com.lib.app.model;

public class DataConstants {

    /**
     * String codes; UserAccount.loginType defaults to PHONE.
     */
    public static class LoginType{
        public final static String QQ = "qq";
        public final static String WX = "wx";
        public final static String WEIBO = "wb";
        public final static String PHONE = "phone";

        public final static String DB = "db";
    }

    public static class StateCode {
        public final static int STATE_IDLE = 0 ;
        public final static int STATE_RUNNING = 1 ;
        public final static int STATE_DONE = 2 ;
    }

    public static class FlagValues {
        public final static int FLAG_OFF = 0 ;
        public final static int FLAG_ON = 1 ;
    }

    /**
     * Because the class implements Cloneable, the public clone below returns a copy instead of
     * throwing CloneNotSupportedException.
     */
    static public class AccountInfo implements Cloneable {
        public String userId;
        public String accessToken;
        public int loginType;
        public String name;
        public String icon;
        public String mail;
        public int expire;
        public int timestamp;
        public int randKey;

        @Override
        public boolean equals(Object o) {
            // Equality uses only loginType, userId, name and mail; tokens and other fields are
            // ignored.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AccountInfo that = (AccountInfo) o;
            // Two null fields count as equal, but null against a non-null value does not; for
            // example, two accounts with loginType 1, userId "u1", mail "m" and name null on both
            // are equal even when their accessToken values differ.
            return loginType == that.loginType &&
                    (userId != null ? userId.equals(that.userId) : that.userId == null) &&
                    (name != null ? name.equals(that.name) : that.name == null) &&
                    (mail != null ? mail.equals(that.mail) : that.mail == null);
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields as equals so equal accounts share a hash code.
            int result = userId != null ? userId.hashCode() : 0;
            // For userId "a" (hash 97), loginType 2, name null and mail null: 31*97+2 = 3009, then
            // 31*3009+0 = 93279, then 31*93279+0 = 2891649; longer strings make the int wrap
            // silently, which does not affect correctness.
            result = 31 * result + loginType;
            result = 31 * result + (name != null ? name.hashCode() : 0);
            result = 31 * result + (mail != null ? mail.hashCode() : 0);
            return result;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Shallow copy; String fields are shared, which is harmless since strings are
            // immutable.
            return super.clone();
        }
    }

    static public class UserProfile {
        public String userId;
        public String accessToken;
        public String refreshToken;
        public int type;
        public String registerType;
        public String expire;
        public String timestamp;
        public String randKey;
        public String name;
        public String icon;
        public long lastLoginTime;
        public String mail;
        public String openId;
        public String phoneNumber;
        public String loginCode;
        /**
         * Starts as an empty string rather than null, unlike the other String fields of this
         * class.
         */
        public String extraText = "";
        public boolean synSwitchOpen;
        public String textTempOne;
        public String textTempTwo;
        public String textTempThree;
    }

    /**
     * SQL value fragments for filling placeholder columns; each ends with a comma except
     * ZERO_PAIR, so they concatenate in order.
     */
    public final static String EMPTY_COLUMNS = "'','','','','',";
    public final static String ZERO_INT_COLUMNS = "0,0,0,0,0,";
    public final static String ZERO_FLAG_COLUMNS = "0,0,0,0,0,";
    public final static String ZERO_PAIR = "0,0" ;

    public static class HttpCacheKeys{
        public final static String MAIN_HTTP_DATA_CACHE_KEY = "cache_mainHttpData" ;
    }

    /**
     * The extra field starts as an empty string; the other fields start at Java defaults.
     */
    static public class CachedRecord{
        public String key;
        public long expireTime;
        public String value;
        public long createTime;
        public String extra = "";
    }

    /**
     * Most String fields default to an empty string, so an unset field reads as "" rather than
     * null.
     */
    static public class UserAccount implements Comparable {
        public String userKey;
        public String accessToken = "";
        public String refreshToken = "";
        public String expire = "";
        public String timestamp = "";
        public String randKey = "";
        public long sortTime = 0;
        public boolean synSwitchOpen = true;
        public String name = "";
        public String icon = "";
        public long lastLoginTime = 0;
        public String mail = "";
        public String openId = "";
        public String phoneNumber = "";
        public String loginType = LoginType.PHONE;

        @Override
        public int compareTo(Object another) {
            // The raw Comparable cast means comparing with a non-UserAccount throws
            // ClassCastException, and a null argument throws NullPointerException when
            // compareByTime reads sortTime.
            UserAccount account = (UserAccount) another;
            return compareByTime(account);
        }

        /**
         * Orders by sortTime descending, so sorting puts the newest first; equal times return 0.
         */
        public int compareByTime(UserAccount account) {
            int result = 0;

            // With sortTime 500 here and 300 in the argument the result is -1, so an ascending
            // sort places the 500 account before the 300 one.
            if (sortTime > account.sortTime) {
                result = -1;
            } else if (sortTime < account.sortTime) {
                result = 1;
            }

            return result;
        }
    }

    static public class LoginResult{
        public boolean success;
        public String userId ;
        public String token ;
    }

    /**
     * Both flags start false, so a holder that is never filled in reports neither success nor
     * cancellation; data is an untyped Object that callers must cast.
     */
    static public class ResultHolder {
        public boolean success = false;
        public boolean cancelled = false;
        public Object data;
    }

    public static class StringPair
    {
        public String first = "";
        public String second = "";
    }

    public enum AccountOperation
    {
        OPERATION_ACCOUNT_ADD_ACCOUNT,
        OPERATION_ACCOUNT_DEL_ITEM,
        OPERATION_ACCOUNT_DEL_ALLITEM,
        OPERATION_ACCOUNT_DEL_INVALID_ITEMS,
        OPERATION_ACCOUNT_UPDATE_ITEM,
        OPERATION_ACCOUNT_QUERY_COUNT,
        OPERATION_ACCOUNT_QUERY_ITEM_EXIST,
        OPERATION_ACCOUNT_QUERY_ALL_ITEM,
        OPERATION_ACCOUNT_QUERY_ITEM_INFO,
    }

    /**
     * Pairs an AccountOperation with an untyped payload whose expected type depends on the
     * operation chosen.
     */
    public static class OperationRequest
    {
        public AccountOperation operation;
        public Object payload;
    }

    /**
     * Shared constants; MAX_ROWS caps row count at 200.
     */
    public final static int MAX_ROWS = 200;
    public final static String DB_NAME = "moretv_data";
    public final static String RELEASE_DB_NAME = "moretv_data_release";
}
