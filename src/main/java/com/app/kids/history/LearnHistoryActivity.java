/*
 * Builds the learning-history screen. It inflates the layout, sets the background, and binds three
 * view managers: left column, right content area and menu. All three are handed to the page
 * manager, which restores any saved state and then builds the views. pageManager is an inherited
 * field that initPageManager fills with a LearnHistoryPageManager, and onCreate uses it after
 * super.onCreate.
 */
package com.app.kids.history;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.app.kids.R;
import com.app.kids.history.manager.HistoryLeftViewManager;
import com.app.kids.history.manager.HistoryMenuViewManager;
import com.app.kids.history.manager.HistoryRightViewManager;
import com.app.kids.history.manager.LearnHistoryPageManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class LearnHistoryActivity extends MedusaActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = ResManager.getInstance().inflate(R.layout.activity_channel, null, false);
        setContentView(root);

        FocusManagerLayout fm = (FocusManagerLayout) findViewById(R.id.poster_root);

        // 设置背景图
        Drawable draw = ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565);
        fm.setBackgroundDrawable(draw);
        HistoryLeftViewManager leftViewManager = new HistoryLeftViewManager();
        leftViewManager.bindView(findViewById(R.id.poster_left_view));

        HistoryRightViewManager contentViewManager = new HistoryRightViewManager();
        contentViewManager.bindView(findViewById(R.id.poster_right_content_layout));

        HistoryMenuViewManager menuViewManager = new HistoryMenuViewManager();
        // The menu manager is bound to the whole root layout rather than to a child view.
        menuViewManager.bindView(fm);

        pageManager.bindActivity(this.getSingleActivity());
        pageManager.addViewManager(leftViewManager, contentViewManager, menuViewManager);
        // Saved state is restored before initViews, so the views are built from the restored
        // state.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }



    @Override
    public void initPageManager() {
        pageManager = new LearnHistoryPageManager();
    }


}
