/*
 * Runs one configuration refresh off the calling thread. It refreshes the config service when the
 * stored config has expired, or when told to run at once, but only while a network is connected;
 * the MMA step runs either way.
 */
package com.tencent.adcore.service;

import com.tencent.adcore.utility.AdLog;
import com.tencent.adcore.utility.DeviceInfo;

class ConfigUpdateTask implements Runnable {
	final AdCoreConfig owner;
	private final boolean useMma;
	private final boolean runImmediately;

	ConfigUpdateTask(AdCoreConfig owner, boolean useMma, boolean runImmediately) {
		this.owner = owner;
		this.useMma = useMma;
		this.runImmediately = runImmediately;
	}

	@Override
	public void run() {
		boolean mmaAllowed = this.useMma || AdConfigService.getInstance().isEnabled();
		long duration = System.currentTimeMillis() - this.owner.getLastUpdateTime();
		// Example: expiredtime 7200 gives 7,200,000 ms, so a last update three hours ago
		// (10,800,000 ms) triggers a refresh.
		boolean shouldUpdate = duration >= (long) (this.owner.getExpiredTime() * 1000) || this.runImmediately;
		boolean networkAvailable = DeviceInfo.isNetworkConnected();
		AdLog.debug("AdCoreConfig", "update, shouldUpdate: " + shouldUpdate + ", isNetworkAvailable: " + networkAvailable + ", runImmediately: " + this.runImmediately + ", useMma: " + this.useMma + ", duration: " + duration);
		if (shouldUpdate && networkAvailable) {
			this.owner.configService.refreshKey(this.owner.getUpdateUrl());
		}

		// MMA init is attempted only when useMma was passed as true; updateMma itself catches init
		// failures.
		this.owner.updateMma(mmaAllowed && this.useMma);
	}
}
