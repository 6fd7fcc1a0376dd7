package com.lib.control;

import android.net.Uri;

import com.lib.control.page.PageActivity;

/**
 * Every operation only schedules page lifecycle changes; none runs them synchronously.
 */
public interface PageNavigator {

	/**
	 * 跳转到一个新页面，前一个页面会被冻结
	 *
	 * @param uri
	 * @param cls
	 */
	void startPage(Uri uri, Class<? extends PageActivity> cls);

	/**
	 * 结束当前页面，并跳到一个页面
	 *
	 * @param uri
	 * @param cls
	 */
	void finishAndStartPage(Uri uri, Class<? extends PageActivity> cls);

	/**
	 * 关闭当前页面，返回前一个页面
	 *
	 * @param uri
	 */
	void finishPage(Uri uri);

	/**
	 * 返回至某一页面
	 *
	 * @param uri
	 * @param cls
	 */
	void backToPage(Uri uri, Class<? extends PageActivity> cls);

}
