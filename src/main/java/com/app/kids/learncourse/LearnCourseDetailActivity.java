/*
 * Builds the course detail screen by inflating its layout, setting a background, and wiring a
 * subject-list presenter and a content presenter into the LearnDetailPageManager created by
 * initPageManager. Each presenter is bound to its own child view of the root. The order matters:
 * the page manager is bound to the activity, the presenters are added, any saved bundle is
 * restored, and initViews runs last.
 */
package com.app.kids.learncourse;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.app.kids.R;
import com.app.kids.learncourse.manager.LearnDetailLeftViewManager;
import com.app.kids.learncourse.manager.LearnDetailPageManager;
import com.app.kids.learncourse.manager.LearnDetailRightViewManager;
import com.app.launcher.theme.LauncherThemeManager;
import com.lib.baseView.MedusaActivity;
import com.lib.share.AppShareManager;
import com.lib.trans.page.bus.BasePage;
import com.quadarix.android.App;
import com.plugin.res.ResManager;

/**
 * <p/>
 * Description: 学习课程详情页
 **/
public class LearnCourseDetailActivity extends MedusaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = ResManager.getInstance().inflate(R.layout.activity_learn_course_detail, null, false);
        // A null inflation result skips everything that follows, including creating the
        // presenters.
        if (root != null) {
            setContentView(root);
            // High-config players use the learn_task_bg image decoded as RGB_565. Other players
            // take the launcher theme background, or keep the layout's own background when the
            // theme returns null.
            if (AppShareManager.getInstance().isPlayerHighConfig()) {
                root.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.learn_task_bg, Bitmap.Config.RGB_565));
            } else {
                Drawable drawable = LauncherThemeManager.getInstance(App.instance).getBackgroundDrawable();
                if (drawable != null) {
                    root.setBackgroundDrawable(drawable);
                }
            }

            // Each presenter is typed as BasePage and bound to a specific child view,
            // subject_recyclerview or content_layout_view, instead of to the whole root.
            BasePage mSubjectPresenter = new LearnDetailLeftViewManager();
            mSubjectPresenter.bindView(root.findViewById(R.id.subject_recyclerview));
            BasePage mContentPresenter = new LearnDetailRightViewManager();
            mContentPresenter.bindView(root.findViewById(R.id.content_layout_view));

            pageManager.bindActivity(this.getSingleActivity());
            pageManager.addViewManager(mSubjectPresenter, mContentPresenter);
            // The restore step runs after both presenters are added and before initViews, so saved
            // state is applied before the views are first built.
            if (savedInstanceState != null) {
                pageManager.onRevertBundle(savedInstanceState);
            }
            pageManager.initViews();
        }
    }

    @Override
    public void initPageManager() {
        pageManager = new LearnDetailPageManager();
    }

}
