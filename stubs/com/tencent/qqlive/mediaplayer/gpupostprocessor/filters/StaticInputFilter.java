// Stand-in for the closed GPU post-processing library of the TVK player engine: the input stage for a still 2D texture.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;

public class StaticInputFilter extends BaseFilter {
    public StaticInputFilter(SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }
}
