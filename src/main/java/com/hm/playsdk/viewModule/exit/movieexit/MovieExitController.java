/*
 * Builds a MovieExitView as the exit target and fills it with recommendations from a
 * RecommendLoader, which gets this controller as its callback during attach. Loading starts on
 * attach and runs again on every show, so each display asks for a fresh list.
 */
package com.hm.playsdk.viewModule.exit.movieexit;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.viewModule.exit.ExitViewModule;

import java.util.List;

/**
 *@desc 电影退出ViewModule，展示推荐列表
 *
 */
public class MovieExitController extends ExitViewModule<MovieExitView> implements RecommendLoader.RecommendCallback{
	
	/**
	 * 推荐列表加载器
	 */
	private RecommendLoader recommender = new RecommendLoader();  
	
	public MovieExitController() {
		super("exitmovie");
	}

	@Override
	public void attach(Context context, RelativeLayout mRootLayout, int level) {
		// The view must exist before super.attach, which receives it as target.
		target = new MovieExitView(context);
		super.attach(context, mRootLayout, level);
		recommender.setCallback(this);
		recommender.load();
	}

	@Override
	public void show(Object data) {
		if(recommender != null) {
			recommender.load();
		}
		super.show(data);
	}

	@Override
	public void onLoaded(List<IPlayInfo> list) {
		// Results are dropped while no view exists.
		if(target != null) {
			target.setRecommendList(list);
		}
	}


}
