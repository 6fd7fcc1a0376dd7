/*
 * Classifies the device from battery broadcasts and lazily builds one shared snapshot of CPU ABI
 * and NEON data. startCheck stores the listener and context, then registers a receiver for
 * battery-changed broadcasts. The status in each broadcast decides whether the listener hears
 * Type_Mobel or Type_Domestic. stopCheck must follow a startCheck on the same instance, because it
 * unregisters through the stored context; it also drops the listener, so later broadcasts report
 * nothing. getMachineInfo is separate from the battery path and caches a MachineSpecs in a static
 * field.
 */
package com.dranorix.libupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 机器硬件及设备信息工具类
 * 
 */
public class DeviceTypeUtil {
	private static final String TAG = "DeviceTypeUtil";

	private Context mContext;

	/**
	 * 电量通知监听
	 */
	private BroadcastReceiver mBatteryLevelRcvr = null;

	private IntentFilter mBatteryLevelFilter = null;

	private DeviceTypeResultListener mDeviceTypeResultListener = null;

	private static MachineSpecs machineSpecs = null;

	private static MachineSpecs getMachineInfoInternal() {
		machineSpecs = new MachineSpecs();
		return machineSpecs;
	}

	/**
	 * Synchronized so that concurrent first calls build a single MachineSpecs; every later call
	 * returns that cached object.
	 */
	public synchronized static MachineSpecs getMachineInfo() {
		if (null == machineSpecs) {
			machineSpecs = getMachineInfoInternal();
		}
		return machineSpecs;
	}

	public void startCheck(Context context, DeviceTypeResultListener listener) {
		this.mDeviceTypeResultListener = listener;
		mContext = context;
		monitorBatteryState();
	}

	public void stopCheck() {
		mContext.unregisterReceiver(mBatteryLevelRcvr);
		this.mDeviceTypeResultListener = null;
	}

	private void monitorBatteryState() {
		mBatteryLevelRcvr = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The status extra is -1 when it is absent, which falls to the default case. A
				// recognised state (charging, discharging, full, not charging) reports Type_Mobel;
				// an unknown or missing status reports Type_Domestic.
				switch (intent.getIntExtra("status", -1)) {
				case BatteryManager.BATTERY_STATUS_CHARGING:
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
				case BatteryManager.BATTERY_STATUS_FULL:
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					if (mDeviceTypeResultListener != null) {
						mDeviceTypeResultListener
								.onDevicesType(DevicesType.Type_Mobel);
					}
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
				default:
					if (mDeviceTypeResultListener != null) {
						mDeviceTypeResultListener
								.onDevicesType(DevicesType.Type_Domestic);
					}
					break;
				}
			}
		};
		mBatteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Battery-changed broadcasts are sticky, so registering delivers the current state at
		// once. The listener is therefore called soon after startCheck, without waiting for a
		// battery change.
		mContext.registerReceiver(mBatteryLevelRcvr, mBatteryLevelFilter);
	}

	public static class MachineSpecs {
		public String mCPUABI;
		public String mCPUABI2;
		public boolean mNeonSupport;

		public MachineSpecs() {
			String cpu_abi = Build.CPU_ABI;
			String cpu_abi2 = "none";

			// From API 8 on, CPU_ABI2 is read reflectively; if the field is missing or unreadable,
			// the value stays "none".
			if (android.os.Build.VERSION.SDK_INT >= 8) {
				try {
					cpu_abi2 = (String) (Build.class.getDeclaredField("CPU_ABI2").get(null));
				} catch (Exception e) {
				}
			}

			mCPUABI = cpu_abi;
			mCPUABI2 = cpu_abi2;
			mNeonSupport = isNeonSupport();

		}

		private boolean isNeonSupport() {
			boolean isSupport = false;
			try {
				FileReader fr = new FileReader("/proc/cpuinfo");
				BufferedReader br = new BufferedReader(fr);
				String singleLine;
				while ((singleLine = br.readLine()) != null) {
					// Any line containing the substring neon counts, such as a Features line that
					// lists it. A read error leaves the result false.
					if (singleLine.contains("neon")) {
						isSupport = true;
						break;
					}
				}
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return isSupport;
		}
	};

	/*********************************************************************************************************
	 * Enum, Interface Begin
	 *********************************************************************************************************/
	public enum DevicesType {
		Type_Mobel, Type_Domestic
	}

	public interface DeviceTypeResultListener {
		public void onDevicesType(DevicesType type);
	}

	/*********************************************************************************************************
	 * Enum, Interface End
	 *********************************************************************************************************/

}
