/*
 * Discovers devices on the local network. start acquires a Wi-Fi multicast lock, opens an
 * SSDPSocket and starts a receiver thread; that thread turns each alive message into a DeviceInfo
 * and posts it to a handler on a private HandlerThread. The handler adds new devices to devList
 * and reports them through the callback. It then schedules repeated liveness checks, which run on
 * a cached pool through DeviceItem and post either another refresh or a removal. search posts
 * MSG_SEARCHDEV, which re-posts itself every search period; stop quits the looper, closes the
 * socket and joins the receiver.
 */
package com.belravex.deviceDiscover;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belravex.deviceDiscover.ssdp.SSDPAliveMsg;
import com.belravex.deviceDiscover.ssdp.SSDPSearchMsg;
import com.belravex.deviceDiscover.ssdp.SSDPSocket;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

//DeviceClient特殊实现, 使用HttpUrlConnection机制检测
public class DeviceClientImp implements IDeviceClient, Runnable
{
	private final String TAG = "DeviceClientImp";
	/**
	 * Message codes for MyHandler; DeviceItem.checkMyLive posts MSG_REFSHDEV and MSG_REMOVEDEV
	 * back through the same handler.
	 */
	public final static int MSG_ADDDEV = 1;
	public final static int MSG_REMOVEDEV = 2;
	public final static int MSG_REFSHDEV = 3; //检测设备存活
	public final static int MSG_SEARCHDEV = 4;
	public final static long DEVLIVE_TIMEOUT = 10;
	public final static long SEARCH_TIMEOUT = 5;

	/**
	 * Runs on the HandlerThread looper, so messages are handled one at a time, in the order they
	 * are posted.
	 */
	public class MyHandler extends Handler
	{
		public MyHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage( Message msg)
		{
			switch(msg.what)
			{
				case MSG_ADDDEV:
				{
					DeviceInfo info = (DeviceInfo)msg.obj;
					String devMainKey = info.getDeviceName() +info.getDeviceAccessUrl();
					// Repeated alive messages for a known key are ignored, so they don't re-notify
					// the callback or start a second refresh chain.
					if(info != null && !devList.containsKey(devMainKey))
					{
						DeviceItem device = new DeviceItem(info);
						devList.put(devMainKey, device);//添加到设备列表 ,以设备名称+设备完整地址为key
						if(myCb != null)
						{
							myCb.deviceAdd(info);
						}

						Message m = myHandler.obtainMessage();
						m.what = MSG_REFSHDEV;
						m.obj = devMainKey;
						// The first check waits one live period: 10 seconds gives 10000 ms.
						myHandler.sendMessageDelayed(m, 1000 * getDevLive_timeOut()); //刷新设备存活
					}
					break;
				}
				case MSG_REMOVEDEV:
				{	
					String devKey = (String) msg.obj;					
					if(devKey != null)
					{
						DeviceItem deviceItem =  devList.get(devKey);
						// The key may already have been removed, in which case nothing happens and
						// no callback fires.
						if(deviceItem != null)
						{
							devList.remove(devKey);	
							if(myCb != null)//回调
							{
								myCb.deviceRemove(deviceItem.getDeviceInfo());
							}	
						}
					}
					break;
				}
				case MSG_REFSHDEV://刷新设备存活
				{
					String devKey = (String) msg.obj;					
					if(devKey != null)
					{
						final DeviceItem deviceItem =  devList.get(devKey);
						if(deviceItem != null)
						{
							// The HTTP check blocks for several seconds, so it runs on the pool to
							// keep this looper free for other messages.
							pool.execute(new Runnable()
							{
								@Override
								public void run()
								{
									deviceItem.checkMyLive(myHandler);									
								}		
							});
						}
					}
					break;
				}
 				case MSG_SEARCHDEV:
				{
					// Send failures are printed and the loop continues; each send is followed by a
					// 100 ms pause.
					for (int i = 0; i < UDP_TRYCOUNT; i++)
					{
						try
						{
							if(mySock != null)
							{
								mySock.send(mySearchMsg.toString());
							}
							Thread.sleep(100);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}

					// Drops any pending search so repeated search() calls keep a single periodic
					// chain. The default 5-second period gives a 5000 ms delay.
					if(myHandler.hasMessages(MSG_SEARCHDEV))
					{
						myHandler.removeMessages(MSG_SEARCHDEV);
					}
					myHandler.sendEmptyMessageDelayed(MSG_SEARCHDEV, 1000 * getSearch_timeOut());
					break;
				}
				default:
					break;
			}
		}
	}
		
	/**
	 * These timeouts are static, so every instance shares them, and DeviceItem reads the live
	 * period through the static getter.
	 */
	final static int UDP_TRYCOUNT = 1;    //UDP 广播次数
	static long search_timeOut = 5;       //设备搜索周期:5秒
	static long devLive_timeOut = 10;     //设备存活检测器:10秒
    
	
	public static long getDevLive_timeOut()
	{
		return devLive_timeOut;
	}

