/*
 * Pairs the title bar that an AdPage reports its states to with an optional click hook. Both are
 * fixed at construction and may be null; AdPage's callers check getTitleBar for null before each
 * use.
 */
package com.tencent.ads.view;

import android.view.View;

import com.tencent.tads.main.ICommonLPTitleBar;

/**
 * The title bar an AdPage reports to, and an optional hook that sees every click first.
 */
public class TitleBarHolder {
    /**
     * Hook that receives the clicked view before anything else handles it.
     */
    public interface Preprocessor {
        void onPreprocess(View view);
    }

    private final ICommonLPTitleBar titleBar;
    private final Preprocessor preprocessor;

    public TitleBarHolder(ICommonLPTitleBar titleBar, Preprocessor preprocessor) {
        this.titleBar = titleBar;
        this.preprocessor = preprocessor;
    }

    public ICommonLPTitleBar getTitleBar() {
        return titleBar;
    }

    public Preprocessor getPreprocessor() {
        return preprocessor;
    }
}
