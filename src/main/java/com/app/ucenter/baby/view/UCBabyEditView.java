/*
 * Inflates a fixed container layout that takes no focus itself, and offers a lookup of the nearest
 * FocusManagerLayout ancestor.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

public class UCBabyEditView extends FocusRelativeLayout {

    public UCBabyEditView(Context context) {
        super(context);
        initView();
    }

    public UCBabyEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public UCBabyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        setClipChildren(false);
        // Keeping the container out of focus search lets focus land only on focusable views inside
        // it.
        setFocusable(false);
        ResManager.getInstance().inflate(R.layout.view_uc_baby_edit_view, this, true);
    }

    /** Walks up the parent chain and returns the first FocusManagerLayout, or null if there is none. */
    public FocusManagerLayout findFocusManagerLayout() {
        ViewParent p = this.getParent();
        FocusManagerLayout target = null;
        while (true) {
            if (p instanceof FocusManagerLayout) {
                // When the direct parent is already the manager, the loop exits with target still
                // null; the check after the loop then assigns it.
                target = null;
            } else if (null == p) {
                target = null;
            } else {
                // Climbs one level per pass. Once p becomes null, the next pass ends the loop with
                // target null, so a view outside any manager gets null.
                p = p.getParent();
                if (!(p instanceof FocusManagerLayout)) {
                    continue;
                }
                target = (FocusManagerLayout) p;
            }
            break;
        }
        if (p instanceof FocusManagerLayout) {
            target = (FocusManagerLayout) p;
        }
        return target;
    }
}
