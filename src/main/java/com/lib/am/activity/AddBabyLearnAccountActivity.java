/*
 * Shows a page with a WeChat QR code image and a description image, then waits on a
 * long-connection channel for a baby-learn account message. A type 1 message shows a success toast
 * and closes the current page. The message listener is registered in onCreate and removed in
 * onDestroyPage, so messages reach it only while the page exists.
 */
package com.lib.am.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lib.account.R;
import com.lib.baseView.MedusaActivity;
import com.lib.control.PageManager;
import com.lib.share.AppShareManager;
import com.lib.util.LongConnectionManager;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import org.json.JSONObject;

public class AddBabyLearnAccountActivity extends MedusaActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ResManager.getInstance().inflate(R.layout.activity_add_learn_account, null, false);
        setContentView(view);
        view.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));

        NetFocusImageView qrIV = (NetFocusImageView) view.findViewById(R.id.pub_num_qrcode_iv);
        String qrUrl = AppShareManager.getInstance().getTableConfig().kidsEduWechatPubQrcodeUrl;
        // When the configured URL is empty, the QR view is not touched and keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(qrUrl)) {
            qrIV.displayImageOrClear(qrUrl);
        }

        NetFocusImageView descIv = (NetFocusImageView) view.findViewById(R.id.baby_manager_desc_img);
        descIv.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.baby_manage_info_bg));
        // Registered here and unregistered in onDestroyPage. Both calls must use the same key and
        // listener instance, or the listener keeps receiving messages after the page is gone.
        LongConnectionManager.getInstance().registerListener("kidsedu_baby_learn_account_changed", messageListener);
    }

    @Override
    public void initPageManager() {

    }

    @Override
    protected void onDestroyPage() {
        super.onDestroyPage();
        LongConnectionManager.getInstance().unregisterListener("kidsedu_baby_learn_account_changed", messageListener);
    }

    /**
     * Kept in a field so that the same instance is passed to both registerListener and
     * unregisterListener.
     */
    private LongConnectionManager.MessageListener messageListener = new LongConnectionManager.MessageListener() {
        @Override
        public void onReceiveLongMessage(String key, String message) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject != null) {
                    int type = jsonObject.optInt("type");
                    // Only type 1 closes the page with a success toast. Other types, and a missing
                    // type (optInt gives 0), are ignored. Malformed JSON is caught and ignored.
                    if (1 == type) {
                        ToastWidget.makeText(PageManager.getInstance().getTopActivity(),
                                ResManager.getInstance().getString(R.string.add_baby_account_success),
                                0).show();
                        // Closes the page that PageManager treats as current, which is this one
                        // only while it is in front.
                        PageManager.getInstance().finishCurrentPage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
