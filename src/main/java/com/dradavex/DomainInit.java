/*
 * Sets up the domain lookup module for the current process. It first starts the executor and
 * network monitor and registers the default net handler, then chooses a domain getter by process.
 * The main process, whose name equals the package name, uses the in-process SPCDomainGetter,
 * registers the external update listener and starts DradaVexServer. Any other process uses
 * IPCDomainGetter and starts DradaVexClient. The DNS step runs last, after a getter is registered.
 */
package com.dradavex;

import android.content.Context;

import com.dradavex.client.DradaVexClient;
import com.dradavex.client.config.DomainConfig;
import com.dradavex.client.ipc.IPCDomainGetter;
import com.dradavex.client.spc.SPCDomainGetter;
import com.dradavex.external.DomainExternalManager;
import com.dradavex.extra.DomainNetHandler;
import com.dradavex.listener.DomainListener;
import com.dradavex.listener.IDomainUpdateListener;
import com.dradavex.params.DomainServerParams;
import com.dradavex.server.DradaVexServer;
import com.dradavex.thread.DomainExecutor;
import com.dradavex.util.DnsUtil;
import com.dradavex.util.DomainLog;
import com.dradavex.util.DomainUtil;
import com.helios.netavailability.NetMonitor;

/**
 * 域名侦测模块初始化
 */
public class DomainInit {

	private static final String TAG = "DomainInit";

	/**
	 * 域名模块初始化
	 */
	public static void init(Context mContext, IDomainUpdateListener listener) {
		DomainExecutor.init();
		NetMonitor.getInstance().init(mContext);
		String packageName = mContext.getPackageName();
		String processName = DomainUtil.getCurProcessName(mContext);
		// A secondary process such as "pkg:remote" has a different name, and a null process name
		// also counts as non-main because equals returns false.
		boolean isMainProcess = packageName.equals(processName);
		DomainConfig.registDefaultNetHandler(new DomainNetHandler());
		if (isMainProcess) {
			DomainLog.d(TAG, "init for main process");
			DomainConfig.registDefaultDomainGetter(new SPCDomainGetter(mContext));
			DomainExternalManager.getInstance().registExternalListener(new DomainListener(mContext, listener));
			DradaVexServer.init(mContext, DomainServerParams.class);
		} else {
			DomainLog.d(TAG, "init for non main process");
			DomainConfig.registDefaultDomainGetter(new IPCDomainGetter(mContext));
			DradaVexClient.init(mContext);
		}
		
		DnsUtil.getdns();
	}

}
