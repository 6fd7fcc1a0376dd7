/*
 * Builds the learning-park screen by inflating the layout through ResManager, choosing a
 * background, and creating a left and a right view manager that both bind to the same focus root.
 * It then hands both managers to the NewLearnParkPageManager that initPageManager creates. The
 * steps run in a fixed order: the page manager is bound to the activity, the managers are added,
 * saved state is restored when present, a loading indicator is shown, and initViews runs last.
 */
package com.app.kids.learncourse;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.manager.NewLearnParkLeftViewManager;
import com.app.kids.learncourse.manager.NewLearnParkPageManager;
import com.app.kids.learncourse.manager.NewLearnParkRightViewManger;
import com.app.launcher.theme.LauncherThemeManager;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.baseView.LoadingUtil;
import com.lib.baseView.MedusaActivity;
import com.lib.share.AppShareManager;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

public class LearnCourseActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = ResManager.getInstance().inflate(R.layout.activity_new_learn_course, null, false);
        // If inflation returns null, the method does nothing more: no content view is set and no
        // managers are created or bound.
        if (root != null) {
            setContentView(root);
            // On high-config players the bundled app_bg image is decoded as RGB_565. On other
            // players the launcher theme background is used, and if the theme returns null the
            // layout keeps its own background.
            if (AppShareManager.getInstance().isPlayerHighConfig()) {
                root.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.app_bg, Bitmap.Config.RGB_565));
            } else {
                Drawable drawable = LauncherThemeManager.getInstance(App.instance).getBackgroundDrawable();
                if (drawable != null) {
                    root.setBackgroundDrawable(drawable);
                }
            }

            // Both managers bind to this single FocusManagerLayout root rather than to separate
            // child views, so each one finds its own views inside the whole screen.
            FocusManagerLayout activityRoot = (FocusManagerLayout) findViewById(R.id.course_root);
            NewLearnParkRightViewManger mProgListManger = new NewLearnParkRightViewManger();
            NewLearnParkLeftViewManager mCoursePartManager = new NewLearnParkLeftViewManager();

            mCoursePartManager.bindView(activityRoot);
            mProgListManger.bindView(activityRoot);

            // pageManager is the field that initPageManager below assigns to a
            // NewLearnParkPageManager, so it must already be set when this line runs.
            pageManager.bindActivity(this.getSingleActivity());
            pageManager.addViewManager(mCoursePartManager, mProgListManger);
            // The saved bundle is restored only after both managers are registered, so the
            // restored state can reach them before initViews builds the page.
            if (savedInstanceState != null) {
                pageManager.onRevertBundle(savedInstanceState);
            }
            LoadingUtil.showLoading(getSingleActivity());

            pageManager.initViews();
        }
    }

    @Override
    public void initPageManager() {
        pageManager = new NewLearnParkPageManager();
    }

}
