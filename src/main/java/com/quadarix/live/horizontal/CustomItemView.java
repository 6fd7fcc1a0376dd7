/*
 * A fixed-size tile for one channel in an editable list, showing a three-digit code, a scrolling
 * name and an add/delete icon. Three flags (focused, deleteMode, editable) are the only state.
 * bind, toggleMode and setStatus each change them and then call updateState, which redraws the
 * icon, background and text colours from those flags. The code label and the icon take turns: one
 * is visible only when the other is hidden.
 */
package com.quadarix.live.horizontal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.baseCtrl.ScrollingTextView;
import com.quadarix.kids.R;

public class CustomItemView extends AbsoluteLayout {

    // 当前模式 true：删除 false：添加
    private boolean deleteMode;

    /**
     * Stored by bind only to set the name text.
     */
    private boolean focused;
    private String channelText;
    private boolean editable;

    private ImageView operateIcon;
    private TextView channelCode;
    private ScrollingTextView channelName;

    public CustomItemView(Context context) {
        super(context);

        initViews();
    }

    public CustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CustomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * The inflated child has no parent while inflating and is then pinned at (0,0) with
     * ItemDimens' size. A new tile starts in delete mode, not focused and not editable.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.view_live_custom_item, null);

        operateIcon = (ImageView) view.findViewById(R.id.view_live_custom_item_operate);
        channelCode = (TextView) view.findViewById(R.id.view_live_custom_item_channel_code);
        channelName = (ScrollingTextView) view.findViewById(R.id.view_live_custom_item_channel_name);

        addView(view, new LayoutParams(ItemDimens.width, ItemDimens.height, 0, 0));

        deleteMode = true;

        updateState();
    }

    /**
     * The focused tile shows the icon in place of the code label and uses the focused background.
     * Colours are ARGB, and a 0x7f alpha draws text about half transparent. Editable in delete
     * mode makes both texts solid green. Editable in add mode makes the name solid only when
     * focused and keeps the code dim. Non-editable keeps the code dim and turns the name green
     * only when focused.
     */
    private void updateState() {
        operateIcon.setVisibility(focused ? View.VISIBLE : View.INVISIBLE);
        operateIcon.setImageResource(deleteMode ? R.drawable.live_custom_item_delete : R.drawable.live_custom_item_add);

        channelCode.setVisibility(focused ? View.INVISIBLE : View.VISIBLE);

        setBackgroundResource(focused ? R.drawable.live_custom_item_bg_focused : R.drawable.live_custom_item_bg_normal);

        channelName.setFocus(focused);

        if (editable) {
            if (deleteMode) {
                channelName.setTextColor(0xff89d920);
            } else {
                channelName.setTextColor(focused ? 0xffefefef : 0x7fefefef);
            }

            channelCode.setTextColor(deleteMode ? 0xff89d920 : 0x7fefefef);
        } else {
            channelCode.setTextColor(0x7fefefef);
            channelName.setTextColor(focused ? 0xff89d920 : 0x7fefefef);
        }
    }

    public void toggleMode() {
        deleteMode = !deleteMode;

        updateState();
    }

    public void bind(int code, String text, boolean isFirst, boolean isEditable) {
        channelText = text;
        // isFirst directly chooses delete mode (true) or add mode (false).
        deleteMode = isFirst;
        editable = isEditable;

        // Zero-padded to at least three digits: 7 gives "007", 1234 stays "1234", and -5 gives
        // "-05".
        channelCode.setText(String.format("%03d", code));
        channelName.setText(channelText);

        updateState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size is forced to ItemDimens whatever the parent asks for.
        setMeasuredDimension(ItemDimens.width, ItemDimens.height);
    }

    public void setStatus(boolean status) {
        focused = status;

        updateState();
    }
}
