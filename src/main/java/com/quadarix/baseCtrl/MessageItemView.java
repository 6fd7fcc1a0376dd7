/*
 * Shows one message card from an inflated layout. setData chooses the icon, captions and image by
 * message type and fills in the texts. It also writes a relative age computed against the
 * reference time from setTime, so setTime should be called first. Types 3 and 4 are system
 * messages: they show a single-line title and no picture, getFocusEnabled reports false for them,
 * and setFocus leaves them alone. The other handled types show an image with a caption that
 * setFocus enlarges. For any other type setData stores the data but leaves the views unchanged.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.helper.SystemUtil;
import com.quadarix.kids.R;
import com.quadarix.model.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageItemView extends AbsoluteLayout {
    private Context context;
    private TextView iconTitle = null;
    private TextView imageTitle = null;
    private TextView itemTitle = null;
    private TextView itemUpdate = null;
    private TextView itemTime = null;
    private TextView lineTitle = null;
    private ImageView icon = null;
    private ImageLoadView image = null;
    private ImageView imageView = null;
    private RelativeLayout content = null;
    private RelativeLayout contentLayout = null;

    private SimpleDateFormat timeFormat;
    /**
     * Reference "now" time, in the same text form as message times, set through setTime.
     */
    private String time = "";

    /**
     * Starts as an empty object, so getData and setFocus have data to read before the first
     * setData.
     */
    private MessageInfo data = new MessageInfo();

    /**
     * Cleared by setData for system types.
     */
    private boolean focusEnabled = true;
    public MessageItemView(Context _context) {
        super(_context);
        this.context = _context;
        initViews();
    }
    public MessageItemView(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        this.context = _context;
        initViews();
    }
    public MessageItemView(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        this.context = _context;
        initViews();
    }

    /**
     * Both strings are parsed with the "yyyy-MM-dd HH:mm:ss" pattern and the difference is taken
     * in whole seconds. For example, a reference of 10:00:00 and a message at 09:58:30 give 90 s,
     * shown as 1 minute. If either string fails to parse, the result is left empty, so the time
     * label is blanked.
     */
    private String formatRelativeTime(String timeString) {
        String relativeTime = "";
        try {
            Date now = timeFormat.parse(time);
            Date date = timeFormat.parse(timeString);
            long timeBetween = (now.getTime() - date.getTime()) / 1000; // 相差的秒数
            if (timeBetween < 60) {
                relativeTime = String.format("%d秒前", timeBetween);
            } else if (timeBetween >= 60 && timeBetween < 3600) {
                relativeTime = String.format("%d分钟前", timeBetween / 60);
            } else if (timeBetween >= 3600 && timeBetween < 86400) {
                relativeTime = String.format("%d小时前", timeBetween / 3600);
            } else {
                // Every difference of 86400 s or more is shown in whole days.
                relativeTime = String.format("%d天前", timeBetween / 86400);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return relativeTime;
    }

    private void initViews() {
        // The layout is attached to this view, so v is this view and the lookups below search its
        // children.
        View v = LayoutInflater.from(context).inflate(R.layout.view_message_item, this, true);

        iconTitle = (TextView)v.findViewById(R.id.msgItem_iconTitle);
        imageTitle = (TextView)v.findViewById(R.id.msgItem_imageTitle);
        itemTitle = (TextView)v.findViewById(R.id.msgItem_itemTitle);
        itemUpdate = (TextView)v.findViewById(R.id.msgItem_itemUpdate);
        itemTime = (TextView)v.findViewById(R.id.msgItem_itemTime);
        lineTitle = (TextView)v.findViewById(R.id.message_lineTitle);
        icon = (ImageView)v.findViewById(R.id.msgItem_icon);
        imageView = (ImageView)v.findViewById(R.id.msgItem_imageView);

        image = (ImageLoadView)v.findViewById(R.id.msgItem_image);
        content = (RelativeLayout)v.findViewById(R.id.msgItem_content);
        contentLayout = (RelativeLayout)v.findViewById(R.id.msgItem_contentLayout);

        // Pattern shared by the reference time and every message time.
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * true shows only the single-line title and hides the content block; false does the reverse.
     */
    private void setSingleTitle(boolean flag) {
        if (flag) {
            content.setVisibility(GONE);
            lineTitle.setVisibility(VISIBLE);
        } else {
            content.setVisibility(VISIBLE);
            lineTitle.setVisibility(GONE);
        }
    }

    public MessageInfo getData() {
        return data;
    }
    public boolean getFocusEnabled() {
        return focusEnabled;
    }

    public void setData(MessageInfo value) {
        data = value;

        // Reset on each call so that a reused card does not keep an earlier system-message state.
        focusEnabled = true;
        boolean singleFlag = true;
        int iconResId = R.drawable.icon_msg_tv;
        String iconStr = "";
        String titleStr = "";

        // Each branch sets the icon, the captions and the image source for its type. Only the
        // non-system types switch to the two-part content layout.
        switch(data.type) {
            // tv
            case 1:
                iconStr = getResources().getString(R.string.message_iconTitle_tv);
                titleStr = getResources().getString(R.string.message_imgTitle_tv);
                image.loadImage(data.imageUrl, SystemUtil.getDefaultImage("tv"));
                iconResId = R.drawable.icon_msg_tv;
                singleFlag = false;
                break;
            // update
            case 2:
                iconStr = getResources().getString(R.string.message_iconTitle_update);
                titleStr = getResources().getString(R.string.message_imgTitle_update);
                image.setBackgroundResource(R.drawable.msg_update);

                iconResId = R.drawable.icon_msg_update;
                singleFlag = false;
                break;
            // 系统消息
            case 3:
            case 4:
                // System types set no image caption, so titleStr stays empty for them.
                focusEnabled = false;
                iconResId = R.drawable.icon_msg_system;
                iconStr = getResources().getString(R.string.message_iconTitle_system);
                break;
            // order
            case 5:
                iconStr = getResources().getString(R.string.message_iconTitle_order);
                titleStr = getResources().getString(R.string.message_imgTitle_order);
                image.setSrc(data.imageUrl);
                iconResId = R.drawable.icon_msg_order;
                singleFlag = false;
                break;
            // 综艺
            case 6:
                iconStr = getResources().getString(R.string.message_iconTitle_zy);
                titleStr = getResources().getString(R.string.message_imgTitle_zy);
                image.loadImage(data.imageUrl, SystemUtil.getDefaultImage("zongyi"));
                iconResId = R.drawable.icon_msg_zy;
                singleFlag = false;
                break;
            default:
                // An unknown type returns after storing data and resetting focusEnabled, without
                // touching any view.
                return;
        }
        icon.setBackgroundResource(iconResId);

        // Normal messages reset the caption to its unfocused style, so a reused card does not keep
        // an enlarged caption.
        if (data.type != 3 && data.type != 4) {
            // >>>>>>>>>>>>>>>>>>>>>>>>> normal message
            imageTitle.setBackgroundResource(R.color.color_message_imgTitle_normal);
            // 26 px matches the unfocused size in setFocus.
            imageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);

            itemTitle.setText(data.title);
            itemUpdate.setText(data.updateInfo);
            imageView.setVisibility(android.view.View.INVISIBLE);
            image.setVisibility(android.view.View.VISIBLE);
            imageTitle.setVisibility(android.view.View.VISIBLE);
            // <<<<<<<<<<<<<<<<<<<<<<<<< normal message
        } else {
            // >>>>>>>>>>>>>>>>>>>>>>>>> os message
            lineTitle.setText(data.title);
            // System messages hide the loaded image and its caption and show the fixed image view
            // in their place.
            image.setVisibility(android.view.View.INVISIBLE);
            imageTitle.setVisibility(android.view.View.INVISIBLE);
            imageView.setVisibility(android.view.View.VISIBLE);
            // <<<<<<<<<<<<<<<<<<<<<<<<< os message
        }

        // common
        itemTime.setText(formatRelativeTime(data.time));
        // Common steps run for every handled type.
        imageTitle.setText(titleStr);
        iconTitle.setText(iconStr);
        setSingleTitle(singleFlag);
    }

    /**
     * Switches the caption between 32 px focused and 26 px unfocused styles; system types have no
     * caption and are skipped.
     */
    public void setFocus(boolean value) {
        if (data.type != 3  && data.type != 4) {
            if (value) {
                imageTitle.setBackgroundResource(R.color.color_message_imgTitle_focus);
                imageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32);
            } else {
                imageTitle.setBackgroundResource(R.color.color_message_imgTitle_normal);
                imageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
            }
        }
    }

    /**
     * Changes only the icon, the icon title and the content layout; the time, the titles and the
     * images keep their visibility.
     */
    public void setItemVisibility(int visibility) {
        iconTitle.setVisibility(visibility);
        icon.setVisibility(visibility);
        contentLayout.setVisibility(visibility);
    }

    public void setTime(String timeString) {
        time = timeString;
    }

}
