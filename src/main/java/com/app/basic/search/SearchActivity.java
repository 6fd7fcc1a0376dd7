/*
 * Shows the search screen by inflating its layout through ResManager and handing four regions
 * (keyboard, hot list, associated words and results) to their own view managers, which one
 * SearchPageManager then coordinates. pageManager is assigned in initPageManager and must already
 * exist when onCreate runs, since onCreate uses it straight away. In onCreate the managers are
 * bound first, saved state is restored next, and initViews runs last, so restored values are in
 * place before the views are set up; onSaveState writes that state back into the bundle.
 */
package com.app.basic.search;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.manager.SearchAllHotViewManager;
import com.app.basic.search.manager.SearchAssociateWordViewManager;
import com.app.basic.search.manager.SearchKeyBoardViewManager;
import com.app.basic.search.manager.SearchPageManager;
import com.app.basic.search.manager.SearchResultViewManager;
import com.lib.baseView.MedusaActivity;
import com.plugin.res.ResManager;

/**
 * @ClassName: SearchActivity
 * @PackageName: com.app.basic.search
 */
public class SearchActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ResManager.getInstance().inflate(R.layout.activity_search, null, false);
        setContentView(view);
        // Vertical gradient from #114189 at the top to #1251a6 at the bottom.
        view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color
                .parseColor("#114189"), Color
                .parseColor("#1251a6")}));
        bindSearchViews();
        // Only a recreated activity gets a bundle; a fresh start skips the restore.
        if (savedInstanceState != null) {
            pageManager.onRevertBundle(savedInstanceState);
        }
        pageManager.initViews();
    }

    private void bindSearchViews() {
        SearchKeyBoardViewManager keyboardViewManager = new SearchKeyBoardViewManager();
        keyboardViewManager.bindView(findViewById(R.id.search_keyboard));
        SearchAllHotViewManager allHotViewManager = new SearchAllHotViewManager();
        allHotViewManager.bindView(findViewById(R.id.search_all_hot));
        SearchAssociateWordViewManager associateWordViewManager = new SearchAssociateWordViewManager();
        associateWordViewManager.bindView(findViewById(R.id.search_associate_word_view));
        SearchResultViewManager resultViewManager = new SearchResultViewManager();
        resultViewManager.bindView(findViewById(R.id.search_result));

        pageManager.addViewManager(keyboardViewManager, allHotViewManager, associateWordViewManager, resultViewManager);
        pageManager.bindActivity(getSingleActivity());
    }

    @Override
    protected void onSaveState(Bundle bundle) {
        super.onSaveState(bundle);
        pageManager.onSaveBundle(bundle);
    }

    @Override
    public void initPageManager() {
        pageManager = new SearchPageManager();
    }
}
