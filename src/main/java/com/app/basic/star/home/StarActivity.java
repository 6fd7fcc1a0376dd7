/*
 * Hosts the star detail page: it creates StarPageManager as the page manager, attaches a
 * StarInfoViewManager to the star_focusmanager view, and routes saved-state bundles through the
 * page manager.
 */
package com.app.basic.star.home;

import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.star.home.manager.StarInfoViewManager;
import com.app.basic.star.home.manager.StarPageManager;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

public class StarActivity extends MedusaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = ResManager.getInstance().inflate(R.layout.activity_star, null, true);
        setContentView(rootView);
        StarInfoViewManager starInfoViewManager = new StarInfoViewManager();
        starInfoViewManager.bindView(findViewById(R.id.star_focusmanager));
        pageManager.addViewManager(starInfoViewManager);
        // Saved state is restored before initViews, so the views start from the restored state.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();


    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Writes the page manager's state into the bundle that onCreate later passes to
        // onRevertBundle.
        pageManager.onSaveBundle(outState);
    }

    @Override
    public void initPageManager() {
        pageManager = new StarPageManager();
        pageManager.bindActivity(getSingleActivity());
    }
}
