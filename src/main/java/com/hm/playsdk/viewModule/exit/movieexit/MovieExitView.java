/*
 * Exit panel for movies that can show up to five recommended titles above the exit button. init
 * builds a hidden heading, a FocusListView driven by a MovieExitAdapter, and the exit button at
 * top margin 495. setRecommendList copies the supplied list into the adapter and, when it is
 * non-empty, shows the heading and row and moves the button down to 739. Showing the panel,
 * clicking an item, clicking the button and releasing BACK each report a playback event through
 * PlayBiTracker. Each report carries the first five item sids joined with commas, the first item's
 * algorithm type and module code, and sourceTag. An item click also sends
 * MsgPlayEvent.PEOPLE_ALSOLIKE carrying the chosen item.
 */
package com.hm.playsdk.viewModule.exit.movieexit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.R;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.resource.ColorPalette;
import com.hm.playsdk.resource.DrawableUtil;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.viewModule.baseview.PlayFocusButton;
import com.hm.playsdk.viewModule.exit.AbstractExitView;
import com.hm.playsdk.viewModule.exit.ExitListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * 电影退出面板，展示推荐列表
 */
public class MovieExitView extends AbstractExitView {
    private FocusListView listView;
    private MovieExitAdapter adapter;
    private FocusTextView titleText;
    /**
     * Copy of the last list given to setRecommendList; only its first five entries reach the
     * reports.
     */
    private List<IPlayInfo> recommendList = new ArrayList<IPlayInfo>();
    /**
     * Chosen once during init: "peopleAlsoLike" by default, or "highlights" when the current play
     * info is a CyclePlayInfo at that moment.
     */
    private String sourceTag;

    public MovieExitView(Context context) {
        super(context);
    }

    public MovieExitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieExitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        sourceTag = "peopleAlsoLike";

        titleText = DrawableUtil
                .createTextView(context, ColorPalette.colorWhite80, "看过该电影的人还喜欢", ScaleUtil.scale(48));
        titleText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = ScaleUtil.scale(166);
        titleParams.leftMargin = ScaleUtil.scale(273);
        this.addView(titleText, titleParams);

        // For cycle play the heading becomes "精品栏目" instead of "看过该电影的人还喜欢"; the check happens
        // only at construction.
        if (PlayInfoCenter.getPlayInfo() instanceof CyclePlayInfo) {
            titleText.setText("精品栏目");
            sourceTag = "highlights";
        }

