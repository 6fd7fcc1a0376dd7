/*
 * Adds one float uniform, mixturePercent, to the dual-input base filter. Its location is looked up
 * once the program exists, and the value is re-sent on each parameter update. The value is the
 * settings intensity when a provider is set, or otherwise the last value passed to
 * setMixturePercent.
 */
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import android.opengl.GLES20;

public class MixtureFilter extends BaseDualFilter {
    private float mixturePercent;
    private int mixturePercentLocation;

    @Override
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }
    protected MixtureFilter(){
      super(null,null);
    }
    @Override
    protected void updateParams() {
        super.updateParams();
        if(this.settingsProvider != null) {
            this.setMixturePercent(this.settingsProvider.getSettings().getIntensity());
        } else {
            this.setMixturePercent(this.mixturePercent);
        }

    }
    @Override
    protected void onInitialized() {
        super.onInitialized();
        this.mixturePercentLocation = GLES20.glGetUniformLocation(this.getProgram(), "mixturePercent");
    }
    /**
     * Stores the value and writes it to the uniform; before onInitialized runs, the location is
     * still 0.
     */
    public void setMixturePercent(float percent){
        this.mixturePercent = percent;
        this.setFloat(this.mixturePercentLocation, this.mixturePercent);
    }
}
