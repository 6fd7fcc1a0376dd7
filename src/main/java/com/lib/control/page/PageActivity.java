/*
 * Page that hands its lifecycle on to a BasePageManager, which the subclass builds in
 * initPageManager during onCreate. Each hook checks for null, so a page without a manager runs its
 * lifecycle with no effect.
 */
package com.lib.control.page;

import android.os.Bundle;
import android.view.KeyEvent;

import com.lib.control.PageManager;
import com.lib.trans.page.bus.BasePageManager;

public abstract class PageActivity extends BasePage {
	protected BasePageManager<com.lib.trans.page.bus.BasePage> pageManager;

	public abstract void initPageManager();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lib.control.page.BasePage#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle state) {
		// When initPageManager leaves pageManager null, the later hooks do nothing and
		// dispatchKeyEvent returns false.
		initPageManager();
	}
	
	@Override
	public String getTag() {
		// Empty once no record is attached, for example after destroy.
		return getPageRecord()!=null?getPageRecord().pageClass.getName():"";
	}
	
	@Override
	protected void onStartPage() {
		if(pageManager!=null){
			pageManager.onStart();
		}
	}
	
	@Override
	protected void onResumePage() {
		if(pageManager!=null){
			pageManager.onResume();
		}
	}
	
	@Override
	protected void onSaveState(Bundle bundle) {
		if(pageManager!=null){
			pageManager.onSaveBundle(bundle);
		}
	}
	
	@Override
	protected void onPausePage() {
		if(pageManager!=null){
			pageManager.onPause();
		}
	}
	
	@Override
	protected void onStopPage() {
		if(pageManager!=null){
			pageManager.onStop();
		}
	}
	
	@Override
	protected void onDestroyPage() {
		if(pageManager!=null){
			pageManager.onDestroy();
		}
	}
	
	public void onActivityResume() {

	}

	public void onActivityDestroy() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lib.control.page.BasePage#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes the current page; SingleActivity then checks whether any top record remains
		// before exiting.
		PageManager.getInstance().finishCurrentPage();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {

		// False when no manager exists, letting SingleActivity fall back to
		// super.dispatchKeyEvent.
		return pageManager != null && pageManager.dispatchKeyEvent(event);
	}
}
