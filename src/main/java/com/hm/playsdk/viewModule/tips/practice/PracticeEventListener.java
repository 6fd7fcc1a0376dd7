/*
 * Callbacks that the practice panels use to report quiz events to their host.
 */
package com.hm.playsdk.viewModule.tips.practice;

public interface PracticeEventListener {
    void onTimeUp();

    void onOptionChosen(int i);

    void onAnswerSubmitted();

    void onCorrectShown();

    void onResultAnimationEnd();
}
