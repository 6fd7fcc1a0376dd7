/*
 * Runs a three-tab panel (timeline, Weibo, comments) driven by D-pad keys: a column of tab items
 * with a moving highlight, and a content area that shows one tab's view at a time. Three fields
 * hold the state: currentTab is StatusTab while the content has the focus and otherwise the id of
 * the highlighted tab; activeTab is the tab whose view is shown; lastSelectedTab is where the
 * highlight returns on RIGHT. dispatchKeyEvent turns keys into selectTab calls, which move the
 * highlight or hand focus to the content, and into switchContent, which swaps the shown view. All
 * three content views are built once in initViews and reused on each switch.
 */
package com.quadarix.subject.trailertimeaxis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.a.i;
import com.quadarix.model.SubjectSource;
import com.quadarix.baseView.CommentView;
import com.quadarix.baseView.TimeAxisView;
import com.quadarix.baseView.TimeLineListener;
import com.quadarix.baseView.WeiboView;
import com.quadarix.helper.ConfigHelper;
import com.quadarix.helper.DimenUtil;
import com.quadarix.helper.LogUtil;
import com.quadarix.kids.R;

public class TabView extends AbsoluteLayout {
    /**
     * Tab ids are nonzero so they never collide with StatusTab; they select the case in every
     * branch on activeTab or currentTab.
     */
    private final int TabTimeAxis = 10;
    private final int TabWeiBo = 11;
    private final int TabCommon = 12;

    // operate status: the content has the focus
    private final int StatusTab = 0;

    private RelativeLayout contentLayout; // the body layout
    /**
     * Starts at StatusTab, so the first key press is handled as if the content has the focus.
     */
    private int currentTab = StatusTab; // the focused tab, or StatusTab while the content has the focus
    /**
     * Starts on the timeline, so the first RIGHT from the content highlights the timeline tab.
     */
    private int lastSelectedTab = TabTimeAxis;
    /**
     * Matches initViews, which lights the timeline tab and adds only timeAxisView to the content
     * area.
     */
    private int activeTab = TabTimeAxis;

    // title view,icon and text
    private ImageView titleIconView;
    private TextView titleTextView;

    // timeaxis
    private ImageView timeaxisTabIcon;
    private View timeaxisTabBg;

    // weibo
    private ImageView weiboTabIcon;
    private View weiboTabBg;

    // comment
    private ImageView commentTabIcon;
    private View commentTabBg;

    // focus view
    private ImageView tabItemFocus;

    private TimeAxisView timeAxisView;   // the timeline view
    private WeiboView weiboView;    // the Weibo view
    private CommentView commentView;      // the comment text

