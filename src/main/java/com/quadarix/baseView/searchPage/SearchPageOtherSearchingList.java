/*
 * Shows up to eight alternative search suggestions as text rows and moves a focus frame between
 * them with the D-pad. search asks ContentManager for suggestions through searchCallback.
 * loadResults reads the list ContentManager holds, fills the rows and records the filled rows in
 * itemViews, in the same order as searchResults. Up and down wrap around the filled rows and
 * animate the frame. Confirm passes the selected item's upper-cased code and its content type to
 * the SearchCodeListener.
 */
package com.quadarix.baseView.searchPage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.SearchOtherItem;
import com.quadarix.baseCtrl.ScrollingTextView;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.quadarix.kids.SearchCodeListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

public class SearchPageOtherSearchingList extends RelativeLayout {
    private ArrayList searchResults;
    private ImageView focusBorder ;
    private RelativeLayout listLayout;
    private ViewGroup rootView;
    private SearchCodeListener codeListener;
    /**
     * Index into both itemViews and searchResults for the highlighted row; loadResults resets it
     * to 0.
     */
    private int selectedIndex = 0;
    int previousIndex = 0;
    ArrayList itemViews = new ArrayList();
    private boolean hasResults = false;
    DataCallback searchCallback = new OtherSearchCallback(this);

    public SearchPageOtherSearchingList(Context context) {
        super(context);
        initViews();
    }

    public SearchPageOtherSearchingList(Context context,AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.search_page_other_searching_list,this,true);
        focusBorder = (ImageView) rootView.findViewById(R.id.search_page_other_searching_list_focus_border);
        listLayout = (RelativeLayout) rootView.findViewById(R.id.search_page_other_list_list);
        hasResults = false;

    }

    /**
     * Shows the frame if it is hidden, then slides it over 100 ms to 30 scaled pixels above the
     * selected row's Y. FocusAnimatorListener receives the row.
     */
    private void animateFocusToSelected() {
        if (focusBorder.getVisibility() != VISIBLE) {
            focusBorder.setVisibility(VISIBLE);
        }

        ScrollingTextView view = (ScrollingTextView) itemViews.get(selectedIndex);


        float newY = ViewHelper.getY(view);



        ViewPropertyAnimator.animate(focusBorder).y(newY - ScreenAdapter.scale(30))
                .setDuration(100).setListener(new FocusAnimatorListener(this,view)).start();
    }


    public void search(String keyWord) {

        ContentManager.getInstance(getContext()).requestOtherSearching(keyWord, searchCallback);

    }

    public boolean hasItems() {
        // True only when a load has found at least one result and at least one row is filled.
        return hasResults && itemViews.size() > 0;

    }
    public void loadResults() {
        selectedIndex = 0;
        previousIndex = 0;
        itemViews.clear();
        searchResults = ContentManager.getInstance(getContext()).getOtherSearchingList();
        // Only the first eight results are used, because the layout has eight row slots.
        int size = searchResults.size();
        if (size > 8) {
            size = 8;
        }
        if (size > 0) {
            hasResults = true;
        }

        for (int i = 0; i < 8;++i) {
            // Row slots start at child index 1 of listLayout, so child 0 is skipped, and children
            // that are not TextViews are ignored. Unfilled slots are cleared so that text from an
            // earlier search does not remain visible.
            View view = listLayout.getChildAt(1 + i);
            if (view instanceof TextView) {
                if (i >= size) {
                    ((TextView)view).setText("");
                    continue;
                }
                String str = ((SearchOtherItem)searchResults.get(i)).title;
                ((ScrollingTextView)view).setText(str);
                itemViews.add((ScrollingTextView)view);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            previousIndex = selectedIndex;
            // Example: with 5 filled rows, DOWN from index 4 wraps to 0, and UP from index 0 wraps
            // to 4.
            selectedIndex = (selectedIndex + 1 < itemViews.size() ? selectedIndex + 1: 0);
            animateFocusToSelected();
            consumed = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            previousIndex = selectedIndex;
            selectedIndex = (selectedIndex - 1 >= 0 ? selectedIndex - 1 : itemViews.size() - 1);
            animateFocusToSelected();
            consumed = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
        } else if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // searchResults and itemViews share indexes, so selectedIndex picks the item shown in
            // the highlighted row. This branch runs for every confirm event this view receives,
            // whatever its action.
            SearchOtherItem item = (SearchOtherItem) searchResults.get(selectedIndex);
            if (codeListener != null && item != null) {
                codeListener.onCodeSelected(item.code.toUpperCase(), item.contentType);

            }
            consumed = true;
        }
        return consumed;
    }

    public void setEchoCodeListener(SearchCodeListener listener) {
        codeListener = listener;
    }

    /**
     * Shows or hides the frame and switches the selected row between focused text (30 scaled px,
     * focused colour) and normal text (24 scaled px). At least one row must be filled.
     */
    public void setFocus(boolean hasFocus) {
        focusBorder.setVisibility(hasFocus ? VISIBLE: INVISIBLE);
        ScrollingTextView view = (ScrollingTextView) itemViews.get(selectedIndex);
        view.setFocus(hasFocus);
        if (hasFocus) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(30));
            view.setTextColor(getResources().getColor(R.color.color_poster_text_focused));
        } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.scale(24));
            view.setTextColor(getResources().getColor(R.color.search_other_searching));
        }

    }

}
