package com.hm.playsdk.callback;

/**
 * Holds integer constants for states (unknown -1, none 0, active 1) and modes 0 to 4, plus two
 * empty annotation types.
 */
public interface RequestCodes {

        int STATE_NONE   = 0;
        int STATE_ACTIVE = 1;
        int STATE_UNKNOWN = -1;

        int MODE_DEFAULT   = 0;
        int MODE_SINGLE    = 1;
        int MODE_MULTI     = 2;
        int MODE_EXTENDED  = 3;
        int MODE_FULL      = 4;

        @interface RetryableTag {
        }

        @interface CacheableTag {
        }
}
