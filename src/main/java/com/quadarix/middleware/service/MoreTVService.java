/*
 * A background service that sets up device info and event routing, then starts a ServiceThread.
 * startServer builds a single process-wide HttpServer whose base URL combines the device IP and
 * ServerSettings.port.
 */
package com.quadarix.middleware.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quadarix.middleware.info.DeviceInfo;
import com.quadarix.middleware.info.ProductInfo;
import com.quadarix.middleware.log.Logger;
import com.quadarix.middleware.remote.EventRegistry;
import com.quadarix.middleware.remote.ServerSettings;
import com.quadarix.middleware.server.HttpServer;
import com.quadarix.middleware.server.ServerConfig;

public class MoreTVService extends Service {


	ServiceCallback serviceHandler = new ServiceCallbackImpl(this);
	/**
	 * The field is static, so one server is shared across service instances; startServer does
	 * nothing once it is set.
	 */
	private static HttpServer server;
	Context context;

	final void startServer() {
		if (server == null) {
			server = new HttpServer();
			ServerConfig config = new ServerConfig();
			// The host is read once, when the server is first started; a later IP change does not
			// update the config.
			String host = DeviceInfo.getIp();
			config.setHost(host);
			config.setDeviceModel(ProductInfo.getModel());
			config.setBaseUrl("http://" + host + ":" + ServerSettings.port + "/?Action=");
			server.start(getApplicationContext(), config);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	


	@Override
	public void onCreate() {
		context = this;
		Logger.log("MoreTVService","Middleware MoreTVService start");
		// DeviceInfo and EventRegistry are set up before the worker thread starts.
		DeviceInfo.init(context);
		EventRegistry.init(context);
		new ServiceThread(this, "MoreTVService_Thread").start();
	}

	@Override
	public void onDestroy() {
		// The static server is not stopped here and outlives the service.
		Logger.log("MoreTVService","MoreTVService destroy");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		Logger.log("MoreTVService","Middleware MoreTVService onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

}
