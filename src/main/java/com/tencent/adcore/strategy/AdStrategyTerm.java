/*
 * Condition keys of strategy rules; JSON keys must match these names exactly.
 */
package com.tencent.adcore.strategy;

/** What a strategy rule's condition can test: the ad type, the video id and the cover id. */
public enum AdStrategyTerm {
    adtype,
    vid,
    cid
}
