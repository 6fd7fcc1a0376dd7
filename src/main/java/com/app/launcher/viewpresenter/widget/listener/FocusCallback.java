/*
 * Callbacks an item receives when it is bound to a listener and position, focused, blurred,
 * attached, detached or reset.
 */
package com.app.launcher.viewpresenter.widget.listener;

import com.quadarix.rowreuse.listener.ContentListener;

public interface FocusCallback {

    void onBind(ContentListener listener, int position);

    void onFocus();

    void onBlur();

    void onAttach();

    void onDetach();

    void onReset();
}
