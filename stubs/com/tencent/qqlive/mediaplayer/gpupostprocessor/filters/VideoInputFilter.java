// Stand-in for the closed GPU post-processing library of the TVK player engine: the input stage that samples the decoder's external (OES) video texture.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES11Ext;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.gpupostprocessor.render.layer.VideoLayerRenderer;

public class VideoInputFilter extends BaseFilter {
    private final float scale;
    private final VideoLayerRenderer.RenderModeListener listener;

    public VideoInputFilter(float scale, VideoLayerRenderer.RenderModeListener listener, SettingsProvider settingsProvider) {
        this.scale = scale;
        this.listener = listener;
        this.settingsProvider = settingsProvider;
        this.textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        setShaders(DEFAULT_VERTEX_SHADER, "#extension GL_OES_EGL_image_external : require\nvarying highp vec2 textureCoordinate;\n"
                + "uniform samplerExternalOES inputImageTexture;\nvoid main()\n{\n"
                + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }
}
