/*
 * Gives AdAccess a do-nothing fallback. The subject background, sequence-frame and webcast
 * requests report failure at once through the callback, the ObtainView methods return null, the
 * key handler declines every event, and all other methods ignore their arguments. No state is
 * kept, so calls may come in any order and any number of times.
 */
package com.lib.ad.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.lib.ad.live.WebcastAdItemStruct;
import com.lib.ad.play.PreAdItemStruct;
import com.lib.ad.subject.BgAdItemStruct;
import com.lib.ad.subject.SequenceAdItemStruct;

import java.util.List;
import java.util.Map;

/**
 * Package-private, so code outside com.lib.ad.util reaches it only through AdAccess.ins().
 */
class AdAccessProtectImpl extends AdAccess {
    @Override
    public void requestSubjectBgAd(RequestCallback<BgAdItemStruct> callback, int contentType, String siteCode) {
        // Calls onFinish(false, null) synchronously, before this method returns, so the caller's
        // failure path runs on the caller's own thread. A null callback throws
        // NullPointerException here.
        callback.onFinish(false, null);
    }

    @Override
    public void actionSubjectBgExpose(BgAdItemStruct item) {

    }

    @Override
    public void requestSubjectSequenceAd(RequestCallback<List<SequenceAdItemStruct>> callback, String siteCode) {
        callback.onFinish(false, null);
    }

    @Override
    public void actionSubjectSequencePlayingStart(SequenceAdItemStruct item) {

    }

    @Override
    public void actionSubjectSequencePlayingEnd(SequenceAdItemStruct item, long playTime) {

    }

    @Override
    public void actionSubjectSequenceClick(SequenceAdItemStruct item, long playTime) {

    }

    @Override
    public View actionPlayTagObtainView(Context context) {
        // Returns null, so callers that add the view to a layout or pass it back to the tag
        // methods must handle a missing view.
        return null;
    }

    @Override
    public void actionPlayTagStartPlay(View view, Map<String, Object> params) {
    }

    @Override
    public void actionPlayTagProgress(View view, int pos) {

    }

    @Override
    public void actionPlayTagClear(View view) {
    }

    @Override
    public void requestWebcastAd(RequestCallback<WebcastAdItemStruct> callback, int contentType, String siteCode) {
        // Gives the same immediate failure report as the two subject requests.
        callback.onFinish(false, null);
    }

    @Override
    public View actionPlayPauseObtainView(Context context) {
        return null;
    }

    @Override
    public void actionPlayPauseStartPlay(View view, Map<String, Object> params) {
    }

    @Override
    public void actionPlayPauseShow(View view) {
    }

    @Override
    public void actionPlayPauseHide(View view) {
    }

    @Override
    public void actionPlayPauseClear(View view) {
    }

    @Override
    public View actionPlayExitObtainView(Context context) {
        return null;
    }

    @Override
    public void actionPlayExitStartPlay(View view, Map<String, Object> params) {
    }

    @Override
    public void actionPlayExitShow(View view) {
    }

    @Override
    public void actionPlayExitHide(View view) {
    }

    @Override
    public void actionPlayExitClear(View view) {
    }

    @Override
    public View actionPlayPreObtainView(Context context) {
        return null;
    }

    /**
     * Leaves the callback uncalled, unlike requestSubjectBgAd, requestSubjectSequenceAd and
     * requestWebcastAd, so a caller waiting on it for pre-roll data never gets a reply from this
     * class.
     */
    @Override
    public void actionPlayPreRequest(View adView, Map<String, Object> context, RequestCallback<List<PreAdItemStruct>> callback) {

    }

    @Override
    public void actionPlayPreProgress(View adView, int position, int duration, int playTime) {

    }

    @Override
    public void actionPlayPreSkip(View adView, int position, int duration, String actionDesc) {

    }

    @Override
    public void actionPlayPreClear(View adView) {
    }

    @Override
    public View actionPlayTVBPreObtainView(Context context) {
        return null;
    }

    /**
     * Like actionPlayPreRequest, this never invokes the callback.
     */
    @Override
    public void actionPlayTVBPreRequest(View adView, Map<String, Object> context, RequestCallback<List<PreAdItemStruct>> callback) {

    }

    @Override
    public void actionPlayTVBPreProgress(View adView, int position, int duration, int playTime) {

    }

    @Override
    public void actionPlayTVBPreSkip(View adView, int position, int duration, String actionDesc) {

    }

    @Override
    public boolean actionPlayTVBPreKeyEvent(KeyEvent event, View adView, int position, int duration) {
        // Returning false reports the key event as not handled, so the caller's own key handling
        // goes on.
        return false;
    }

    @Override
    public void actionPlayTVBPreClear(View adView) {

    }
}
