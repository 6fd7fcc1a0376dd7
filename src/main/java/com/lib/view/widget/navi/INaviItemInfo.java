/*
 * NaviImgTextTabLayout falls back to the default image when the focus image URL is empty.
 */
package com.lib.view.widget.navi;

/** Data of one navigation tab: its title and the images shown normally and when focused. */
public interface INaviItemInfo {
	String getTitle();

	String getDefaultUrl();

	String getFocusUrl();
}
