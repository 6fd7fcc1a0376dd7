/*
 * Builds and runs a GLES fragment shader that converts each pixel from RGB into LMS space and
 * rewrites one LMS component from the other two, depending on the chosen colour-blindness type. It
 * adds a correction made from the removed difference, converts back to RGB and mixes the result
 * with the original pixel by a strength uniform. setColorBlindType must run before initShaders,
 * because it assembles shaderSource and sets the type's default strength. onInit looks up the
 * strength uniform, and onDrawArraysPre uploads it before each draw, taking the live value from
 * the settings when a provider exists.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;
import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Description 颜色校正
 */

public class DaltonizeFilter extends BaseFilter {

    /**
     * Full fragment shader text assembled by setColorBlindType; it is null until that runs, which
     * is why both constructors call it before initShaders.
     */
    private String shaderSource;
    /**
     * Blend weight between the transformed and the original colour: 0 leaves pixels unchanged and
     * 1 applies the full transform. It starts at the type's default (0.5 or 0.9) and, with a
     * provider, is replaced each frame by the settings value.
     */
    private float strength;
    /**
     * Uniform location of strength, set in onInit and used by onDrawArraysPre on every frame.
     */
    private int strengthLocation;
    public DaltonizeFilter(final SettingsProvider settingsProvider) {
        Logger.log("DaltonizeFilter.java", 0, 50,
                "MediaPlayerMgr", "View type:" + settingsProvider);
        this.settingsProvider = settingsProvider;
        // Without a provider the filter falls back to the protanopia matrices, and onDrawArraysPre
        // keeps uploading the default strength 0.5.
        if(this.settingsProvider!=null){
            setColorBlindType(this.settingsProvider.getSettings().getType());
        }else{
            setColorBlindType("PROTANOPIA");
        }

        // Pass-through vertex stage: positions are used as given, and only the xy of the texture
        // coordinate is forwarded to the fragment shader.
        final String vertexShader = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
                "}";

        initShaders(vertexShader,shaderSource);
        if (this.settingsProvider != null) {
            // Passes the type's default strength to the settings so that getStrength starts
            // from it. onDrawArraysPre reads that parameter back on every frame.
            this.settingsProvider.getSettings().setStrength(strength,0);
        }
    }

    /**
     * Fixed-type variant with no provider, so the strength chosen by setColorBlindType is the
     * value uploaded on every frame.
     */
    public DaltonizeFilter(final String type){
        Logger.log("DaltonizeFilter.java", 0, 50,
                "MediaPlayerMgr", "View type:" + type);
        this.settingsProvider = null;
        setColorBlindType(type);
        final String vertexShader = "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = (inputTextureCoordinate).xy;\n" +
                "}";

        initShaders(vertexShader,shaderSource);
    }

