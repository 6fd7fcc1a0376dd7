/*
 * Scales each pixel's RGB by two raised to an exposure value, keeping alpha. The value comes from
 * the constructor, and onInitialized fetches the uniform location once the program exists. Each
 * time updateParams runs it writes the value, taking the settings intensity instead when a
 * provider is present.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.Logger;

public class ExposureFilter  extends BaseFilter {
    private float exposure;
    private int exposureLocation;
    public ExposureFilter(float value)
    {
        Logger.log("ExposureFilter.java", 0, 50, "MediaPlayerMgr", "Initiate param:" + value);
        // With no provider, updateParams keeps sending the constructor value: 1.0 doubles each
        // channel and -1.0 halves it.
        this.settingsProvider = null;
        this.exposure = value;
        this.setShaders("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (inputTextureCoordinate).xy;\n}", "varying highp vec2 textureCoordinate;\n uniform sampler2D inputImageTexture;\n uniform highp float exposure;\n void main()\n {\n     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     \n     gl_FragColor = vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n }");
    }
    @Override
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }
    @Override
    protected void updateParams() {
        super.updateParams();
        if(this.settingsProvider != null) {
            this.exposure = this.settingsProvider.getSettings().getIntensity();
        }
        float value = this.exposure;
        // Relies on exposureLocation from onInitialized; before that runs the field is still 0.
        setFloat(exposureLocation,value);
    }
    @Override
    protected void onInitialized() {
        super.onInitialized();
        this.exposureLocation = GLES20.glGetUniformLocation(this.getProgram(), "exposure");
    }
}
