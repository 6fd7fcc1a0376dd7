/*
 * Delivery strategies with codes 0 to 7; fromCode returns null for an unknown code, and toCode
 * returns the same codes through its own switch, so a new constant needs a case there or it maps
 * to 0.
 */
package com.bi.server.strategy;

public enum StrategyType {
	COUNT(0), COUNT_PERSISTENCE(1), SCHEDULE(2), SCHEDULE_PERSISTENCE(3),
    COUNT_SCHEDULE(4), COUNT_SCHEDULE_PERSISTENCE(5), IMMEDIATELY(6),IMMEDIATELY_PERSISTENCE(7);
	private int code;

	StrategyType(int code) {
		this.code = code;
	}

	public static StrategyType fromCode(int code) {
		for (StrategyType st : values()) {
			if (st.code == code) {
				return st;
			}
		}
		return null;
	}
	/**
	 * GenerateBiTask compares stored strategy ints with toCode(IMMEDIATELY), which is 6.
	 */
	public static int toCode(StrategyType st){
        int code = 0;
        switch (st){
            case SCHEDULE:
                code = 2;
                break;
            case COUNT:
                code = 0;
                break;
            case COUNT_PERSISTENCE:
                code = 1;
                break;
            case SCHEDULE_PERSISTENCE:
                code = 3;
                break;
            case COUNT_SCHEDULE:
                code = 4;
                break;
            case COUNT_SCHEDULE_PERSISTENCE:
                code = 5;
                break;
            case IMMEDIATELY:
                code = 6;
                break;
            case IMMEDIATELY_PERSISTENCE:
                code = 7;
                break;
        }
        return code;
    }
}
