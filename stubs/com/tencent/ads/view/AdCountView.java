// Stand-in for the ad SDK's countdown badge: the seconds left of an ad, shown over the player.
package com.tencent.ads.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdCountView extends TextView {
    public AdCountView(Context context) {
        super(context);
    }

    /** The time left, in milliseconds. */
    public void setCountDown(int remainingMillis) {
        setText(String.valueOf((remainingMillis + 999) / 1000));
    }

    public void attachTo(ViewGroup parent) {
        close();
        parent.addView(this);
    }

    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
