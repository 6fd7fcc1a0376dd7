// Stand-in for the closed GPU post-processing library of the TVK player engine: a filter that blends a second texture into the input.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

public class BaseDualFilter extends BaseFilter {
    private int secondTexture;

    /** Null shaders keep the defaults. */
    public BaseDualFilter(String vertexShader, String fragmentShader) {
        if (vertexShader != null && fragmentShader != null) {
            setShaders(vertexShader, fragmentShader);
        }
    }

    public void setSecondTexture(int textureId) {
        secondTexture = textureId;
    }

    @Override
    protected void prepareDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, secondTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2"), 1);
    }
}
