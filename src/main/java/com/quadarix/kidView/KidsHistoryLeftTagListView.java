/*
 * Shows a vertical list of three history tags and keeps one index as the chosen tag. Up, left,
 * right and center keys move the choice back one tag, and down moves it forward one tag. Each move
 * repaints the items through setTagState and reports the new index to the callback. selectIndex
 * starts at -1, meaning no tag is chosen, until setData moves it into 0..2. setTagEventCallBack
 * must be called before keys arrive.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.AbsoluteLayout;

import com.quadarix.app.AppConfig;
import com.quadarix.kids.R;

/*
* 绘制历史公用tag 内嵌 KidsHistroyLeftTagItemView
* */
public class KidsHistoryLeftTagListView extends AbsoluteLayout{

    private KidsTagEventCallback tagCallback = null;
    /**
     * Three fixed slots, filled by initViews in the layout's order. The bounds checks below use
     * the literal 3, so the size and those checks must change together.
     */
    private KidsHistroyLeftTagItemView[] tagItems = new KidsHistroyLeftTagItemView[3];
    /**
     * -1 means no tag is chosen. Only 0..2 are drawn; setSelectIndex can store anything.
     */
    private int selectIndex = -1;

    public KidsHistoryLeftTagListView(Context context) {
        super(context);
        initViews();
    }

    public KidsHistoryLeftTagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public KidsHistoryLeftTagListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Clears every item first, so at most one item ever shows focus or selection. An index such as
     * -1 leaves all three cleared.
     */
    private void setTagState(boolean focused, boolean selected, int index){
        clearTagStates();
        if(index < 0 || index >= 3){
            return;
        }
        tagItems[index].setItemState(focused, selected, index);
    }


    private void clearTagStates(){
        for(int i = 0; i < tagItems.length; i ++){
            tagItems[i].setItemState(false, false, i);
        }
    }

    private void initViews(){

        LayoutInflater.from(getContext()).inflate(R.layout.view_kids_history_left_tag_list, this);
        tagItems[0] = (KidsHistroyLeftTagItemView) findViewById(R.id.kids_history_left_tag_comic_history);
        tagItems[1] = (KidsHistroyLeftTagItemView) findViewById(R.id.kids_history_left_tag_comic_collect);
        tagItems[2] = (KidsHistroyLeftTagItemView) findViewById(R.id.kids_history_left_tag_children_song_collect);
        // Each call clears all items first, so after these three calls every item shows its
        // unfocused, unselected image.
        setTagState(false, false, 0);
        setTagState(false, false, 1);
        setTagState(false, false, 2);

    }

    /*
    * 处理按键
    * 上、左、右、确认键选中上一个tag，下键选中下一个tag
    * */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e){
        boolean handled = false;

        if(e.getAction() == KeyEvent.ACTION_DOWN){
            switch(e.getKeyCode()){
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // At index 0 or -1 the key is still consumed, so focus cannot leave the list
                    // through these keys.
                    if(0 >= selectIndex){
                        handled = true;
                    }else{
                        // The setTagState call below clears all items again, so only the new index
                        // ends up focused and selected.
                        setTagState(false, true, selectIndex);
                        selectIndex --;
                        setTagState(true, true, selectIndex);
                        // tagCallback is used without a null check, so it must be set before any
                        // key moves the choice.
                        tagCallback.onTagSelected(selectIndex);
                        handled = true;
                    }

                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Example: at index 2, 3 <= 3 holds and the key is consumed without moving.
                    // From -1, the first down press moves the choice to 0.
                    if(3 <= (selectIndex + 1)){
                        handled = true;
                    }else{
                        setTagState(false, true, selectIndex);
                        selectIndex ++;
                        setTagState(true, true, selectIndex);
                        tagCallback.onTagSelected(selectIndex);
                        handled = true;
                    }

                    break;
            }
        }

        // Key-up actions and other key codes return false, so the parent can still handle them.
        return handled;
    }


    public int getSelectIndex(){
        return selectIndex;
    }

    public void release(){

    }

    @Override
    public void setSelected(boolean b) {
        // Does not call the superclass. It only redraws the current tag as selected or not, and
        // always unfocused.
        setTagState(false, b, selectIndex);
    }

    public void setData(Object data){

         // Any out-of-range index, including the starting -1, falls back to the first tag before
         // drawing it focused.
         if(selectIndex < 0 || 3 <= selectIndex){
             selectIndex = 0;
         }

        setTagState(true, true, selectIndex);

        AppConfig.flush();

    }

    public void setFocus(boolean b){
        setTagState(b, true, selectIndex);

    }

    public void setSelectIndex(int index){
        // No range check is done here. setTagState ignores a bad value, and setData resets it to
        // 0.
        this.selectIndex = index;
    }

    public void setTagEventCallBack(KidsTagEventCallback callback){
        this.tagCallback = callback;
    }
}
