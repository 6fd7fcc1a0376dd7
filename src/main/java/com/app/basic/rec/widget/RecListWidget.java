/*
 * Shows a card's sub-cards as a vertical list of selectable rows and keeps one row marked
 * selected, separate from which row has keyboard focus. setData builds the ListItemView rows, with
 * thin separators between them, the first time. Later calls reuse those rows and only rebind
 * titles, selection and listeners. The list is tracked two ways: items is indexed by sub-card
 * position, and the view children alternate row, separator, row, so row i is child 2*i. On focus,
 * the subcard's visible flag, selectedIndex and each row's selected state change together. D-pad
 * keys are caught in dispatchKeyEvent, which moves focus between rows through the nearest
 * FocusManagerLayout ancestor.
 */
package com.app.basic.rec.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.app.basic.BasicTrackReporter;
import com.app.basic.R;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.ad.define.AdDefine;
import com.lib.ad.util.AdOperationUtil;
import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.router.AppRouterUtil;
import com.quadarix.rowreuse.base.IRowItemView;
import com.quadarix.rowreuse.data.RowData;
import com.quadarix.rowreuse.listener.ContentListener;

import java.util.ArrayList;
import java.util.List;

/**
 * selectedIndex, the visible flags in data.card.subCards and each row's selected state are kept in
 * step; setSelected and setUnselected are the methods that change them.
 */
public class RecListWidget extends FocusRelativeLayout implements RecSelectableWidget,IRowItemView<CardViewItem> {

    private int width;
    private int height;
    public static final String listTag =  "VIEW_LIST_TAG";
    /**
     * Set true when a row gains focus and false when focus leaves the list through a LEFT key or a
     * DOWN key on the last row.
     */
    boolean hasFocusedItem = false;//用于判断是否选中
    protected Rect bounds;
    private ItemFocusListener listener;

    private int selectedIndex = 0;
    private ContentListener contentListener;

    /**
     * Holds the row views in sub-card order, without the separators; it is filled only on the
     * first setData.
     */
    private List<ListItemView> items = new ArrayList<>();

    CardViewItem data;


    public RecListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RecListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecListWidget(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Children may draw outside the list's bounds, and custom drawing order is turned on so
        // getChildDrawingOrder can paint the focused row last.
        setClipChildren(false);
        setClipToPadding(false);
        setTag(listTag);
        // The container itself takes no focus, so focus lands on the row views.
        this.setFocusable(false);
        setChildrenDrawingOrderEnabled(true);
        setTag(R.id.find_focus_view, 1);
    }

    @Override
    public boolean canInside() {
        return true;
    }

    @Override
    public View getFocusView() {
        return null;
    }

    @Override
    public void setContentListener(ContentListener contentListener, int i) {
        this.contentListener = contentListener;
    }

    @Override
    public CardViewItem getData() {
        return data;
    }

