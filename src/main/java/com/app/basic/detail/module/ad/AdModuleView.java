/*
 * Row that shows a single detail page ad built from the first ad entry's position info. The ad
 * view is created once and kept. Later setData calls re-add it only when it has been detached.
 * Each time it is added, the row is cleared and the view is registered with DetailDataManager.
 * Restoring focus targets the ad's own focus view, and nothing is saved to the bundle.
 */
package com.app.basic.detail.module.ad;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.app.basic.detail.model.DetailCard;
import com.app.basic.detail.model.DetailInfo;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.basic.detail.module.BaseDetailModuleView;
import com.lib.ad.MedusaAdManager;
import com.lib.ad.adInterface.IAdView;
import com.lib.ad.define.AdDefine;
import com.lib.util.CollectionUtils;
import com.quadarix.rowreuse.recycler.ItemViewPool;

public class AdModuleView extends BaseDetailModuleView<DetailInfo, DetailCard> {
    private IAdView adView;

    public AdModuleView(Context context) {
        super(context);
    }

    @Override
    public void setData(DetailInfo data, ItemViewPool<DetailInfo, DetailCard> viewPool) {
        if (!CollectionUtils.isEmpty(data.ads)) {
            AdDefine.AdTypePositionInfo adPositionInfo = data.ads.get(0).adPosition;
            // Without position info no view is created, and an existing ad view stays as it is.
            if (adPositionInfo != null) {
                // 此处先只支持详情页一个模块的广告
                if (adView == null) {
                    adView = MedusaAdManager.getInstance().createAdOperationByAdType(getContext(), AdDefine.AdType
                            .DETAIL_HOME_AD).createAdViewByAdInfo(adPositionInfo);
                    // Clearing first keeps the ad as the row's only child; the cast to View
                    // requires the created IAdView to be a View.
                    removeAllViews();
                    DetailDataManager.getInstance().addAdView(adView);
                    addView((View) adView);
                } else if (((View) adView).getParent() == null) {
                    removeAllViews();
                    DetailDataManager.getInstance().addAdView(adView);
                    addView((View) adView);
                }
            }
        }
    }

    @Override
    public void saveToBundle(Bundle bundle) {

    }

    @Override
    public void restoreFromBundle(Bundle bundle) {
        if (adView != null) {
            DetailDataManager.getInstance().requestFocus(adView.getFocusView());
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return "detail_banner_ad";
    }
}
