/*
 * A focusable alarm tile holds a custom duration in minutes, drawn as a number over a unit line,
 * with up and down arrows for editing. setTime loads a value, and setEditModle(true) shows the
 * arrows and the focused text. While the view has key focus, dispatchKeyEvent steps the minutes by
 * 5 on D-pad up and down, and each step redraws through setText and setTextState. setViewFocus and
 * setSelectedItem switch the background, text colors and check icon, and getDefuTime turns the
 * minutes into seconds.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadarix.helper.DimenUtil;
import com.quadarix.kids.R;

public class KidsAlarmClockCustomItemView extends AbsoluteLayout {
    private ImageView selectedIcon;
    private ImageView upArrow;
    private ImageView downArrow;
    private ImageView bgImage;
    private TextView timeText;
    private String timeString;
    private SpannableString spanText;
    /**
     * Current duration in minutes; the edit keys step it by 5, while setTime may set any value.
     */
    private int minutes;

    public KidsAlarmClockCustomItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public KidsAlarmClockCustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public KidsAlarmClockCustomItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_kids_alarm_clock_custom, this);

        upArrow = (ImageView) findViewById(R.id.kids_alarm_clcok_custom_up);
        downArrow = (ImageView) findViewById(R.id.kids_alarm_clcok_custom_down);
        selectedIcon = (ImageView) findViewById(R.id.kids_alarm_clcok_custom_selected);
        timeText = (TextView) findViewById(R.id.kids_alarm_clcok_custom_text);
        bgImage = (ImageView) findViewById(R.id.kids_alarm_clcok_custom_bg);

        ImageHelper.setDrawable(bgImage,R.drawable.kids_alarm_clock_custon_bg);
    }

    private void setSelectedFocus(boolean hasFoucs) {
        if (hasFoucs) {
            ImageHelper.setDrawable(selectedIcon,R.drawable.kids_alarm_clock_custon_select_focus);
        } else {
            ImageHelper.setDrawable(selectedIcon,R.drawable.kids_alarm_clock_custon_select);
        }
    }

    public void setTime(int time) {

        // A time of -1 means no custom time yet: the value defaults to 40 minutes and the label
        // shows the custom-time text instead of a number.
        if (time == -1) {
            minutes = 40;
            this.timeString = "自定义\n时间";
        } else {
            minutes = time;
            // For example, 40 gives "40\n分钟": the number, a newline, then the unit.
            this.timeString = new StringBuilder(String.valueOf(minutes)).append("\n分钟").toString();
        }
        timeText.setText(this.timeString);
        // Renders the label in its unfocused colors and sizes and resets the background and check
        // icon.
        setViewFocus(false);
    }

    /**
     * The arrow drawables are reset first. At the lower bound of 5 only the up arrow shows, at 120
     * only the down arrow shows, and elsewhere both show.
     */
    private void setText(int time) {
        ImageHelper.setDrawable(upArrow,R.drawable.kids_alarm_clock_custon_up);
        ImageHelper.setDrawable(downArrow,R.drawable.kids_alarm_clock_custon_dowm);
        if (time == 5) {
            downArrow.setVisibility(INVISIBLE);
            upArrow.setVisibility(VISIBLE);
        } else if (time == 120) {
            upArrow.setVisibility(INVISIBLE);
            downArrow.setVisibility(VISIBLE);
        } else {
            upArrow.setVisibility(VISIBLE);
            downArrow.setVisibility(VISIBLE);
        }
        // Only the string is rebuilt here; setTextState is what puts it on screen, and it always
        // uses the focused style.
        timeString = new StringBuilder(String.valueOf(time)).append("\n分钟").toString();
        setTextState(true);
    }

    public int getDefuTime() {
        // Returns seconds, so 40 minutes gives 2400.
        return minutes * 60;
    }

    public void setEditModle(boolean type) {
        if (type) {
            setUpDownVisibility(true);
            // After setUpDownVisibility has shown both arrows, setText sets each arrow's
            // visibility for the current bound.
            setText(minutes);
        } else {
            setUpDownVisibility(false);
        }
    }

    private void setTextState(boolean hasFocus) {
        // An empty or null label leaves the text view unchanged.
        if (timeString != null && !timeString.equals("")) {
            if (spanText == null) {
                spanText = new SpannableString(timeString);
            }

            if (hasFocus) {

                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.kids_alarm_clock_focus)), 0, timeString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // The number and unit sizes assume the label ends in a newline and a two-character
                // unit. For "40\n分钟" (length 5), the first span covers 0 to 2, which is "40", and
                // the second covers 3 to 5, the unit, leaving the newline out. The custom-time
                // label splits the same way, at 0 to 3 and 4 to 6.
                spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(26)), 0, timeString.length() - 3,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(22)), timeString.length() - 2,
                        timeString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            } else {
                spanText.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.kids_alarm_clock_normal)), 0, timeString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                // The unfocused style uses the same split with smaller sizes, 24 and 20 instead of
                // 26 and 22.
                spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(24)), 0, timeString.length() - 3,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spanText.setSpan(new AbsoluteSizeSpan(DimenUtil.scale(20)), timeString.length() - 2,
                        timeString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            }
            timeText.setText(spanText);
            // The span is dropped after each use, so the next call builds a fresh one from the
            // current timeString rather than stacking spans.
            spanText = null;
        }
    }

    private void setUpDownVisibility(boolean type) {
        if (type) {
            // Only VISIBLE and INVISIBLE are swapped; an arrow in any other state is left as it
            // is.
            if (upArrow.getVisibility() == INVISIBLE) {
                upArrow.setVisibility(VISIBLE);
            }
            if (downArrow.getVisibility() == INVISIBLE) {
                downArrow.setVisibility(VISIBLE);
            }
        } else {
            if (upArrow.getVisibility() == VISIBLE) {
                upArrow.setVisibility(INVISIBLE);
            }
            if (downArrow.getVisibility() == VISIBLE) {
                downArrow.setVisibility(INVISIBLE);
            }
        }

    }

    public void setViewFocus(boolean type) {
        if (type) {
            ImageHelper.setDrawable(bgImage, R.drawable.kids_alarm_clock_custon_bg_focus);
            setTextState(type);
            setSelectedFocus(type);
        } else {
            ImageHelper.setDrawable(bgImage, R.drawable.kids_alarm_clock_custon_bg);
            setTextState(type);
            setSelectedFocus(type);
        }
    }

    public void setSelectedItem(boolean hasSelected) {
        if (hasSelected) {
            selectedIcon.setVisibility(VISIBLE);
            // Selection shows the check icon on top in its focused drawable and leaves edit mode,
            // which hides the arrows.
            ImageHelper.setDrawable(selectedIcon,R.drawable.kids_alarm_clock_custon_select_focus);
            selectedIcon.bringToFront();
            setEditModle(false);
        } else {
            selectedIcon.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // Key down only lights the arrow. The value changes on key up, so each press and
            // release changes it once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ImageHelper.setDrawable(upArrow,R.drawable.kids_alarm_clock_custon_up_focus);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                ImageHelper.setDrawable(upArrow,R.drawable.kids_alarm_clock_custon_up);
                // Up adds 5 unless minutes is exactly 120, so 115 becomes 120 and stays there.
                // setText then redraws both arrows and the label.
                if (minutes != 120) {
                    minutes += 5;
                }
                setText(minutes);
            }
            break;

        case KeyEvent.KEYCODE_DPAD_DOWN:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ImageHelper.setDrawable(downArrow,R.drawable.kids_alarm_clock_custon_dowm_focus);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                ImageHelper.setDrawable(downArrow,R.drawable.kids_alarm_clock_custon_dowm);
                // Down subtracts 5 unless minutes is exactly 5, so 10 becomes 5 and stays there.
                if (minutes != 5) {
                    minutes -= 5;
                }
                setText(minutes);

            }
            break;
        default:
            // Other keys return false, and since super is not called, they are not passed on to
            // child views.
            result = false;
            break;
        }
        return result;
    }
}
