// Stand-in for the TV vendor's HAL interface that the voice module drives (volume, keys, sources).
package com.iflytek.xiri.hal;

import android.content.Context;
import android.os.Bundle;

public interface IHAL {
	/** Runs one HAL action ("com.iflytek.xiri2.hal.*"); Get actions fill the bundle. */
	boolean control(Context context, String action, Bundle bundle);
}
