/*
 * Blurs a single channel by replacing each pixel with a value picked from its 3x3 neighbourhood,
 * built as a fragment shader handed to SingleInputFilter together with the settings provider. The
 * shader reads nine neighbour coordinates from varyings with fixed names, so the vertex stage used
 * with it has to write varyings with exactly those names. After the program is linked, onInit
 * looks up the convolutionMatrix uniform and uploads equal weights through setConvolutionMatrix,
 * which other code can call later to replace them.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;

/**
 * Single-channel filter that samples the red channel of a 3x3 neighbourhood and writes a grey
 * result with alpha 0.
 */
public class MedianFilter extends SingleInputFilter {
    /**
     * Set from glGetUniformLocation in onInit; GL returns -1 when the name is not an active
     * uniform of the linked program.
     */
    private int convolutionMatrixLocation;
    /**
     * Nine floats for the mat3 uniform; holds whichever array was last passed to
     * setConvolutionMatrix.
     */
    private float[] convolutionMatrix;


    /**
     * Worked case: samples 0.1 to 0.9 give a mean of 0.5, the samples below it are 0.1 to 0.4, so
     * the output is 0.4 while the true median is 0.5. If all nine samples are 0.5, none is
     * strictly below the mean, medianValue stays at -1, and the output falls back to the mean,
     * 0.5.
     */
    public MedianFilter(final SettingsProvider settingsProvider) {
        // main never calls bubbleSort. The output is the largest of the nine samples that lie
        // below their mean, or the mean itself if no sample is below it, so it is an approximation
        // of the median rather than a sorted median.
        super(settingsProvider,
                "precision highp float;\n"+

                "\n"+
                "uniform sampler2D inputImageTexture;\n"+

                "\n"+
                "uniform mediump mat3 convolutionMatrix;\n"+

                "\n"+
                "varying vec2 textureCoordinate;\n"+
                "varying vec2 leftTextureCoordinate;\n"+
                "varying vec2 rightTextureCoordinate;\n"+

                "\n"+
                "varying vec2 topTextureCoordinate;\n"+
                "varying vec2 topLeftTextureCoordinate;\n"+
                "varying vec2 topRightTextureCoordinate;\n"+

                "\n"+
                "varying vec2 bottomTextureCoordinate;\n"+
                "varying vec2 bottomLeftTextureCoordinate;\n"+
                "varying vec2 bottomRightTextureCoordinate;\n"+

                "\n"+
                "float arr[9];\n"+

                "\n"+
                "void bubbleSort()\n"+
                "{\n"+
                "    bool swapped = true;\n"+
                "    int j = 0;\n"+
                "    float tmp;\n"+
                "    for (int c = 0; c < 3; c--)\n"+
                "    {\n"+
                "        if (!swapped)\n"+
                "            break;\n"+
                "        swapped = false;\n"+
                "        j++;\n"+
                "        for (int i = 0; i < 3; i++)\n"+
                "        {\n"+
                "            if (i >= 3 - j)\n"+
                "                break;\n"+
                "            if (arr[i] > arr[i + 1])\n"+
                "            {\n"+
                "                tmp = arr[i];\n"+
                "                arr[i] = arr[i + 1];\n"+
                "                arr[i + 1] = tmp;\n"+
                "                swapped = true;\n"+
                "            }\n"+
                "        }\n"+
                "    }\n"+
                "}"+

                "void main()\n"+
                "{\n"+
                "    float bottomColor = texture2D(inputImageTexture, bottomTextureCoordinate).r;\n"+
                "    float bottomLeftColor = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;\n"+
                "    float bottomRightColor = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;\n"+
                "    float centerColor = texture2D(inputImageTexture, textureCoordinate).r;\n"+
                "    float leftColor = texture2D(inputImageTexture, leftTextureCoordinate).r;\n"+
                "    float rightColor = texture2D(inputImageTexture, rightTextureCoordinate).r;\n"+
                "    float topColor = texture2D(inputImageTexture, topTextureCoordinate).r;\n"+
                "    float topRightColor = texture2D(inputImageTexture, topRightTextureCoordinate).r;\n"+
                "    float topLeftColor = texture2D(inputImageTexture, topLeftTextureCoordinate).r;\n"+

                "    float resultColor = bottomColor + bottomLeftColor + bottomRightColor + " +
                "centerColor + leftColor + rightColor + topColor" +
                " + topRightColor + topLeftColor;\n"+
                "\n"+

                "        float mean = resultColor/9.0;\n"+
                "        float medianValue = -1.0;\n"+
                "        medianValue = (bottomColor < mean) ? max(medianValue,bottomColor) : medianValue;\n"+
                "        medianValue = (bottomLeftColor < mean) ? max(medianValue,bottomLeftColor) : medianValue;\n"+
                "        medianValue = (bottomRightColor < mean) ? max(medianValue,bottomRightColor) : medianValue;\n"+
                "        medianValue = (centerColor < mean) ? max(medianValue,centerColor) : medianValue;\n"+
                "        medianValue = (leftColor < mean) ? max(medianValue,leftColor) : medianValue;\n"+
                "        medianValue = (rightColor < mean) ? max(medianValue,rightColor) : medianValue;\n"+
                "        medianValue = (topColor < mean) ? max(medianValue,topColor) : medianValue;\n"+
                "        medianValue = (topRightColor < mean) ? max(medianValue,topRightColor) : medianValue;\n"+
                "        medianValue = (topLeftColor < mean) ? max(medianValue,topLeftColor) : medianValue;\n"+
                "        medianValue = (medianValue < 0.0) ? mean : medianValue;\n"+
                "" +
                "    gl_FragColor = vec4(medianValue,medianValue,medianValue,0.0);\n"+
                "}");
    }

    @Override
    protected void onInit() {
        // Runs first so that getProgram returns the linked program used in the lookup below.
        super.onInit();
        // Box weights that sum to 1. main never reads the convolutionMatrix uniform, so these
        // values do not change the output.
        convolutionMatrix = new float[]{
                1f/9f, 1f/9f, 1f/9f,
                1f/9f, 1f/9f, 1f/9f,
                1f/9f, 1f/9f, 1f/9f};
        // The lookup has to come before setConvolutionMatrix, which uploads to this location.
        convolutionMatrixLocation = GLES20.glGetUniformLocation(getProgram(), "convolutionMatrix");
        // Going through the setter keeps the field and the uploaded uniform in step.
        setConvolutionMatrix(convolutionMatrix);
    }

    /**
     * Needs onInit to have run first, because convolutionMatrixLocation is only set there. The
     * array is stored by reference.
     */
    public void setConvolutionMatrix(float[] convolutionMatrix) {
        this.convolutionMatrix = convolutionMatrix;
        // The array should hold nine values to match the mat3 declared in the shader.
        setMatrix3(convolutionMatrixLocation, this.convolutionMatrix);
    }

}
