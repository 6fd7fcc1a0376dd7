/*
 * Shows a fixed-size favorite icon for one subject and keeps it in step with the shared collect
 * store held by ConfigHelper. setData stores the item, clears the flag and calls refreshState.
 * refreshState reads the cached "subject" id list when it is loaded, or otherwise asks
 * ConfigHelper to load it and re-enters through the callback's load. toggleCollect flips the flag,
 * writes it to the store, syncs it and shows a toast, while setFocus only changes which of the
 * four icon drawables is shown.
 */
package com.quadarix.baseView.subject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.quadarix.model.SubjectItem;
import com.quadarix.model.SubjectSource;
import com.quadarix.helper.ConfigHelper;
import com.quadarix.helper.DeviceInfoHelper;
import com.quadarix.helper.FavoriteCallback;
import com.quadarix.kids.R;

import java.util.ArrayList;
import java.util.List;

public class SubjectCollectView extends AbsoluteLayout {

    private ImageView collectImage;

    private SubjectItem data;

    /**
     * Each instance keeps its own collected flag; setData resets it and toggleCollect flips it
     * for this instance only.
     */
    private boolean collected = false;

    private boolean focused = false;

    public SubjectCollectView(Context context) {
        super(context);
        initView();
    }

    public SubjectCollectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public SubjectCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Copies only sid, title, the big and small image URLs and linkValue from the source, and sets
     * every other field to an empty string, zero or false. The content type "subject" is the same
     * type that refreshState asks the collect store for.
     */
    public static SubjectItem buildSubject(SubjectSource subject) {
        SubjectItem r = new SubjectItem();

        r.episodeCount = 0;
        r.updateEpisode = 0;
        r.playPosition = 0;
        r.episodeName = "";
        r.updateTime = "";
        r.tagText = "";
        r.year = "";
        r.sid = subject.sid;
        r.area = "";
        r.bigImageUrl = subject.bigImageUrl;
        r.title = subject.title;
        r.contentType = "subject";

        r.director = "";
        r.actor = "";
        r.isHd = false;
        r.isNew = false;
        r.smallImageUrl = subject.smallImageUrl;
        r.linkValue = subject.linkValue;
        r.duration = "";
        r.scoreText = "";
        r.isVip = false;
        r.longImageUrl = "";
        return r;
    }

    private void initView() {
        collectImage = new ImageView(getContext());
        collectImage.setScaleType(ImageView.ScaleType.FIT_XY);
        collectImage.setImageResource(R.drawable.subject_collect_normal);
        // AbsoluteLayout params are width, height, x and y, which places a 100 by 96 icon at the
        // top-left corner.
        LayoutParams params = new LayoutParams(100, 96, 0, 0);
        addView(collectImage, params);
    }

    private void updateIcon() {
        // Two flags pick the drawable: focused chooses the focus or normal set, and collected
        // chooses collected or not, so there are four drawables in all.
        if (focused) {
            collectImage.setImageResource(collected ? R.drawable.subject_collected_focus
                : R.drawable.subject_collect_focus);
        } else {
            collectImage.setImageResource(collected ? R.drawable.subject_collected_normal
                : R.drawable.subject_collect_normal);
        }
    }

    /**
     * 获取收藏数据
     */
    private FavoriteCallback callback = new FavoriteCallback() {
        // Once the store has loaded, the check runs again, expecting isCollectLoaded to be true so
        // that the lookup branch runs.
        @Override
        public void load(List<String> titles) {
            refreshState();
        }

        @Override
        public void add(boolean isFull) {

        }

        @Override
        public void remove() {

        }
    };

    final void refreshState() {
        ConfigHelper helper = ConfigHelper.getInstance();
        if (helper.isCollectLoaded()) {
            String type = "subject";
            ArrayList<String> subjectList = helper.getCollectIds(type);
            // An empty or absent list clears the flag. A non-empty list without the sid leaves the
            // flag as it was, which right after setData is false.
            if (subjectList == null || subjectList.isEmpty()) {
                collected = false;
            } else {
                for (String f : subjectList) {
                    // data must be set before this runs with a non-empty list, because data.sid is
                    // read here. Matching stops at the first equal id.
                    if (f.equals(data.sid)) {
                        collected = true;
                        break;
                    }
                }
            }
            updateIcon();
        } else {
            // 获取收藏数据
            helper.loadCollect(false, callback);
        }
    }

    /**
     * 收藏条目
     */
    public void toggleCollect() {
        // Does nothing until setData has given an item.
        if (data != null) {
            collected = !collected;
            // The local store is written first, then the sync call runs, and only then do the icon
            // and toast show the new flag.
            ConfigHelper.getInstance().updateCollect(collected, data);
            ConfigHelper.getInstance().syncCollect(collected, data, null);
            updateIcon();
            String msg = null;
            if (collected) {
                msg = this.getResources().getString(R.string.subject_add_collect);
            } else {
                msg = this.getResources().getString(R.string.subject_delete_collect);
            }
            DeviceInfoHelper.getInstance().showToast(msg, "", null, 0);
        }
    }

    public void setData(SubjectItem data) {
        this.data = data;
        // Cleared before the lookup so that a flag from a previous item cannot survive when the
        // new sid is not in the list.
        this.collected = false;
        refreshState();
    }

    public void setFocus(boolean b) {
        focused = b;
        updateIcon();
    }

}
