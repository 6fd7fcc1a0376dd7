/*
 * Shows the header row of the associate-word list as one focusable inner layout holding a single
 * text line. setData builds the text and its highlighted prefix; setDataColor redraws it for the
 * unfocused, focused or selected state. The inner layout's focus listener first forwards the focus
 * change to the listener the owner registered, then recolors. The prefix and display text are kept
 * in fields so that each later recolor can rebuild the spans without the original query.
 */
package com.app.basic.search.view.item;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.manager.SearchAssociateWordViewManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.plugin.res.ResManager;

public class SearchAssociateHeaderView extends FocusRelativeLayout {

    /**
     * Public because the owner needs it as the real focus target; the outer view is made
     * non-focusable in initView.
     */
    public FocusRelativeLayout queryAllLayout;

    private FocusTextView queryAllText;

    /**
     * Part of the display text drawn in the highlight color; empty in short mode, which switches
     * setDataColor to plain single-color text.
     */
    private String queryPrefix;
    private String displayText;

    /**
     * 焦点扩展宽
     */
    public static final int FOCUS_WIDTH_PAD = 40;

    /**
     * 焦点扩展高
     */
    public static final int FOCUS_HEIGHT_PAD = 12;

    /** 短标题限制 */
    public static final int SHORT_TEXT_LIMIT = 40;
    /** 长标题限制 */
    public static final int LONG_TEXT_LIMIT = 42;

    public SearchAssociateHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SearchAssociateHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchAssociateHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClipChildren(false);
        setFocusable(false);
        // Inflation must come before the findViewById calls, which look up children of this
        // layout.
        ResManager.getInstance().inflate(R.layout.search_associate_item_header_view, this, true);

        queryAllLayout = (FocusRelativeLayout) findViewById(R.id.search_associate_query_all_layout);

        queryAllText = (FocusTextView) findViewById(R.id.search_associate_query_all_text);
        queryAllLayout.setFocusable(true);
        // Focus scales the layout to 110% and draws the focused background behind the content,
        // because drawing above content is turned off further down.
        FocusParams fp = new FocusParams(1.1f, 1.1f, 0, 1f);
        fp.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.search_list_history_bg_focused)));
        queryAllLayout.setFocusParams(fp);
        queryAllLayout.setFocusPadding(30, 18, 30, 54);
        queryAllLayout.setDrawFocusAboveContent(false);
        queryAllLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focusChangeListener != null) {
                    focusChangeListener.onFocusChanged(focused);
                }
                // Passes isSelected as false, so any focus change also clears the selected color
                // that setSelectStatus applied.
                setDataColor(focused, false);
            }
        });
    }

    SearchAssociateWordViewManager.AssociateHeaderFocusListener focusChangeListener;

    public void setAssociateHeaderViewFocusChangeListener(SearchAssociateWordViewManager.AssociateHeaderFocusListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * queryText must be non-null. Short mode keeps at most 15 characters with no highlight. Long
     * mode highlights up to the first 10 characters and appends the "all" resource string. For
     * example, "abcdefghijklm" in long mode gives prefix "abcdefghij" and text "abcdefghij" plus
     * that string.
     */
    public void setData(String queryText, boolean isShort) {
        if (isShort) {
            queryPrefix = "";
            if (queryText.length() > 15) {
                queryText = queryText.substring(0, 15);
            }
            displayText = queryText;
        } else {
            if (queryText.length() > 10) {
                queryPrefix = queryText.substring(0, 10);
            } else {
                queryPrefix = queryText;
            }
            displayText = queryPrefix + ResManager.getInstance().getString(R.string.search_asso_words_all);
        }
        // Starts each new binding in the unfocused color, even if the view was focused or selected
        // before.
        setDataColor(false, false);
    }

    /**
     * If isSelected is true it takes priority over focus when choosing the color. Only the
     * non-highlighted parts of the text take this color.
     */
    public void setDataColor(boolean isfocused, boolean isSelected) {
        int color = 0;
        if (isSelected) {
            color = ResManager.getInstance().getColor(R.color.white_80);
        } else if (isfocused) {
            color = ResManager.getInstance().getColor(R.color.white);
        } else {
            color = ResManager.getInstance().getColor(R.color.white_40);
        }
        if (TextUtils.isEmpty(queryPrefix)) {
            queryAllText.setText(displayText);
            queryAllText.setTextColor(color);
        } else {
            // In long mode displayText starts with queryPrefix, so indexOf finds it at 0 and the
            // first span is empty.
            int index = 0;
            if (displayText.contains(queryPrefix)) {
                index = displayText.indexOf(queryPrefix);
            }
            Spannable styledText = new SpannableString(displayText);
            styledText.setSpan(new ForegroundColorSpan(color), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Continuing the example, characters 0 to 10 get the fixed highlight color and
            // characters 10 to the end get the state color.
            styledText.setSpan(new ForegroundColorSpan(ResManager.getInstance().getColor(R.color.search_item_long_poster_title)), index, index + queryPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledText.setSpan(new ForegroundColorSpan(color), index + queryPrefix.length(), displayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            queryAllText.setText(styledText);
        }
    }

    /**
     * Draws the selected color, white at 80%, without moving focus.
     */
    public void setSelectStatus() {
        setDataColor(false, true);
    }

    /**
     * Owners should move focus to this inner layout, not to the header view itself.
     */
    public View getFocusView() {
        return queryAllLayout;
    }

}
