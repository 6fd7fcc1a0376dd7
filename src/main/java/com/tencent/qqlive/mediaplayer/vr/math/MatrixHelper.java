/*
 * Keeps every matrix in static arrays shared by all callers: a view matrix built from a head
 * rotation plus pitch and yaw, a perspective projection, and a separate model rotation.
 * computeViewProjection multiplies projection × view × rotation into resultMatrix. resetRotation
 * must run before rotate or computeViewProjection, because rotationMatrix stays null until then.
 */
package com.tencent.qqlive.mediaplayer.vr.math;

import android.opengl.Matrix;
import android.os.Build;

public class MatrixHelper {
    private static float[] projectionMatrix = new float[16];
    private static float[] viewMatrix = new float[16];
    private static float[] modelMatrix = new float[16];
    private static float[] rotationX = new float[16];
    private static float[] rotationY = new float[16];
    private static float[] rotationMatrix;
    private static float[] tempMatrix = new float[16];

    static float[][] matrixPool = new float[10][16];
    static int poolIndex = -1;

    static float[] resultMatrix = new float[16];
    static float[] resultCopy = new float[16];

    public static void resetRotation() {
        if (rotationMatrix == null) {
            rotationMatrix = new float[16];
        }
        // A zero-degree rotation produces the identity.
        Matrix.setRotateM(rotationMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
    }

    public static void rotate(float degrees, float x, float y, float z) {
        Matrix.rotateM(rotationMatrix, 0, degrees, x, y, z);
    }

    public static void setLookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static void applyHeadRotation(float[] headRotation, float pitchDegrees, float yawDegrees) {
        Matrix.setIdentityM(viewMatrix, 0);
        // Eye at the origin, looking down -Z, with +Y up.
        Matrix.setLookAtM(viewMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 1.0F, 0.0F);
        Matrix.setIdentityM(rotationX, 0);
        Matrix.rotateM(rotationX, 0, -pitchDegrees, 1.0F, 0.0F, 0.0F);
        Matrix.setIdentityM(rotationY, 0);
        Matrix.rotateM(rotationY, 0, -yawDegrees, 0.0F, 1.0F, 0.0F);
        Matrix.setIdentityM(tempMatrix, 0);
        // headRotation * rotY(-yaw) goes through the temp matrix and is copied back into rotationY.
        Matrix.multiplyMM(tempMatrix, 0, headRotation, 0, rotationY, 0);
        System.arraycopy(tempMatrix, 0, rotationY, 0, 16);
        // rotX(-pitch) × (head × rotY(-yaw)), held in rotationX.
        Matrix.multiplyMM(tempMatrix, 0, rotationX, 0, rotationY, 0);
        System.arraycopy(tempMatrix, 0, rotationX, 0, 16);
        // Final view = lookAt × rotX(-pitch) × head × rotY(-yaw); each step goes through
        // tempMatrix so no product writes into one of its own inputs.
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, rotationX, 0);
        System.arraycopy(tempMatrix, 0, viewMatrix, 0, 16);
    }

    public static void setPerspective(float yFovInDegrees, float aspectRatio, float nearPlane, float farPlane) {
        // perspectiveM is only available from API 14. On older devices the projection keeps its
        // previous contents, which start as all zeros.
        if (Build.VERSION.SDK_INT >= 14) {
            Matrix.perspectiveM(projectionMatrix, 0, yFovInDegrees, aspectRatio, nearPlane, farPlane);
        }
    }

    public static float[] computeViewProjection() {
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, rotationMatrix, 0);
        // The intermediate product is kept in the temp matrix so the output never aliases an input.
        Matrix.multiplyMM(resultMatrix, 0, projectionMatrix, 0, tempMatrix, 0);
        // resultCopy keeps a snapshot, but the returned array is resultMatrix itself, which the
        // next call overwrites.
        System.arraycopy(resultMatrix, 0, resultCopy, 0, 16);
        return resultMatrix;
    }
}
