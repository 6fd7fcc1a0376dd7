/*
 * Shows up to five posters in one row of hot-program search results, with a section title that
 * only the first row shows. initView inflates the layout and keeps the five poster slots in order,
 * and setData then fills slot i from data entry i. For each item, setData sets the poster image,
 * score, VIP icon, corner icon and title, and attaches focus and click handlers to the slot's
 * focusLayout. Those handlers read the listener fields only when an event fires, so the setters
 * may be called before or after setData.
 */
package com.app.basic.search.view.hotView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.format.ScoreFormatter;
import com.app.basic.search.manager.SearchAllHotViewManager;
import com.app.basic.vod.VodTemplateHelper;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.List;

/**
 * 描述：搜索热门节目View<br>
 */
public class SearchHotProgramView extends FocusRelativeLayout {

    //标题
    private FocusTextView titleTextView;
    //热门节目海报
    private FocusLongVideoView[] itemViews = new FocusLongVideoView[5];

    /**
     * May be null, in which case clicks on a poster do nothing beyond the default handling.
     */
    private SearchAllHotViewManager.OnItemClickListener itemClickListener;
    /**
     * May be null, in which case focus changes only start or stop the title scroll.
     */
    private SearchAllHotViewManager.OnItemFocusListener itemFocusListener;

    //组件
    private NetFocusImageView posterView;
    /**
     * These fields are reassigned for every item in setData and afterwards hold the views of the
     * last shown item.
     */
    private ScoreTextView scoreView;
    private NetFocusImageView cornerView;
    private NetFocusImageView vipView;
    private ScrollingTextView titleView;

