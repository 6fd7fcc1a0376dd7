/*
 * Runs four filters in sequence: skin smoothing, two directional blurs, then a colour filter that
 * draws into outputFramebuffer. Each stage but the last renders into the group's framebuffer i,
 * whose texture i feeds the next stage. The first blur reads the original input texture rather
 * than the smoothed result, and the second blur reads the first blur's output. The last filter
 * also receives the original texture and textureIds[2], the second blur's output, through
 * setFramebufferTexture.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.FloatBuffer;

public class SimpleBeautifyFilterGroup extends FilterGroup {
    public SimpleBeautifyFilterGroup(final SettingsProvider settingsProvider) {
        super(settingsProvider,null);
        addFilter(new SkinSmoothFilter(settingsProvider));
        addFilter(new DirectionalBlurFilter(4,0));
        addFilter(new DirectionalBlurFilter(4,1));
        addFilter(new ColorFilter(settingsProvider));
        Logger.log("SimpleBeautifyFilterGroup", 0, 40, "MediaPlayerMgr",
                "--------SimpleBeautifyFilterGroup-------, constructed");
    }

    @Override
    public void onDraw(final int textureId, int width, int height, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        prepareDraw();
        // Returns before drawing anything when the group's framebuffers, textures or filter list
        // are missing.
        if(framebufferIds == null||textureIds==null||filters==null) return;

        // True until the first directional blur has drawn; only that blur is fed the original
        // textureId.
        boolean flag = true;
        final int size = filters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            final BaseFilter filter = filters.get(i);
            final boolean isNotLast = i < size - 1;


            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }

            // Only the first filter uses the caller's vertex and texture buffers; later stages use
            // the group's own. The last filter must be an OutputFilter, or the cast throws
            // ClassCastException.
            if (i == 0) {
                filter.onDraw(previousTexture, this.width, this.height, cubeBuffer, textureBuffer);
            } else if (i == size - 1) {
                ((OutputFilter)filter).setFramebufferTexture(textureId,textureIds[2]);
                // With four filters the size is even, so the last stage samples with flipped
                // texture coordinates.
                filter.onDraw(previousTexture, this.width, this.height, this.cubeBuffer,
                        (size % 2 == 0 ? flippedTextureCoordBuffer : this.textureBuffer));
            } else if(filter instanceof DirectionalBlurFilter){
                if(flag){
                    filter.onDraw(textureId, this.width, this.height, this.cubeBuffer, this.textureBuffer);
                    flag = false;
                }else {
                        filter.onDraw(previousTexture, this.width, this.height, this.cubeBuffer, this.textureBuffer);
                }
            } else{
                filter.onDraw(previousTexture, this.width, this.height, this.cubeBuffer, this.textureBuffer);
            }

            if (isNotLast) {
                // Rebinds the group's output framebuffer and hands this stage's texture to the
                // next one.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer);
                previousTexture = textureIds[i];
            }
        }
    }
}