	public void setDevLive_timeOut(long devLive_timeOut)
	{
		this.devLive_timeOut = devLive_timeOut;
	}

	public static long getSearch_timeOut()
	{
		return search_timeOut;
	}

	public void setSearch_timeOut(long search_timeOut)
	{
		this.search_timeOut = search_timeOut;
	}

	 ExecutorService pool;
	
	/**
	 * Keyed by device name plus access URL; entries are added and removed by the handler messages.
	 */
	HashMap<String,DeviceItem> devList = new HashMap<String,DeviceItem>();
	
	/**
	 * Volatile so the receiver thread sees stop() clearing it.
	 */
	volatile boolean bRunning = false;
	Thread thread;
	Context myContext = null;
	SSDPSearchMsg mySearchMsg = null;
	SSDPSocket mySock = null;
	HandlerThread myThread = null;
	MyHandler myHandler = null;
	private WifiManager.MulticastLock multicastLock = null;// 组播锁
	IStateChageCb myCb = null;
	
	public void setTimeout(long searchTimeout,long livetimeout)
	{
		setDevLive_timeOut(livetimeout);
		setSearch_timeOut(searchTimeout);
	}
	
    public void setStateChageCb( IStateChageCb cb)
    {
    	myCb = cb;
    }

	/**
	 * The handler thread starts here, so myHandler exists before start(); getLooper waits until
	 * the looper is ready.
	 */
	public DeviceClientImp()
	{
		mySearchMsg = new SSDPSearchMsg();
		myThread = new HandlerThread("DeviceClientImp");
		myThread.start();
		myHandler = new MyHandler(myThread.getLooper());		
	}
	
	/**
 	* 设备启动
 	* @param ctx 控制上下文
 	*/
	public void start(Context ctx)
	{
		myContext = ctx;
		allowMulticast(ctx);
		pool = Executors.newCachedThreadPool(
				new ThreadFactory()
				{
					@Override
					public Thread newThread(Runnable r)
					{
						return new Thread(r, "DeviceClientImp_Pool_" + hashCode());
					}
				}
		);

		try
		{
			// Set before the receiver thread starts so its loop does not exit at once.
			bRunning = true;
			mySock = new SSDPSocket();
			thread = new Thread(this);
			thread.start();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
 	* 设备停止
 	*/
	public void stop()
	{
		// Quitting the looper discards pending add, refresh and search messages.
		myThread.getLooper().quit();
		bRunning = false;
		if (mySock != null)
		{
			mySock.close();
		}
		try
		{
			if(thread != null)
			{
				thread.join();
			}
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		// Releases the lock that start acquired through allowMulticast.
		multicastLock.release();
	}
	
	/**
	 * A quit looper cannot be reused, so a new HandlerThread and handler are built before start
	 * creates a new socket, thread and pool.
	 */
	private void restart()
	{
		stop();
		myThread = new HandlerThread("DeviceClientImp");
		myThread.start();
		myHandler = new MyHandler(myThread.getLooper());	

		start(myContext);
	}
	
	public void search()
	{
		Log.i(TAG, "search start ========");
		// With no known devices, everything is rebuilt. Otherwise the cached devices are reported
		// again through deviceAdd.
		if(devList.size() == 0)
		{
			restart();	
		}
		else
		{
			Iterator<String> iter = devList.keySet().iterator();
			while (iter.hasNext())
			{
				String key = iter.next();
				if(myCb != null)
				{
					myCb.deviceAdd(devList.get(key).getDeviceInfo());
				}
			}
		}
		// Read after a possible restart, so the message goes to the new handler.
		myHandler.sendEmptyMessage(MSG_SEARCHDEV);
		Log.i(TAG, "search end ===========");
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
		Log.i(TAG, "run----------------------------------------------------");
		while(bRunning)
		{
			if(mySock != null)
			{
				try
				{					
					String msg = mySock.receive1();
					// Only alive messages are parsed. fromJson returns null for malformed JSON, so
					// such messages are dropped.
					if(SSDPAliveMsg.isAliveMsg(msg))
					{
						DeviceInfo info = DeviceInfo.fromJson(msg);
						if(info != null)
						{
							Message m = myHandler.obtainMessage();
							m.what = MSG_ADDDEV;
							m.obj    = info;
							myHandler.sendMessage(m);
						}
					}
				}
				catch(IOException e)//主动关闭
				{
					// An IOException after bRunning is cleared is logged as part of stop rather
					// than printed as an error.
					if(!bRunning)//check是否主动stop
					{
						Log.i(TAG, "====> IOException by stop");
					}
					else
					{
						e.printStackTrace();
					}
				}
			}
		}
		Log.i(TAG, "end while----------------------------------------------------");
	}
	


}
