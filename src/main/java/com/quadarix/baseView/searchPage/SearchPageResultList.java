/*
 * Lays out one page of up to eight search results as compact rows, with a single enlarged item
 * covering the focused row. Rows and the enlarged item are placed at absolute Y values scaled
 * through ScreenAdapter: downPositions for the enlarged item, upPositions for rows above the focus
 * and restPositions for rows below it. bindData supplies the page's slice of the shared result
 * list and shows every row except the focused one. Up and down shift rows and rebind the enlarged
 * item. Confirm sends a play request for the focused item to the SearchPageActivity handler.
 */
package com.quadarix.baseView.searchPage;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.quadarix.model.PlayParams;
import com.quadarix.model.PosterItem;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.quadarix.kids.SearchPageActivity;

import java.util.ArrayList;

public class SearchPageResultList extends AbsoluteLayout {
    private ArrayList itemViews;
    private SearchResultBigItem bigItem;
    private int focusIndex;
    private int previousFocusIndex;
    private int visibleCount;
    private ArrayList items;
    private Activity activity;
    private int pageOffset;
    private int[] downPositions;
    private int[] upPositions;
    private int[] restPositions;

    public SearchPageResultList(Context context) {
        super(context);

        itemViews = new ArrayList();
        focusIndex = 0;
        previousFocusIndex = 0;
        visibleCount = 0;
        // Unscaled Y offsets. When row i is focused, the enlarged item sits at downPositions[i],
        // 52 apart. For rows 1 to 6, restPositions is 162 greater than upPositions, which leaves
        // room for the enlarged item; rows 0 and 7 share one value. Example: with focus on row 3,
        // rows 0–2 sit at 22, 74, 126, the enlarged item at 156, and rows 4–7 at 392, 444, 496,
        // 548.
        int[] positions = new int[]{0, 52, 104, 156, 208, 260, 312, 364};
        downPositions = positions;

        upPositions = new int[]{22, 74, 126, 178, 230, 282, 334, 548};
        int[] restPositions_temp = new int[]{22, 236, 288, 340, 392, 444, 496, 548};
        restPositions = restPositions_temp;

        initViews();
    }

    /**
     * Repeats the other constructor's setup, so a table changed there has to be changed here too.
     */
    public SearchPageResultList(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemViews = new ArrayList();
        focusIndex = 0;
        previousFocusIndex = 0;
        visibleCount = 0;
        int[] positions = new int[]{0, 52, 104, 156, 208, 260, 312, 364};
        downPositions = positions;

        upPositions = new int[]{22, 74, 126, 178, 230, 282, 334, 548};
        int[] restPositions_temp = new int[]{22, 236, 288, 340, 392, 444, 496, 548};
        restPositions = restPositions_temp;
        initViews();
    }

