// Stand-in for the closed GPU post-processing library of the TVK player engine: the last stage, which also reads the raw input texture.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

public class DualTextureFilter extends BaseDualFilter {
    public DualTextureFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }
}
