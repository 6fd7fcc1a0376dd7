/*
 * Shows one settings menu row with an icon, a name, the current value and an arrow. setResources
 * only stores the drawable ids and texts; updateState applies them in their focused or unfocused
 * style. So setResources must come before updateState. setSelectedText changes the value text at
 * once.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.kids.R;

public class SettingLeftItem extends RelativeLayout {
    private Context context;

    private ImageView iconView = null;		//图标
    private TextView nameView = null;		//名称
    private TextView selectedView = null;	//已选内容
    private ImageView arrowView = null;	//右箭头

    /**
     * Drawable ids for the focused and unfocused states, stored by setResources and used only by
     * updateState.
     */
    private int focusIconRes;
    private int unfocusIconRes;
    private int focusArrowRes;
    private int unfocusArrowRes;
    private String name;
    private String selectedText;

    public SettingLeftItem(Context _context) {
        super(_context);
        this.context = _context;
        initViews();
    }

    public SettingLeftItem(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        this.context = _context;
        initViews();
    }

    public SettingLeftItem(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        this.context = _context;
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(context).inflate(R.layout.paul_setting_left_item_layout, this, true);

        iconView = (ImageView) v.findViewById(R.id.icon_focus_iv);
        nameView = (TextView) v.findViewById(R.id.set_tv);
        selectedView = (TextView) v.findViewById(R.id.selected_tv);
        arrowView = (ImageView) v.findViewById(R.id.arrows_focus_iv);

    }

    /**
     * Stores values without touching any view; nothing shows until updateState runs.
     */
    public void setResources(int _focusIconRes, int _unfocusIconRes, String _name, String _selectedText, int _focusArrowRes, int _unfocusArrowRes) {
        focusIconRes = _focusIconRes;
        unfocusIconRes = _unfocusIconRes;
        name = _name;
        selectedText = _selectedText;
        focusArrowRes = _focusArrowRes;
        unfocusArrowRes = _unfocusArrowRes;
    }

    public void setSelectedText(String value) {
        selectedText = value;
        selectedView.setText(selectedText);
        // Always uses the chosen color, whatever the focus state; the next updateState may replace
        // it.
        selectedView.setTextColor(0xB34DC2F8);
    }

    /**
     * chosenFlag matters only while focused. Unfocused rows draw the name and value in the same
     * dimmer color.
     */
    public void updateState(boolean focusFlag, boolean chosenFlag) {
        if (focusFlag) {
            iconView.setBackgroundResource(focusIconRes);
            nameView.setText(name);
            nameView.setTextColor(0xFFEFEFEF);
            selectedView.setText(selectedText);
            if (chosenFlag) {
                selectedView.setTextColor(0xB34DC2F8);
            } else {
                selectedView.setTextColor(0xFFEFEFEF);
            }
            arrowView.setBackgroundResource(focusArrowRes);
        } else {
            iconView.setBackgroundResource(unfocusIconRes);
            nameView.setText(name);
            nameView.setTextColor(0x4DEFEFEF);
            selectedView.setText(selectedText);
            selectedView.setTextColor(0x4DEFEFEF);
            arrowView.setBackgroundResource(unfocusArrowRes);
        }
    }
}
