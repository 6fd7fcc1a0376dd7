/*
 * Gives a menu list row a way to pass its listener, data and deselect calls on to its item view,
 * only when that view implements SelectableItem.
 */
package com.hm.playsdk.viewModule.menu.universal.view.holder;

import android.view.View;

import com.telvino.lib.uisdk.widget.FocusRecyclerView;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.hm.playsdk.viewModule.menu.universal.view.ContentListener;
import com.hm.playsdk.viewModule.menu.universal.view.SelectableItem;

public class MenuItemHolder extends FocusRecyclerView.ViewHolder {
    public MenuItemHolder(View itemView){
        super(itemView);
    }

    public void setContentListener(ContentListener listener){
        // If the item view does not implement SelectableItem, this call and bind and refresh below
        // do nothing, with no error.
        if (itemView instanceof SelectableItem) {
            ((SelectableItem)itemView).setContentListener(listener);
        }
    }

    /**
     * highIndex is passed through unchanged to SelectableItem.setData.
     */
    public void bind(MenuItem item, int highIndex){
        if (itemView instanceof SelectableItem) {
            ((SelectableItem)itemView).setData(item, highIndex);
        }
    }

    public void refresh(){
        if (itemView instanceof SelectableItem) {
            ((SelectableItem)itemView).setDeselected();
        }
    }

}
