// Stand-in for the closed GPU post-processing library of the TVK player engine: a filter of one input texture with the default vertex shader.
package com.tencent.qqlive.mediaplayer.gpupostprocessor.filters;

import com.tencent.qqlive.mediaplayer.gpupostprocessor.config.SettingsProvider;

public class SingleInputFilter extends BaseFilter {
    public SingleInputFilter(SettingsProvider settingsProvider, String fragmentShader) {
        this.settingsProvider = settingsProvider;
        setShaders(DEFAULT_VERTEX_SHADER, fragmentShader);
    }
}
