/*
 * Callback for item clicks, with an isShort-flag variant.
 */
package com.lib.baseView.item;

import android.view.View;

public interface ItemListener<T> {
	public void onItemClick(View itemView, int position, T item);
	public void onItemClickWithFlag(View itemView,int position,boolean isShort, T item);
}
