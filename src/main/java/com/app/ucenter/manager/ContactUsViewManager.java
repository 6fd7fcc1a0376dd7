/*
 * Shows a contact-us page that holds one image. bindView loads the image from ResManager, and
 * setViewVisibility reloads it when the page is shown again after onStop cleared it. The root
 * layout's visibility is the page's visible state, which isVisible reads back. The Back key is
 * handled only on release and is reported to the listener.
 */
package com.app.ucenter.manager;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.ucenter.R;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.trans.page.bus.BasePage;
import com.plugin.res.ResManager;

/**
 * @ClassName: ContactUsViewManager 
 * @Description: 联系我们界面
 */
public class ContactUsViewManager extends BasePage{
	private static final String TAG = "ContactUsViewManager";
	
	private Context context;
	private FocusManagerLayout focusManagerLayout;
	private ImageView aboutUsImage;
	private FocusRelativeLayout rootLayout;
	
	@Override
	public void bindView(View view) {
		super.bindView(view);
		context = view.getContext();
		// The bound view itself is cast, so the page's root must be a FocusManagerLayout or this
		// throws ClassCastException.
		focusManagerLayout = (FocusManagerLayout) view;
		rootLayout = (FocusRelativeLayout) view.findViewById(R.id.contact_us_rootlayout);
		aboutUsImage = (ImageView) view.findViewById(R.id.view_about_us_img_info);
		aboutUsImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.settings_img_contactus));
	}

	@Override
	public <T> void setData(T data) {
		
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Drops the drawable while stopped; bindView or showing the page sets it again.
		aboutUsImage.setImageDrawable(null);
	}


	@Override
	public boolean dispatchKeyEvent(KeyEvent event ){
		// The base class sees every event first, but its result is ignored; this method decides
		// the return value itself.
		super.dispatchKeyEvent(event);
		if(KeyEvent.ACTION_UP == event.getAction()){
			switch (KeyUtil.getKeyCode(event)) {
				case KeyEvent.KEYCODE_BACK:
					// Back on release reports code 256 for this page's id, with no data, to the
					// listener.
					listener.handleViewManager(getViewManagerId(), 256, null);
					return true;
				default:
					break;
			}
		} else if(event.getAction() == KeyEvent.ACTION_DOWN ){
			// Back on press is consumed so nothing else reacts before the release branch above
			// runs.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				return true;
		}
		return false;
	}
	
	public void setViewVisibility(boolean visible) {
		if (visible) {
			// The image is reloaded only when onStop has cleared it, so repeated showing keeps the
			// existing drawable.
			if (aboutUsImage.getDrawable() == null) {
				aboutUsImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.settings_img_contactus));
			}
			rootLayout.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the root but keeps its layout space; isVisible then returns false.
			rootLayout.setVisibility(View.INVISIBLE);
		}
	};
	
	public boolean isVisible(){
		if(rootLayout.getVisibility()==View.VISIBLE)
			return true;
		return false;
	};
}
