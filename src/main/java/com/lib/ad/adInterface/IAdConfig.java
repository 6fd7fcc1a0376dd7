package com.lib.ad.adInterface;

/**
 * 广告配置
 */
public interface IAdConfig {
}
