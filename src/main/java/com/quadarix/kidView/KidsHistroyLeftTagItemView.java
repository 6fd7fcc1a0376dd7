/*
 * Draws one tag whose images depend on its index (0..2) and on the focus and selection flags
 * passed with each state call. Focused: the index's focused background and a visible white border.
 * Selected but not focused: the same focused background with the border hidden. Neither: the
 * unfocused background. The list view passes each item's position every time, and applyIndexState
 * stores it before drawing.
 */
package com.quadarix.kidView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.quadarix.kids.R;

public class KidsHistroyLeftTagItemView extends AbsoluteLayout{
    private View			itemView;
    private ImageView background;            // background
    private ImageView whiteFocus;            // 焦点边框
    private ImageView blueFocus;            // 选中状态图

    private Context context;

    private int index;

    public KidsHistroyLeftTagItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public KidsHistroyLeftTagItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews(){
        // With a null root the inflated view has no parent layout params. addView then attaches it
        // with default params.
        itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_kids_history_left_tag_item, null);
        addView(itemView);

        background	= (ImageView) itemView.findViewById(R.id.iv_kids_history_left_tag_item_bg);
        whiteFocus  = (ImageView) itemView.findViewById(R.id.iv_kids_history_left_tag_item_focused);
        // Searched from this view instead of itemView. This still works because itemView was
        // already added as a child.
        blueFocus = (ImageView)findViewById(R.id.iv_kids_history_left_tag_item_selected);
    }

    /**
     * An index outside 0..2 leaves the background image unchanged, but the border's visibility
     * still updates.
     */
    private void updateImages(boolean isFocus, boolean isSelect) {
        if(isFocus)     // 获得了焦点
        {
            if(index == 0){
                ImageHelper.setImage(background, R.drawable.kids_history_comic_history_focused);
            }else if(index == 1){
                ImageHelper.setImage(background, R.drawable.kids_history_comic_collect_focused);
            }else if(index == 2){
                ImageHelper.setImage(background, R.drawable.kids_history_children_song_collect_focused);
            }

            ImageHelper.setImage(whiteFocus, R.drawable.kids_history_left_tag_item_focused_border);

            // 焦点背景显示
            whiteFocus.setVisibility(View.VISIBLE);
        }
        else
        {
            // Selection reuses the focused background, so the only visible difference from focus
            // is the hidden border.
            if(isSelect)        // 被选中
            {
                if(index == 0){
                    ImageHelper.setImage(background, R.drawable.kids_history_comic_history_focused);
                }else if(index == 1){
                    ImageHelper.setImage(background, R.drawable.kids_history_comic_collect_focused);
                }else if(index == 2){
                    ImageHelper.setImage(background, R.drawable.kids_history_children_song_collect_focused);
                }

                // 焦点背景隐藏
                whiteFocus.setVisibility(View.INVISIBLE);
            }
            else            // 未被选中
            {
                if(index == 0){
                    ImageHelper.setImage(background, R.drawable.kids_history_comic_history_unfocused);
                }else if(index == 1){
                    ImageHelper.setImage(background, R.drawable.kids_history_comic_collect_unfocused);
                }else if(index == 2){
                    ImageHelper.setImage(background, R.drawable.kids_history_children_song_collect_unfocused);
                }

                // 焦点背景隐藏
                whiteFocus.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * index must be set before updateImages, because that method picks drawables by it.
     */
    private void applyIndexState(boolean isFocus, boolean isSelect, int num){

        index = num;

        updateImages(isFocus, isSelect);
    }

    public void setItemState(boolean isFocus, boolean isSelect, int num) {
        applyIndexState(isFocus, isSelect, num);
    }
}
