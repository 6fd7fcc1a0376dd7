package com.tencent.qqlive.mediaplayer.vr.sensor;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.vr.orientation.OrientationHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The VR player's head orientation, from the rotation vector sensor's events. */
@RunWith(RobolectricTestRunner.class)
public class SensorListenerTest {
    @Test
    public void theInitialHeadingIsTheMeanOfTheFirstSevenAzimuths() {
        TencentVideo.setApplicationContext(RuntimeEnvironment.getApplication());
        SensorListener listener = new SensorListener(RuntimeEnvironment.getApplication(), Runnable::run);
        // a device turned a quarter turn anticlockwise about its vertical axis: an azimuth of -90 degrees
        float half = (float) Math.sqrt(0.5);
        for (int i = 0; i < 7; i++) {
            listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
                    .setValues(new float[]{0, 0, half, half}).setAccuracy(3).build());
        }
        assertEquals(-90, OrientationHolder.averageAzimuth, 0.01);
    }
}
