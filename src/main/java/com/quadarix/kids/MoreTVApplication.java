/*
 * Runs once per process before any activity and sets up, in a fixed order, page tracking, system
 * utilities, the image loader, sound, screen metrics, middleware, content, time formatting and the
 * cache. Crash reporting is configured through the ACRA annotation on the class.
 */
package com.quadarix.kids;

import android.app.Application;
import android.graphics.Bitmap;

import com.b.a.b.e_2;
import com.quadarix.helper.CacheManager;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageTracker;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SoundHelper;
import com.quadarix.helper.SystemUtil;
import com.quadarix.helper.TimeFormatUtil;
import com.quadarix.middleware.init.MiddlewareInitializer;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "", formUri = "http://logupload.example/Service/upload")
public class MoreTVApplication extends Application
{
	@Override
    public void onCreate()
	{
		super.onCreate();
		
		Logger.debug("tag1", "MoreTVApplication create----------");

		PageTracker.init(this);
		
		SystemUtil.getInstance().init(this);

		//初始化imageLoader
		e_2 options = new e_2()
		.a(true)
		.b(true)
		.a(R.drawable.default_poster_movie)
		.a(Bitmap.Config.RGB_565)
		.a(com.b.a.b.a.e.EXACTLY)
		.c(R.drawable.default_poster_movie)
		.b(R.drawable.default_poster_movie);
		
		com.b.a.b.g config =
		        new com.b.a.b.h(getApplicationContext()).a()
		                                                .a(new com.b.a.a.b.a.d())
		                                                .a(options.a())
		                                                .a(5 * 1024 * 1024)
		                                                .b();
		com.b.a.b.f.a().a(config);
		
		SoundHelper.init(this);
		// The returned instance is discarded; the call is made only for the singleton it creates
		// with this context.
		ScreenAdapter.getInstance(this);  //初始化设备屏幕信息
		MiddlewareInitializer.init(this);
		// ContentManager is obtained with the application and then initialised with
		// getApplicationContext(), after the middleware has been initialised.
		ContentManager.getInstance(this).init(getApplicationContext());
		TimeFormatUtil.init(getApplicationContext());
		CacheManager.getInstance(getApplicationContext()).init();
	}
}
