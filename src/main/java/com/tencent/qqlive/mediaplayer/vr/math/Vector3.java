/*
 * Mutable three-component double vector whose toString prints each component with an explicit
 * sign.
 */
package com.tencent.qqlive.mediaplayer.vr.math;

public class Vector3 {
    public double x;
    public double y;
    public double z;

    @Override
    public String toString() {
        return String.format("(%+05f, %+05f, %+05f)", new Object[]{Double.valueOf(this.x), Double.valueOf(this.y), Double.valueOf(this.z)});
    }
}
