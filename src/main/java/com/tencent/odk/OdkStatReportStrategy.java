package com.tencent.odk;

/** When stored events are sent: at once, in batches, at app launch, or only on wifi. */
public enum OdkStatReportStrategy {
    INSTANT(1),
    ONLY_WIFI(2),
    BATCH(3),
    APP_LAUNCH(4);

    private final int value;

    OdkStatReportStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static OdkStatReportStrategy fromValue(int value) {
        for (OdkStatReportStrategy s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return null;
    }
}
