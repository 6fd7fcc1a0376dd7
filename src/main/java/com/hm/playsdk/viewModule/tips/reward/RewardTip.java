/*
 * A modal tip module named reward that owns a RewardView and plays its star animation when it is
 * shown with an Integer star count.
 */
package com.hm.playsdk.viewModule.tips.reward;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.viewModule.tips.AbstractTipModule;

public class RewardTip extends AbstractTipModule<RewardView> {
    public RewardTip() {
        super("reward");
        modal = true;
    }

    @Override
    public void attach(Context context, RelativeLayout container, int cat) {
        // The view is created first so that target is already set when super.attach runs.
        target = new RewardView(context);
        super.attach(context, container, cat);
    }

    @Override
    public void show(Object data) {
        super.show(data);

        if (data instanceof Integer) {
            // If the animation fails, onPlayFinished(false) is called here, the same call
            // RewardView makes when the animation ends normally.
            try {
                target.showRewardAnimation((Integer) data);
            } catch (Exception e) {
                e.printStackTrace();
                CourseTaskManager.getInstance().onPlayFinished(false);
            }
        }
    }
}
