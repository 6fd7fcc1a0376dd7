package com.lib.util;

/**
 * Work to run off the UI thread through DeviceInfo.dispatchEvent.
 */
public abstract class BackgroundTask extends CommonEventTask {
}