    public SearchHotProgramView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHotProgramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchHotProgramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // Disabling clipping lets child views draw outside this layout's bounds.
        setClipChildren(false);
        // Passing true attaches the inflated layout to this view, so the lookups below search
        // within this view's own tree.
        View view = ResManager.getInstance().inflate(R.layout.search_hot_vertical_view, this,
                true);
        // The array index follows this lookup order, and setData fills slot i from data.get(i), so
        // changing the order changes which entry each poster shows.
        itemViews[0] = (FocusLongVideoView) view.findViewById(R.id.search_vertical_hot_poster_item_view1);
        itemViews[1] = (FocusLongVideoView) view.findViewById(R.id.search_vertical_hot_poster_item_view2);
        itemViews[2] = (FocusLongVideoView) view.findViewById(R.id.search_vertical_hot_poster_item_view3);
        itemViews[3] = (FocusLongVideoView) view.findViewById(R.id.search_vertical_hot_poster_item_view4);
        itemViews[4] = (FocusLongVideoView) view.findViewById(R.id.search_vertical_hot_poster_item_view5);
        titleTextView = (FocusTextView)view.findViewById(R.id.search_hot_program_title);
    }

    /**
     * 为LongVideoView设置数据
     */
    public void setData(List<AppConstants.RouterInfo> data, int position, final int groupIndex) {

        // Only the first row shows the section title.
        if(position > 0){
            titleTextView.setVisibility(GONE);
        }else{
            titleTextView.setVisibility(VISIBLE);
        }

        // At most five posters are shown. Extra entries are ignored.
        int count = 0;
        // data must not be null. For example, seven entries give count 5 and the last two are
        // never read, while three entries give count 3 and slots 3 and 4 are hidden afterwards.
        if (data.size() > 5) {
            count = 5;
        } else {
            count = data.size();
        }
        for (int i = 0; i < count; i++) {
            // This is needed because a slot hidden by an earlier call with fewer entries stays
            // INVISIBLE until it is shown again here.
            itemViews[i].setVisibility(View.VISIBLE);

            //海报
            posterView = (NetFocusImageView)itemViews[i].findViewById(R.id.focus_long_video_view_poster);
            //评分
            scoreView = (ScoreTextView)itemViews[i].findViewById(R.id.focus_long_video_view_score_text);
            //角标
            cornerView = (NetFocusImageView)itemViews[i].findViewById(R.id.focus_long_video_view_corner_image);
            //vip
            vipView = (NetFocusImageView)itemViews[i].findViewById(R.id.focus_long_video_view_vip);
            //标题
            titleView = (ScrollingTextView)itemViews[i].findViewById(R.id.focus_long_video_view_title);

            // The same placeholder is used for the loading, failure and empty image states.
            Drawable placeholderDrawable = VodTemplateHelper.createDefaultBackground();
            // A new placeholder drawable is created for each poster, so no two slots share one.
            posterView.displayImageWithPlaceholders(data.get(i).imgUrl, DefaultValues.CORNER_RADIUS, placeholderDrawable, placeholderDrawable, placeholderDrawable);

            // 处理score
            if (!TextUtils.isEmpty(ScoreFormatter.formatScore(data.get(i).score))) {
                // The formatted score only decides whether the view is shown, and the raw score
                // string is what gets displayed.
                scoreView.setText(data.get(i).score);
                scoreView.setVisibility(View.VISIBLE);
            } else {
                scoreView.setVisibility(View.GONE);
            }

            // 处理VIP
            String url = AppShareManager.getInstance().getConfigValue(data.get(i).markCode);
            // The markCode is looked up in the shared config to get an icon URL. An unknown or
            // empty code hides the VIP icon, so an old icon does not stay on a reused slot.
            if (!TextUtils.isEmpty(url)) {
                vipView.setVisibility(View.VISIBLE);
                vipView.displayImageOrClear(url);
            } else {
                vipView.setVisibility(View.GONE);
            }

            // 处理角标
            url = AppShareManager.getInstance().getConfigValue(data.get(i).cornerMarkCode);
            // cornerMarkCode is handled the same way as markCode, but it controls the corner icon.
            if (!TextUtils.isEmpty(url)) {
                cornerView.setVisibility(View.VISIBLE);
                cornerView.displayImageOrClear(url);
            } else {
                cornerView.setVisibility(View.GONE);
            }

            // 标题
            titleView.setText(data.get(i).title);

            // This copies the loop index into a final local so the anonymous listeners below keep
            // this slot's index.
            final int position1 = i;
            // Listeners go on focusLayout rather than the poster root. getItemView returns the
            // same view, so focus lookups match the listener.
            itemViews[i].focusLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (itemFocusListener != null) {
                        // The focused view, slot index, fixed label and row groupIndex are passed
                        // on, so the listener can tell which poster in which row changed focus.
                        itemFocusListener.onItemFocusChange(v, hasFocus, position1, "节目", groupIndex);
                    }

                    // The title starts scrolling 500 ms after focus arrives and stops when focus
                    // leaves.
                    if(hasFocus){
                        // The title view is looked up from the slot again, because the titleView
                        // field holds whichever item was filled last.
                        ScrollingTextView textView = itemViews[position1].findViewById(R.id.focus_long_video_view_title);
                        textView.startScrollDelayed(500);
                    }else{
                        ScrollingTextView textView = itemViews[position1].findViewById(R.id.focus_long_video_view_title);
                        textView.stopScroll();
                    }
                }
            });
            // Clicks report only the slot index and label, not groupIndex.
            itemViews[i].focusLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, position1, "节目");
                    }
                }
            });

        }
        // Unused slots become INVISIBLE, not GONE, so the remaining posters keep their positions.
        for (; count < 5; count++) {
            itemViews[count].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置海报点击事件
     */
    public void setHotProgramItemClickListener(SearchAllHotViewManager.OnItemClickListener
                                                       itemClickListener) {
        // The listener is stored here and read when a poster is clicked, including posters filled
        // before this call.
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置海报焦点变化监听
     */
    public void setHotProgramItemFocusChangeListener(SearchAllHotViewManager.OnItemFocusListener
                                                             itemFocusListener) {
        // Replacing the listener takes effect on the next focus change of any poster that is
        // already filled.
        this.itemFocusListener = itemFocusListener;
    }

    /**
     * 获取每个条目View
     */
    public View getItemView(int position) {
        // position must be 0 to 4, and the slot has to be found in the layout.
        return itemViews[position].focusLayout;
    }
}
