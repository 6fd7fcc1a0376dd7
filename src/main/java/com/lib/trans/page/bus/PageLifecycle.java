/*
 * Lifecycle callbacks a registered page-bus listener receives: start, resume, pause, stop, restart
 * and destroy, plus binding and unbinding a page.
 */
package com.lib.trans.page.bus;

public interface PageLifecycle {

    public void onStart();

    public void bindView(BasePage view);

    public void onStop();

    public void unBindView(BasePage view);

    public void onResume();

    public void onPause();

    public void onRestart();

    public void onDestroy();
}
