/*
 * Connects the short-video exit screen to a recommendation loader. attach builds the view, hands
 * it to the base module and then registers as the loader's listener. Each show asks the loader to
 * refresh before the screen opens, and loaded lists go to the view.
 */
package com.hm.playsdk.viewModule.exit.shortexit;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.viewModule.exit.ExitViewModule;

import java.util.List;

public class ShortExitController extends ExitViewModule<ShortExitView> implements RecommendLoader.RecommendListener{
	
	private RecommendLoader recommender = new RecommendLoader();
	
	public ShortExitController() {
		super("exitshort");
	}

	@Override
	public void attach(Context context, RelativeLayout mRootLayout, int level) {
		target = new ShortExitView(context);
		// target must be set before super.attach, and the listener is registered after it.
		super.attach(context, mRootLayout, level);
		if(recommender != null) {
			recommender.setListener(this);
		}
	}

	@Override
	public void show(Object data) {
		if(recommender != null) {
			//加载推荐列表
			recommender.refresh();
		}
		super.show(data);
	}

	@Override
	public void onRecommendLoaded(List<IPlayInfo> list) {
		// When the view is gone, a late loader result is simply dropped.
		if(target != null) {
			target.setRecommendList(list);
		}
	}

}
