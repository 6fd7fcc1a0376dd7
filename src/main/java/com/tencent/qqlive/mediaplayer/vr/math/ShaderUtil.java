/*
 * Compiles a GLES 2.0 shader and returns its handle, or 0 if creation or compilation fails.
 * checkGlError turns a pending GL error into an exception.
 */
package com.tencent.qqlive.mediaplayer.vr.math;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.Logger;

public class ShaderUtil {
    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        // glCreateShader returns 0 on failure, and that 0 is passed straight back to the caller.
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Logger.log("VRShareUtil.java", 0, 10, "MediaPlayerMgr", "Could not compile shader " + shaderType + ":");
                Logger.log("VRShareUtil.java", 0, 10, "MediaPlayerMgr", "Could not compile shader " + shaderType + ":");
                // The failed shader object is deleted and 0 is returned, so callers only need to
                // test for 0.
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    public static void checkGlError(String glOperation) {
        int error = GLES20.glGetError();
        // Reads one error flag per call, logs it with the operation name, then throws a
        // RuntimeException carrying the same text.
        if (error != 0) {
            Logger.log("VRShareUtil.java", 0, 40, "MediaPlayerMgr", "ES20_ERROR", glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }
}
