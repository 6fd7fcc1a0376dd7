/*
 * Draws the launcher's daily-lesson card: a score badge, a row of up to four task tiles, a
 * start/continue/complete button image and a centred loading indicator over the base poster.
 * setData derives the task rows and two flags from the card's LearningRecord payload, chooses the
 * background, then either shows the loading indicator or fills the button, badge and tiles. The
 * poster registers itself with CourseTaskManager in setData. It receives fresh records through
 * onUpdate, which writes them into the card and replays setData, and it unregisters in recycleImg.
 */
package com.app.launcher.viewpresenter.widget.poster;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.launcher.viewpresenter.widget.poster.base.TaskIconView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.request.CourseTaskManager;
import com.hm.playsdk.callback.UpdateListener;
import com.hm.playsdk.model.LearningRecord;
import com.hm.playsdk.resource.ColorPalette;
import com.lib.baseView.rowview.templete.poster.base.PosterView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.baseView.widget.ProgressBar;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.entry.R;
import com.lib.util.CollectionUtils;
import com.lib.view.widget.NetFocusImageView;

/**
 * 日课任务海报
 */
public class TodayTaskPoster extends PosterView implements UpdateListener {

    private TextView pointsText;
    private LinearLayout taskIconsContainer;
    private NetFocusImageView btnImage;
    /**
     * Its visibility also serves as the loading flag: setData only fills the button, badge and
     * tiles when this layout is not VISIBLE.
     */
    private LinearLayout progressLayout;

    /**
     * 任务列表
     */
    Object[][] taskRows;
    /**
     * 是否已经完成
     */
    private boolean completed;
    /**
     * 是否已经开始学习
     */
    private boolean hasProgress;
    private int state = -1;

    public TodayTaskPoster(Context context) {
        super(context);
    }

