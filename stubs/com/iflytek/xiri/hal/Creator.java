// Stand-in for the TV vendor's HAL factory: a device that keeps the values it is set to.
package com.iflytek.xiri.hal;

import android.content.Context;
import android.os.Bundle;

public class Creator {
	private static Creator sInstance;
	private final IHAL mHal;

	private Creator() {
		final Bundle state = new Bundle();
		mHal = new IHAL() {
			@Override
			public boolean control(Context context, String action, Bundle bundle) {
				String name = action.substring(action.lastIndexOf('.') + 1);
				if (name.startsWith("Set")) {
					state.putBundle(name.substring(3), new Bundle(bundle));
					return true;
				}
				if (name.startsWith("Get")) {
					Bundle value = state.getBundle(name.substring(3));
					if (value != null)
						bundle.putAll(value);
					return true;
				}
				return "SendKey".equals(name) || "QueryDeviceInfo".equals(name);
			}
		};
	}

	public static synchronized Creator getInstance(Context context) {
		if (sInstance == null)
			sInstance = new Creator();
		return sInstance;
	}

	public IHAL getHAL() {
		return mHal;
	}
}
