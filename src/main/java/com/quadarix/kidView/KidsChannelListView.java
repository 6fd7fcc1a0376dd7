/*
 * A vertical channel list is shown through a ViewportView, with fixed cover images and a tip text.
 * setChannels builds the list geometry, hands the names to a KidsChannelShowListener that also
 * receives this view, and chooses the starting index. notifySelect forwards a channel index to the
 * ChannelSelectListener given to setChannels. saveState and setChannels share AppConfig keys so
 * that the list can come back at the saved index.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.baseCtrl.support.ListLayoutParams;
import com.quadarix.baseCtrl.support.ShowListener;
import com.quadarix.baseCtrl.support.ViewportView;
import com.quadarix.config.AppConfig;
import com.quadarix.helper.ChannelSettings;
import com.quadarix.helper.DimenUtil;
import com.quadarix.kids.R;

import java.util.List;

public class KidsChannelListView extends AbsoluteLayout {
    private ViewportView viewport;
    private ChannelSelectListener listener;
    private ImageView coverImage;
    private ImageView itemCover;
    private TextView tipText;

    public KidsChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public KidsChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KidsChannelListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_kids_channel_list, this);

        viewport = (ViewportView) findViewById(R.id.view_kids_channel_list_viewport);
        coverImage = (ImageView) findViewById(R.id.view_kids_channel_list_cover);
        itemCover = (ImageView) findViewById(R.id.view_kids_channel_item_cover);
        tipText = (TextView) findViewById(R.id.view_kids_channel_list_tip);

        ImageHelper.setDrawable(coverImage, R.drawable.kids_channel_list_cover);
        ImageHelper.setDrawable(itemCover, R.drawable.kids_channel_item_cover);
    }

    public void reset() {
    }

    public void setChannels(List channelNames, ChannelSelectListener listener) {
        // Sizes are design values scaled by DimenUtil.scale. The list is 215 wide and 520 high,
        // items are 176 by 48 and 24 apart, and padding is 19 at the top and left, 20 at the right
        // and none at the bottom.
        ListLayoutParams params = new ListLayoutParams();
        params.isHorizontal = false;
        params.itemSpacing = DimenUtil.scale(24);
        params.itemHeight = DimenUtil.scale(48);
        params.itemWidth = DimenUtil.scale(176);
        params.paddingRight = DimenUtil.scale(20);
        params.paddingLeft = DimenUtil.scale(19);
        params.paddingBottom = 0;
        params.paddingTop = DimenUtil.scale(19);
        params.viewHeight = DimenUtil.scale(520);
        params.viewWidth = DimenUtil.scale(215);

        KidsChannelShowListener showListener = new KidsChannelShowListener(this, params, channelNames);
        viewport.setShowListener(showListener);
        // When restoring, the saved index is used only if both saved keys exist. Otherwise, and
        // whenever no restore is wanted, the list starts at ChannelSettings' current channel. The
        // saved offset is checked for presence but not passed on.
        if (AppConfig.shouldRestore()) {
            Integer index = (Integer) AppConfig.get("_kids_channel_list_index");
            Integer offset = (Integer) AppConfig.get("_kids_channel_list_offset");
            if (index == null || offset == null) {
                showListener.setIndex(ChannelSettings.getInstance().getCurrentChannelIndex());
            } else {
                showListener.setIndex(index.intValue());
            }
        }else{
            showListener.setIndex(ChannelSettings.getInstance().getCurrentChannelIndex());
        }
        // notifySelect calls this listener directly, so setChannels must have run first.
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes to the viewport, and whatever the viewport returns is what this
        // view returns.
        return viewport.dispatchKeyEvent(event);
    }

    public void saveState(){
        ShowListener showListener = viewport.getShowListener();
        // Nothing is saved if the viewport has no show listener.
        if (showListener != null) {
            AppConfig.put("_kids_channel_list_index", showListener.getIndex());
            AppConfig.put("_kids_channel_list_offset", showListener.getOffset());
        }
    }

    public void notifySelect(int channelIndex) {
        listener.onChannelSelected(channelIndex);
    }

    public void setState(boolean isNoVideo) {
        viewport.setState(isNoVideo);
    }
}
