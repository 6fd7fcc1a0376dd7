/*
 * Describes the device's CPU and, separately, classifies the device from battery broadcasts.
 * MachineSpecs records the primary ABI, a second ABI read by reflection when present, and whether
 * /proc/cpuinfo mentions neon; getMachineInfo builds it once and returns the same object
 * afterwards. The instance methods register a receiver for battery-changed broadcasts on
 * startCheck and report a DevicesType on every broadcast until stopCheck unregisters it.
 * startCheck must come first, because stopCheck uses the context and receiver that it stores.
 */
package com.dranorix.libupdate2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

public class DeviceTypeUtil {
	/**
	 * the device type has to be one of both dtype
	 */

	private static final String TAG = "DeviceTypeUtil";
	
	public enum DevicesType {
		Type_Mobel,
		Type_Domestic
	}
	
	public interface DeviceTypeResultListener {
		public void onDevicesType(DevicesType type);
	}
	
	public static class MachineSpecs {
		public String mCPUABI = Build.CPU_ABI;
		public String mCPUABI2 = "none";
		public boolean mNeonSupport = false;

		public MachineSpecs() {
			// CPU_ABI2 is read by reflection; if the field is missing or cannot be read, the value
			// stays "none".
			if (Build.VERSION.SDK_INT >= 8) {
				try {
					Class<?> cl = Build.class;
					Field field = cl.getDeclaredField("CPU_ABI2");
					mCPUABI2 = (String) field.get(null);
				} catch (Exception e) {
				}
			}
			
			mNeonSupport = isNeonSupport();
		}

		// 判断是否支持neon指令集
		private boolean isNeonSupport() {
			FileReader fr = null;
			BufferedReader reader = null;
			String archInfo = null;
			try {
				fr = new FileReader("/proc/cpuinfo");
				reader = new BufferedReader(fr);
				while ((archInfo = reader.readLine()) != null) {
					// Any line containing the substring counts, such as a features line that lists
					// neon, and the scan stops at the first match.
					if (archInfo.contains("neon")) {
						fr.close();
						return true;
					}
				}
				fr.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			return false;
		} 
	}

	private DeviceTypeResultListener mDeviceTypeResultListener;
	
	private Context mContext;
	// battery monitor
	private IntentFilter mBatteryLevelFilter;
	private BroadcastReceiver mBatteryLevelRcvr;
	
	private static MachineSpecs getMachineInfoInternal() {
		return new MachineSpecs();
	}
	
	/**
	 * Synchronized, so concurrent first calls build only one MachineSpecs. The cached object has
	 * public mutable fields and is shared by every caller.
	 */
	public synchronized static MachineSpecs getMachineInfo() {
		if (null == machineSpecs) {
			machineSpecs = getMachineInfoInternal();
		} 
		
		return machineSpecs;
	}
	private static MachineSpecs machineSpecs = null;
	
	
	public void startCheck(Context context,
			DeviceTypeResultListener deviceTypeResultListener) {
		mDeviceTypeResultListener = deviceTypeResultListener;
		mContext = context;
		monitorBatteryState();
	}

	public void stopCheck() {
		mContext.unregisterReceiver(mBatteryLevelRcvr);

		mDeviceTypeResultListener = null;
	}

	private void monitorBatteryState() {
		mBatteryLevelRcvr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing status extra gives -1, which falls to the default branch.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

				// Any of the four listed statuses reports Type_Mobel. Anything else, including -1
				// or BATTERY_STATUS_UNKNOWN, reports Type_Domestic.
				switch (status) {
				case BatteryManager.BATTERY_STATUS_CHARGING:// 充电中
				case BatteryManager.BATTERY_STATUS_DISCHARGING:// 放电中
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:// 未充电
				case BatteryManager.BATTERY_STATUS_FULL:// 电池充满

					if (null != mDeviceTypeResultListener) {
						mDeviceTypeResultListener
								.onDevicesType(DevicesType.Type_Mobel);
					}
					return;
				default:
					if (null != mDeviceTypeResultListener) {
						mDeviceTypeResultListener
								.onDevicesType(DevicesType.Type_Domestic);
					}
					return;
				}
			}
		};

		mBatteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering usually delivers the last
		// battery state at once and gives a first result soon after startCheck.
		mContext.registerReceiver(mBatteryLevelRcvr, mBatteryLevelFilter);
	}
}
