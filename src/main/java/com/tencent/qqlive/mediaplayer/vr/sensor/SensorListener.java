/*
 * Listens to the rotation-vector sensor on a handler from SensorHandlerProvider. Each reliable
 * event becomes a rotation matrix adjusted for the current display rotation and is copied into
 * sharedMatrix under lock. updateTask is then posted through the Dispatcher, and it publishes the
 * matrix to OrientationHolder. The azimuths of the first seven events are summed, and once they
 * are in, updateTask publishes their average a single time. start must succeed for events to
 * arrive, and stop unregisters.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.orientation.OrientationHolder;
import com.tencent.qqlive.mediaplayer.vr.math.Vector3;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.RotationUtil;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.SensorHandlerProvider;

public class SensorListener implements SensorEventListener {
    private SensorManager sensorManager;
    private int rotation = 0;
    private Dispatcher callback;
    private final Vector3 tmpVecA = new Vector3();
    private final Vector3 tmpVecB = new Vector3();
    private final Vector3 tmpVecC = new Vector3();
    private long lastEventTime = 0L;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private float offsetZ = 0.0F;
    private boolean initialized = true;
    private Sensor gyroSensor;
    private Sensor accelSensor;
    private int intervalMs;
    private boolean registered = false;
    private long lastTimestamp = -1L;
    private OrientationFilter filter;
    private Vector3 tmpVecD = new Vector3();
    private final Vector3 tmpVecE = new Vector3();
    private final Vector3 tmpVecF = new Vector3();
    private float[] tmpMatrix = new float[16];
    private float[] sharedMatrix = new float[16];
    private float[] tmpMatrixW = new float[16];
    private float[] tmpMatrixX = new float[16];
    private float[] rotationMatrix = new float[16];
    private final Object lock = new Object();
    private float azimuthSum = 0.0F;
    private float sampleCount = 0.0F;

    /**
     * Runs on whatever thread the Dispatcher uses, and takes the same lock as the sensor thread so
     * it never reads a half-copied sharedMatrix.
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                OrientationHolder.update(sharedMatrix);
                // once seven samples are collected, publish their average azimuth a single time
                if (sampleCount == 7.0F) {
                    // Bumping the count to eight makes this branch fire only once and also stops
                    // further sampling in onSensorChanged; the sum of seven samples is divided by
                    // seven.
                    ++sampleCount;
                    OrientationHolder.averageAzimuth = azimuthSum / 7.0F;
                }

            }
        }
    };

    public SensorListener(Context context, Dispatcher callback) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Default gyroscope (type 4) and accelerometer (type 1); either can be null on devices
        // without that sensor.
        this.gyroSensor = this.sensorManager.getDefaultSensor(4);
        this.accelSensor = this.sensorManager.getDefaultSensor(1);
        this.callback = callback;
        this.intervalMs = 25;
        this.lastEventTime = 0L;
        this.filter = new OrientationFilter();
    }

    public void setInterval(int interval) {
        if (interval <= 0 || interval > 100) {
            interval = 40;
        }

        // The argument is read as a rate per second and stored as a period in milliseconds using
        // integer division: 40 gives 25 ms and 30 gives 33 ms. Values at or below 0 or above 100
        // fall back to 40, which gives 25 ms, the constructor default.
        this.intervalMs = 1000 / interval;
    }

    public boolean start() {
        // If already registered, returns true without registering a second time.
        if (this.registered) {
            return this.registered;
        } else {
            Sensor rotationSensor = this.sensorManager.getDefaultSensor(11);
            if (rotationSensor == null) {
                Logger.log("VRSensorListener.java", 0, 40, "MediaPlayerMgr", "sensor do not support TYPE_ROTATION_VECTOR");
                return false;
            } else {
                // Delay 1 is SENSOR_DELAY_GAME. The flag holds registerListener's result, so a
                // failed registration leaves start callable again.
                this.registered = this.sensorManager.registerListener(this, rotationSensor, 1, SensorHandlerProvider.getHandler());
                return this.registered;
            }
        }
    }

    public void stop() {
        if (this.registered) {
            this.registered = false;
            this.sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Logger.log("VRSensorListener.java", 0, 50, "MediaPlayerMgr", "onAccuracyChanged, " + accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events with accuracy 0 (SENSOR_STATUS_UNRELIABLE) are dropped completely: no sample, no
        // copy, no dispatch.
        if (event.accuracy != 0) {
            switch (event.sensor.getType()) {
                case 11:
                    WindowManager manager = (WindowManager) TencentVideo.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    // Display rotation is read again on every event, so screen orientation changes
                    // take effect on the next sample.
                    this.rotation = manager.getDefaultDisplay().getRotation();
                    try {
                        RotationUtil.vector2mat(event.values, this.rotation, this.rotationMatrix);
                    } catch (IllegalArgumentException argumentException) {
                        // If vector2mat throws IllegalArgumentException, it is retried with only
                        // the first three components when more are present. Otherwise
                        // rotationMatrix keeps the previous event's values.
                        if (event.values.length > 3) {
                            RotationUtil.vector2mat(new float[]{event.values[0], event.values[1], event.values[2]}, this.rotation, this.rotationMatrix);
                            Logger.log("VRSensorListener.java", 0, 20, "MediaPlayerMgr", "retry vector2mat after changing the event values' length" + event);
                        }
                    }

                    // Sampling stops at seven; updateTask then raises the count to eight, so this
                    // branch never runs again.
                    if (sampleCount < 7.0F) {
                        float[] floatVector = new float[3];
                        // getOrientation fills azimuth, pitch and roll in radians; only the
                        // azimuth, converted to degrees, is added to the sum.
                        SensorManager.getOrientation(rotationMatrix, floatVector);

                        floatVector[0] = (float) Math.toDegrees(floatVector[0]);
                        floatVector[1] = (float) Math.toDegrees(floatVector[1]);
                        floatVector[2] = (float) Math.toDegrees(floatVector[2]);

                        azimuthSum += floatVector[0];
                        ++sampleCount;
                        Logger.log("VRSensorListener.java", 0, 40, "MediaPlayerMgr", "mSampleAzitime, Azi:" + azimuthSum);
                    }

                    synchronized (lock) {
                        // rotationMatrix is reused on every event, so a copy is handed over under
                        // lock instead.
                        System.arraycopy(rotationMatrix, 0, sharedMatrix, 0, 16);
                    }

                    // With no callback, nothing reaches OrientationHolder and the average azimuth
                    // is never published.
                    if (callback != null) {
                        callback.dispatch(updateTask);
                    }
                    break;
            }
        }
    }
}
