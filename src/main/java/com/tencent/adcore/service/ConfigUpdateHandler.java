/*
 * Runs on the looper it is given, the daemon looper in AdConfigManager, and passes each ConfigData
 * message to applyConfigData so validation and file writes happen off both the network and main
 * threads.
 */
package com.tencent.adcore.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 配置改变时消息机制接受者<br>
 */
class ConfigUpdateHandler extends Handler
{
	final AdConfigManager configManager;


	ConfigUpdateHandler(AdConfigManager configManager, Looper looper)
	{
		super(looper);
		this.configManager = configManager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.obj instanceof AdConfigManager.ConfigData)
		{
			configManager
					.applyConfigData((AdConfigManager.ConfigData) msg.obj);
		}
	}
}
