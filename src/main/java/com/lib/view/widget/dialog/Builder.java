/*
 * Adds only a constructor, so callers in this package can write new Builder(activity).
 */
package com.lib.view.widget.dialog;

import android.app.Activity;

/** The popup dialog builder under its short name. */
public class Builder extends PopupDialog.Builder {
	public Builder(Activity activity) {
		super(activity);
	}
}