    /**
     * Only direct children of type SearchResultItemView are collected, in layout order, so
     * itemViews index i is row i. bindData and resetPosition index up to 7, so at least eight rows
     * are required.
     */
    private void initViews() {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.search_page_list, this, true);
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            View view = viewGroup.getChildAt(i);
            if ((view instanceof  SearchResultItemView)) {
                itemViews.add((SearchResultItemView)view);
            }
        }
        bigItem = (SearchResultBigItem) findViewById(R.id.search_result_big_item_id);
    }

    /**
     * Runs after focusIndex has moved down one row. The enlarged item moves to the new row's slot.
     * The row just left is moved to its upPositions value and shown, except that row 0 and the
     * last visible row stay where they are. The newly focused row is hidden behind the enlarged
     * item, which is rebound to that row's item.
     */
    private void moveFocusDown() {
        if (focusIndex > visibleCount - 1) {
            return;
        }
        LayoutParams bigItemParam = (LayoutParams) bigItem.getLayoutParams();
        bigItemParam.y = ScreenAdapter.scale(downPositions[focusIndex]);
        bigItem.setLayoutParams(bigItemParam);
        if (previousFocusIndex != 0 && previousFocusIndex != visibleCount - 1) {
            LayoutParams params = (LayoutParams)((SearchResultItemView) itemViews.get(previousFocusIndex)).getLayoutParams();
            params.y = ScreenAdapter.scale(upPositions[previousFocusIndex]);
            ((SearchResultItemView) itemViews.get(previousFocusIndex)).setLayoutParams(params);
            ((SearchResultItemView) itemViews.get(previousFocusIndex)).setVisibility(VISIBLE);
        } else {

            ((SearchResultItemView) itemViews.get(previousFocusIndex)).setVisibility(VISIBLE);

        }
        ((SearchResultItemView) itemViews.get(focusIndex)).setVisibility(INVISIBLE);
        bigItem.bindData((PosterItem) items.get(pageOffset + focusIndex));


    }

    /**
     * Mirrors moveFocusDown after focusIndex has moved up one row. The newly focused row is moved
     * to its restPositions value before being hidden, so it already sits below the enlarged item
     * when focus moves further up. The row just left is shown where it is.
     */
    private void moveFocusUp() {
        if (focusIndex < 0) {
            return;
        }
        LayoutParams bigItemParam = (LayoutParams) bigItem.getLayoutParams();
        bigItemParam.y = ScreenAdapter.scale(downPositions[focusIndex]);
        bigItem.setLayoutParams(bigItemParam);
        if (focusIndex != 0 && focusIndex != visibleCount - 1) {
            LayoutParams params = (LayoutParams)((SearchResultItemView) itemViews.get(focusIndex)).getLayoutParams();
            params.y = ScreenAdapter.scale(restPositions[focusIndex]);
            ((SearchResultItemView) itemViews.get(focusIndex)).setLayoutParams(params);
            ((SearchResultItemView) itemViews.get(focusIndex)).setVisibility(INVISIBLE);
        } else {
            ((SearchResultItemView) itemViews.get(focusIndex)).setVisibility(INVISIBLE);
        }
        ((SearchResultItemView) itemViews.get(previousFocusIndex)).setVisibility(VISIBLE);
        bigItem.bindData((PosterItem) items.get(pageOffset + focusIndex));
    }

    /**
     * startIndex and endIndex are inclusive indexes into items, so visibleCount is endIndex -
     * startIndex + 1; for example 0 and 7 give 8 rows, and 16 and 18 give 3. Rows past
     * visibleCount are hidden. focusIndex is kept as it was, so it must already be below
     * visibleCount.
     */
    public void bindData(int startIndex, int endIndex, ArrayList items) {
        this.items = items;
        pageOffset = startIndex;
        visibleCount = endIndex - startIndex + 1;
        for (int i = 0; i < endIndex - startIndex + 1; ++i) {
            if (i == focusIndex) {
                ((SearchResultItemView) itemViews.get(i)).setVisibility(INVISIBLE);
            } else {
                ((SearchResultItemView) itemViews.get(i)).setVisibility(VISIBLE);
            }
            ((SearchResultItemView) itemViews.get(i)).bind((PosterItem)items.get(startIndex + i));
        }
        for (int i = endIndex - startIndex + 1; i < 8; ++i) {
            ((SearchResultItemView) itemViews.get(i)).setVisibility(INVISIBLE);
        }
        bigItem.bindData((PosterItem)items.get(focusIndex + startIndex));

    }


    /**
     * Prepares a list that a page change has just brought in. isTop puts focus on row 0 with every
     * visible row below it; otherwise focus goes to row 7 with all eight rows above it. The row
     * that was focused is shown first, because focusIndex is about to change.
     */
    public void resetPosition(boolean isTop) {
        ((SearchResultItemView) itemViews.get(focusIndex)).setVisibility(VISIBLE);
        if (isTop) {
            focusIndex = 0;
            LayoutParams bigItemParam = (LayoutParams) bigItem.getLayoutParams();
            bigItemParam.y = ScreenAdapter.scale(downPositions[0]);
            bigItem.setLayoutParams(bigItemParam);

            for (int i = 0; i < visibleCount; ++i) {

                LayoutParams params = (LayoutParams)((SearchResultItemView) itemViews.get(i)).getLayoutParams();
                params.y = ScreenAdapter.scale(restPositions[i]);
                ((SearchResultItemView) itemViews.get(i)).setLayoutParams(params);
                if (i == focusIndex) {
                    ((SearchResultItemView) itemViews.get(i)).setVisibility(INVISIBLE);
                }
            }

        } else {
            focusIndex = 7;
            LayoutParams bigItemParam = (LayoutParams) bigItem.getLayoutParams();
            bigItemParam.y = ScreenAdapter.scale(downPositions[7]);
            bigItem.setLayoutParams(bigItemParam);
            for (int i = 0; i < 8; ++i) {

                LayoutParams params = (LayoutParams)((SearchResultItemView) itemViews.get(i)).getLayoutParams();
                params.y = ScreenAdapter.scale(upPositions[i]);
                ((SearchResultItemView) itemViews.get(i)).setLayoutParams(params);
                if (i == focusIndex) {
                    ((SearchResultItemView) itemViews.get(i)).setVisibility(INVISIBLE);
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {

            // Down and up are consumed only while focus stays within the visible rows. At the last
            // or first row they return false, which lets SearchPageResultListContainer turn the
            // page.
            if (focusIndex + 1 < visibleCount) {
                previousFocusIndex = focusIndex;
                ++focusIndex;
                moveFocusDown();
                consumed = true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

            if (focusIndex - 1 >= 0) {
                previousFocusIndex = focusIndex;
                --focusIndex;
                moveFocusUp();
                consumed = true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {

        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
            // Only key-down starts playback; a confirm key-up returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (items != null && !items.isEmpty()) {
                    PlayParams playparams = new PlayParams();
                    playparams.contentType = ((PosterItem) items.get(focusIndex + pageOffset)).contentType;
                    playparams.extraInfo = "";

                    // The message code is 4 by default and 8 for the three content types tested
                    // below, which also get a fixed background drawable. activity must have been
                    // set through setActivityContext, and must be a SearchPageActivity, before
                    // confirm is pressed.
                    int what = 4;
                    Handler myHandler = ((SearchPageActivity) activity).handler;
                    if (playparams.contentType.equals("mv") || playparams.contentType.equals("hot") || playparams.contentType.equals("xiqu")) {
                        what = 8;//通知主线程播放
                        playparams.backgroundUrl = null;
                        playparams.backgroundRes = R.drawable.bg_second;

                    }
                    playparams.sid = ((PosterItem) items.get(focusIndex + pageOffset)).sid;
                    myHandler.sendMessage(myHandler.obtainMessage(what, playparams));
                    consumed = true;
                }
            } else {
                consumed = false;
            }
        }
        return consumed;
    }

    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }

    public void setFocus(boolean hasFocus) {
        bigItem.setFocusVisible(hasFocus);
    }
}
