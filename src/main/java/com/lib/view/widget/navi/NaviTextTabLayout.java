/*
 * Builds on NaviTabLayout, passing only the Context and adding nothing of its own.
 */
package com.lib.view.widget.navi;

import android.content.Context;

/** Navigation tab that shows only its title. */
public class NaviTextTabLayout extends NaviTabLayout {

	public NaviTextTabLayout(Context context) {
		super(context);
	}
}
