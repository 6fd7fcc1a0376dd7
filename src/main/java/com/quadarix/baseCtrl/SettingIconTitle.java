/*
 * Shows an icon and a title from an inflated layout. setIconAndTitle sets the icon as a background
 * and writes the title in one fixed color.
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

public class SettingIconTitle extends RelativeLayout {
    private Context context;
    private TextView title = null;
    private ImageView icon = null;
    public SettingIconTitle(Context _context) {
        super(_context);
        this.context = _context;
        initView();
    }

    public SettingIconTitle(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        this.context = _context;
        initView();
    }

    public SettingIconTitle(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        this.context = _context;
        initView();
    }

    private void initView() {
        // The layout is attached to this view, so the lookups search its own children.
        View v = LayoutInflater.from(context).inflate(R.layout.paul_setting_icon_title_layout, this, true);
        icon = (ImageView) v.findViewById(R.id.setting_icon_iv);
        title = (TextView) v.findViewById(R.id.setting_title_tv);
    }

    public void setIconAndTitle(int iconId, String titleStr) {
        icon.setBackgroundResource(iconId);
        title.setText(titleStr);
        // An ARGB value whose high byte 0x33 makes the title mostly transparent.
        title.setTextColor(0x33FFFFFF);
    }
}