        listView = new FocusListView(context);
        // The find_focus_view tag starts at 3, is set to 1 on a DPAD_UP key-up, and goes back to 3
        // in onHide.
        listView.setTag(R.id.find_focus_view, Integer.valueOf(3));
        listView.setClipChildren(false);
        listView.setOrientation(0);
        listView.setDividerWidth(ScaleUtil.scale(36));
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));

        adapter = new MovieExitAdapter();
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        listView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(415));
        listParams.topMargin = ScaleUtil.scale(264);
        listParams.leftMargin = ScaleUtil.scale(273);
        this.addView(listView, listParams);

        // Starts at top margin 495; updateVisibility switches it between 495 and 739.
        this.focusButton = new PlayFocusButton(context);
        this.focusButton.setOnClickListener(this);
        this.focusButton.setText("退出");
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(ScaleUtil.scale(360), ScaleUtil.scale(90));
        centerParams.addRule(CENTER_HORIZONTAL);
        centerParams.topMargin = ScaleUtil.scale(495);
        this.addView(this.focusButton, centerParams);
    }

    /**
     * item 点击事件监听
     */
    private ExitListeners.ExitItemClickListener itemClickListener = new ExitListeners.ExitItemClickListener() {
        @Override
        public void onItemClick(IPlayInfo info) {

            // Only BasePlayInfo items are handled, because the report needs their algorithm type
            // and module code.
            if (info != null && info instanceof BasePlayInfo) {

                StringBuffer moduelCodes = new StringBuffer();
                int codeSize;
                if (null != recommendList && recommendList.size() > 0) {

                    // Example: seven recommendations with sids a to g give "a,b,c,d,e"; a single
                    // item gives just its sid, with no comma.
                    if (recommendList.size() > 5) {
                        codeSize = 5;
                    } else {
                        codeSize = recommendList.size();
                    }
                    for (int i = 0; i < codeSize; i++) {
                        moduelCodes.append(recommendList.get(i).getSid());
                        if (i < codeSize - 1) {
                            moduelCodes.append(",");
                        }
                    }
                }
                PlayBiTracker.reportPlayEvent("userexit");
                PlayBiTracker.reportPlayBack(
                        "click",
                        info.getSid(),
                        String.valueOf(info.getPlayIndex() + 1),
                        ((BasePlayInfo) info).getAlgorithmType(),
                        ((BasePlayInfo) info).getModuleCode(), moduelCodes.toString(), sourceTag, "1");
                WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PEOPLE_ALSOLIKE, info));
            }
        }
    };

    /**
     * 设置推荐列表
     */
    public void setRecommendList(List<IPlayInfo> recommendList) {

        // Cleared first, so null or empty input leaves the list empty and hides the heading and
        // row.
        this.recommendList.clear();

        if (recommendList != null && recommendList.size() > 0) {
            this.recommendList.addAll(recommendList);
            adapter.setItems(recommendList);
            // Re-attaching is needed because init runs from the superclass constructor before this
            // class's itemClickListener initializer, so the listener given to the adapter in init
            // is null.
            adapter.setItemClickListener(itemClickListener);
            adapter.notifyDataSetChanged();
            updateVisibility(true);
        } else {
            updateVisibility(false);
        }
    }

    /**
     * 默认获取焦点的view
     */
    @Override
    public View getDefaultFocueView() {
        return focusButton;
    }

    @Override
    public void onShow() {
        super.onShow();

        PlayData playData = PlayInfoCenter.getPlayData();
        // When the link type is 68 or the jump type is 1, recommendations are hidden and dropped
        // and no view event is reported.
        if (playData != null && (playData.getLinkType() == 68 || playData.getJumpType() == 1)) {
            updateVisibility(false);
            this.recommendList.clear();
        } else {
            StringBuffer moduelCodes = new StringBuffer();
            int codeSize;
            String algorithm = "";
            String algorithmtypeCode = "";
            if (null != recommendList && recommendList.size() > 0) {
                if (recommendList.size() > 5) {
                    codeSize = 5;
                } else {
                    codeSize = recommendList.size();
                }
                // The first item must be a BasePlayInfo or the cast throws; when the list is
                // empty, algorithm and module code stay empty strings.
                algorithm = ((BasePlayInfo) recommendList.get(0)).getAlgorithmType();
                algorithmtypeCode = ((BasePlayInfo) recommendList.get(0)).getModuleCode();
                for (int i = 0; i < codeSize; i++) {
                    moduelCodes.append(recommendList.get(i).getSid());
                    if (i < codeSize - 1) {
                        moduelCodes.append(",");
                    }
                }
            }
            // The view report leaves sid and index empty and passes an empty last argument.
            PlayBiTracker.reportPlayBack("view", "", "", algorithm, algorithmtypeCode, moduelCodes.toString(), sourceTag, "");

        }
    }

    @Override
    public void onHide() {
        // Only when recommendations exist, the focus tag is reset to 3 and the row's selection
        // goes back to the first item before the panel is hidden.
        if (listView != null && null != recommendList && recommendList.size() > 0) {
            listView.setTag(R.id.find_focus_view, Integer.valueOf(3));
            listView.setSelection(0);
        }
        super.onHide();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onClick(View view) {
        StringBuffer moduelCodes = new StringBuffer();
        int codeSize;
        String algorithm = "";
        String algorithmtypeCode = "";
        if (null != recommendList && recommendList.size() > 0) {
            if (recommendList.size() > 5) {
                codeSize = 5;
            } else {
                codeSize = recommendList.size();
            }
            algorithm = ((BasePlayInfo) recommendList.get(0)).getAlgorithmType();
            algorithmtypeCode = ((BasePlayInfo) recommendList.get(0)).getModuleCode();
            for (int i = 0; i < codeSize; i++) {
                moduelCodes.append(recommendList.get(i).getSid());
                if (i < codeSize - 1) {
                    moduelCodes.append(",");
                }
            }
        }
        // The last argument marks the source of the click: "button" here, "telecontroller" for
        // BACK, and "1" for item clicks.
        PlayBiTracker.reportPlayBack("click", "", "", algorithm, algorithmtypeCode, moduelCodes.toString(), sourceTag, "button");
        // The report is sent before super sets backPressed and requests the hide.
        super.onClick(view);
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {


        // Reported before super handles the BACK key-up, which hides the panel on the resume path.
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_BACK) {
            StringBuffer moduelCodes = new StringBuffer();
            int codeSize;
            String algorithm = "";
            String algorithmtypeCode = "";
            if (null != recommendList && recommendList.size() > 0) {
                if (recommendList.size() > 5) {
                    codeSize = 5;
                } else {
                    codeSize = recommendList.size();
                }
                algorithm = ((BasePlayInfo) recommendList.get(0)).getAlgorithmType();
                algorithmtypeCode = ((BasePlayInfo) recommendList.get(0)).getModuleCode();
                for (int i = 0; i < codeSize; i++) {
                    moduelCodes.append(recommendList.get(i).getSid());
                    if (i < codeSize - 1) {
                        moduelCodes.append(",");
                    }
                }
            }
            PlayBiTracker.reportPlayBack("click", "", "", algorithm, algorithmtypeCode, moduelCodes.toString(), sourceTag, "telecontroller");
        }

        // The tag is switched to 1 on an up-key release; onHide restores 3.
        if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_UP && listView != null) {
            listView.setTag(R.id.find_focus_view, Integer.valueOf(1));
        }

        return super.onGetKeyUp(keyCode, event);
    }

    /**
     * 有推荐数据时显示标题和列表，并下移退出按钮
     */
    private void updateVisibility(boolean isLoaded) {
        titleText.setVisibility(isLoaded ? View.VISIBLE : View.GONE);
        listView.setVisibility(isLoaded ? View.VISIBLE : View.GONE);

        // Relies on focusButton having been added in init with RelativeLayout params; otherwise
        // the cast or the field access fails.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) focusButton.getLayoutParams();
        if (isLoaded) {
            params.topMargin = ScaleUtil.scale(739);
        } else {
            params.topMargin = ScaleUtil.scale(495);
        }
        focusButton.setLayoutParams(params);
        focusButton.setVisibility(View.VISIBLE);
    }
}
