package com.tencent.adcore.data;

/** Base of the ad SDK's constant parameter sets (TadParam). */
public class BaseParam {
}
