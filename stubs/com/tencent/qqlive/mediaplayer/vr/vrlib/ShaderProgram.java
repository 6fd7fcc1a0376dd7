// Stand-in for the closed VR renderer of the TVK player engine: the shader program that samples the video onto the sphere.
package com.tencent.qqlive.mediaplayer.vr.vrlib;

import android.content.Context;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.vr.math.ShaderUtil;

public class ShaderProgram {
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\nattribute vec4 aPosition;\nattribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\nvoid main() {\n  gl_Position = uMVPMatrix * aPosition;\n  vTexCoord = aTexCoord;\n}";
    private static final String FRAGMENT_2D = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D sTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}";
    private static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 vTexCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n  gl_FragColor = texture2D(sTexture, vTexCoord);\n}";

    private final int type;
    private int program;

    /** Type 0 samples an external (OES) texture, type 1 an ordinary 2D one. */
    public ShaderProgram(int type) {
        this.type = type;
    }

    public void load(Context context) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(program, ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, type == 0 ? FRAGMENT_OES : FRAGMENT_2D));
        GLES20.glLinkProgram(program);
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public int getPositionHandle() {
        return GLES20.glGetAttribLocation(program, "aPosition");
    }

    public int getTextureCoordinateHandle() {
        return GLES20.glGetAttribLocation(program, "aTexCoord");
    }

    public int getMatrixHandle() {
        return GLES20.glGetUniformLocation(program, "uMVPMatrix");
    }
}
