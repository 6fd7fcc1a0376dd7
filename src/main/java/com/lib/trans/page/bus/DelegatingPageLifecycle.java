/*
 * Wrapper that forwards each PageLifecycle call unchanged to the listener given at construction;
 * PageBusManager stores and returns this wrapper rather than the caller's own listener.
 */
package com.lib.trans.page.bus;

public class DelegatingPageLifecycle implements PageLifecycle{
	
	private PageLifecycle delegate;
	/**
	 * The delegate must be non-null, since every method calls it without a check.
	 */
	public DelegatingPageLifecycle(PageLifecycle delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onStart() {
		this.delegate.onStart();
	}

	@Override
	public void bindView(BasePage view) {
		this.delegate.bindView(view);
	}

	@Override
	public void onStop() {
		this.delegate.onStop();
	}

	@Override
	public void unBindView(BasePage view) {
		this.delegate.unBindView(view);
	}

	@Override
	public void onResume() {
		this.delegate.onResume();
	}

	@Override
	public void onPause() {
		this.delegate.onPause();
	}

	@Override
	public void onRestart() {
		this.delegate.onRestart();
	}

	@Override
	public void onDestroy() {
		this.delegate.onDestroy();
	}
	
	
	

}
