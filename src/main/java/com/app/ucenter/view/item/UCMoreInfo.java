/*
 * Displays an info card with app name, version, IP and MAC address texts inside a rounded panel.
 * The view is not focusable and holds no state beyond its four text views, which setData
 * overwrites together.
 */
package com.app.ucenter.view.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class UCMoreInfo extends FocusRelativeLayout {

    private FocusLinearLayout infoLayout;
    private FocusTextView appNameText;
    private FocusTextView versionText;
    private FocusTextView ipAddressText;
    private FocusTextView macAddressText;


    public UCMoreInfo(Context context) {
        super(context);
        init();
    }

    public UCMoreInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public UCMoreInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The panel background is built in code as a GradientDrawable, using the parsed ARGB color and
     * a scaled corner radius of 20, rather than taken from a resource drawable.
     */
    private void init() {
        this.setClipChildren(false);
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_uc_more_info, this, true);
        infoLayout = findViewById(R.id.user_center_more_info_linear_layout);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#25ffffff"));
        drawable.setCornerRadius(ScaleUtil.scale(20));
        infoLayout.setBackgroundDrawable(drawable);
        appNameText = findViewById(R.id.user_center_more_info_app_name);
        versionText = findViewById(R.id.user_center_more_info_version);
        ipAddressText = findViewById(R.id.user_center_more_info_ip_addrss);
        macAddressText = findViewById(R.id.user_center_more_info_mac_addrss);
    }

    /**
     * Appending an empty string turns each argument into a String, so a null argument is shown as
     * the text "null" instead of reaching setText as null.
     */
    public void setData(String appName, String version, String ipAdress, String macAddress) {
        appNameText.setText(appName + "");
        versionText.setText(version + "");
        ipAddressText.setText(ipAdress + "");
        macAddressText.setText(macAddress + "");
    }
}
