/*
 * Modal tip that owns a CourseExitView. attach creates the view and then starts the course load,
 * and each show passes whatever the loader holds at that moment to the view before the base show
 * runs. It always reports itself enabled, so it takes focus while shown.
 */
package com.hm.playsdk.viewModule.tips.courseexit;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.viewModule.tips.AbstractTipModule;

public class CourseExitTip extends AbstractTipModule<CourseExitView> {

	private CourseExitDataLoader loader = new CourseExitDataLoader();

	public CourseExitTip(){
		super("exitcourse");
	}

	public void attach(Context context, RelativeLayout container, int layer){
		target = new CourseExitView(context);
		super.attach(context, container, layer);
		// Loading starts after the view is attached. A show that comes before the fetch finishes
		// passes null, and the view then falls back to its replay mode.
		loader.loadCourse();
	}

	@Override
	public void show(Object params) {
		if(loader != null){
			target.setData(loader.getCourse());
		}
		super.show(params);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
