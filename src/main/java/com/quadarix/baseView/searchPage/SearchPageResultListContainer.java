/*
 * Pages through a full search result list eight items at a time, using two SearchPageResultList
 * views that take turns: the outgoing one slides away while the incoming one slides in. Key events
 * go to the current list first. Only a down or up that the list declines, at its last or first
 * row, turns the page; refresh then binds the new page's slice of results. setResults has to be
 * called before refresh or any page turn, since results starts out null.
 */
package com.quadarix.baseView.searchPage;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class SearchPageResultListContainer extends RelativeLayout {
    /**
     * After a page change, odd pages go to listB and even pages to listA, so the two lists
     * alternate on each turn.
     */
    private SearchPageResultList listA;
    private SearchPageResultList listB;
    private SearchPageResultList currentList;
    private ArrayList results;
    private PageChangeListener pageChangeListener;
    private int pageIndex = 0;
    private int pageCount = 0;

    public SearchPageResultListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLists();
    }

    /**
     * Runs after pageIndex has changed. isUp true means the next page: the old list slides up by
     * the container height while the new one rises from below, both over 100 ms. fillAfter keeps
     * each list at its end position.
     */
    private void animatePage(boolean isUp) {
        int height = getHeight();
        int width = getWidth();

        Animation animationOut;
        Animation animationIn;

        if (isUp) {
            animationOut = new TranslateAnimation(0, 0, 0, -height);
            animationIn = new TranslateAnimation(0, 0, height, 0);
        } else {
            animationOut = new TranslateAnimation(0, 0, 0, height);
            animationIn = new TranslateAnimation(0, 0, -height, 0);
        }
        animationOut.setDuration(100);
        animationIn.setDuration(100);
        animationOut.setFillAfter(true);
        animationIn.setFillAfter(true);
        animationOut.setInterpolator(new AccelerateDecelerateInterpolator());
        animationIn.setInterpolator(new AccelerateDecelerateInterpolator());


        if (pageIndex % 2 != 0) { // 此处pageIndex已经在 dispatchKeyEvent 中先自增或自减了,故不能用%2==0来检测
            listA.startAnimation(animationOut);
            listA.setFocus(false);
            listB.startAnimation(animationIn);
            currentList = listB;
        } else {
            listB.startAnimation(animationOut);
            listB.setFocus(false);
            listA.startAnimation(animationIn);
            currentList = listA;
        }
        // Focus lands on row 0 of a next page or row 7 of a previous page before refresh binds the
        // new slice.
        currentList.resetPosition(isUp);
        currentList.setFocus(true);
        refresh();

    }

    private void initLists() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listA = new SearchPageResultList(getContext());
        listB = new SearchPageResultList(getContext());
        currentList = listA;
        currentList.setVisibility(VISIBLE);
        listB.setVisibility(INVISIBLE);
        addView(listA, layoutParams);
        addView(listB, layoutParams);

    }

    /**
     * Returns to page 0 and puts focus on row 0 of the current list. pageCount is taken from the
     * caller as given, not computed from items.
     */
    private void setData(ArrayList items, int pageCount) {
        pageIndex = 0;
        results = items;
        this.pageCount = pageCount;
        currentList.resetPosition(true);
    }

    /**
     * Binds from index pageIndex*8 to an end that is 7 further on for a full page, or the last
     * index of results otherwise. Example: with 19 results, page 1 gives 8 to 15 and page 2 gives
     * 16 to 18.
     */
    public void refresh() {
        int endIndex = results.size();
        if (endIndex - pageIndex * 8 >= 8) {
            endIndex = pageIndex * 8 + 7;
        } else {
            endIndex -= 1;
        }
        int startIndex = pageIndex * 8;
        currentList.bindData(startIndex, endIndex, results);

    }

    public void setResults(ArrayList items, int pageCount) {
        setData(items, pageCount);
        refresh();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events stop here, so the lists receive only key-down events and repeats.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        if (currentList != null) {

            if (currentList.dispatchKeyEvent(event)) {
                return true;
            }
            // A LEFT the current list declines is passed on unhandled instead of turning the page.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                return false;
            }

        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            // On the last page DOWN is still consumed but does nothing; UP on page 0 behaves the
            // same way.
            if ((pageIndex + 1 > pageCount - 1)) {
                return true;
            }
            pageIndex++;
            animatePage(true);
            // The listener is given the new page index after the slide has started.
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(pageIndex);
            }
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if ((pageIndex - 1 < 0)) {
                return true;
            }
            pageIndex--;
            animatePage(false);
            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged(pageIndex);
            }
            return true;
        }

        return false;

    }


    public void setActivityContext(Activity activity) {
        listA.setActivityContext(activity);
        listB.setActivityContext(activity);
    }

    public void setFocus(boolean hasFocus) {
        currentList.setFocus(hasFocus);
    }

    public void setPageChangeListener(PageChangeListener listener) {
        pageChangeListener = listener;
    }
}
