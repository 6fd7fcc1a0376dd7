/*
 * Background ad data for a column page that adds the large background image URL.
 */
package com.lib.ad.subject;

import com.lib.ad.util.AdItemStruct;

/**
 * 栏目背景广告数据
 */
public class BgAdItemStruct extends AdItemStruct {
    public String backgroundImage;      // 背景大图的url地址
}
