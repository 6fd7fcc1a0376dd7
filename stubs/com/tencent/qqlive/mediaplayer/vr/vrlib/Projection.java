// Stand-in for the closed VR renderer of the TVK player engine: the camera projection of the sphere.
package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class Projection {
    private final float[] matrix = new float[16];
    private final float near;
    private float ratio = 1.0F;
    private float scale = 1.0F;

    protected Projection(ProjectionBuilder builder) {
        near = builder.near;
        updateProjection();
    }

    public float[] getMatrix() {
        return matrix;
    }

    public float getNear() {
        return near;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        updateProjection();
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateProjection();
    }

    public void setMatrix(float[] mat) {
        System.arraycopy(mat, 0, matrix, 0, 16);
    }

    protected void updateProjection() {
        float half = 0.5F / scale;
        Matrix.frustumM(matrix, 0, -half * ratio, half * ratio, -half, half, near, 500.0F);
    }

    public void setViewport(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        if (height > 0) {
            setRatio((float) width / height);
        }
    }

    public void apply(ShaderProgram program) {
        GLES20.glUniformMatrix4fv(program.getMatrixHandle(), 1, false, matrix, 0);
    }

    public static class ProjectionBuilder {
        private float near = 0.7F;

        public Projection build() {
            return new Projection(this);
        }
    }
}
