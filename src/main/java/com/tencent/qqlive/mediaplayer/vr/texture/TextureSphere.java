/*
 * Builds a sphere mesh once and draws it each frame with a still-image texture whose file name
 * comes from the view type's configuration. The constructor fills the vertex, texture-coordinate
 * and index buffers, then calls init to load the shader program and the texture. Each call to draw
 * binds those buffers and issues one indexed triangle draw. The initialized flag keeps the loading
 * in init to a single run, and draw does nothing unless loading produced a positive texture id.
 */
package com.tencent.qqlive.mediaplayer.vr.texture;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.vr.render.surface.TextureListener;
import com.tencent.qqlive.mediaplayer.vr.view.ViewType;
import com.tencent.qqlive.mediaplayer.vr.vrlib.Projection;
import com.tencent.qqlive.mediaplayer.vr.vrlib.ShaderProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureSphere {
    private static final float PI = (float) Math.PI;

    /**
     * Direct buffers that generateMesh fills once and GL reads on every draw; indexCount is the
     * number of shorts in indices.
     */
    FloatBuffer vertices;
    FloatBuffer texCoords;
    /**
     * As generateMesh fills it, this holds the same values as texCoords; draw reads it instead
     * when mode is 1.
     */
    FloatBuffer texCoordsFlipped;
    ShortBuffer indices;
    int indexCount;

    private boolean initialized = false;
    private ViewType viewType;
    private ShaderProgram program;
    private int textureId;

    public TextureSphere(float size, TextureListener listener, ViewType type) {
        Logger.printLog("VRTextureSphereFAST.java", 0, 50, "MediaPlayerMgr", "VRTextureSphere Construct, " +
                listener + "View type:" + type);
        // Radius 18 with 60 rows and 60 columns of steps gives 61 * 61 = 3721 vertices, well
        // within what short indices can address.
        generateMesh(18, 60, 60);
        initialized = false;
        this.viewType = type;
        program = new ShaderProgram(1);

        // Loading issues GL calls, so construction needs a current GL context on the calling
        // thread.
        init();
    }

    public void init() {
        // Guarded so that repeated calls don't load the program or the texture a second time.
        if (!initialized) {
            initialized = true;
            // 加载着色器，并按视图类型配置中的文件名加载纹理
            program.load(TencentVideo.getApplicationContext());
            textureId = MessageSender.loadTexture(TencentVideo.getApplicationContext(),
                    (String) viewType.getConfig().getParams().get("FILE_NAME"));
        }
    }

    public void draw(Projection projection, int w, int h, int mode) {
        // GL never hands out 0 as a texture name, so a non-positive id means no texture loaded and
        // the frame is skipped.
        if (textureId > 0) {
            projection.setViewport(w, h);
            program.use();
            // 顶点坐标数据传递
            int aPositionHandle = program.getPositionHandle();
            // Three floats per vertex with stride 0, matching the tightly packed x, y, z layout
            // built in generateMesh.
            GLES20.glVertexAttribPointer(aPositionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
            GLES20.glEnableVertexAttribArray(aPositionHandle);
            // 纹理坐标数据传递，mode 为 1 时使用第二组纹理坐标
            int program_texCoord = program.getTextureCoordinateHandle();
            if (mode == 1)
                GLES20.glVertexAttribPointer(program_texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordsFlipped);
            else GLES20.glVertexAttribPointer(program_texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glEnableVertexAttribArray(program_texCoord);

            // vp，使用shaderProgram进入设置相关属性，projection设置
            projection.apply(program);
            // Bind the texture
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            String msg;
            // glGetError returns one pending flag, which may have been set by any earlier GL call
            // and not only by glBindTexture; the result is only logged, every frame.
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
            Logger.printLog("VRTextureSphereFAST.java", 0, 50, "MediaPlayerMgr", msg +
                    "glBindTexture  OES");
            msg += "glBindTexture  OES";
            // Each of the indexCount unsigned shorts names a vertex shared by the position and
            // texture-coordinate buffers.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indices);
        }
    }

    // 球形纹理
    private void generateMesh(float r, int splitH, int splitV) {

        float dth = 1 / (float) splitH;
        float dph = 1 / (float) splitV;
        //// 纹理
        float[] texArray = new float[(splitH + 1) * (splitV + 1) * 2];
        float[] texArrayFlipped = new float[(splitH + 1) * (splitV + 1) * 2];
        //// 顶点
        float[] vertexArray = new float[(splitH + 1) * (splitV + 1) * 3];
        // 索引
        short[] indexArray = new short[(splitH + 1) * (splitV + 1) * 6];

        int indexTex = 0;
        int indexVex = 0;
        for (short j = 0; j < splitH + 1; j++) {
            for (short i = 0; i < splitV + 1; i++) {
                // sin(PI*j*dth) is the ring radius, 0 at both poles and 1 at the middle row; with
                // splitV = 60, i = 15 gives angle PI/2, so x is 0 and z equals the ring radius.
                float x = (float) (Math.cos(2 * PI * i * dph) * Math.sin(PI * j * dth));// 顶点坐标
                float y = (float) -Math.sin((-PI / 2) + PI * j * dth);
                float z = (float) (Math.sin(2 * PI * i * dph) * Math.sin(PI * j * dth));
                // u = i/splitV and v = j/splitH, so the image wraps once around and once from pole
                // to pole; column 30 of 60 maps to u = 0.5.
                texArray[indexTex] = i * dph;
                texArrayFlipped[indexTex++] = i * dph;
                texArray[indexTex] = j * dth;
                texArrayFlipped[indexTex++] = j * dth;

                vertexArray[indexVex++] = x * r;
                vertexArray[indexVex++] = y * r;
                vertexArray[indexVex++] = z * r;
            }
        }
        int indexInd = 0;
        // ns is the row stride; because it and every index are shorts, (splitH+1)*(splitV+1) must
        // stay below 32768.
        short ns = (short) (splitV + 1);
        for (short j = 0; j < splitH; j++) {
            for (short i = 0; i < splitV; i++) {
                // Each quad between rows j and j+1 and columns i and i+1 becomes two triangles;
                // with ns = 61, j = 0 and i = 0 give 0,61,1 and 1,61,62.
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
        // 纹理
        ByteBuffer tbbf = ByteBuffer.allocateDirect(texArrayFlipped.length * 4);
        tbbf.order(ByteOrder.nativeOrder());
        texCoordsFlipped = tbbf.asFloatBuffer();
        texCoordsFlipped.put(texArrayFlipped);
        ((Buffer) texCoordsFlipped).position(0);

        // 索引
        ByteBuffer ibb = ByteBuffer.allocateDirect(indexArray.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        indices = ibb.asShortBuffer();
        indices.put(indexArray);
        ((Buffer) indices).position(0);
        indexCount = indexArray.length;

    }
}