    /**
     * Picks the type-specific simulation and correction matrices and default strength, then
     * splices them into the shared shader body. Type names match exactly and case-sensitively; any
     * other non-null value throws RuntimeException before shaderSource is assigned.
     */
    private void setColorBlindType(String type){
        String filter_specific_content = "";
        if(type != null){
            switch (type){
                case "PROTANOPIA":
                    // GLSL mat4 constructors fill columns, so this simulation sets the first LMS
                    // component to -(p0.y/p0.x) times the second minus (p0.z/p0.x) times the
                    // third, keeping those two unchanged. The correction adds 0.7 of the first
                    // component's lost amount to each of the other two.
                    filter_specific_content =
                            "\tmat4 simulation=mat4(0.0000,0.0000,0.0000,0.0,\n"+
                            "\t\t\t\t\t\t-p0.y/p0.x,1.0000,0.0000,0.0,\n"+
                            "\t\t\t\t\t\t-p0.z/p0.x,0.0000,1.0000,0.0,\n"+
                            "\t\t\t\t\t\t0.0,0.0,0.0,1.0);\n"+
                            "\tmat4 correction=mat4(1.0,0.7,0.7,0.0,\n"+
                            "\t\t\t\t\t0.0,1.0,0.0,0.0,\n"+
                            "\t\t\t\t\t0.0,0.0,1.0,0.0,\n"+
                            "\t\t\t\t\t0.0,0.0,0.0,1.0);\n";
                    strength = 0.5f;break;
                case "DEUTERANOPIA":
                    // Same pattern, with the second component rebuilt from the first and third
                    // using p0, and 0.7 of its lost amount added to the first and third.
                    filter_specific_content =
                            "\tmat4 simulation=mat4(1.0000,-p0.x/p0.y,0.0000,0.0,\n"+
                            "\t\t\t\t\t\t0.0000,0.0000,0.0000,0.0,\n"+
                            "\t\t\t\t\t\t0.0000,-p0.z/p0.y,1.0000,0.0,\n"+
                            "\t\t\t\t\t\t0.0,0.0,0.0,1.0);\n"+
                            "\tmat4 correction=mat4(1.0,0.0,0.0,0.0,\n"+
                            "\t\t\t\t\t0.7,1.0,0.7,0.0,\n"+
                            "\t\t\t\t\t0.0,0.0,1.0,0.0,\n"+
                            "\t\t\t\t\t0.0,0.0,0.0,1.0);\n";
                    strength = 0.5f;
                    break;
                case "TRITANOPIA":
                    // Rebuilds the third component from the first two using p1 and adds 0.7 of its
                    // loss to each of those two; this type defaults to a stronger blend of 0.9.
                    filter_specific_content =
                            "\tmat4 simulation=mat4(1.0000,0.0000,-p1.x/p1.z,0.0,\n"+
                            "\t\t\t\t\t\t0.0000,1.0000,-p1.y/p1.z,0.0,\n"+
                            "\t\t\t\t\t\t0.0000,0.0000,0.0000,0.0,\n"+
                            "\t\t\t\t\t\t0.0,0.0,0.0,1.0);\n"+
                            "\tmat4 correction=mat4(1.0,0.0,0.0,0.0,\n"+
                            "\t\t\t\t\t0.0,1.0,0.0,0.0,\n"+
                            "\t\t\t\t\t0.7,0.7,1.0,0.0,\n"+
                            "\t\t\t\t\t0.0,0.0,0.0,1.0);\n";
                    strength= 0.9f;
                    break;
                default:
                    throw new RuntimeException("Color filter not implemented for "+type);
            }
        }



        // p0 and p1 are cross products of the LMS white point with the LMS of pure blue and pure
        // red (columns 2 and 0 of rgb2lms). transform_correction spreads the difference between
        // true and simulated LMS through the correction matrix, and transform sends simulated plus
        // correction back to RGB. With strength 0.5 the output is 0.5*transform*c + 0.5*c, halfway
        // between corrected and original.
        shaderSource = "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform float strength;\n" +
                " \n" +
                " void main()\n" +
                " {\n" +
                "   vec4 textureColor11 = texture2D(inputImageTexture, textureCoordinate);\n" +
                "\tmat4 rgb2xyz=mat4(0.4124, 0.2126, 0.0193, 0.0,\n"+
                "\t                    0.3576, 0.7152, 0.1192, 0.0,\n"+
                "\t                    0.1805, 0.0722, 0.9505, 0.0,\n"+
                "\t                    0.0   , 0.0   , 0.0   , 1.0);\n"+
                "\tmat4 xyz2lms=mat4(0.7328,-0.7036, 0.0030, 0.0,\n"+
                "\t                    0.4296, 1.6975, 0.0136, 0.0,\n"+
                "\t                   -0.1624, 0.0061, 0.9834, 0.0,\n"+
                "\t                    0.0   , 0.0   , 0.0   , 1.0);\n"+
                "\tmat4 rgb2lms=mat4(0.05114086,  -0.34720484, -0.06687458, 0.0,\n"+
                "\t\t\t\t0.78664784,  1.30636688,  0.22356008,  0.0,\n"+
                "\t\t\t\t0.1127113,   0.04083796,  0.9323145,  0.0,\n"+
                "\t\t\t\t0.0,0.0,0.0,1.0);\n"+
                "\tmat4 lms2rgb=mat4(3.83251228,1.01763565,0.03088544,0.0,\n"+
                "\t\t\t\t\t-2.24534436,0.1750635,-0.20303628,0.0,\n"+
                "\t\t\t\t\t-0.36497572,-0.13069439,1.07775911,0.0,\n"+
                "\t\t\t\t\t0.0,0.0,0.0,1.0);\n"+
                "\tvec3 lms_r=vec3(rgb2lms[0].rgb);\n"+
                "\tvec3 lms_b=vec3(rgb2lms[2].rgb);\n"+
                "\tvec3 lms_w=vec3((rgb2lms*vec4(1)).rgb);\n"+
                "\tvec3 p0=cross(lms_w,lms_b);\n"+
                "\tvec3 p1=cross(lms_w,lms_r);\n"+
                filter_specific_content+
                "\tmat4 transform_correction=correction*(rgb2lms-simulation*rgb2lms);\n"+
                "\tmat4 transform =lms2rgb*(simulation*rgb2lms+transform_correction);\n"+
                "\tgl_FragColor=strength*(transform*textureColor11)+(1.0-strength)*textureColor11;\n"+
                " }";
    }

    /**
     * Only records the size; no uniform in this filter depends on it.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * After the base pre-draw step, strength is refreshed from the settings when a provider is
     * present and then uploaded, so a changed setting takes effect on the next frame.
     */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (settingsProvider != null) {
            strength = settingsProvider.getSettings().getStrength();
        }
        setFloat(strengthLocation, strength);
    }

    /**
     * The lookup follows super.onInit so it is made against this filter's program built from
     * shaderSource.
     */
    @Override
    protected void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }
}
