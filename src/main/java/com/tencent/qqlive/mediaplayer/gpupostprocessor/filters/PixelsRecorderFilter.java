/*
 * Draws its input texture unchanged with a pass-through shader and, while the settings report
 * recording, copies the drawn pixels out through two GLES 3 pixel-pack buffers used in turn. Each
 * frame reads the framebuffer into the write buffer, then maps the read buffer filled on the
 * previous frame and hands its bytes to a PixelRecorder. Output therefore lags by one frame, and
 * the first frame only fills a buffer. onOutputSizeChanged must run before drawing while
 * recording, since it allocates the buffers and starts the recorder; onDestroy stops the recorder
 * and deletes the buffers.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;
import android.opengl.GLES30;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.GLHelperJNI;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.PixelRecorder;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.tools.TextureUtils;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class PixelsRecorderFilter extends BaseFilter {

    /**
     * Location of the stMatrix uniform, fetched in onInit and used by setTransformMatrix.
     */
    private int stMatrixLocation;



    /**
     * Two buffer names from glGenBuffers, or null before allocation and after release;
     * readPixelsToRecorder needs them allocated.
     */
    private IntBuffer pboIds;
    /**
     * Buffer that receives the next glReadPixels. readIndex is always the other one, and
     * advanceIndices flips both between 0 and 1.
     */
    private int writeIndex;
    private int readIndex;
    /**
     * True until the first recorded frame has been written, because until then the read buffer
     * holds no pixels.
     */
    private boolean firstFrame;
    /**
     * Bytes per row rounded up to a multiple of 128; each buffer holds exactly rowStride*height
     * bytes.
     */
    private int rowStride;
    private int pboSize;
    private final int bytesPerPixel = 4;
    private boolean sizeSet = false;

    private PixelRecorder recorder;

    private long timestamp;

    private float[] transformMatrix;
    /**
     * Guards startRecording and stopRecording so repeated calls start or stop the recorder only
     * once.
     */
    private boolean recording;

    /**
     * Texture coordinates built once for the unrotated, unflipped orientation; onDraw uses them in
     * place of the buffer it is given.
     */
    private final FloatBuffer textureCoordBuffer;

    public PixelsRecorderFilter(final SettingsProvider settingsProvider) {
        Logger.log("PixelsRecorderFilter.java", 0, 50,
            "MediaPlayerMgr",
            "View type:" + settingsProvider);
        this.settingsProvider = settingsProvider;

        final String vertexShader = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 stMatrix;" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
                "}";

        final String fragmentShader = "precision highp float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "const highp vec3 W = vec3(0.2125, 0.7154, 0.0721);\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "  lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "  float luminance = dot(textureColor.rgb, W);\n" +
                "\n" +
                "  gl_FragColor = textureColor;\n" +
                "}";
        initShaders(vertexShader,fragmentShader);

        recorder = new PixelRecorder();
        // The listener is passed to a static PixelRecorder method rather than to this recorder
        // instance, and is skipped if any step of the settings chain is null.
        if(this.settingsProvider!=null&&this.settingsProvider.getSettings()!=null
                &&this.settingsProvider.getSettings().getProvider()!=null){
            PixelRecorder.setRecordListener(this.settingsProvider.getSettings().getProvider());
            Logger.log("PixelsRecorderFilter.java", 0, 40,
                    "MediaPlayerMgr","PixelsRecorderFilter set RecordListener success");
        }

        float textureCords[] = TextureUtils
                .getRotatedCoords(Rotation.NORMAL, false, false);

        // GL vertex attribute arrays supplied from Java need a direct buffer in native byte order,
        // at 4 bytes per float.
        textureCoordBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureCoordBuffer.put(textureCords).position(0);

    }


    /**
     * Reallocates both buffers only when the size differs from the one they were made for.
     * Starting recording here resets the ping-pong indices the first time through.
     */
    public void ensurePboBuffers(int width, int height) {
        //如果现在有的buff和需求不符则进行释放
        if (pboIds != null&&(rowStride != ((width * bytesPerPixel + 127) & ~127) || pboSize != rowStride * height)) {
            releasePbos();
        }

        if (pboIds == null) {
            // Padding example: width 1000 gives 4000 bytes, and (4000+127)&~127 = 4096, so rows
            // are 4096 bytes. At height 720 each buffer is 2,949,120 bytes.
            rowStride = (width * bytesPerPixel + 127) & ~127;
            pboSize = rowStride * height;
            pboIds = IntBuffer.allocate(2);
            GLES30.glGenBuffers(2, pboIds);

            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
            // Allocates pboSize bytes of uninitialised storage per buffer; GL_STATIC_READ hints
            // that the data is read back by the application.
            GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, pboSize, null, GLES30.GL_STATIC_READ);
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
            GLES30.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, pboSize, null, GLES30.GL_STATIC_READ);
            // Unbinds the pack buffer so other pixel reads made meanwhile go to client memory
            // instead of into one of these buffers.
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

            startRecording();
        }
    }


    @Override
    protected void onInit() {
        super.onInit();
        // Column-major matrix that maps x to 1 - x and leaves y unchanged, a horizontal mirror:
        // 0.25 becomes 0.75.
        transformMatrix = new float[] {
                -1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                1.0f, 0.0f, 0.0f, 1.0f,
        };

        stMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "stMatrix");
        setTransformMatrix(transformMatrix);
    }




    /**
     * Sets writing to buffer 0 and reading from buffer 1 and marks the first frame, so the next
     * recorded frame only fills a buffer. A second call while recording does nothing.
     */
    public void startRecording() {
        if (!recording) {
            recording = true;
            firstFrame = true;
            writeIndex = 0;
            readIndex = 1;

            recorder.start();
        }
    }

    /**
     * Stops the recorder but keeps the buffers; onDestroy releases them separately.
     */
    public void stopRecording() {
        if (recording) {
            recording = false;

            recorder.stop();
        }
    }

    /**
     * Unbinds the pack buffer before flipping so later GL calls do not read into or map a stale
     * binding; write 0/read 1 becomes write 1/read 0.
     */
    private void advanceIndices() {
        GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

        writeIndex = (writeIndex + 1) % 2;
        readIndex = (readIndex + 1) % 2;
    }

    /**
     * Overrides without calling the base method and allocates the pixel buffers, which issues GL
     * calls and so has to run with the GL context current.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;

        ensurePboBuffers(width, height);
        sizeSet = true;
    }

    /**
     * No per-frame uniforms: stMatrix is uploaded only in onInit or by setTransformMatrix.
     */
    @Override
    protected void onDrawArraysPre() {
    }

    /**
     * Called from onDraw straight after glDrawArrays, so it reads what this filter just drew into
     * the bound framebuffer. It dereferences settingsProvider and pboIds, so it needs a provider
     * and a prior onOutputSizeChanged.
     */
    @Override
    protected void readPixelsToRecorder(){
        if(settingsProvider.getSettings().isRecording()) {
            GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(writeIndex));
            // With the pack buffer bound, the read targets that buffer. The width passed is
            // rowStride/4, so each row fills the padded stride, e.g. 1024 pixels for a 1000-pixel
            // output.
            GLHelperJNI
                    .glReadPixels(0, 0, rowStride / bytesPerPixel, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);

            // The other buffer is still empty on the first frame, so only the indices are flipped.
            if (firstFrame) {
                advanceIndices();
                firstFrame = false;
            } else {
                // Maps the buffer written on the previous call, giving that transfer a frame to
                // complete before its bytes are read.
                GLES30.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
                final ByteBuffer pixelBuffer = (ByteBuffer) GLES30
                        .glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, pboSize, GLES30.GL_MAP_READ_BIT);
                // writeFrame is called with the mapped ByteBuffer before the buffer is unmapped,
                // so the pixel data is passed on while the mapping is still valid.
                // timestamp is never assigned here, so every frame is passed the same value.
                recorder.writeFrame(pixelBuffer, width, height, bytesPerPixel, rowStride, timestamp);

                // The buffer must be unmapped before a later glReadPixels writes into it again.
                GLES30.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);

                advanceIndices();
            }
        }
    }

    public void setTransformMatrix(float[] mtx){
        transformMatrix = mtx;
        setMatrix4(stMatrixLocation, transformMatrix);
    }


    /**
     * Stops the recorder before deleting the buffers it was reading from.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("PixelsRecorderFilter.java", 0, 40,
            "MediaPlayerMgr", "onDestory PixelsRecorderFilter");
        stopRecording();
        releasePbos();
    }

    /**
     * Setting pboIds to null lets ensurePboBuffers allocate again and makes repeated calls
     * harmless.
     */
    private void releasePbos(){
        if(pboIds != null){
            GLES30.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
    }


    /**
     * Draws nothing until the filter is initialised. It draws a four-vertex triangle strip and
     * then calls readPixelsToRecorder before disabling the attributes, so the copy sees this
     * frame's output. The width and height arguments are stored and passed on to the recorder.
     */
    @Override
    public void onDraw(final int textureId, int width, int height, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        if (!initialized) {
            return;
        }
        this.width = width;
        this.height = height;

        GLES20.glUseProgram(programHandle);
        prepareDraw();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glUniform1i(inputTextureHandle, 0);

        checkGlError("glBindTexture");
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // the filter always samples with its own unrotated coordinates
        textureCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordHandle, 2, GLES20.GL_FLOAT, false, 0,
                textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);

        onDrawArraysPre();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        readPixelsToRecorder();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

}
