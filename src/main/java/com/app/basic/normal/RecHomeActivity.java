/*
 * Shows the recommendation screen. It inflates the layout with a low-memory background and shows
 * loading. It wraps the content view in a RecViewManager and hands it to the RecPageManager built
 * in initPageManager, which onCreate relies on already being set.
 */
package com.app.basic.normal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.rec.manager.RecViewManager;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.baseView.MedusaActivity;
import com.lib.baseView.LoadingUtil;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * @Description 推荐Activity
 */
public class RecHomeActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResManager.getInstance().inflate(R.layout.activity_rec, null, false);
        rootView.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));
        setContentView(rootView);
        // This loading indicator is hidden by the page manager's load feedback, on success and on
        // failure alike.
        LoadingUtil.showLoading(getSingleActivity());
        FocusImageView imageView = (FocusImageView) rootView.findViewById(R.id.rec_image_view);
        BasePage viewManager = new RecViewManager();
        viewManager.bindView(rootView.findViewById(R.id.rec_content_view));
        pageManager.addViewManager(viewManager);
        // State is restored before initViews so initViews sees the restored flag and reuses the
        // saved contentId instead of re-reading the route.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    @Override
    public void initPageManager() {
        pageManager = new RecPageManager();
        pageManager.bindActivity(getSingleActivity());
    }

}
