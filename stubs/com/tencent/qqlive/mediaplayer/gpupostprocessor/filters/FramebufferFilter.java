// Stand-in for the closed GPU post-processing library of the TVK player engine: a filter told which framebuffer is the screen's.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

public class FramebufferFilter extends BaseFilter {
    protected int defaultFramebuffer;

    public void setDefaultFramebuffer(int framebuffer) {
        defaultFramebuffer = framebuffer;
    }
}
