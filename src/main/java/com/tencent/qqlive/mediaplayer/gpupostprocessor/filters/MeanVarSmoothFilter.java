/*
 * Smooths the luma of each pixel with a local-statistics filter. The vertex stage computes nine
 * sample coordinates on a 3x3 grid spaced by singleStepOffset. The fragment stage converts the
 * centre pixel to YCbCr, takes the mean and variance of Y over those samples and pulls Y toward
 * the mean where variance is low, keeping Cb and Cr before converting back to RGB.
 * onOutputSizeChanged sets the grid spacing from the output size, and onDrawArraysPre uploads
 * param, which sets how strongly flat areas are smoothed.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 *  Description 均方差磨皮
 */

public class MeanVarSmoothFilter extends BaseFilter{
    /**
     * Smoothing strength uploaded as the param uniform; larger values raise the variance
     * threshold, so more detail is pulled toward the local mean.
     */
    private float param = 5.0f;
    private int paramLocation;
    /**
     * Spacing of the sample grid in pixels; each neighbour sits this many pixels from the centre
     * along each axis.
     */
    private final float offsetScale = 5.0f;
    private int singleStepOffsetLocation;

    /**
     * The provider is set to null here, so onDrawArraysPre uploads paramVal rather than a settings
     * value.
     */
    public MeanVarSmoothFilter(float paramVal) {
        Logger.log("MeanVarSmoothFilter.java", 0, 40, "MediaPlayerMgr",
            "Set initial param:" + paramVal);
        this.settingsProvider = null;
        this.param = paramVal;
        // Y is measured on a 0–255 scale, and k = variance/(variance+10+5*param^2) lies in [0,1).
        // With param 5 the added term is 135, so a patch with Y variance 135 gives k 0.5 and Y
        // ends halfway between patch mean and pixel. A flat patch with variance 0 gives k 0, and Y
        // becomes the mean.
        final String fragmentShader = "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
                + "precision highp float;\n"
                + "#else\n"
                + "precision mediump float;\n"
                + "#endif\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "varying vec2 textureCoordinate;\n"
                + "const int RADIUS = 9;\n"
                +"varying vec2 adjCoord[RADIUS];\n"
                + "uniform float param;\n"
                + "float get_y(vec4 textureColor){\n"
                +"\tfloat r=textureColor.r*255.0;\n"
                +"\tfloat g=textureColor.g*255.0;\n"
                + "\tfloat b=textureColor.b*255.0;\n"
                + "    float y=(0.299*r+0.587*g+0.114*b);\n"
                +"    return y;\n"
                + "}\n"
                + " void main()\n"
                + " {\n"
                + "\tlowp vec4 textureColor=texture2D(inputImageTexture,textureCoordinate);\n"
                + "\t//convert to YCbCr\n"
                + "\tfloat r=textureColor.r*255.0;\n"
                + "\tfloat g=textureColor.g*255.0;\n"
                + "\tfloat b=textureColor.b*255.0;\n"
                + "    float y=(0.299*r+0.587*g+0.114*b);\n"
                + "    float cb=(-0.168935*r-0.331665*g+0.50059*b)+128.0;\n"
                + "    float cr=(0.499813*r-0.418531*g-0.081282*b)+128.0;\n"
                + "    //remove additive noise of Y component 均方差磨皮\n"
                + "    //this algo requires sharpening later, better do it only in Y\n"
                +"     float mean=0.0;\n"
                + "     for(int i=0;i<RADIUS;i++){\n"
                +"     \tmean+=get_y(texture2D(inputImageTexture,adjCoord[i]));\n"
                +"     }\n"
                +"     mean=mean/float(RADIUS);\n"
                +"     float variation=0.0;\n"
                +"     for(int i=0;i<RADIUS;i++){\n"
                +"     \tvariation+=pow(get_y(texture2D(inputImageTexture,adjCoord[i]))-mean,2.0);\n"
                +"     }\n"
                + "     variation=variation/float(RADIUS);\n"
                +"     float k=variation/(variation+10.0+param*param*5.0);\n"
                +"     y=(1.0-k)*mean+k*y;\n"
                + "\n"
                + "     //convert back to RGB\n"
                + "     cb=cb-128.0;\n"
                + "     cr=cr-128.0;\n"
                + "     r=(y*1.0+cb*0.0+cr*1.402525)/255.0;\n"
                + "     g=(y*1.0-cb*0.343730-cr*0.714401)/255.0;\n"
                + "     b=(y*1.0+cb*1.769905+cr*0.000013)/255.0;\n"
                + "\t //whiten\n"
                + "\t float beta=3.0;\n"
                + "\t highp vec4 white=log(vec4(r,g,b,1.0)*(beta-1.0)+1.0)/log(beta);\n"
                + "     gl_FragColor=vec4(r,g,b,1.0);//white;\n" + " }";

        // Offsets are in texture-coordinate units; adjCoord[4] is the centre pixel itself, so the
        // nine samples include it.
        final String vertexShader = "attribute vec4 position;\n"
                + "attribute vec4 inputTextureCoordinate;\n"
                + "precision highp float;\n"
                + "const int RADIUS = 9;\n"
                + "uniform vec2 singleStepOffset;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 adjCoord[RADIUS];\n"
                + "void main()\n"
                + "{\n"
                + "\tgl_Position = position;\n"
                + "\ttextureCoordinate = inputTextureCoordinate.xy;\n"
                + "\tadjCoord[0]=vec2(-1.0,-1.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[1]=vec2(0.0,-1.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[2]=vec2(1.0,-1.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[3]=vec2(-1.0,0.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[4]=vec2(0.0,0.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[5]=vec2(1.0,0.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[6]=vec2(-1.0,1.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[7]=vec2(0.0,1.0)*singleStepOffset+textureCoordinate;\n"
                + "\tadjCoord[8]=vec2(1.0,1.0)*singleStepOffset+textureCoordinate;\n"
                + "}";
        initShaders(vertexShader,fragmentShader);
    }

    /**
     * Converts the pixel spacing into texture coordinates: with width 1280, 5/1280 = 0.00390625,
     * i.e. five texels. A zero size gives an infinite spacing through float division rather than
     * an exception.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        setTexelSize(offsetScale / width, offsetScale / height);
    }

    /**
     * Uploads the two ratios as the singleStepOffset uniform; the arguments are fractions of the
     * texture, not pixel counts.
     */
    public void setTexelSize(final float widthRatio, final float heightRatio) {
        setFloatVec2(singleStepOffsetLocation, new float[] {
                (widthRatio), (heightRatio)
        });
    }

    /**
     * When a provider exists, its strength replaces param before the upload, so both sources drive
     * the same uniform.
     */
    @Override
    protected void onDrawArraysPre() {
        if (settingsProvider != null) {
            param = settingsProvider.getSettings().getStrength();
        }
        setFloat(paramLocation, param);
    }

    /**
     * Both uniform locations are read from the program after base initialisation;
     * onOutputSizeChanged and onDrawArraysPre use them, so they rely on this having run first.
     */
    @Override
    protected void onInit() {
        super.onInit();
        paramLocation = GLES20.glGetUniformLocation(getProgram(), "param");
        singleStepOffsetLocation = GLES20.glGetUniformLocation(getProgram(),"singleStepOffset");
    }
}
