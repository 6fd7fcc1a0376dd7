/*
 * Supplies data for the info tip, but only when the current play info requester is a
 * DispatchPlayInfoRequester wrapping a CyclePlayInfoRequester. In every other case fetchTipInfo
 * returns null and leaves the cache untouched.
 */
package com.hm.playsdk.viewModule.tips.cycleInfoTip;

import com.hm.playsdk.base.IPlayBase;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfoRequest;
import com.hm.playsdk.info.impl.DispatchPlayInfoRequester;
import com.hm.playsdk.info.impl.cycle.CyclePlayInfoRequester;

public class CycleInfoTipProvider implements IPlayBase {

    /**
     * One TipInfo is reused across calls, and each fetch refills the same object in place. Any
     * earlier caller still holding it sees the newest values.
     */
    private TipInfo cachedInfo;

    public TipInfo fetchTipInfo() {
        TipInfo tipInfo = null;
        IPlayInfoRequest requester = PlayInfoCenter.getRequester();
        if (requester instanceof DispatchPlayInfoRequester) {
            IPlayInfoRequest innerRequester = ((DispatchPlayInfoRequester) requester).getRequester();
            if (innerRequester instanceof CyclePlayInfoRequester) {
                CyclePlayInfoRequester cyclePlayInfoRequester = (CyclePlayInfoRequester) innerRequester;
                if (cachedInfo == null) {
                    cachedInfo = new TipInfo();
                }
                cyclePlayInfoRequester.fillInfoTip(cachedInfo);
                tipInfo = cachedInfo;
            }
        }
        return tipInfo;
    }


    public static class TipInfo {
        public String title;
        public String subtitle;
        public String description;
        public String extra;

        public String upcomingLabelText;
        public String upcomingTitleText;
        /**
         * The view uses this as a horizontal scale factor for its progress line, so 0.5 draws the
         * line at half width.
         */
        public float progress;


    }

    @Override
    public void release() {

    }



}
