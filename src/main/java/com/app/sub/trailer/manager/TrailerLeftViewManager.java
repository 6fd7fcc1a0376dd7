/*
 * Manages the left panel of the trailer subject page on top of BasePlayerViewManager. bindView
 * looks up the avatar views, and setData hides the avatar and pulls the name left over its space.
 * When state was restored, setData also moves focus back to the saved control. onSaveBundle
 * records which of collectButton, playBgView or watchFilmButton had focus as 1, 2 or 3, and
 * onRevertBundle reads it back, so onRevertBundle must run before setData for the restore to
 * apply. List item clicks arrive through listItemClickListener.
 */
package com.app.sub.trailer.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.sub.R;
import com.app.sub.base.BasePlayerViewManager;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

public class TrailerLeftViewManager extends BasePlayerViewManager {
    
    private FocusImageView avatarBg;
    private static final String FOCUS_AREA_KEY = "left_focus_area";

    /**
     * Set from the restored bundle; only the values 1 to 3 trigger a focus restore in setData.
     */
    private int focusArea = 0;

    private NetFocusImageView avatarImg;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The view passed in is cast to FocusManagerLayout, so the root of the bound layout must
        // be one.
        this.focusLayout = (FocusManagerLayout) view;
        avatarImg = (NetFocusImageView) view.findViewById(R.id.subject_column_avatar_img);
        avatarBg = (FocusImageView) view.findViewById(R.id.subject_avatar_bg);
        avatarBg.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.programa_avartar_shadow));
    }


    @Override
    public <T> void setData(T object) {
        super.setData(object);
        // Nothing changes when the subject is missing or has no items.
        if (subject == null || !SubjectHelper.hasSubjectItems(subject)) return;
        avatarImg.setVisibility(View.INVISIBLE);
        avatarBg.setVisibility(View.INVISIBLE);

        // Shift the name left into the space of the hidden avatar
        RelativeLayout.LayoutParams avatarLayoutParams = (RelativeLayout.LayoutParams) avatarImg.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        // Example: an avatar width of 200 gives a leftMargin of -200, which places the name where
        // the avatar began.
        layoutParams.leftMargin = -avatarLayoutParams.width;
        nameView.setMaxWidth(ScaleUtil.scale(720));
        nameView.setLayoutParams(layoutParams);
        nameView.setText(subject.name);

        // Area 3 falls through to the else branch and focuses watchFilmButton.
        if(restoredFromBundle && buildPlayData()) {
            if(1 == focusArea) {
                focusLayout.setFocusedView(collectButton, 0);
            } else if(2 == focusArea) {
                focusLayout.setFocusedView(playBgView, 0);
            } else {
                focusLayout.setFocusedView(watchFilmButton, 0);
            }
        }
    }

    @Override
    public <T> void onSaveBundle(T object) {
        super.onSaveBundle(object);
        if(object != null && object instanceof Bundle) {
            Bundle bundle = (Bundle) object;
            // 1 = collect button, 2 = play area, 3 = watch button, 0 = none
            int area = 0;
            // Checked in this order, so the first control found with focus decides the area.
            if(collectButton.hasFocus()) {
                area = 1;
            } else if(playBgView.hasFocus()) {
                area = 2;
            } else if(watchFilmButton.hasFocus()) {
                area = 3;
            }

            bundle.putInt(FOCUS_AREA_KEY, area);
        }
    }

    @Override
    public <T> void onRevertBundle(T object) {
        super.onRevertBundle(object);
        if(object != null && object instanceof Bundle) {
            restoredFromBundle = true;
            Bundle bundle = (Bundle) object;
            // Reads the value that onSaveBundle wrote under the same key.
            focusArea = (Integer) bundle.get(FOCUS_AREA_KEY);
        }
    }

    private boolean buildPlayData() {
        // True only for a saved focus area, so 0 skips the restore.
        return focusArea == 1 || focusArea == 2 || focusArea == 3;
    }


    private SubjectCallbacks.PageIndexListener listItemClickListener = new SubjectCallbacks.PageIndexListener() {

        @Override
        public void onPageSelected(int pageIndex) {
            // The progress view is hidden whichever branch runs.
            setProgressVisible(false);
            // A different index switches the episode; reselecting the playing index shows the
            // collect toast instead.
            if(TrailerLeftViewManager.this.playIndex != pageIndex) {
                switchEpisode(pageIndex);
            } else {
                showCollectToast();
            }
        }
    };

    public SubjectCallbacks.PageIndexListener getListItemClickListener() {
        return listItemClickListener;
    }

}
