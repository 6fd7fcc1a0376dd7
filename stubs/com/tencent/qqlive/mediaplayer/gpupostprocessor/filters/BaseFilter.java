// Stand-in for the closed GPU post-processing library of the TVK player engine: the base of a GL filter (one shader program over the input texture).
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class BaseFilter {
    public static final String DEFAULT_VERTEX_SHADER = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\nvoid main()\n{\n    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n}";
    public static final String DEFAULT_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n"
            + "void main()\n{\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    protected SettingsProvider settingsProvider;
    protected int width;
    protected int height;
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;
    protected int programHandle;
    protected int positionHandle;
    protected int textureCoordHandle;
    protected int inputTextureHandle;
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    private String vertexShader = DEFAULT_VERTEX_SHADER;
    private String fragmentShader = DEFAULT_FRAGMENT_SHADER;
    private final LinkedList<Runnable> onDrawTasks = new LinkedList<Runnable>();

    public void setShaders(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void initShaders(String vertexShader, String fragmentShader) {
        setShaders(vertexShader, fragmentShader);
    }

    /** Builds the program on the GL thread, then runs the subclass hooks. */
    public void init() {
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(programHandle, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(programHandle);
        positionHandle = GLES20.glGetAttribLocation(programHandle, "position");
        textureCoordHandle = GLES20.glGetAttribLocation(programHandle, "inputTextureCoordinate");
        inputTextureHandle = GLES20.glGetUniformLocation(programHandle, "inputImageTexture");
        initialized = true;
        onInit();
        onInitialized();
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    protected void onInit() {
    }

    protected void onInitialized() {
    }

    public void onOutputSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    protected void onDrawArraysPre() {
    }

    protected void updateParams() {
    }

    protected void onPrepare() {
    }

    /** Draws the texture through the program with the given vertex and texture coordinates; the first draw builds the program. */
    public void onDraw(int textureId, int width, int height, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            init();
        }
        GLES20.glUseProgram(programHandle);
        runPendingOnDrawTasks();
        onPrepare();
        prepareDraw();
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        GLES20.glUniform1i(inputTextureHandle, 0);
        onDrawArraysPre();
        updateParams();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        readPixelsToRecorder();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    protected void prepareDraw() {
    }

    /** Called right after the draw, while the target is still bound, for filters that read the result back. */
    protected void readPixelsToRecorder() {
    }

    protected void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(programHandle);
        onDestroy();
    }

    protected void onDestroy() {
    }

    public void release() {
        destroy();
    }

    public int getProgram() {
        return programHandle;
    }

    protected void runOnDraw(Runnable task) {
        synchronized (onDrawTasks) {
            onDrawTasks.add(task);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (onDrawTasks) {
            while (!onDrawTasks.isEmpty()) {
                onDrawTasks.removeFirst().run();
            }
        }
    }

    protected void setFloat(int location, float value) {
        GLES20.glUniform1f(location, value);
    }

    protected void setFloatVec2(int location, float[] value) {
        GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
    }

    protected void setMatrix3(int location, float[] matrix) {
        GLES20.glUniformMatrix3fv(location, 1, false, matrix, 0);
    }

    protected void setMatrix4(int location, float[] matrix) {
        GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
    }

    protected void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            com.tencent.qqlive.mediaplayer.utils.Logger.log("BaseFilter.java", 0, 10, "MediaPlayerMgr", op + ": glError " + error);
        }
    }
}
