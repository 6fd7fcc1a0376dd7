// Stand-in for the closed GPU post-processing library of the TVK player engine: the input stage of a filter layer, a plain copy of the layer's texture.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;

public class LayerInputFilter extends BaseFilter {
    public LayerInputFilter(SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }
}
