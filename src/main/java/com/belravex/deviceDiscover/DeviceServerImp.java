/*
 * Advertises this device on the network. start builds alive and quit messages from the given
 * DeviceInfo, acquires a multicast lock, opens an SSDPSocket and starts a receiver thread. For
 * each search message received, that thread hands the raw message to the callback through a
 * HandlerThread and sends the alive message twice. stop clears bRunning, sends the quit message
 * and closes the socket on a separate thread, joins the receiver, then releases the lock.
 */
package com.belravex.deviceDiscover;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.belravex.deviceDiscover.ssdp.SSDPAliveMsg;
import com.belravex.deviceDiscover.ssdp.SSDPQuitMsg;
import com.belravex.deviceDiscover.ssdp.SSDPSearchMsg;
import com.belravex.deviceDiscover.ssdp.SSDPSocket;

import java.io.IOException;

public class DeviceServerImp implements IDeviceServer, Runnable
{
	private final String TAG = "DeviceServerImp";
	HandlerThread myThread = null;
	MyHandler myHandler = null;
	IStateChageCb myCb = null;
	private WifiManager.MulticastLock multicastLock;
	volatile boolean bRunning = false;
	Thread thread;
	Context myContext = null;
	SSDPAliveMsg myAliveMsg = null;
	SSDPQuitMsg myByebyeMsg = null;
	/**
	 * Local codes used only by this class's handler.
	 */
	private final int MSG_ADDDEV = 1;
	private final int MSG_REMOVEDEV = 2;

    final static int UDP_TRYCOUNT = 2; //UDP 广播次数
    
	SSDPSocket mySock = null;
	
	/**
	 * Moves callback calls off the receiver thread onto the HandlerThread; messages arriving while
	 * no callback is set are dropped.
	 */
	private class MyHandler extends Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			if(myCb != null)
			{
				if(msg.what == MSG_ADDDEV)
				{
					String devKey = (String) msg.obj;
					myCb.deviceAdd(devKey);
				}
				else if(msg.what == MSG_REMOVEDEV)
				{
					String devKey = (String) msg.obj;
					myCb.deviceRemove(devKey);		
				}
			}
		}
	}
	
 	/**
 	 * The handler thread starts here, so sendMsg works as soon as start launches the receiver.
 	 */
 	public DeviceServerImp()
	{
		myThread = new HandlerThread("DeviceServerImp");
		myThread.start();
		myHandler = new MyHandler(myThread.getLooper());		
	}
	
    public void setStateChageCb( IStateChageCb cb)
    {
    	myCb = cb;
    }
	
	/**
 	* 设备启动
 	* @param ctx 控制上下文
 	*/
	public void start(Context ctx, DeviceInfo deviceInfo)
	{
		myContext = ctx;
		myAliveMsg = new SSDPAliveMsg(deviceInfo.getDeviceName(), deviceInfo.getDeviceIp(), deviceInfo.getDeviceAccessUrl());
		myByebyeMsg = new SSDPQuitMsg();
		
		allowMulticast(ctx);
		
		try
		{
			bRunning = true;
			mySock = new SSDPSocket();
			thread = new Thread(this);
			thread.start();
		} catch (Exception e)
		{
			// Undoes start so that stop's null-thread guard returns early and the lock is not
			// held.
			bRunning = false;
			thread = null;
			multicastLock.release();
			e.printStackTrace();
		}
	}

	/**
 	* 设备停止
 	*/
	public void stop()
	{
		// Returns at once if start never ran or failed, so the socket and lock are not touched.
		if (thread == null)
		{
			return;
		}
		bRunning = false;
		// The quit broadcast, with its pauses, and the socket close run on their own thread while
		// this thread joins the receiver.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				broadcastMyQuitMsg();
				mySock.close();
			}
		}).start();
	
		try
		{
			thread.join();

		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		multicastLock.release();
	}

	// 使用WifiManager类，打开组播功能
	private void allowMulticast(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		multicastLock = wifiManager.createMulticastLock("multicast.test");
		multicastLock.acquire();
	}
		
	public void run()
	{
		while(bRunning)
		{			
			try
			{	
				String msg = mySock.receive1();
				// Null results are skipped; only search messages get a reply.
				if(msg != null)
				{
					if(SSDPSearchMsg.isSearchMsg(msg))
					{
						// The raw search message text is passed as the key, and the callback fires
						// before the alive reply goes out.
						sendMsg(MSG_ADDDEV, msg);
						broadcastMyAliveMsg();
					}
				}
			}
			catch (IOException e)
			{
				if (bRunning)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private void broadcastMyAliveMsg()
	{		
		// Two sends back to back with no pause; a failed send is printed and the loop carries on.
		for(int i = 0; i < 2; i++)
		{
			try
			{
				mySock.send(myAliveMsg.toString());
				
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	private void broadcastMyQuitMsg()
	{		
		// A 100 ms pause after each send means about 200 ms pass before the socket is closed.
		for(int i = 0; i < 2; i++)
		{
			try
			{
				mySock.send(myByebyeMsg.toString());
				Thread.sleep(100);
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Queues an action code and string for the handler.
	 */
	private void sendMsg(int actionID,String devKey)
	{
		Message m = myHandler.obtainMessage();
		m.what = actionID;
		m.obj = devKey;
 		myHandler.sendMessage(m);
    }
}
