package com.lib.view.widget.navi;

import android.view.View;

/** One listener for the clicks, focus changes and keys of the navigation tabs. */
public interface IContentListener extends View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {
}
