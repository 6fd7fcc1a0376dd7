/*
 * Supplies an Activity together with an integer scene id.
 */
package com.hm.playsdk.base;

import android.app.Activity;

public interface ActivityProvider {
    Activity getActivity();
    int getSceneId();
}
