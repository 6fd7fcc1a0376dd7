package com.hm.playsdk.viewModule.tips.adtips;

/**
 * Marks a tip that shows an ad; such tips are kept off Tencent sources.
 */
public interface AdTip {
}
