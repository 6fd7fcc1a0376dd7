/*
 * Runs the reward page's views: a chapter list (dayListView) beside a lesson list
 * (rewardListView), plus four summary text fields. setData fills both lists from a CourseInfo,
 * then either restores the saved scroll and focus or starts at chapter 0. The two focus listeners
 * keep the chapter highlight and the lesson list in step through the shared naviPos, and
 * dispatchKeyEvent records whether the last key was up or down so they can tell vertical moves
 * from sideways ones. Clicking a lesson stores its position and offset for saving state, then
 * routes to playback or to questions and reports a stats event.
 */
package com.app.kids.learnreward.reward.manager;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;

import com.app.kids.R;
import com.app.kids.StatsReporter;
import com.app.kids.learnreward.reward.view.AwardNaviItemView;
import com.app.kids.learnreward.reward.view.AwardProgramItemView;
import com.app.kids.learnreward.reward.view.adapter.NaviAdapter;
import com.app.kids.learnreward.reward.view.adapter.RewardAdapter;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.LinearLayoutManager;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.model.CourseInfo;
import com.lib.baseView.item.ItemSpacingDecoration;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.page.bus.BasePage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearnRewardViewManager extends BasePage implements RewardAdapter.ItemClickListener {

    private final int scrollDuration = 200;//滚动时间

    private FocusManagerLayout focusLayout;
    private FocusTextView courseTitleView;
    private FocusTextView learnTimeView;
    private FocusTextView courseTimeView;
    private FocusTextView learnProgressView;
    private FocusTextView starNumView;
    private FocusRecyclerView dayListView;
    private FocusRecyclerView rewardListView;

    private NaviAdapter naviAdapter;
    private RewardAdapter rewardAdapter;
    private List<CourseInfo.Chapter> dayItems;
    private List<CourseInfo.Lesson> rewardItems;
    private CourseInfo courseData;
    /**
     * Index of the highlighted chapter, shared by both focus listeners, setData, scrollToDay's
     * callers and the saved state.
     */
    private int naviPos = 0;

    /**
     * True when the last key-down was DPAD up or down. The focus listeners read it to tell moves
     * within the chapter list from sideways moves into or out of it.
     */
    private boolean isVerticalKey = false;

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // Views are looked up only when the root is a FocusManagerLayout. Every other method uses
        // these fields, so any other root leaves them null.
        if (view instanceof FocusManagerLayout) {
            focusLayout = (FocusManagerLayout) view;
            courseTitleView = (FocusTextView) view.findViewById(R.id.learn_course_title_view);
            learnTimeView = (FocusTextView) view.findViewById(R.id.learn_time_txt_view);
            courseTimeView = (FocusTextView) view.findViewById(R.id.course_time_txt_view);
            learnProgressView = (FocusTextView) view.findViewById(R.id.learn_progress_txt_view);
            starNumView = (FocusTextView) view.findViewById(R.id.star_num_txt_view);
            dayListView = (FocusRecyclerView) view.findViewById(R.id.learn_day_list_view);
            rewardListView = (FocusRecyclerView) view.findViewById(R.id.learn_reward_list_view);

            FocusRelativeLayout learnTimeLayoutView = (FocusRelativeLayout) view.findViewById(R.id.learn_time_layout_view);
            FocusRelativeLayout courseTimeLayoutView = (FocusRelativeLayout) view.findViewById(R.id.course_time_layout_view);
            FocusRelativeLayout learnProgressLayoutView = (FocusRelativeLayout) view.findViewById(R.id.learn_progress_layout_view);
            FocusRelativeLayout starNumLayoutView = (FocusRelativeLayout) view.findViewById(R.id.star_num_layout_view);

            learnTimeLayoutView.setBackgroundResource(R.drawable.stars_list_top_item_1);
            courseTimeLayoutView.setBackgroundResource(R.drawable.stars_list_top_item_2);
            learnProgressLayoutView.setBackgroundResource(R.drawable.stars_list_top_item_3);
            starNumLayoutView.setBackgroundResource(R.drawable.stars_list_top_item_4);
            initRecyclerViews();
        }
    }

    private void initRecyclerViews() {
        focusLayout.setClipChildren(false);
        focusLayout.setFindFirstFocusEnable(false);

        dayListView.setTag(R.id.find_focus_view, 1);
        dayListView.setLayoutManager(new LinearLayoutManager(focusLayout.getContext(), 1, false));
        dayListView.setDisableVerticalParentFocusSearch(true);
        dayListView.addItemDecoration(new ItemSpacingDecoration(0, 0, 0, ScaleUtil.scale(18)));
        dayListView.setClipChildren(false);
        dayListView.setFocusable(false);

        rewardListView.setTag(R.id.find_focus_view, 1);
        rewardListView.setOnFocusChangeListener(rewardFocusListener);
        rewardListView.setClipChildren(false);
        rewardListView.setFocusable(false);
        rewardListView.setPreviewTopLength(ScaleUtil.scale(200));
        rewardListView.setPreviewBottomLength(ScaleUtil.scale(200));
        rewardListView.setPreloadTopSpace(ScaleUtil.scale(300));
        rewardListView.setPreloadBottomSpace(ScaleUtil.scale(300));
        // Puts 24 scaled pixels below each lesson and 100 below the last one. For example, with 10
        // lessons only position 9 gets the larger gap.
        rewardListView.addItemDecoration(new FocusRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, FocusRecyclerView parent, FocusRecyclerView.State state) {
                FocusRecyclerView.LayoutParams itemParams = (FocusRecyclerView.LayoutParams) view.getLayoutParams();
                if (itemParams.getViewLayoutPosition() == parent.getAdapter().getItemCount() - 1) {
                    outRect.bottom = ScaleUtil.scale(100);
                } else {
                    outRect.bottom = ScaleUtil.scale(24);
                }
            }
        });
        rewardListView.setLayoutManager(new LinearLayoutManager(focusLayout.getContext(), 1, false));
        rewardListView.setDisableVerticalParentFocusSearch(true);
    }

    @Override
    public <T> void setData(T data) {
        if (data instanceof CourseInfo) {
            CourseInfo courseInfo = (CourseInfo) data;
            courseData = courseInfo;

            courseTitleView.setText(courseInfo.cover);
            //课程总览
            learnTimeView.setText(formatText(String.valueOf(courseInfo.order), 42, " 分钟", 30));
            courseTimeView.setText(formatText(String.valueOf(courseInfo.total), 42, " 节", 30));
            learnProgressView.setText(formatText(courseInfo.done + "%", 42, "", 30));
            starNumView.setText(formatText(String.valueOf(courseInfo.status), 42, " 颗", 30));

            // Adapters are created once and reused when setData runs again; only their items and
            // the lists' adapter binding are refreshed.
            if (naviAdapter == null) {
                naviAdapter = new NaviAdapter();
                naviAdapter.setFocusChangeListener(naviFocusListener);
            }
            dayItems = courseInfo.chapters;
            naviAdapter.setItems(courseInfo.chapters);
            dayListView.setAdapter(naviAdapter);
            if (rewardAdapter == null) {
                rewardAdapter = new RewardAdapter();
            }
            rewardItems = courseInfo.lessons;
            rewardAdapter.setItems(rewardItems);
            rewardListView.setAdapter(rewardAdapter);
            rewardAdapter.setItemClickListener(this);

            // onRevertBundle sets restoreFromBundle and this branch consumes it once, so only the
            // first data load after a restore returns to the saved lesson.
            if (restoreFromBundle) {
                restoreFromBundle = false;
                restoreFocus();
            } else {
                focusLayout.setFindFirstFocusEnable(true);
                naviPos = 0;
                // Position 0 needs no scroll, so the list scrolls only when chapter 0's first
                // lesson is further down, placing it 150 scaled pixels from the top.
                int rewardPosition = naviAdapter.getFirstRewardPosition(0);
                if (rewardPosition > 0) {
                    rewardListView.scrollToPositionWithOffset(rewardPosition, ScaleUtil.scale(150));
                }
                scrollToDay(0);
            }
            // Posted because day item views exist only after layout; the view is looked up by its
            // adapter position naviPos.
            dayListView.post(new Runnable() {
                @Override
                public void run() {
                    dayListView.setLastSelectedView(dayListView.getViewByPosition(naviPos));
                }
            });

            reportViewBI();
        }
    }

    private int viewPos;
    private int viewTop;
    private boolean restoreFromBundle = false;


    /**
     * Scrolls the lesson list to the saved position and offset, then focuses that lesson in a
     * posted runnable, because the item view is looked up only after the scroll has been laid out.
     */
    private void restoreFocus() {
        rewardListView.scrollToPositionWithOffset(viewPos, viewTop);
        rewardListView.post(new Runnable() {
            @Override
            public void run() {
                View view = rewardListView.getViewByPosition(viewPos);
                focusLayout.setFocusedView(view, View.FOCUS_DOWN);
            }
        });
    }

    /**
     * When a chapter item gains focus, the old highlight is cleared and the tab is reported. If it
     * is a different chapter, the lesson list follows it: moving down from chapter 0 to 1
     * smooth-scrolls to chapter 1's index over 200 ms, then naviPos becomes 1. When a chapter item
     * loses focus, its highlight is cleared after a vertical move and set after any other key, so
     * the chosen chapter stays marked when focus leaves sideways.
     */
    private View.OnFocusChangeListener naviFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, final boolean hasFocus) {
            if (hasFocus) {
                int pos = dayListView.getChildPosition(v);
                if (dayListView.getLastSelectedView() instanceof AwardNaviItemView) {
                    AwardNaviItemView lastItemView = (AwardNaviItemView) dayListView.getLastSelectedView();
                    if (lastItemView != null) {
                        lastItemView.clearSelectedStatus();
                    }
                }

                //Bi上报
                uploadSwitchTabBI(naviAdapter.getChapterName(pos));

                if (naviPos != pos) {
                    CourseInfo.Chapter item = dayItems.get(pos);
                    // The smooth scroll happens only for up or down moves, but scrollToDay,
                    // naviPos and the last selected view are still updated for any change of
                    // chapter.
                    if (item != null && isVerticalKey) {
                        rewardListView.smoothScrollToPositionWithOffset(item.index, 0, 200);
                    }
                    scrollToDay(pos);
                    naviPos = pos;

                    if (dayListView.getLastSelectedView() != v) {
                        dayListView.setLastSelectedView(v);
                    }
                }
            } else {
                if (dayListView.getLastSelectedView() instanceof AwardNaviItemView) {
                    AwardNaviItemView lastItemView = (AwardNaviItemView) dayListView.getLastSelectedView();
                    if (isVerticalKey) {
                        lastItemView.clearSelectedStatus();
                    } else {
                        lastItemView.setSelectedStatus();
                    }
                }
            }
        }
    };

    /**
     * Keeps the chapter highlight in step with the focused lesson. findIndexForValue maps the
     * lesson's adapter position to its chapter. If that differs from naviPos, the old chapter item
     * is unmarked, the new one is marked and made the chapter list's last selected view, and
     * naviPos is updated. If it is the same chapter, that item is marked again.
     */
    private View.OnFocusChangeListener rewardFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, final boolean hasFocus) {
            if (hasFocus) {
                int pos = rewardListView.getChildPosition(v);
                int groupPos = naviAdapter.findIndexForValue(pos);

                if (groupPos != naviPos) {
                    // The instanceof checks also skip a null result when the chapter item at that
                    // position is not found.
                    View preNaviView = dayListView.getLayoutManager().findViewByPosition(naviPos);
                    if (preNaviView instanceof AwardNaviItemView) {
                        AwardNaviItemView lastItemView = (AwardNaviItemView) preNaviView;
                        lastItemView.clearSelectedStatus();
                    }

                    View currentNaviView = dayListView.getLayoutManager().findViewByPosition(groupPos);
                    if (currentNaviView instanceof AwardNaviItemView) {
                        AwardNaviItemView currentItemView = (AwardNaviItemView) currentNaviView;
                        currentItemView.setSelectedStatus();
                        dayListView.setLastSelectedView(currentItemView);
                    }
                    naviPos = groupPos;
                } else {
                    View preNaviView = dayListView.getLayoutManager().findViewByPosition(naviPos);
                    if (preNaviView instanceof AwardNaviItemView) {
                        AwardNaviItemView lastItemView = (AwardNaviItemView) preNaviView;
                        lastItemView.setSelectedStatus();
                    }
                }

                if (v instanceof AwardProgramItemView) {
                    if (rewardListView.getLastSelectedView() != v) {
                        rewardListView.setLastSelectedView(v);
                    }
                }
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events change isVerticalKey, and any key other than DPAD up or down resets
        // it to false. The focus listeners therefore read the direction of the latest key-down.
        // The event is always passed on to the base class.
        int keyCode = KeyUtil.getKeyCode(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    isVerticalKey = true;
                    break;
                default:
                    isVerticalKey = false;
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The whole text first gets the bottom size, then a second span covering only top's characters
     * sets the top size. For example, formatText("12", 42, " 节", 30) gives "12 节" with characters
     * 0–1 at scale(42) and the rest at scale(30).
     */
    private SpannableStringBuilder formatText(String top, int topSize, String bottom, int bottomSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String txt = top + bottom;
        builder.append(txt);
        builder.setSpan(new AbsoluteSizeSpan(ScaleUtil.scale(bottomSize), false), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(ScaleUtil.scale(topSize), false), 0, top.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Posted so it runs after pending layout. It looks up the first lesson of the given chapter
     * (from getFirstRewardPosition) and makes that view the lesson list's last selected view.
     */
    private void scrollToDay(final int position) {
        rewardListView.post(new Runnable() {
            @Override
            public void run() {
                if (naviAdapter != null) {
                    int selectPosition = naviAdapter.getFirstRewardPosition(position);
                    View view = rewardListView.getLayoutManager().findViewByPosition(selectPosition);
                    if (rewardListView.getLastSelectedView() != view) {
                        rewardListView.setLastSelectedView(view);
                    }
                }
            }
        });
    }

    /**
     * onSaveBundle and onRevertBundle share these keys; renaming one stops state saved under the
     * old key from being read back.
     */
    private final String key_view_pos = "viewPos";
    private final String key_view_top = "viewTop";
    private static final String key_navi_pos = "naviPos";

    @Override
    public <T> void onSaveBundle(T bundle) {
        if (bundle instanceof Bundle) {
            ((Bundle) bundle).putInt(key_view_pos, viewPos);
            ((Bundle) bundle).putInt(key_view_top, viewTop);
            ((Bundle) bundle).putInt(key_navi_pos, naviPos);
        }
    }

    @Override
    public <T> void onRevertBundle(T bundle) {
        super.onRevertBundle(bundle);
        // Missing keys read back as 0. Setting restoreFromBundle makes the next setData call
        // restoreFocus instead of resetting to chapter 0.
        if (bundle instanceof Bundle) {
            restoreFromBundle = true;
            viewPos = ((Bundle) bundle).getInt(key_view_pos);
            viewTop = ((Bundle) bundle).getInt(key_view_top);
            naviPos = ((Bundle) bundle).getInt(key_navi_pos);
        }
    }

    @Override
    public void onItemClick(int pos, View view) {
        viewPos = pos;
        viewTop = view.getTop() - rewardListView.getPaddingTop();
        CourseInfo.Lesson item = rewardItems.get(pos);
        if (item != null) {
            if (item.finished) {
                //已完成,不做任何事情
            } else {
                if (!"questions".equals(item.status)) {
                    playLesson(item);
                } else {
                    openQuestions(item);
                }
            }
        }
        if (item != null) {
            reportButtonBI(String.valueOf(item.status));
        }
    }

    /**
     * Does nothing when the lesson has no resources. Otherwise it routes to playback of the first
     * resource at index 0 without saving a play record, then registers a play list built from all
     * of the lesson's resources.
     */
    private void playLesson(CourseInfo.Lesson lesson) {
        if (lesson.resources != null && lesson.resources.size() > 0) {
            CourseInfo.Resource resource = lesson.resources.get(0);
            PlayData.Builder builder = new PlayData.Builder();
            builder.vid(resource.id);
            builder.title(resource.url);
            builder.contentType(resource.type);
            builder.playIndex(0);
            builder.isSavePlayRecord(false);
            builder.jumpType(0);

            BasicRouterInfo.RouterInfoBuilder infoBuilder = new BasicRouterInfo.RouterInfoBuilder();
            infoBuilder.setSid(resource.id);
            infoBuilder.setLinkType(100033);
            infoBuilder.setLinkValue(PlayData.UrlParser.toUri(builder.create()));
            AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), infoBuilder.build());

            //轮播列表
            CachePlayListHelper helper = CachePlayListHelper.getInstanceByOnePage(generatePlayList(lesson.resources));
            PlayInfoCenter.registPlayListHelper(helper, true);
        }
    }

    private void openQuestions(CourseInfo.Lesson lesson) {
        BasicRouterInfo.RouterInfoBuilder infoBuilder = new BasicRouterInfo.RouterInfoBuilder();
        infoBuilder.setSid(lesson.title);
        infoBuilder.setLinkType(100042);
        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), infoBuilder.build());
    }

    /**
     * Builds one play entry per resource, each tagged with the course title, the lesson title, the
     * finished flag as "1" or "0" and the raw status. It returns an empty list when there are no
     * lessons, and a null courseData gives an empty course_sid.
     */
    public List<IPlayInfo> generatePlayList(List<CourseInfo.Resource> list) {
        List<IPlayInfo> ret = new ArrayList<>();
        if (rewardItems != null && rewardItems.size() > 0) {
            CourseInfo.Lesson lesson = rewardItems.get(viewPos);
            for (CourseInfo.Resource resource : list) {
                BasePlayInfo playInfo = new BasePlayInfo();
                playInfo.setVid(resource.id);
                playInfo.setTitle(resource.url);
                playInfo.setImgUrl(resource.size);
                playInfo.setContentType(resource.type);

                Map<String, Object> extras = new HashMap<>();
                extras.put("course_sid", courseData != null ? courseData.title : "");
                extras.put("subject_sid", lesson.title);
                extras.put("subject_status", lesson.finished ? "1" : "0");
                extras.put("subject_origin_status", lesson.status);
                playInfo.setExpandData(extras);

                ret.add(playInfo);
            }
        }
        return ret;
    }

    /*********************** BI *************************/
    private void reportViewBI() {
        StatsReporter.reportStarDiaryEvent("view", "", "", "");
    }

    /**
     * The chapter focus listener calls this each time a chapter item gains focus, even when it is
     * already the current chapter.
     */
    public void uploadSwitchTabBI(String tab) {
        StatsReporter.reportStarDiaryEvent("tabview", tab, "", "");
    }

    /**
     * Maps the lesson status to the button block: "new" to start_study, "review" to
     * continue_review, and anything else to continue_answer, including the text "null" produced
     * from a null status.
     */
    private void reportButtonBI(String subject_origin_status) {
        String block = "";
        if ("new".equals(subject_origin_status)) {
            block = "start_study";
        } else if ("review".equals(subject_origin_status)) {
            block = "continue_review";
        } else {
            block = "continue_answer";
        }
        StatsReporter.reportStarDiaryEvent("click", "", "button", block);
    }
}
