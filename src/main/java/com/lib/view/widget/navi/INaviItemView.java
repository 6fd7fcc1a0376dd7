/*
 * Lets any tab view be filled with data, wired to one shared listener, and marked selected or
 * reset.
 */
package com.lib.view.widget.navi;

/** A view that shows one navigation tab. */
public interface INaviItemView {
	void setData(INaviItemInfo itemInfo, int position);

	void setContentListener(IContentListener listener);

	INaviItemInfo getItemInfo();

	void setSelectStatus();

	void resetStatus();

	int getPosition();
}
