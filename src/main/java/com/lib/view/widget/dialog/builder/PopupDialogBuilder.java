/*
 * A subclass that adds only a constructor, making the popup dialog builder available from the
 * builder package.
 */
package com.lib.view.widget.dialog.builder;

import android.app.Activity;

import com.lib.view.widget.dialog.PopupDialog;

/** The popup dialog builder under the builder package. */
public class PopupDialogBuilder extends PopupDialog.Builder {
	public PopupDialogBuilder(Activity activity) {
		super(activity);
	}
}
