/*
 * Builds a denser sphere mesh and draws it with an external OES texture that this class creates
 * and reports to a TextureListener. The constructor fills the vertex, texture-coordinate and index
 * buffers, then calls init to load the shader program, create and configure the texture, and pass
 * its id to the listener. Each call to draw binds the buffers and the texture and issues one
 * indexed triangle draw. setSize, part of Drawable2, records the view dimensions.
 */
package com.tencent.qqlive.mediaplayer.vr.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.vr.render.surface.TextureListener;
import com.tencent.qqlive.mediaplayer.vr.view.ViewType;
import com.tencent.qqlive.mediaplayer.vr.vrlib.Projection;
import com.tencent.qqlive.mediaplayer.vr.vrlib.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureSphereOes implements Drawable2 {
    private static final float PI = (float) Math.PI;

    FloatBuffer vertices;
    FloatBuffer texCoords;
    ShortBuffer indices;
    int indexCount;

    private boolean initialized = false;
    private ViewType viewType;
    /**
     * May be null; init checks before calling it.
     */
    private TextureListener listener;
    private ShaderProgram program;
    private int textureId;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by setSize to half of viewWidth.
     */
    private int halfWidth;

    public TextureSphereOes(float size, TextureListener listener, ViewType type) {
        Logger.printLog("VRTextureSphereFAST.java", 0, 50, "MediaPlayerMgr", "VRTextureSphere Construct, " +
                listener + "View type:" + type);
        this.listener = listener;
        // 76 rows by 151 columns gives 11476 vertices, still below the 32768 that the short
        // indices can reach.
        generateMesh(18, 75, 150);
        initialized = false;
        this.viewType = type;
        program = new ShaderProgram(0);

        init();
    }

    @Override
    public void setSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        // Integer division truncates, so a width of 1081 gives 540.
        halfWidth = viewWidth / 2;
    }

    public void init() {

        if (!initialized) {
            initialized = true;
            // Runs GL calls, so a current GL context is required on the calling thread.
            program.load(TencentVideo.getApplicationContext());

            // 纹理id创建
            int[] textures = new int[1];
            // Asks GL for a single new texture name, written into textures[0].
            GLES20.glGenTextures(1, textures, 0);
            textureId = textures[0];

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // Bound to the external OES target instead of TEXTURE_2D, so the shader must sample it
            // with an external-texture sampler.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            checkGlError("glBindTexture");
            // Nearest filtering for minification and linear for magnification; external textures
            // have no mipmaps, so a mipmap filter can't be used here.
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            checkGlError("glTexParameterf");
            if (listener != null) {
                // The listener hears about the id only once, on the first init.
                listener.onTextureCreated(textureId);
            }
        }
    }

    /**
     * Maps the one pending GL error code to a text, logs it with op appended and returns the same
     * string; any code not listed falls to the generic message.
     */
    private String checkGlError(String op) {
        String msg;
        int i = GLES20.glGetError();
        if (i == GLES20.GL_NO_ERROR) {
            msg = "Render No ERROR in ";
        } else if (i == GLES20.GL_INVALID_ENUM) {
            msg = "Render ERROR INVALID_ENUM in ";
        } else if (i == GLES20.GL_INVALID_VALUE) {
            msg = "Render ERROR INVALID_VALUE in ";
        } else if (i == GLES20.GL_INVALID_OPERATION) {
            msg = "Render ERROR INVALID_OPERATION in ";
        } else if (i == GLES20.GL_OUT_OF_MEMORY) {
            msg = "Render ERROR OUT_OF_MEMORY in ";
        } else {
            msg = "Unknown ERROR in ";
        }
        Logger.printLog("VRTextureSphereFAST.java", 0, 50, "MediaPlayerMgr", msg + op);
        return msg + op;
    }

    /**
     * Unlike the still-image sphere, this has no guard on textureId; it sets the viewport from w
     * and h and always draws.
     */
    @Override
    public void draw(Projection projection, int w, int h, int mode) {


        projection.setViewport(w, h);

        program.use();

        // 顶点坐标数据传递
        int aPositionHandle = program.getPositionHandle();
        // Stride 0 means tightly packed x, y, z floats, as generateMesh writes them.
        GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(aPositionHandle);

        // 纹理坐标数据传递
        int program_texCoord = program.getTextureCoordinateHandle();
        // Two floats (u, v) per vertex, in the same order as the vertex positions.
        GLES20.glVertexAttribPointer(program_texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(program_texCoord);

        // vp，使用shaderProgram进入设置相关属性，projection设置
        projection.apply(program);

        // Bind the texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Logs the latest GL error on every frame.
        checkGlError("glBindTexture  OES");

        // Draws indexCount unsigned-short indices, each pointing into both the vertex and
        // texture-coordinate buffers.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);

    }

    // 球形纹理
    private void generateMesh(float r, int splitH, int splitV) {

        float dth = 1 / (float) splitH;
        float dph = 1 / (float) splitV;
        //// 纹理
        float[] texArray = new float[(splitH + 1) * (splitV + 1) * 2];
        //// 顶点
        float[] vertexArray = new float[(splitH + 1) * (splitV + 1) * 3];
        // 索引
        short[] indexArray = new short[(splitH + 1) * (splitV + 1) * 6];

        int indexTex = 0;
        int indexVex = 0;
        for (short j = 0; j < splitH + 1; j++) {
            for (short i = 0; i < splitV + 1; i++) {
                float x = (float) (Math.cos(2 * PI * i * dph) * Math.sin(PI * j * dth));// 顶点坐标
                // With r = 18 and splitH = 75, j = 0 gives y = 18 and j = 75 gives y = -18.
                float y = (float) -Math.sin((-PI / 2) + PI * j * dth);
                float z = (float) (Math.sin(2 * PI * i * dph) * Math.sin(PI * j * dth));
                // u steps by 1/150 per column and v by 1/75 per row, so the full image covers the
                // sphere exactly once.
                texArray[indexTex++] = i * dph;
                texArray[indexTex++] = j * dth;

                vertexArray[indexVex++] = x * r;
                vertexArray[indexVex++] = y * r;
                vertexArray[indexVex++] = z * r;
            }
        }
        int indexInd = 0;
        // The row stride is 151 here; every index is cast to short, so the vertex count must stay
        // below 32768.
        short ns = (short) (splitV + 1);
        for (short j = 0; j < splitH; j++) {
            for (short i = 0; i < splitV; i++) {
                // Two triangles per grid quad; with ns = 151, j = 0 and i = 0 give 0,151,1 and
                // 1,151,152.
                indexArray[indexInd++] = (short) (j * ns + i);
                indexArray[indexInd++] = (short) ((j + 1) * ns + i);
                indexArray[indexInd++] = (short) (j * ns + (i + 1));
                indexArray[indexInd++] = (short) (j * ns + (i + 1));
                indexArray[indexInd++] = (short) ((j + 1) * ns + i);
                indexArray[indexInd++] = (short) ((j + 1) * ns + (i + 1));
            }
        }
        // 顶点
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertexArray.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        vertices = vbb.asFloatBuffer();
        vertices.put(vertexArray);
        ((Buffer) vertices).position(0);

        // 纹理
        ByteBuffer tbb = ByteBuffer.allocateDirect(texArray.length * 4);
        tbb.order(ByteOrder.nativeOrder());
        texCoords = tbb.asFloatBuffer();
        texCoords.put(texArray);
        ((Buffer) texCoords).position(0);


        // 索引
        ByteBuffer ibb = ByteBuffer.allocateDirect(indexArray.length * 2);
        // Two bytes per short index, in native order as GL expects.
        ibb.order(ByteOrder.nativeOrder());
        indices = ibb.asShortBuffer();
        indices.put(indexArray);
        ((Buffer) indices).position(0);
        indexCount = indexArray.length;

    }
}