    public TodayTaskPoster(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TodayTaskPoster(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views are added in this order: badge, tile row, button, then loading indicator. With
     * default drawing order the loading indicator is drawn above the others.
     */
    @Override
    protected void addContentView(CardItem item) {

        super.addContentView(item);
        // pointsText doubles as the "overlays already built" marker, so a repeated call does not
        // add a second set of children.
        if (pointsText == null) {
            initBadgeText();
            initIconContainer();
            initButtonImage();
            initUpdateBadge();
        }
    }

    /**
     * 初始化积分文字
     */
    private void initBadgeText() {
        pointsText = new TextView(getContext());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rp.topMargin = ScaleUtil.scale(16);
        rp.rightMargin = ScaleUtil.scale(120);
        pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(42));
        pointsText.setTextColor(Color.parseColor("#FFE334"));
        pointsText.setIncludeFontPadding(false);
        pointsText.setShadowLayer(0, 0, ScaleUtil.scale(4), ColorPalette.colorBlack8);
        addView(pointsText, rp);
        // Any exception from the fake-bold call is swallowed, so the badge is still added with
        // normal weight.
        try {
            pointsText.getPaint().setFakeBoldText(true);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化进度
     */
    private void initUpdateBadge() {
        progressLayout = new LinearLayout(getContext());
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(progressLayout, lp);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressLayout.addView(progressBar, ScaleUtil.scale(42),
                ScaleUtil.scale(42));
        TextView loadingText = new TextView(getContext());
        loadingText.setText(R.string.update_progress);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(44));
        loadingText.setTextColor(getResources().getColor(R.color.white_80));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.leftMargin = ScaleUtil.scale(20);
        progressLayout.addView(loadingText, lp2);
        // It starts hidden; only setLoading(true) shows it.
        progressLayout.setVisibility(INVISIBLE);
    }

    /**
     * 初始化ICON容器
     */
    private void initIconContainer() {
        taskIconsContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The row spans the full width and centres its children, so two, three or four tiles stay
        // centred under the badge.
        rp.topMargin = ScaleUtil.scale(92);
        taskIconsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(taskIconsContainer, rp);
    }

    /**
     * 初始化按钮图片
     */
    private void initButtonImage() {
        btnImage = new NetFocusImageView(getContext());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ScaleUtil.scale(270), ScaleUtil.scale(90));
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        rp.bottomMargin = ScaleUtil.scale(36);
        addView(btnImage, rp);
    }

    /**
     * The work is order-dependent: task rows must be filled before the background is picked, and
     * setLoading must run before the visibility check that gates the button, badge and tiles.
     */
    @Override
    public void setData(CardViewItem item) {
        //注册监听进度变化的
        CourseTaskManager.getInstance().addListener(this);
        // Resets taskRows, completed and hasProgress from the current payload; everything below
        // reads them.
        fillTaskRows(item);
        if (item != null && item.card != null) {
            // No payload yet while the manager reports a request running means data is still on
            // its way, so the normal background is kept.
            if (item.card.payload == null
                    && CourseTaskManager.getInstance().isRunning()) {
                //任务数据未返回且正在加载时使用默认背景图
                item.card.imgUrl = "medusa_default:launcher_task_bg.png";
            } else {
                // With a payload but no units, or with no running request, the empty-task
                // background is used whenever taskRows is null.
                item.card.imgUrl = taskRows == null ? "medusa_default:launcher_task_bg_null.png" : "medusa_default:launcher_task_bg.png";
            }
        }
        // The chosen imgUrl is written into the card before the base view is handed the item.
        super.setData(item);
        // Loading is shown only for the "no payload and still running" case. Any record arriving
        // through onUpdate sets a payload and so ends loading.
        if (item != null && item.card != null
                && item.card.payload == null
                && CourseTaskManager.getInstance().isRunning()) {
            setLoading(true);
        } else {
            setLoading(false);
        }
        // setLoading(true) hid the tiles and button; setLoading(false) hides only the spinner, so
        // they are made visible again here and in updateTaskIcons.
        if (progressLayout.getVisibility() != View.VISIBLE) {
            if (taskRows != null) {
                btnImage.setVisibility(VISIBLE);
                String url = getBtnUrl();
                PosterLoader.displayPoster(getConverter(), btnImage, url, getImgRecyleTag(), (int[]) null);
            } else {
                btnImage.setVisibility(INVISIBLE);
            }
            updatePoints(item);
            updateTaskIcons();
        }
    }

    /**
     * 更新积分
     */
    private void updatePoints(CardViewItem item) {
        // The payload must be a LearningRecord or null; any other type would fail this cast.
        LearningRecord lr = item == null || item.card == null ? null : (LearningRecord) item.card.payload;
        // A score of 12 shows "+12". A score of zero or below, or no record, clears the badge.
        if (lr != null && lr.score > 0) {
            pointsText.setText("+" + lr.score);
        } else {
            pointsText.setText("");
        }
    }

    /**
     * 获取按钮的URL
     *
     * @return the btn url
     */
    private String getBtnUrl() {
        // completed takes precedence: a finished record shows the complete image even when some
        // units have progress.
        return completed ? "medusa_default:launcher_task_btn_complete.png" :
                hasProgress ? "medusa_default:launcher_task_btn_continue.png" : "medusa_default:launcher_task_btn_start.png";
    }

    /**
     * Each row holds {unit name, unit total}, with the total boxed as an Integer for
     * updateTaskIcons to unbox. Only the first units are kept: six units give four rows.
     */
    private void fillTaskRows(CardViewItem item) {
        int max = 2;
        taskRows = null;
        completed = false;
        hasProgress = false;
        LearningRecord lr = item == null || item.card == null ? null : (LearningRecord) item.card.payload;
        if (lr != null && !CollectionUtils.isEmpty(lr.units)) {
            int num = lr.units.size();
            // max is 2, so at most four units are kept.
            num = Math.min(num, max * 2);
            taskRows = new Object[num][max];
            boolean hasProg = false;
            for (int i = 0; i < num; i++) {
                LearningRecord.UnitItem ui = lr.units.get(i);
                String title = ui.name;
                int proc = ui.total;
                // hasProgress is true as soon as any kept unit has a total above zero; units past
                // the fourth are not considered.
                if (proc > 0) {
                    hasProg = true;
                }
                taskRows[i] = new Object[]{title, proc};
            }
            hasProgress = hasProg;
            // The card counts as complete once contentsCount reaches 100, independent of the
            // per-unit totals.
            completed = lr.contentsCount >= 100;
        }
    }

    /**
     * 更新任务图标
     */
    private void updateTaskIcons() {
        // Existing tiles are reused. Extra ones are removed from the end, and missing ones are
        // appended by clipToScreen.
        if (taskRows != null) {
            int len = taskRows.length;
            int childCount = taskIconsContainer.getChildCount();
            // Trimming first keeps child indices aligned with row indices. For example, five old
            // tiles and three rows leave tiles 0 to 2.
            while (childCount > len) {
                taskIconsContainer.removeViewAt(taskIconsContainer.getChildCount() - 1);
                childCount = taskIconsContainer.getChildCount();
            }
            for (int i = 0; i < taskRows.length; i++) {
                Object[] row = taskRows[i];
                // The cast below works because TaskIconView sets LinearLayout.LayoutParams on
                // itself when constructed.
                TaskIconView tiv = clipToScreen(i);
                tiv.setData((String) row[0], (Integer) row[1]);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) tiv.getLayoutParams();
                if (i == 0) {
                    lp2.leftMargin = ScaleUtil.scale(0);
                } else {
                    // Four tiles get narrower gaps than fewer. Three rows give left margins 0, 25,
                    // 25 (scaled); four give 0, 14, 14, 14.
                    if (len == 4) {
                        lp2.leftMargin = ScaleUtil.scale(14);
                    } else {
                        lp2.leftMargin = ScaleUtil.scale(25);
                    }
                }
                tiv.setLayoutParams(lp2);
            }
            taskIconsContainer.setVisibility(VISIBLE);
        } else {
            // With no rows the row is emptied rather than hidden, so the next update builds the
            // tiles anew.
            taskIconsContainer.removeAllViews();
        }
    }

