/*
 * Registers the practice quiz as a tip module named "practice": attach creates a PracticeView as
 * the module's target before the base attach runs, and show binds the view only when it is given a
 * QuestionDetail.
 */
package com.hm.playsdk.viewModule.tips.practice;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.model.QuestionDetail;
import com.hm.playsdk.viewModule.tips.AbstractTipModule;

public class PracticeTip  extends AbstractTipModule<PracticeView> {
    public PracticeTip() {
        super("practice");
    }

    @Override
    public void attach(Context context, RelativeLayout container, int index) {
        target = new PracticeView(context);
        super.attach(context, container, index);
    }
    @Override
    public void show(Object obj) {
        super.show(obj);
        if (obj instanceof QuestionDetail) {
            target.bindData((QuestionDetail) obj);
        }
    }

    /**
     * Reported as enabled unconditionally.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }
}
