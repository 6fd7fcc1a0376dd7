/*
 * Runs on the main looper and finishes a refresh. For each message carrying ConfigData it replaces
 * the manager's cachedDocument, so getters see the new config, and then calls every refresh
 * listener. Messages without ConfigData are ignored, whatever their what value.
 */
package com.tencent.adcore.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.adcore.common.configservice.RefreshListener;

/**
 * 配置改变时消息机制接受者<br>
 */
class ConfigNotifyHandler extends Handler
{

	final AdConfigManager configManager;

	ConfigNotifyHandler(AdConfigManager configManager, Looper looper)
	{
		super(looper);
		this.configManager = configManager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.obj instanceof AdConfigManager.ConfigData)
		{

			AdConfigManager.ConfigData data = (AdConfigManager.ConfigData) msg.obj;

			configManager.cachedDocument = data.document;

			//通知管理器的配置改变监听队列
			for (RefreshListener listener : configManager.refreshListeners)
			{
				listener.onRefreshed();
			}
		}
	}
}