    @Override
    public void setData(CardViewItem data) {
        this.data = data;
        if(this.data.card!=null){
            // Each sub-card is treated as a row, so subCards must be non-null.
            int count = data.card.subCards.size();

            // Once rows exist they are reused, which assumes items holds at least count rows from
            // an earlier build.
            if(getChildCount() > 0){
                for(int idx = 0; idx < count; idx++){
                    CardItem subCard = data.card.subCards.get(idx);
                    items.get(idx).setChangedListener(new ItemChangeListener(idx, subCard));
                    // Every row is cleared before the visible check, so if several sub-cards are
                    // marked visible, the last one becomes the selected row.
                    items.get(idx).setCusSelected(false);
                    if(subCard.visible){
                        selectedIndex = idx;
                        items.get(idx).setCusSelected(true);
                    }
                    items.get(idx).setTitle(subCard.title, subCard.subTitle, idx, count);
                }
            }
            else{
                // Rows are stacked by top margin; at scale 1, with three rows, the tops are 0, 137
                // and 274 and the separators sit at 135 and 272.
                int itemHeight = ScaleUtil.scale(135);
                int preView = 0;
                for(int idx = 0; idx < count; idx++ ){
                    final CardItem item = data.card.subCards.get(idx);
                    final int itemIndex = idx;
                    ListItemView iitem = new ListItemView(getContext());
                    items.add(iitem);
                    // If no sub-card is visible, selectedIndex keeps its previous value, which is
                    // 0 on a new widget.
                    if(item.visible){
                        selectedIndex = idx;
                        iitem.setCusSelected(true);
                    }

                    iitem.setChangedListener(new ItemChangeListener(idx, item));
                    iitem.setTitle(item.title,item.subTitle,idx, count);
                    // The preview top length covers all rows but one, plus their separators and
                    // scale(150); e.g. count 3 at scale 1 gives 135*2 + 150 + 2*2 = 424.
                    iitem.setPreviewTopAndBottomLength(itemHeight * (count - 1) + ScaleUtil.scale(150) + ScaleUtil.scale(2) * (count - 1), 0);

                    iitem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sub-card is read from the current data when clicked, not when
                            // the row is built, so a later rebind is what gets reported and
                            // routed.
                            CardItem cur = getData().card.subCards.get(itemIndex);
                            // The tracking index packs the group into the hundreds: groupIndex 2
                            // with row 3 reports 203.
                            int index = cur.groupIndex * 100 + itemIndex;
                            BasicTrackReporter.reportContentClick(cur, index);
                            AdOperationUtil.checkIfNeedNofityPlayerAdEvent(AdDefine.AdInteractEvent.CLICKED, cur, itemIndex);
                            AppRouterUtil.routerTo(getContext(), cur);
                        }
                    });
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                    layoutParams.setMargins(0, preView, 0, 0);
                    preView += itemHeight;
                    addView(iitem, layoutParams);

                    // 分割线
                    if(idx < count - 1) {
                        View gap = new View(getContext());
                        gap.setBackgroundResource(R.color.white_20);
                        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScaleUtil.scale(2));
                        layoutParams.setMargins(0, preView, 0, 0);
                        addView(gap, layoutParams);
                        preView += ScaleUtil.scale(2);
                    }
                }

            }

        }

    }

    @Override
    public RowData getRowData() {
        return null;
    }


    @Override
    public void initPosition(Rect rect) {
        // Only sizes and positions this container; the rows take their size from setData.
        this.bounds = rect;
        int width = ScaleUtil.scale(rect.width());
        int height = ScaleUtil.scale(rect.height());
        this.width = width;
        this.height = height;
        int left = ScaleUtil.scale(rect.left);
        int top = ScaleUtil.scale(rect.top);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int index) {
        // The children after the focused one are drawn in reverse, and the focused child is drawn
        // last; e.g. with 5 children and child 2 focused, the order is 0, 1, 4, 3, 2.
        final View focusView = getFocusedChild();
        int order = index;
        if (focusView == null) {
            order = super.getChildDrawingOrder(childCount, index);
        } else {
            final int focusedIndex = indexOfChild(focusView);
            if (index >= focusedIndex) {
                if (index < childCount - 1) {
                    order = focusedIndex + childCount - 1 - index;
                } else {
                    order = focusedIndex;
                }
            }
        }
        return order;
    }

    @Override
    public void recycleImg() {

    }

    @Override
    public String getImgRecyleTag() {
        return null;
    }

    @Override
    public void setImgRecyleTag(String s) {

    }

    @Override
    public void onScrollState(int i) {

    }
    public interface ItemFocusListener{
        void onItemFocus(View v, boolean hasFocus, int position, CardItem data);
    }
    public void setListenerProxy(ItemFocusListener listener){
        this.listener = listener;
    }

    class ItemChangeListener implements ListItemView.FocusChangeListener {
        /**
         * The row position and sub-card are captured when the listener is made; setData replaces
         * this listener on each rebind.
         */
        public int index;
        public CardItem item;

        public ItemChangeListener(int index, CardItem item) {
            this.index = index;
            this.item = item;
        }

        @Override
        public void onChanged(View view, boolean hasFocus) {

            // On gaining focus, the sub-card is marked visible, its impression is reported with
            // the same groupIndex*100+row index as clicks, and the selection moves to this row.
            if(hasFocus){
                int index = item.groupIndex * 100  + this.index;
                data.card.subCards.get(this.index).visible = true;
                BasicTrackReporter.reportLocationShow(item, index);
                hasFocusedItem = true;
                if(this.index!=selectedIndex){
                    setUnselected(selectedIndex);
                }
                setSelected(this.index);
            }

            // The outer ContentListener hears about focus only when an ItemFocusListener is also
            // set.
            if(listener!=null){

                listener.onItemFocus(view,hasFocus,this.index, item);
                if(contentListener!=null){
                    contentListener.onFocusChange(view,hasFocus);
                }
            }
        }
    }

    public void setSelected(int index){
        // Nothing happens when the index is already selected; otherwise the old row is unselected
        // before selectedIndex changes.
        if(index!=selectedIndex){
            setUnselected(selectedIndex);
            selectedIndex = index;
            CardItem item = data.card.subCards.get(index);
            item.visible = true;
            ListItemView iitem;
            if(index == 0){
                iitem = (ListItemView) getChildAt(0);
            }else {
                // Rows sit at even child positions because of the separators, so row 2 is child 4;
                // the index==0 branch gives the same result.
                iitem = (ListItemView) getChildAt(index + index);
            }
            if(iitem!=null){
                iitem.setCusSelected(true);
            }
        }
    }

    private void setUnselected(int index) {
        // Clears the sub-card's visible flag and the row's look, but leaves selectedIndex alone;
        // the caller updates it.
        CardItem oop = data.card.subCards.get(index);
        oop.visible = false;

        ListItemView iitem;
        if(index == 0){
            iitem = (ListItemView) getChildAt(0);
        }else {
            iitem = (ListItemView) getChildAt(index + index);
        }
        iitem.setCusSelected(false);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only key-down events are handled here; everything else goes to the normal dispatch.
        if(action == KeyEvent.ACTION_DOWN){
            int realFocusIndex = getRealFocusIndex();

            int count = items.size();
            // The pre-decrement turns count into the last row's index, so DOWN counts as leaving
            // only on the last row; the event still goes to super so focus can leave the list.
            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && realFocusIndex == --count)){
                // 焦点离开列表时保持当前选中项的选中状态
                ListItemView iitem = items.get(selectedIndex);
                if(iitem!=null){
                    iitem.setCusSelected(true);
                }
                hasFocusedItem = false;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP||keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                // RIGHT keeps index equal to selectedIndex, so it refocuses the selected row.
                int index = selectedIndex;
                switch (keyCode){
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if(realFocusIndex != -1 && selectedIndex!=realFocusIndex){// 在上下移动时, 如果焦点和选中位置不一样, 则移动到焦点处
                            // When focus and selection differ, DOWN moves from the focused row
                            // unless the selection is below it; e.g. selected 0 and focused 1
                            // gives 2, while selected 2 and focused 0 gives 2.
                            index =  index > realFocusIndex ? selectedIndex:realFocusIndex + 1;
                        }else {
                            index++;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if(index > 0){
                            if(realFocusIndex != - 1 && selectedIndex!=realFocusIndex){// 在上下移动时, 如果焦点和选中位置不一样, 则移动到焦点处
                                // UP works the same way in reverse: selected 3 and focused 1 gives
                                // 0. At index 0 nothing changes.
                                index =  index > realFocusIndex ? realFocusIndex-1:selectedIndex;
                            }else {
                                --index;
                            }
                        }
                        break;
                }
                // The target is clamped to a real row, so DOWN on the last selected row or UP past
                // the top stays in range.
                if(index<0){
                    index = 0;
                }else if(index>=items.size()){
                    index = items.size()-1;
                }
                View iitem = items.get(index);

                // Focus is moved by the focus manager, not by the default search, and the event is
                // consumed.
                getFocusManager().setFocusedView(iitem,keyCode);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    private int getRealFocusIndex(){
        // Returns -1 when none of the rows is focused itself, such as when focus is outside the
        // list.
        int index = -1;
        for(int i = 0; i < items.size(); i++){
            View view = items.get(i);
            if(view.isFocused()){
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View getSelectedView() {
        // Returns the selected row even when focus is on a different row.
        View view =  items.get(selectedIndex);
        return view == null ?null:view;
    }

    private FocusManagerLayout getFocusManager(){
        ViewParent parent = this.getParent();
        // Walks up the parents to the nearest FocusManagerLayout and returns null if there is
        // none.
        while(!(parent instanceof FocusManagerLayout)){
            if(parent == null){
                return null;
            }
            parent = parent.getParent();
        }

        return (FocusManagerLayout)parent;
    }
}
