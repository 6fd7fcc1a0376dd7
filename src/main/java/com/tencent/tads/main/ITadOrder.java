package com.tencent.tads.main;

/**
 * Ad object handed through IAdUtil and its listeners; no member of it is called in this SDK.
 */
public interface ITadOrder {
}
