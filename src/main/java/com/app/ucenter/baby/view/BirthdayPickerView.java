/*
 * Shows a birthday picker made of year, month and day PickerView columns and reports each change
 * of selection. The year column has one entry per year from 2004 through the current year. Like
 * the month column, it works in indexes: the year is an offset from 2004 and the month counts from
 * zero, and getDaysInMonth turns these back into a calendar date. When the year or month changes,
 * the day column is rebuilt with that month's length and reset to its first entry, and then the
 * listener gets the new triple. Clicks on a column go to a separate item-click listener with the
 * column index 0, 1 or 2.
 */
package com.app.ucenter.baby.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.ucenter.baby.util.DateUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.lib.baseView.widget.PickerView;

import java.util.Calendar;

public class BirthdayPickerView extends FocusLinearLayout {

    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;

    /**
     * Design-pixel size; initView scales it through ScaleUtil into the width and height fields
     * that onMeasure then applies.
     */
    private static final int DESIGN_WIDTH = 740;
    private static final int DESIGN_HEIGHT = 270;

    private int width, height;

    private OnBirthdayTimeChangeListener timeChangeListener;
    private DateUtil.ItemClickListener pickerItemClickListener;

    public BirthdayPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public BirthdayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    public BirthdayPickerView(Context context) {
        super(context);
        initView();
    }

    /**
     * Takes column indexes in the pickers' own terms, so the year is an offset from 2004 and the
     * month is zero-based, the same form the getters return.
     */
    public void setBirthday(int year, int month, int day){
        yearPicker.setSelectedData(year);
        monthPicker.setSelectedData(month);
        dayPicker.setSelectedData(day);
    }

    public int getYear(){
        return yearPicker.getSelectedData();
    }

    public int getMonth(){
        return monthPicker.getSelectedData();
    }

    public int getDay(){
        return dayPicker.getSelectedData();
    }

    public void setOnBirthdayTimeChangeListener(OnBirthdayTimeChangeListener listener){
        timeChangeListener = listener;
    }


    public interface OnBirthdayTimeChangeListener{

        public void onTimeChanged(int year, int month, int day);
    }

    /**
     * Only the value "default" has any effect: it narrows the view to 460 scaled design pixels and
     * hides the day column. Any other value, including null, leaves the size and columns as they
     * are.
     */
    public void setType(String type) {
        if ("default".equals(type)) {
            width = ScaleUtil.scale(460);
            if(dayPicker != null){
                dayPicker.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures the children first; then the view's own measured size is
        // replaced with values built from the width and height fields, so the parent's constraints
        // do not set it.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private void initView() {

        width = ScaleUtil.scale(DESIGN_WIDTH);
        height = ScaleUtil.scale(DESIGN_HEIGHT);

        Context context = getContext();

        yearPicker = new PickerView(context, true);
        LinearLayout.LayoutParams yearParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // One entry per year from 2004 through the current year; for example, in 2024 that is 2024
        // - 2004 + 1 = 21 entries, offsets 0 to 20.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setSpecial(currentYear-2004+1, true);

        monthPicker = new PickerView(context, false);
        LinearLayout.LayoutParams monthParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        monthParam.gravity = Gravity.CENTER;
        monthParam.setMargins(ScaleUtil.scale(100), 0, ScaleUtil.scale(100), 0);
        monthPicker.setSpecial(12, true);


        dayPicker = new PickerView(context, false);
        LinearLayout.LayoutParams dayParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dayParam.gravity = Gravity.RIGHT;
        // This must come after the year and month setup, because getDaysInMonth reads their
        // current selections to size the day column.
        dayPicker.setSpecial(getDaysInMonth(yearPicker.getSelectedData(), monthPicker.getSelectedData()), true);

        setListeners();

        addView(yearPicker, yearParam);
        addView(monthPicker, monthParam);
        addView(dayPicker, dayParam);
    }

    /**
     * The change handlers read the other columns' current selections, so each callback carries a
     * full year, month, day triple.
     */
    private void setListeners() {
        yearPicker.setOnDataChangedListener(new PickerView.OnDataChangedListener() {
            @Override
            public void onDataChanged(int data) {

                // The day column is rebuilt only inside this check, so while no time-change
                // listener is set, a year change leaves the day range as it was.
                if (timeChangeListener != null) {
                    if(dayPicker != null){
                        dayPicker.setSpecial(getDaysInMonth(data, monthPicker.getSelectedData()), true);
                        // Reset to the first day because the old index may be past the end of the
                        // new month, for example index 30 (the 31st) after switching to a 30-day
                        // month.
                        dayPicker.setSelectedData(0);
                    }

                    timeChangeListener.onTimeChanged(data,
                            monthPicker.getSelectedData(),
                            dayPicker.getSelectedData());
                }

            }
        });
        monthPicker.setOnDataChangedListener(new PickerView.OnDataChangedListener() {
            @Override
            public void onDataChanged(int data) {

                if (timeChangeListener != null) {

                    if(dayPicker != null){
                        dayPicker.setSpecial(getDaysInMonth(yearPicker.getSelectedData(), data), true);
                        dayPicker.setSelectedData(0);
                    }



                    timeChangeListener.onTimeChanged(yearPicker.getSelectedData(),
                            data,
                            dayPicker.getSelectedData());
                }

            }
        });
        dayPicker.setOnDataChangedListener(new PickerView.OnDataChangedListener() {
            @Override
            public void onDataChanged(int data) {

                if (timeChangeListener != null) {
                    timeChangeListener.onTimeChanged(yearPicker.getSelectedData(),
                            monthPicker.getSelectedData(),
                            data);
                }
            }
        });

        yearPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pickerItemClickListener != null) {
                    // Index 0 marks the year column; the month column sends 1 and the day column
                    // sends 2.
                    pickerItemClickListener.onItemClick(v, 0);
                }
            }
        });

        monthPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pickerItemClickListener != null) {
                    pickerItemClickListener.onItemClick(v, 1);
                }
            }
        });

        dayPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (pickerItemClickListener != null) {
                    pickerItemClickListener.onItemClick(v, 2);
                }
            }
        });
    }

    public void setPickerItemClickListener(DateUtil.ItemClickListener listener) {

        pickerItemClickListener = listener;
    }

    /**
     * Returns the year column as the place to give the picker its first focus.
     */
    public View getFocusView() {
        return yearPicker;
    }

    // y is an offset from 2004, m is a zero-based month
    private int getDaysInMonth(int y, int m) {
        boolean leapy;
        int day;

        // Turns the indexes back into a calendar year and a 1-based month; for example, y = 16 and
        // m = 1 become February 2020.
        y += 2004;
        m += 1;

        // Gregorian leap rule: 2020 is a leap year, 2100 is not (divisible by 100 but not by 400),
        // and 2000 is (divisible by 400).
        if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) {
            leapy = true;
        } else {
            leapy = false;
        }

        switch (m) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if (leapy) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            // Any month outside 1 to 12 gives 0 days rather than an error.
            default:
                day = 0;
                break;
        }

        return day;
    }
}
