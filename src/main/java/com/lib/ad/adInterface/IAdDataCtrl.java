/*
 * Declares two-way conversion between API-side and SDK-side ad data objects.
 */
package com.lib.ad.adInterface;

public interface IAdDataCtrl {
    Object transformApiDataToSdkData(Object data);
    Object getApiDataBySdkData(Object data);
}
