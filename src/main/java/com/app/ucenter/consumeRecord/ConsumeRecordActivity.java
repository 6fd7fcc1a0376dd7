/*
 * Builds the consumption record screen. It inflates the root layout, sets the background and shows
 * a loading indicator. It then binds a list page and a detail page to their views and hands them
 * to the page manager in list, detail order. State saved earlier is restored before initViews
 * runs.
 */
package com.app.ucenter.consumeRecord;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;

import com.app.ucenter.R;
import com.app.ucenter.consumeRecord.manager.ConsumeRecordDetailViewManager;
import com.app.ucenter.consumeRecord.manager.ConsumeRecordListViewManager;
import com.app.ucenter.consumeRecord.manager.ConsumeRecordPageManager;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * Description:消费记录
 */
public class ConsumeRecordActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup rootView = (ViewGroup) ResManager.getInstance().inflate(R.layout.activity_consume_record, null, false);
        setContentView(rootView);
        rootView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));
        LoadingUtil.showLoading(getSingleActivity());

        BasePage listViewManager = new ConsumeRecordListViewManager();
        listViewManager.bindView(rootView.findViewById(R.id.consume_record_main_list));

        BasePage detailViewManager = new ConsumeRecordDetailViewManager();
        detailViewManager.bindView(rootView.findViewById(R.id.consume_record_detail));

        // The page manager receives the list page first and the detail page second.
        pageManager.addViewManager(listViewManager, detailViewManager);
        pageManager.bindActivity(getSingleActivity());
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new ConsumeRecordPageManager();
    }

}