    public TabView(Context context) {
        super(context);
        initViews();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Handles DPAD_CENTER. With the content focused, it passes the key to the shown view, comments
     * included. With a tab highlighted, it either reloads the shown view when that tab is already
     * active, or swaps in the highlighted tab's view and restyles both tabs.
     */
    private void switchContent(KeyEvent event) {
        if (currentTab == StatusTab) {
            if (TabTimeAxis == activeTab) {
                timeAxisView.dispatchKeyEvent(event);
            } else if (TabWeiBo == activeTab) {
                weiboView.dispatchKeyEvent(event);
            } else if (TabCommon == activeTab) {
                commentView.dispatchKeyEvent(event);
            }
        } else {
            // Pressing the already active tab resets the timeline or refreshes Weibo; the comment
            // view gets nothing.
            if (activeTab == currentTab) {
                if (TabTimeAxis == currentTab) {
                    timeAxisView.reset();
                } else if (TabWeiBo == currentTab) {
                    weiboView.refresh();
                }
                return;
            }

            // delete the last tab view
            contentLayout.removeAllViews();
            // change the background when selected or not
            switch (activeTab) {
                case TabTimeAxis:
                    timeaxisTabIcon.setImageResource(R.drawable.timeaxis_unfocus);
                    timeaxisTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_close));
                    break;
                case TabWeiBo:
                    weiboTabIcon.setImageResource(R.drawable.weibo_unfocus);
                    weiboTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_close));
                    break;
                case TabCommon:
                    commentTabIcon.setImageResource(R.drawable.comment_unfocus);
                    commentTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_close));
                    break;
            }
            // add the new current tab view
            if (TabTimeAxis == currentTab) {
                // Switching to the timeline or to comments sets the Weibo view inactive; the
                // timeline is reset each time it is shown.
                if (weiboView != null) {
                    weiboView.setActive(false);
                }
                timeaxisTabIcon.setImageResource(R.drawable.timeaxis_focus);
                timeaxisTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_open));
                titleIconView.setImageResource(R.drawable.timeaxis_title);
                titleTextView.setText("时间轴");
                contentLayout.addView(timeAxisView);
                timeAxisView.reset();
            } else if (TabWeiBo == currentTab) {
                weiboTabIcon.setImageResource(R.drawable.weibo_focus);
                weiboTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_open));
                titleIconView.setImageResource(R.drawable.weibo_title);
                titleTextView.setText("微博热议");

                contentLayout.addView(weiboView);
                // The Weibo view is refreshed and then made active only when it becomes the shown
                // tab.
                weiboView.refresh();
                if (weiboView != null) {
                    weiboView.setActive(true);
                }
            } else if (TabCommon == currentTab) {
                if (weiboView != null) {
                    weiboView.setActive(false);
                }
                commentTabIcon.setImageResource(R.drawable.comment_focus);
                commentTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_open));
                titleIconView.setImageResource(R.drawable.comment_title);
                titleTextView.setText("参与热议");

                contentLayout.addView(commentView);
            }
            // From here on, UP, DOWN and CENTER on the content, and setFocus, act on this tab's
            // view.
            activeTab = currentTab; // change the mark
        }
    }

    /**
     * Inflates the tab layout, lights the timeline tab, and builds all three content views from
     * the shared subject source; only timeAxisView is attached now, and the others wait for
     * switchContent.
     */
    private void initViews() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.subject_layout_tabview, this);
        // title
        titleIconView = (ImageView) findViewById(R.id.titleIcon);
        titleTextView = (TextView) findViewById(R.id.titleText);
        // timeaxis
        timeaxisTabIcon = (ImageView) findViewById(R.id.timeaxisTab);
        timeaxisTabIcon.setImageResource(R.drawable.timeaxis_focus);
        timeaxisTabBg = findViewById(R.id.timeaxisTabBg);
        timeaxisTabBg.setBackgroundColor(getResources().getColor(R.color.tab_item_open));
        // weibo
        weiboTabIcon = (ImageView) findViewById(R.id.weiboTab);
        weiboTabBg = findViewById(R.id.weiboTabBg);
        // comment
        commentTabIcon = (ImageView) findViewById(R.id.commentTab);
        commentTabBg = findViewById(R.id.commentTabBg);

        tabItemFocus = (ImageView) findViewById(R.id.tabItemFocus);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);

        // generate timeline view, weibo view
        SubjectSource data = ConfigHelper.getInstance().getSubjectSource();
         timeAxisView = new TimeAxisView(getContext());
        timeAxisView.setData(data);

        RelativeLayout.LayoutParams timeaxisLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A raw 49, not passed through DimenUtil.scale, while weiboView is adjusted through
        // DimenUtil below.
        timeaxisLayoutParams.leftMargin = 49;
        timeAxisView.setLayoutParams(timeaxisLayoutParams);
        contentLayout.addView(timeAxisView);

        weiboView = new WeiboView(getContext());
        weiboView.setData(data);

        RelativeLayout.LayoutParams weiboLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        weiboView.setLayoutParams(weiboLayoutParams);
        weiboView.scrollTo(0, 0);
        DimenUtil.getInstance(getContext()).adjustView(weiboView);

        commentView = new CommentView(getContext());
        // If getCommentData throws i, the trace is printed and the comment view is left without
        // data; construction still completes.
        try {
            commentView.setData(ConfigHelper.getInstance().getCommentData(data.subjectId));
        } catch (i e) {
            e.printStackTrace();
        }

        RelativeLayout.LayoutParams commentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        commentView.setLayoutParams(commentLayoutParams);
    }

    /**
     * Moves the focus to a tab, or to the content when tab is StatusTab. It first undoes the
     * current state, read from currentTab before that is overwritten at the end: it clears the
     * content's focus look or hides the highlight. Only the timeline and Weibo views get a focus
     * look, so with comments active, focusing the content only hides the highlight.
     */
    private void selectTab(int tab) {

        if (currentTab == StatusTab) {
            if (TabTimeAxis == activeTab) {
                timeAxisView.setState(false);
            } else if (TabWeiBo == activeTab) {
                weiboView.setState(false);
            }
        } else {
            tabItemFocus.setVisibility(View.INVISIBLE);
        }

        if (tab == StatusTab) {
            // cancel the focus status
            tabItemFocus.setVisibility(View.INVISIBLE);
            // give the focus to the content
            if (TabTimeAxis == activeTab) {
                timeAxisView.setState(true);
            } else if (TabWeiBo == activeTab) {
                weiboView.setState(true);
            }
        } else {
            // for new location
            AbsoluteLayout.LayoutParams params = null;
            // The highlight sits scale(29) above the top of the tab icon's parent; for example, a
            // parent top of 300 with scale(29) returning 29 puts it at y 271.
            int yPos = 0;
            switch (tab) {
                case TabTimeAxis:
                    yPos = ((View) timeaxisTabIcon.getParent()).getTop() - DimenUtil.scale(29);
                    break;
                case TabWeiBo:
                    yPos = ((View) weiboTabIcon.getParent()).getTop() - DimenUtil.scale(29);
                    break;
                case TabCommon:
                    yPos = ((View) commentTabIcon.getParent()).getTop() - DimenUtil.scale(29);
                    break;
                // An unknown id hides the highlight and returns before currentTab changes, so the
                // old value stays.
                default:
                    tabItemFocus.setVisibility(View.INVISIBLE);
                    return;
            }
            params = (AbsoluteLayout.LayoutParams) tabItemFocus.getLayoutParams();
            params.y = yPos;
            tabItemFocus.setLayoutParams(params);

            // update status
            tabItemFocus.setVisibility(View.VISIBLE);
            // Recorded only for real tabs, so RIGHT from the content goes back to the tab last
            // highlighted.
            lastSelectedTab = tab;
        }

        currentTab = tab;
    }

    /**
     * Makes the Weibo view inactive without changing tabs or focus.
     */
    public void pauseContent() {
        if (weiboView != null) {
            weiboView.setActive(false);
        }
    }

    public void moveTimeLineTo(int dis) {
        LogUtil.debug("TrailerTimeAxis", "---TabView----moveTimeLineTo---index:" + dis);
        timeAxisView.moveTo(dis);
    }

    /**
     * Acts only on ACTION_DOWN; any other action returns false, so key-ups pass through. Returns
     * true only when a key was used, leaving unhandled keys to the parent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean processed = false;
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // With comments shown, LEFT is not handled and the focus stays on the tab column.
                if (currentTab != StatusTab && TabCommon != activeTab) {
                    selectTab(StatusTab);
                    processed = true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // From the content, RIGHT returns the highlight to lastSelectedTab; on the tab
                // column it is not handled.
                if (currentTab == StatusTab) {
                    selectTab(lastSelectedTab);
                    processed = true;
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                // On the content, UP goes to the timeline or Weibo view and is always marked
                // handled, even with comments shown, where no view receives it.
                if (currentTab == StatusTab) {
                    if (TabTimeAxis == activeTab) {
                        timeAxisView.dispatchKeyEvent(event);
                    } else if (TabWeiBo == activeTab) {
                        weiboView.dispatchKeyEvent(event);
                    }
                    processed = true;
                } else if (currentTab == TabWeiBo) {
                    selectTab(TabTimeAxis);
                    processed = true;
                } else if (currentTab == TabCommon) {
                    selectTab(TabWeiBo);
                    processed = true;
                }
            }
            break;
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (currentTab == StatusTab) {
                    if (TabTimeAxis == activeTab) {
                        timeAxisView.dispatchKeyEvent(event);
                    } else if (TabWeiBo == activeTab) {
                        weiboView.dispatchKeyEvent(event);
                    }
                    processed = true;
                } else if (currentTab == TabTimeAxis) {
                    selectTab(TabWeiBo);
                    processed = true;
                } else if (currentTab == TabWeiBo) {
                    selectTab(TabCommon);
                    processed = true;
                }
            }

            break;
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                // CENTER is always reported handled, whatever switchContent did.
                switchContent(event);
                processed = true;
            }
            break;
            default:
                break;
        }
        return processed;
    }


    /**
     * Restores or clears the panel's focus look when the panel as a whole gains or loses focus,
     * without changing currentTab or activeTab.
     */
    public void setFocus(boolean onoff) {
        if (onoff) {
            if (currentTab != StatusTab) {
                tabItemFocus.setVisibility(View.VISIBLE);
            } else {
                if (TabTimeAxis == activeTab) {
                    timeAxisView.setState(true);
                } else if (TabWeiBo == activeTab) {
                    weiboView.setState(true);
                } else if (TabCommon == activeTab) {
                    tabItemFocus.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (TabTimeAxis == activeTab) {
                timeAxisView.setState(false);
            } else if (TabWeiBo == activeTab) {
                weiboView.setState(false);
            }
            // Losing focus clears both the content's focus look and the highlight; the stored
            // state lets a later setFocus(true) bring back the right one.
            tabItemFocus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Passes the listener straight to the timeline view.
     */
    public void setVerticalTimeLineListener(TimeLineListener callback) {
        timeAxisView.setIVerticalTimeLineListener(callback);
    }
}
