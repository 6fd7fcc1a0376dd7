/*
 * Wraps a DeviceInfo held in the client's device list and runs the blocking HTTP liveness check
 * that the client's pool executes. The result goes back to the client's handler as either a
 * delayed refresh or an immediate removal, keyed by name plus access URL.
 */
package com.belravex.deviceDiscover;

import android.os.Message;

import java.net.HttpURLConnection;
import java.net.URL;

public class DeviceItem//设备节点
{
	private final String TAG = "DeviceItem";
	static final int CON_TIMEOUT = 3; //3秒
	static final int READ_TIMEOUT = 3; ////3秒
	DeviceInfo deviceInfo;
	
	DeviceItem(DeviceInfo deviceInfo)
	{
		this.deviceInfo = deviceInfo;
	}
	
	public DeviceInfo getDeviceInfo()
	{
		return deviceInfo;
	}
	//定时对设备状态进行存活检测,不在线，就删除,存活定期刷新
	public void checkMyLive(DeviceClientImp.MyHandler myHandler)
	{
		boolean bLive = false;
		// Up to two attempts, each allowed 3 s to connect and 3 s to read, so an unreachable
		// device can take about 12 s to be declared gone.
		for(int i = 0; i < 2; i++) //重复2次检测 controller不在线
		{
			bLive = getMyLive();
			if(bLive)//一旦有任一次获取成功就跳出，认为制定设备controller在线
			{					
				break;
			}
		}
		
		Message msg = myHandler.obtainMessage();
		// Must match the key built in DeviceClientImp's MSG_ADDDEV case, or the refresh or removal
		// finds no entry.
		msg.obj = deviceInfo.getDeviceName() + deviceInfo.getDeviceAccessUrl();
		if(bLive)//设定下一次检测
		{
			msg.what = DeviceClientImp.MSG_REFSHDEV;
			myHandler.sendMessageDelayed(msg, 1000 * DeviceClientImp.getDevLive_timeOut()); //刷新设备存活, 不用立即刷新，等指定时间
		}
		else
		{
			msg.what = DeviceClientImp.MSG_REMOVEDEV;
			myHandler.sendMessage(msg);
		}
	}
	
	//创建HttpUrlConnection,同步方式检测device控制器是否在线
	//设备存在单播指定地址不可访问问题
	private boolean getMyLive()
	{
		boolean bLive = false;
		try
		{					
				URL url = new URL(deviceInfo.getDeviceAccessUrl());
				HttpURLConnection conn =(HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(CON_TIMEOUT * 1000); //3秒
				conn.setReadTimeout(READ_TIMEOUT * 1000);
				conn.connect();
				int code = conn.getResponseCode();
				// Only a 404 counts as alive. Any other status, 200 included, or any exception
				// such as a malformed URL or timeout, counts as offline.
				bLive = (code == 404) ?  true : false; //设备存在,但路径不存在
		}
		catch(Exception e)
		{
		   bLive = false;
		}
		
		return bLive;
	}		
}
