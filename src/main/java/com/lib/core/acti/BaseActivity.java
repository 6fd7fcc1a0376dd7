/*
 * Base activity that forwards each lifecycle callback, saved state and key events to a page
 * manager built by the subclass, and registers itself in an ActivityStack while alive. Subclasses
 * must assign pageManager inside initPages, because onCreate uses it right after that call.
 */
package com.lib.core.acti;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.popup.TopWindowHelper;

public abstract class BaseActivity extends Activity {
    /**
     * Set by initPages; every lifecycle override dereferences it, so leaving it null fails at the
     * first callback after initPages.
     */
    protected BasePageManager<BasePage> pageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        initPages();
        // Restores page state from the same bundle the activity received; on a first launch that
        // bundle is null.
        pageManager.onRevertBundle(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageManager.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // a top window gets the key first
        if (TopWindowHelper.dispatchBackKey(this, event)) {
            return true;
        }
        if (pageManager == null) {
            throw new RuntimeException("请初始化-BasePageManager");
        }
        // Key order is top window, then pages, then the default Activity handling, which runs only
        // when neither consumed the event.
        boolean isHandle = pageManager.dispatchKeyEvent(event);
        return isHandle ? true : super.dispatchKeyEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pageManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pageManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageManager.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageManager.onSaveBundle(outState);
    }

    public abstract void initPages();
}
