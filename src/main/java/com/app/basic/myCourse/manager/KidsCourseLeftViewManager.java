/*
 * Drives the left-hand tab list of the course page: it builds five fixed filter entries, shows
 * them in a focusable vertical list, and reports each selection to the registered page listener as
 * event 1 with the chosen entry. The owning page sends event 0 to populate the list and event 1 to
 * move focus onto the first row; the latter arms pendingFocus so that the next right key hands
 * control to the content side via ACTION_MODE instead of being processed normally. The selected
 * index is written to and read back from the saved Bundle, and a pending restore is applied by the
 * next handleOnResume.
 */
package com.app.basic.myCourse.manager;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;

import com.app.basic.R;
import com.app.basic.myCourse.report.TrackingReporter;
import com.app.basic.myCourse.model.CourseConstants;
import com.app.basic.myCourse.view.KidsCourseLeftListItemView;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

import java.util.ArrayList;

public class KidsCourseLeftViewManager extends BasePage{
    /**
     * Tag values the page listener switches on; FILTER_MODE is also this manager's id, and
     * ACTION_MODE doubles as the event code asking the page to release the right side.
     */
    public static final int FILTER_MODE = 1;
    public static final int COURSE_MODE = 2;
    public static final int ACTION_MODE = 3;

    private FocusListView listView;
    private ArrayList<CourseConstants.FilterChoice> items = new ArrayList<CourseConstants.FilterChoice>();
    private Context context;
    /**
     * Last entry reported through notifyFilterSelected; while null, getTabNameBySiteCode falls
     * back to the list's selected position.
     */
    private CourseConstants.FilterChoice selectedItem;
    /**
     * Set by onRevertBundle and consumed once by handleOnResume, which then restores selectedIndex
     * instead of selecting the default entry.
     */
    private boolean restoreOnResume = false;
    private static final String INDEX_KEY = "kids_course_left_index_key";
    /**
     * Position of the current entry in items; saved under INDEX_KEY and reused on restore.
     */
    private int selectedIndex = 0;
    /**
     * True from an event-1 focus move until the selection moves to another index or a right key
     * consumes it.
     */
    private boolean pendingFocus;

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        // The root view passed in must itself be the FocusListView, or the cast fails.
        listView = (FocusListView) rootView;
        context = listView.getContext();
        listView.setClipChildren(false);
        listView.setOrientation(1);
        listView.setDisableParentFocusSearch(true);
        listView.setDividerHeight(ScaleUtil.scale(18));
        listView.setTag(R.id.find_focus_view, Integer.valueOf(FILTER_MODE));
    }

    @Override
    public <T> void setData(T data) {
    }

    @Override
    public <T> void handleMessage(int event, T data) {
        super.handleMessage(event, data);
        switch (event) {
        // Event 0 builds the items and adapter; fillItems appends without clearing, so a second
        // event 0 would add five more entries.
        case 0:
            fillItems();
            ItemAdapter adapter = new ItemAdapter(context);
            listView.setAdapter(adapter);
            listView.setOnItemSelectedListener(itemSelectedListener);
            // Runs after the adapter is set so the default or restored selection has rows to act
            // on.
            handleOnResume();
            break;
        case 1:
            // Event 1 moves focus to the first attached row and arms pendingFocus so the next
            // right key is handed back to the page.
            View child = listView.getChildAt(0);
            if (child != null && child instanceof KidsCourseLeftListItemView) {
                pendingFocus = true;
                peekFocusManagerLayout().setFocusedView(((KidsCourseLeftListItemView) child).getFocusView(), View.FOCUS_LEFT);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only stores the index; it takes effect when handleOnResume runs with a restore pending.
     */
    public void setFocusPosition(int pos) {
        this.selectedIndex = pos;
    }

    /**
     * With a restore pending, turns off the focus layout's find-first-focus, scrolls to
     * selectedIndex and, 200 ms later, marks the row at that index as selected; otherwise it
     * selects index 2, which in fillItems order is the site_course_curr entry.
     */
    public void handleOnResume(){
        if(restoreOnResume){
            restoreOnResume = false;
            peekFocusManagerLayout().setFindFirstFocusEnable(false);

            listView.setSelectionFromTop(selectedIndex);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getChildAt indexes the currently attached rows rather than adapter
                    // positions; a null row is skipped.
                    KidsCourseLeftListItemView itemView = (KidsCourseLeftListItemView) listView.getChildAt(selectedIndex);
                    if (itemView != null){
                        itemView.setSelectedStatus(true);
                    }
                }
            },200);
        }else{
            listView.setSelectionFromTop(2);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = KeyUtil.getKeyCode(event);
        if (action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // Left presses are swallowed while the list holds focus, keeping focus on the tab
                // column.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (listView.hasFocus()) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // With pendingFocus armed, the first right press asks the page to release the
                    // right side and is consumed; otherwise the current tab is reported and the
                    // key continues to normal handling.
                    if(pendingFocus){
                        listener.handleViewManager(FILTER_MODE, ACTION_MODE, null);
                        pendingFocus = false;
                        return true;
                    }else {
                        TrackingReporter.reportTabSwitch(getTabNameBySiteCode());
                    }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The order fixes the positions used elsewhere: 0 site_filter, 1 site_course_all, 2
     * site_course_curr, 3 site_course_package, 4 site_course_done; these code strings are what the
     * page manager and getTabNameBySiteCode match on.
     */
    private void fillItems() {
        CourseConstants.FilterChoice choice = new CourseConstants.FilterChoice();
        choice.name = "筛选";
        choice.code = "site_filter";
        items.add(choice);


        choice = new CourseConstants.FilterChoice();
        choice.name = ResManager.getInstance().getString(R.string.kids_course_all);
        choice.code = "site_course_all";
        items.add(choice);

        choice = new CourseConstants.FilterChoice();
        choice.name = "当前课程";
        choice.code = "site_course_curr";
        items.add(choice);

        choice = new CourseConstants.FilterChoice();
        choice.name = ResManager.getInstance().getString(R.string.kids_course_bought);
        choice.code = "site_course_package";
        items.add(choice);

        choice = new CourseConstants.FilterChoice();
        choice.name = ResManager.getInstance().getString(R.string.kids_course_finished);
        choice.code = "site_course_done";
        items.add(choice);
    }

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Only moving to a non-filter entry disarms pendingFocus; reselecting index 0 keeps it
            // armed.
            if (i != 0) {
                pendingFocus = false;
            }
            selectedIndex = i;
            notifyFilterSelected(i);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * pos indexes items directly, which holds because the adapter shows items in the same order;
     * the entry travels as the bean of event 1.
     */
    private void notifyFilterSelected(int pos) {
        selectedItem = items.get(pos);
        if (listener != null) {
            listener.handleViewManager(FILTER_MODE, 1, selectedItem);
        }
    }

    /**
     * Maps the selected entry's code to a report name, e.g. site_course_curr gives current_class;
     * an unmatched code yields an empty string.
     */
    public String getTabNameBySiteCode() {
        if (selectedItem == null) {
            selectedItem = items.get(listView.getSelectedItemPosition());
        }
        String ret = "";
        if ("site_filter".equals(selectedItem.code)) {
            ret = "filter";
        } else if ("site_course_curr".equals(selectedItem.code)) {
            ret = "current_class";
        } else if ("site_course_done".equals(selectedItem.code)) {
            ret = "done_class";
        } else if ("site_course_all".equals(selectedItem.code)) {
            ret = "all_class";
        } else if ("site_course_package".equals(selectedItem.code)) {
            ret = "package_class";
        }
        return ret;
    }


    class ItemAdapter extends BaseAdapter {
        private Context context;
        public ItemAdapter(Context context) {
            this.context = context;
        }
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder = null;
            View convertView = view;
            // View-holder pattern: a new row is built and tagged with its holder only when no
            // recycled view is passed in.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = new KidsCourseLeftListItemView(context);
                holder.titleView = (FocusTextView) convertView.findViewById(R.id.kids_course_left_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            KidsCourseLeftListItemView item = (KidsCourseLeftListItemView) convertView;
            CourseConstants.FilterChoice choice = (CourseConstants.FilterChoice) getItem(i);

            // The focus drawable and gravity are reapplied on every bind, recycled rows included.
            item.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.nav_item_focused)));
            holder.titleView.setGravity(Gravity.CENTER);
            holder.titleView.setText(TextUtils.isEmpty(choice.name) ? "" : choice.name);
            // Head styling is set both ways because a recycled row may previously have shown the
            // filter entry.
            if ("site_filter".equals(choice.code)) {
                item.setHeadItem(true);
            } else {
                item.setHeadItem(false);
            }
            return convertView;
        }
        class ItemViewHolder {
            FocusTextView titleView;
        }
    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);
        ((Bundle)data).putInt(INDEX_KEY, selectedIndex);
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);
        // Takes effect only if this runs before the next handleOnResume; getInt yields 0 when the
        // key is absent.
        restoreOnResume = true;
        selectedIndex = ((Bundle)data).getInt(INDEX_KEY);
    }

    /**
     * Walks up the parent chain to the nearest FocusManagerLayout, returning null when the top is
     * reached without one.
     */
    public FocusManagerLayout peekFocusManagerLayout() {
        ViewParent parent = listView.getParent();
        FocusManagerLayout retView = null;
        while (!(parent instanceof FocusManagerLayout)) {
            if(parent == null){
                return retView;
            }
            parent = parent.getParent();
        }
        retView = parent instanceof FocusManagerLayout ? (FocusManagerLayout) parent : null;
        return retView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null){
            listView.setOnItemClickListener(null);
        }
    }
}
