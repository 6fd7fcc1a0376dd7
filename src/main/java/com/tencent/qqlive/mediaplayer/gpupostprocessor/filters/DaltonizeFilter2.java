/*
 * Builds a color-vision-correction fragment shader for one of three deficiency types and hands it
 * to the base filter. The constructor picks the type from the settings provider, or uses
 * PROTANOPIA when there is no provider. buildShader then assembles the fragment source into
 * fragmentShader, and setShaders pairs it with a fixed pass-through vertex shader. The type is
 * fixed at construction, and updateParams does nothing, so a later change to the settings does not
 * rebuild the shader.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class DaltonizeFilter2 extends BaseFilter {
    /**
     * Fragment source produced by buildShader; it has to be filled before the constructor passes
     * it to setShaders.
     */
    private String fragmentShader;
    public DaltonizeFilter2(SettingsProvider settingsProvider)
    {
        Logger.log("DaltonizeFilter.java", 0, 50, "MediaPlayerMgr", "View type:" + settingsProvider);
        this.settingsProvider = settingsProvider;
        if(this.settingsProvider != null){
            buildShader(settingsProvider.getSettings().getType());
        }else{
            buildShader("PROTANOPIA");
        }
        // The vertex shader copies the position and the xy of the texture coordinate straight
        // through, so all color work happens in the fragment shader.
        setShaders("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (inputTextureCoordinate).xy;\n}", fragmentShader);
    }
    /**
     * Fills three per-type snippets: lmsTransform rewrites L, M, S as l, m, s, correctionCode
     * spreads the error into other channels, and outputCode holds the final gl_FragColor line. Any
     * type other than the three listed throws RuntimeException.
     */
    private void buildShader(String blindnessType){
        String lmsTransform = "";
        String correctionCode = "";
        String outputCode = "";
        if(blindnessType != null){
            switch(blindnessType) {
                case "DEUTERANOPIA":
                    lmsTransform = "float l = 1.0 * L + 0.0 * M + 0.0 * S;\n";
                    lmsTransform = (new StringBuilder()).append(lmsTransform).append("float m = 0.494207 * L + 0.0 * M + 1.24827 * S;\n").toString();
                    lmsTransform = (new StringBuilder()).append(lmsTransform).append("float s = 0.0 * L + 0.0 * M + 1.0 * S;\n").toString();
                    correctionCode = "       correction.r = (error.r * 1.0) + (error.g * 0.7) + (error.b * 0.0);\n";
                    correctionCode = (new StringBuilder()).append(correctionCode).append("       correction.g = (error.r * 0.0) + (error.g * 0.0) + (error.b * 0.0);\n").toString();
                    correctionCode = (new StringBuilder()).append(correctionCode).append("       correction.b = (error.r * 0.0) + (error.g * 0.7) + (error.b * 1.0);\n").toString();
                    outputCode = "       gl_FragColor = correction;\n";
                    break;
                case "PROTANOPIA":
                    lmsTransform = " float l = 0.0 * L + 2.02344 * M + -2.52581 * S;\n";
                    lmsTransform = (new StringBuilder()).append(lmsTransform).append(" float m = 0.0 * L + 1.0 * M + 0.0 * S;\n").toString();
                    lmsTransform = (new StringBuilder()).append(lmsTransform).append(" float s = 0.0 * L + 0.0 * M + 1.0 * S;\n").toString();
                    correctionCode = "       correction.r = (error.r * 0.0) + (error.g * 0.0) + (error.b * 0.0);\n";
                    correctionCode = (new StringBuilder()).append(correctionCode).append("       correction.g = (error.r * 0.7) + (error.g * 1.0) + (error.b * 0.0);\n").toString();
                    // Example: an error of (0.1, 0, 0) gives a correction of (0, 0.07, 0.07),
                    // which the shared template adds to the source color, so grey 0.5 becomes
                    // (0.5, 0.57, 0.57).
                    correctionCode = (new StringBuilder()).append(correctionCode).append("       correction.b = (error.r * 0.7) + (error.g * 0.0) + (error.b * 1.0);\n").toString();
                    outputCode = "       gl_FragColor = correction;\n";
                    break;
                case "TRITANOPIA":
                    lmsTransform = "float l = 1.0 * L + 0.0 * M + 0.0 * S;\n";
                    lmsTransform = (new StringBuilder()).append(lmsTransform).append("float m = 0.0 * L + 1.0 * M + 0.0 * S;\n").toString();
                    lmsTransform = (new StringBuilder()).append(lmsTransform).append("float s = -0.395913 * L + 0.801109 * M + 0.0 * S;\n").toString();
                    correctionCode = "       correction.r = (error.r * 1.0) + (error.g * 0.0) + (error.b * 0.7);\n";
                    correctionCode = (new StringBuilder()).append(correctionCode).append("       correction.g = (error.r * 0.0) + (error.g * 1.0) + (error.b * 0.7);\n").toString();
                    correctionCode = (new StringBuilder()).append(correctionCode).append("       correction.b = (error.r * 0.0) + (error.g * 0.0) + (error.b * 0.0);\n").toString();
                    // Only this type blends: mix weights the source by 0.7 and the correction by
                    // 0.3, so a channel at 1.0 in the source and 0.0 in the correction ends at
                    // 0.7.
                    outputCode = "       gl_FragColor =mix(textureColor11, correction,0.3);\n";
                    break;
                default:
                    throw new RuntimeException("Color filter not implemented for " + blindnessType);
            }
        }
        // outputCode is reused here. The per-type output line is spliced onto the end of the full
        // shader text, and then the variable is overwritten with that whole text. The template
        // converts the sampled color to L, M, S and applies the per-type transform. It maps l, m,
        // s back to RGB and subtracts that from the source to get the error. Then it applies the
        // correction weights, adds the result to the source, and restores the source alpha.
        outputCode = "precision highp float;\nvarying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n \n void main()\n {\n       lowp vec4 textureColor11 = texture2D(inputImageTexture, textureCoordinate);\n       highp float L = (17.8824 * textureColor11.r) + (43.5161 * textureColor11.g) + (4.11935 * textureColor11.b);\n       float M = (3.45565 * textureColor11.r) + (27.1554 * textureColor11.g) + (3.86714 * textureColor11.b);\n       float S = (0.0299566 * textureColor11.r) + (0.184309 * textureColor11.g) + (1.46709 * textureColor11.b);\n" + lmsTransform + "       lowp vec4 error;\n       error.r = (0.0809444479 * l) + (-0.130504409 * m) + (0.116721066 * s);\n       error.g = (-0.0102485335 * l) + (0.0540193266 * m) + (-0.113614708 * s);\n       error.b = (-0.000365296938 * l) + (-0.00412161469 * m) + (0.693511405 * s);\n       error.a = 1.0;\n      // Isolate invisible colors to color vision deficiency (calculate error matrix)\n       error = (textureColor11 - error);\n       // Shift colors towards visible spectrum (apply error modifications)\n       lowp vec4 correction;\n" + correctionCode + "       //Add compensation to original values\n       correction = textureColor11 + correction;\n       correction.a = textureColor11.a;\n" + outputCode + " }";
        this.fragmentShader = outputCode;
    }
    @Override
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }
    @Override
    protected void updateParams() {
    }

    @Override
    protected void onInitialized() {
    }
}
