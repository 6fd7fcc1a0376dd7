/*
 * Shows the details of one consumption record inside a rounded, mostly transparent white card.
 * Every constructor calls initView, which inflates the layout and looks up the six text views, so
 * setData works on any instance once it is built. setData copies the record's order code, title,
 * price, payment method, purchase time and payment status into those views.
 */
package com.app.ucenter.consumeRecord.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.MemberOrderInfo;
import com.lib.util.DateUtil;
import com.plugin.res.ResManager;

/**
 * 消费记录详情
 */
public class ConsumeRecordDetailView extends FocusRelativeLayout {

    private FocusLinearLayout detailLayout;
    private FocusTextView numberView;
    private FocusTextView nameView;
    private FocusTextView priceView;
    private FocusTextView payWayView;
    private FocusTextView payTimeView;
    private FocusTextView payStatusView;

    public ConsumeRecordDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ConsumeRecordDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ConsumeRecordDetailView(Context context) {
        super(context);
        initView();
    }

    /**
     * Fills the views from a record. A null record leaves every view unchanged. An empty title,
     * price, method or status clears its view to "". An empty order code leaves the previous
     * number text in place. Order codes longer than 36 characters are cut: a 40-character code
     * shows its first 36 characters plus "...", 39 characters in all.
     */
    public void setData(MemberOrderInfo.Record consumeRecord) {
        if (consumeRecord != null) {
            if (!TextUtils.isEmpty(consumeRecord.orderCode)) {
                if (consumeRecord.orderCode.length() > 36) {
                    numberView.setText(consumeRecord.orderCode.substring(0, 36) + "...");
                } else {
                    numberView.setText(consumeRecord.orderCode);
                }
            }
            nameView.setText(TextUtils.isEmpty(consumeRecord.orderTitle) ? "" : consumeRecord.orderTitle);
            priceView.setText(TextUtils.isEmpty(consumeRecord.price) ? "" : consumeRecord.price);
            payWayView.setText(TextUtils.isEmpty(consumeRecord.payMethodName) ? "" : consumeRecord.payMethodName);
            // The purchase time is passed to DateUtil.formatDate without any emptiness check, so
            // what a missing time shows depends on that helper.
            payTimeView.setText(DateUtil.formatDate(consumeRecord.purchaseTime, "yyyy-MM-dd HH:mm:ss"));
            payStatusView.setText(TextUtils.isEmpty(consumeRecord.payStatus) ? "" : consumeRecord.payStatus);
        }
    }

    private void initView() {
        // Attaching the inflated layout to this view (true) makes its ids reachable through the
        // findViewById calls below.
        ResManager.getInstance().inflate(R.layout.view_consume_record_detail, this, true);
        detailLayout = (FocusLinearLayout) findViewById(R.id.consume_record_detail_linear_layout);
        GradientDrawable backgroudDrawable = new GradientDrawable();
        // The colour is ARGB: alpha 0x25 (37 of 255) over white, so the card is only slightly
        // tinted. The 20-unit corner radius is passed through ScaleUtil.scale.
        backgroudDrawable.setColor(Color.parseColor("#25ffffff"));
        backgroudDrawable.setCornerRadius(ScaleUtil.scale(20));
        detailLayout.setBackgroundDrawable(backgroudDrawable);
        numberView = (FocusTextView) findViewById(R.id.consume_record_detail_number);
        nameView = (FocusTextView) findViewById(R.id.consume_record_detail_name);
        priceView = (FocusTextView) findViewById(R.id.consume_record_detail_price);
        payWayView = (FocusTextView) findViewById(R.id.consume_record_detail_pay_way);
        payTimeView = (FocusTextView) findViewById(R.id.consume_record_detail_pay_time);
        payStatusView = (FocusTextView) findViewById(R.id.consume_record_detail_pay_status);
    }

}