    /**
     * 获取图标卡片视图
     *
     * @param num 第几个
     * @return TaskIconView
     */
    private TaskIconView clipToScreen(int num) {
        // Returns the tile at index num if present, otherwise appends a new one. Because
        // updateTaskIcons asks for indices in increasing order after trimming, the appended tile
        // lands exactly at num.
        TaskIconView tiv;
        if (num < taskIconsContainer.getChildCount()) {
            tiv = (TaskIconView) taskIconsContainer.getChildAt(num);
        } else {
            tiv = new TaskIconView(getContext());
            taskIconsContainer.addView(tiv);
        }
        return tiv;
    }

    @Override
    public void startRequestTaskInfo() {
    }

    /**
     * 设置加载状态
     *
     * @param toLoading 是否加载中
     */
    private void setLoading(boolean toLoading) {
        if (toLoading) {
            progressLayout.setVisibility(VISIBLE);
            taskIconsContainer.setVisibility(INVISIBLE);
            btnImage.setVisibility(INVISIBLE);
        } else {
            progressLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Replays setData on the current item with the new record as its payload. The non-null payload
     * makes setData leave the loading state and redraw everything from the record.
     */
    @Override
    public void onUpdate(LearningRecord lr) {
        //更新数据
        if (getData() != null) {
            if (getData().card != null) {
                getData().card.payload = lr;
                CourseTaskManager.getInstance().increaseCounts(true, false);
                setData(getData());
            }
        }
    }

    /**
     * Unregistering here stops onUpdate from rebinding a recycled view. In-flight requests are
     * cancelled before the base recycle runs.
     */
    @Override
    public void recycleImg() {
        state = -1;
        CourseTaskManager.getInstance().cancelRequests();
        super.recycleImg();
        CourseTaskManager.getInstance().removeListener(this);
    }
}
