/*
 * Draws overlay logos on a video view, either painted onto a second SurfaceView layered over the
 * video or added as LogoView children that fade in. onPlayerEvent turns player events into message
 * codes for LogoDrawHandler, which runs on a pooled HandlerThread and calls downloadLogos,
 * addLogo, release or setScaleMode, or draws. downloadLogos starts one LogoLoadTask per logo and
 * stores the items in logoList and, keyed by definition, in logoMap. addLogo records the video
 * size and container and queues message 6 for 300 ms later; message 6 picks an item list by video
 * pixel area, scales it with layoutLogos and draws it. state, container, the surface flags and
 * activeLogos are plain fields read and written by the draw thread, UI-thread runnables and
 * surface callbacks.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.LogoLoadTask;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LogoManager implements SubtitleEventListener {

    /**
     * Both values are passed to every Logger.log call in this class.
     */
    static String LOG_FILE = "LogoMgr.java";
    static String LOG_TAG = "Mediaplayermgr";

    /**
     * Used to build each LogoView, the overlay SurfaceView and each LogoLoadTask.
     */
    Context context;

    /**
     * Cast to IVideoViewBase to ask whether the current display view is a SurfaceView, which
     * selects the canvas path or the child-view path. Set by addLogo or message 7, cleared by
     * release, message 5 and message 7 with a null object.
     */
    ViewGroup container;
            /**
             * Items last laid out by message 6; release and message 7 remove their views from the
             * container.
             */
            ArrayList<LogoItem> activeLogos;

    /**
     * Video size from the last accepted addLogo, used for scaling and for choosing the definition
     * list.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Container size after the last draw; zeroed whenever the overlay or logo views are removed,
     * so the next addLogo with the same sizes is not skipped.
     */
    int lastWidth;
    int lastHeight;

    /**
     * The child-view path removes the active logo views from this container before adding them to
     * the current one.
     */
    ViewGroup previousContainer;

    /**
     * Set once a draw finishes; while it is true, addLogo with unchanged sizes and the same
     * container returns at once.
     */
    boolean logoReady = false;
    int state = 1;  // 1 init, 2 draw scheduled, 3 shown, 4 releasing, 5 released
    /**
     * Overlay created on the UI thread by addLogo and drawn on by message 6.
     */
    SurfaceView surfaceView = null;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; message 6 defers drawing while it is
     * false.
     */
    boolean surfaceReady = false;
    /**
     * Makes addLogo create the overlay only once until release or message 7 with a null object
     * resets it.
     */
    private boolean surfaceInitialized = false;
    /**
     * True between lockCanvas and unlockCanvasAndPost; while set, release and message 7 leave the
     * overlay in the container.
     */
    private boolean drawing = false;
    /**
     * Set by event 107 with switchDefn "true"; the next event 2001 then clears it and is dropped
     * instead of releasing.
     */
    private boolean switchingDefinition = false;

    /**
     * 6 and 2 select alternate layouts in layoutLogos, any other value the default; release resets
     * it to 0.
     */
    private int scaleMode;

    /**
     * Receives bitmaps loaded by LogoLoadTask.
     */
    public interface LogoLoadListener {
        public void onBitmapLoaded(Bitmap b);
        public void onLoadProgress(int process);
    }

    /**
     * Carries one logo list and its definition from onPlayerEvent to handler message 1.
     */
    private class LogoRequest {
        private ArrayList<Logo> logos;
        private String definition;
    }

    /**
     * Pairs one logo with its view and the placement that layoutLogos computes in container
     * pixels; x is a distance from the right edge in both draw paths, and alpha is treated as a
     * percentage.
     */
    private class LogoItem {
        private Logo logo;
        private LogoView logoView;

        private float x = 0;
        private float y = 0;
        private float width = 0;
        private float height = 0;

        private int alpha = 0;
    }

    public LogoManager(Context context) {
        this.context = context;
    }


    /**
     * Item lists keyed by definition; getLogosForDefinition looks up msd, sd, hd, mp4, shd, fhd
     * and dolby.
     */
    private HashMap<String, ArrayList<LogoItem>> logoMap;
    /**
     * Items from the latest valid downloadLogos, used when no definition key matches the video
     * size.
     */
    private ArrayList<LogoItem> logoList;

    /**
     * Obtained from HandlerThreadPool by downloadLogos or initDrawThread and returned to it on
     * release or message 5.
     */
    private HandlerThread drawThread = null;
    LogoDrawHandler drawHandler;
    /**
     * Set when a draw could not happen or lacked a bitmap, so a later bitmap load queues another
     * draw.
     */
    boolean needRedraw = false;

    /**
     * On each loaded bitmap, if the canvas path deferred a draw and the surface exists, queues
     * message 6 after 300 ms and marks a draw as pending.
     */
    private LogoLoadListener logoCallback = new LogoLoadListener() {

        @Override
        public void onBitmapLoaded(final Bitmap b) {
            // The child-view path never needs this, since it adds the views themselves rather than
            // painting their bitmaps.
            if ((container != null) && ((IVideoViewBase) container)
                    .getCurrentDisplayView() instanceof SurfaceView
                    &&needRedraw==true&&surfaceReady==true) {
                needRedraw = false;
                if (drawHandler != null) {
                    drawHandler.sendEmptyMessageDelayed(6, 300);
                    state = 2;
                }
            }
        }

        // Progress is ignored.
        @Override
        public void onLoadProgress(int process) {
        }

    };

    /**
     * Accepts the list when at least one logo is shown with a positive width and height, but then
     * creates an item and a load task for every logo in it. For example, [hidden 40x20, shown
     * 0x20] is rejected and clears logoList, while [hidden, shown 40x20] yields two items.
     */
    public void downloadLogos(ArrayList<Logo> logos, String definition) {
        boolean isLogoValid = false;
        if (null != logos && 0 != logos.size()) {
            for (int i = 0; i < logos.size(); i++) {
                if (logos.get(i).isShow() && logos.get(i).getWidth() > 0 &&
                        logos.get(i).getHeight() > 0) {
                    isLogoValid = true;
                }
            }
        }
        if (!isLogoValid) {
            logoList = null;
            Logger.log(LOG_FILE, 0,
                    10, LOG_TAG, "downloadLogo, isLogoValid");
            return;
        }

        // Clearing these lets the next addLogo pass its duplicate and state checks.
        logoReady = false;
        state = 1;

        if (null == logoMap) {
            logoMap = new HashMap<String, ArrayList<LogoItem>>();
        }
        // A definition already stored keeps its existing items; logoList is not replaced and no
        // new loads start.
        if (!TextUtils.isEmpty(definition) && logoMap.containsKey(definition)) {
            Logger.log(LOG_FILE, 0,
                    10, LOG_TAG, "downloadLogo, def error, defn: " + definition);
            return;
        }

        Logger.log(LOG_FILE, 0,
                40, LOG_TAG, "downloadLogo, state error: " + state);
        ArrayList<LogoItem> items = new ArrayList<LogoItem>();

        for (int i = 0; i < logos.size(); i++) {
            LogoItem item = new LogoItem();
            LogoView logoView = new LogoView(context);
            item.logo = logos.get(i);
            item.logoView = logoView;

            // Each task gets the listener and the view that will hold its bitmap; an
            // OutOfMemoryError is swallowed, so the item is still added and simply has no bitmap.
            LogoLoadTask logoTask = new LogoLoadTask(context, logoCallback, logoView);
            try {
                logoTask.execute(logos.get(i).getUrl(), logos.get(i)
                                .getMd5(), logos.get(i).getId(), String.valueOf(logos.get(i)
                                .getVersion()));
            } catch (OutOfMemoryError e) {
            }
            items.add(item);
        }
        // logoList is replaced on every accepted call, while the map gains an entry only when a
        // definition is given.
        logoList = items;
        if (!TextUtils.isEmpty(definition)) {
            logoMap.put(definition, items);
        }

        // Creates the draw thread here unless initDrawThread already did.
        if (drawThread == null) {
            drawThread = HandlerThreadPool.getInstance().obtainHandlerThread("TVK_draw_logo");
            drawHandler = new LogoDrawHandler(drawThread.getLooper());
        }

    }

    /**
     * Takes the video size and the view group to draw over. It rejects non-positive sizes, repeats
     * of the last drawn layout, calls made before any logos are stored, and calls while a draw is
     * pending or a release is running; only states 1 and 3 get through.
     */
    public void addLogo(int w, int h, ViewGroup container) {
        if (container == null || w <= 0 || h <= 0 || container.getHeight() <= 0 || container.getWidth() <= 0) {
            Logger.log(LOG_FILE, 0,
                    10, LOG_TAG, "addLogo, size invalid");
            return;
        }
        if (logoReady) {
            if (container.getWidth() == lastWidth && container.getHeight() == lastHeight
                    && w == videoWidth && h == videoHeight && this.container == container) {
                Logger.log(LOG_FILE, 0,
                        10, LOG_TAG, "addLogo, size invalid, not equal");
                return;
            }
        }

        // Either a definition map entry or the fallback list is enough.
        if ((logoMap == null || logoMap.size() == 0) && (logoList == null || logoList.size() == 0)) {
            Logger.log(LOG_FILE, 0,
                    10, LOG_TAG, "addLogo, logosize invalid");
            return;
        }

        if (state == 2 || state == 5 || state == 4) {
            Logger.log(LOG_FILE, 0,
                    10, LOG_TAG, "addLogo, state error: " + state);
            return;
        }

        videoWidth = w;
        videoHeight = h;

        // Kept so the child-view path can detach logo views from the old container.
        previousContainer = this.container;
        this.container = container;

        //show logo
        if (!surfaceInitialized) {
            // The overlay is built only when the video uses a SurfaceView, and always on the UI
            // thread because it changes the view tree.
            if (((IVideoViewBase) this.container)
                    .getCurrentDisplayView() instanceof SurfaceView) {
                ScheduledExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            surfaceView = new SurfaceView(context);
                            surfaceView.getHolder().setFormat(-2);
                            // These callbacks run on the UI thread and share state with the draw
                            // thread.
                            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                                @Override
                                public void surfaceCreated(SurfaceHolder holder) {
                                    surfaceReady = true;
                                }

                                @Override
                                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                                    // Each size change cancels a deferred redraw and queues a
                                    // fresh draw after 300 ms.
                                    needRedraw = false;
                                    if (drawHandler != null) {
                                        Logger.log(LOG_FILE, 0,
                                                40, LOG_TAG, "surfaceChanged ");

                                        // On API 18 a missing container, a zero size, or a surface
                                        // at least as tall as it is wide skips the draw; for
                                        // example, 1080x1920 returns without queuing anything.
                                        // Otherwise any pending draw is cancelled so only one
                                        // runs.
                                        if (Build.VERSION.SDK_INT == 18) {
                                            if (LogoManager.this.container == null || width <= 0 || height <= 0
                                                    || LogoManager.this.container.getHeight() <= 0
                                                    || LogoManager.this.container.getWidth() <= 0) {
                                                Logger.log(LOG_FILE, 0,
                                                        10, LOG_TAG, "asurfaceChanged ddLogo, size invalid");
                                                return;
                                            } else {
                                                    if (height >= width) {
                                                        Logger.log(LOG_FILE, 0,
                                                                10, LOG_TAG, "width = " + width + "= height = " + height);
                                                        return;
                                                    } else {
                                                        drawHandler.removeMessages(6);
                                                    }
                                                }
                                        }
                                            drawHandler.sendEmptyMessageDelayed(6, 300);
                                            state = 2;
                                    }
                                }

                                @Override
                                public void surfaceDestroyed(SurfaceHolder holder) {
                                    // After a destroy, the next bitmap load or surface change
                                    // triggers a new draw.
                                    surfaceReady = false;
                                    needRedraw = true;
                                }
                            });

                            Logger.log(LOG_FILE, 0,
                                    40, LOG_TAG, "initview ");

                            FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            // Zeroing the recorded size makes the next addLogo with unchanged
                            // sizes redraw instead of returning early.
                            if (LogoManager.this.container != null) {
                                LogoManager.this.container.removeView(surfaceView);
                                lastWidth = 0;//size changed
                                lastHeight = 0;
                            }

                            LogoManager.this.container.addView(surfaceView, surfaceViewLayoutParams);
                            // Layers the overlay above the video's own surface.
                            surfaceView.setZOrderMediaOverlay(true);

                        } catch (Exception e) {
                        }

                    }
                });
            }
            // Set even when the display view is not a SurfaceView, so the check runs once per
            // release cycle.
            surfaceInitialized = true;
        }

        // The state is set before the API 18 check, so on API 18 with a container at least as tall
        // as it is wide, it stays 2 with nothing queued; addLogo then rejects calls until
        // surfaceChanged, a bitmap load or release changes it.
        state = 2;
        if (Build.VERSION.SDK_INT == 18) {
            if (container != null && container.getHeight() >= container.getWidth()) {
                Logger.log(LOG_FILE, 0,
                        10, LOG_TAG, "width == height");
                return;
            } else {
                drawHandler.removeMessages(6);
            }
        }
        drawHandler.sendEmptyMessageDelayed(6, 300);
    }


    /**
     * Picks the item list by video pixel area. For example, 1280x720 = 921600 falls in (409920,
     * 921600] and uses "shd", and 640x360 = 230400 falls in (172800, 409920] and uses "hd", or
     * "mp4" if "hd" is absent. A zero area, or a band with no matching key, falls back to
     * logoList. The result is a new list that shares its items, or null when the fallback list is
     * null.
     */
    final ArrayList<LogoItem> getLogosForDefinition() {
        String definition = "";
        String temp = "";
        ArrayList<LogoItem> targetList = new ArrayList<LogoItem>();

        if (logoMap != null && logoMap.size() > 0) {
            // Each band prefers the first key and tries the second only if the first is missing.
            if (videoHeight * videoWidth > 0 && videoHeight * videoWidth <= 320 * 540) {
                if (logoMap.containsKey("msd")) {
                    temp = "msd";
                } else if (logoMap.containsKey("sd")) {
                    temp = "sd";
                }
            } else if (videoHeight * videoWidth > 320 * 540 && videoHeight * videoWidth <= 854 * 480) {
                if (logoMap.containsKey("hd")) {
                    temp = "hd";
                } else if (logoMap.containsKey("mp4")) {
                    temp = "mp4";
                }
            } else if (videoHeight * videoWidth > 854 * 480 && videoHeight * videoWidth <= 1280 * 720) {
                if (logoMap.containsKey("shd")) {
                    temp = "shd";
                }
            } else if (videoHeight * videoWidth > 1280 * 720 && videoHeight * videoWidth <= 1920 * 1080) {
                if (logoMap.containsKey("fhd")) {
                    temp = "fhd";
                } else if (logoMap.containsKey("dolby")) {
                    temp = "dolby";
                }
            } else if (videoHeight * videoWidth > 1920 * 1080) {
                if (logoMap.containsKey("dolby")) {
                    temp = "dolby";
                }
            }
        }


        if (TextUtils.isEmpty(temp) || logoMap == null || logoMap.size() <= 0) {
            if (logoList != null) {
                targetList.addAll(logoList);
            } else {
                targetList = logoList;
            }
        } else {
            definition = temp;
            // containsKey was checked when temp was set, so get returns a list.
            targetList.addAll(logoMap.get(definition));
        }

        return targetList;
    }


    /**
     * Writes each item's placement into the item itself and returns the same list. ws and hs scale
     * video pixels to container pixels, and the larger mismatch decides the fit. For example, a
     * 2000x1000 container with 1000x1000 video gives ws=2 and hs=1, so the default mode fits by
     * height: x = (2000-1000)/2 + logo.x, which adds the side bar to the distance from the video's
     * right edge.
     */
    private ArrayList<LogoItem> layoutLogos(ArrayList<LogoItem> targetList) {
        if (targetList == null || targetList.size() == 0 || container == null) {
            return targetList;
        }
        // values carry over to the next item when a logo cannot be laid out
        float x = 0;
        float y = 0;
        float w = 0;
        float h = 0;
        int alpha = 0;

        for (int i = 0; i < targetList.size(); i++) {
            Logo logo = targetList.get(i).logo;
            if (videoHeight > 0 && videoWidth > 0 && logo != null) {
                float ws = (float) (container.getWidth()) / (float) (videoWidth);
                float hs = (float) (container.getHeight()) / (float) (videoHeight);
                // The 0.001 tolerance treats nearly equal scales as a width fit, so float noise
                // does not switch the branch.
                if (ws - hs > 0.001) {
                    alpha = logo.getAlpha();
                    if (scaleMode == 6) {
                        // scaleRate works out to videoHeight/videoWidth. For example, 1600x900
                        // video in a 1920x900 container gives hs=1, scaleRate=0.5625 and x =
                        // (1920-900)/2 + logo.x*0.5625 = 510 + logo.x*0.5625.
                        float rateRW = ((float) videoWidth / videoHeight) * container.getHeight();
                        float scaleRate = container.getHeight() / rateRW;
                        w = logo.getWidth() * hs * scaleRate;
                        h = logo.getHeight() * hs * scaleRate;
                        x = ((container.getWidth() - videoWidth * hs * scaleRate) / 2f
                                + logo.getX() * hs * scaleRate);
                        y = logo.getY() * hs * scaleRate;
                    } else if (scaleMode == 2) {
                        // Scales by width with no bar offset, as if the video filled the
                        // container's width.
                        w = logo.getWidth() * ws;
                        h = logo.getHeight() * ws;
                        x = logo.getX() * ws;
                        y = logo.getY() * ws;
                    } else {
                        w = logo.getWidth() * hs;
                        h = logo.getHeight() * hs;
                        x = ((container.getWidth() - videoWidth * hs) / 2f + logo.getX() * hs);
                        y = logo.getY() * hs;
                    }
                } else {
                    w = logo.getWidth() * ws;
                    h = logo.getHeight() * ws;
                    alpha = logo.getAlpha();
                    x = logo.getX() * ws;
                    // Fits by width and centres vertically, adding half the top and bottom bars to
                    // y.
                    y = ((container.getHeight() - videoHeight * ws) / 2f + logo.getY() * ws);
                }

            }
            // Items whose logo or video size is missing receive the previous item's values.
            targetList.get(i).alpha = alpha;
            targetList.get(i).height = h;
            targetList.get(i).width = w;
            targetList.get(i).x = x;
            targetList.get(i).y = y;
        }
        return targetList;
    }

    /**
     * Setting state 4 at once makes addLogo reject calls while the UI-thread cleanup runs. That
     * cleanup moves the state to 5, and the lists are cleared on the calling thread before it
     * runs.
     */
    public void release() {
        logoReady = false;
        state = 4;
        needRedraw=false;
        scaleMode=0;

        ScheduledExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (container != null) {
                        if (((IVideoViewBase) container)
                                .getCurrentDisplayView() instanceof SurfaceView) {
                            // On API 18 the overlay stays in place if an earlier release or
                            // message 5 already set state 5.
                            if (!drawing && surfaceView != null
                                    && !(state == 5 && Build.VERSION.SDK_INT == 18)) {
                                container.removeView(surfaceView);
                            }
                        } else {
                            if (activeLogos != null) {
                                for (int i = 0; i < activeLogos.size(); i++) {
                                    if (container != null) {
                                        container.removeView(activeLogos.get(i).logoView);
                                    }
                                }
                            }
                        }
                        lastWidth = 0;//size changed
                        lastHeight = 0;
                    }
                    state = 5;
                    container = null;
                    previousContainer = null;
                    surfaceView = null;
                    switchingDefinition = false;

                    // Returning the thread to the pool nulls drawHandler, so onPlayerEvent drops
                    // messages until new logo info arrives.
                    if(drawThread!=null) {
                        HandlerThreadPool.getInstance().recycle(drawThread, drawHandler);
                        drawThread = null;
                        drawHandler = null;
                    }
                    if (activeLogos != null) {
                        activeLogos.clear();
                        activeLogos = null;
                    }

                } catch (Exception e) {
                    state = 5;
                    container = null;
                    previousContainer = null;
                    surfaceView = null;
                    switchingDefinition = false;
                    if(drawThread!=null) {
                        HandlerThreadPool.getInstance().recycle(drawThread, drawHandler);
                        drawThread = null;
                        drawHandler = null;
                    }
                    if (activeLogos != null) {
                        activeLogos.clear();
                        activeLogos = null;
                    }
                }
                // The next addLogo builds a new overlay.
                surfaceInitialized = false;
            }
        });

        if (logoList != null) {
            logoList.clear();
            logoList = null;
        }
        if (logoMap != null) {
            logoMap.clear();
            logoMap = null;
        }
    }

    /**
     * Takes effect at the next layout, with no redraw queued here.
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    /**
     * Fades one logo view in over three timer ticks, posting each step to the UI thread. The
     * percentage alpha is rescaled, so 80 becomes 200: tick one sets 100, tick two sets 200, and
     * tick three cancels the timer. An alpha of 0 or less leaves the view's alpha untouched.
     */
    private class LogoFadeTask extends TimerTask {

        private ImageView logoImageView;
        private int alpha;
        private int fadeStep = 1;
        private Timer timer = null;

        public LogoFadeTask(ImageView logoImageView, int alpha, Timer timer) {
            this.logoImageView = logoImageView;
            this.alpha = alpha*250/100;
            this.timer = timer;
        }

        @Override
        public void run() {
            ScheduledExecutor.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (fadeStep > 2 && timer != null) {
                        timer.cancel();
                        Logger.log(LOG_FILE, 0,
                                40, LOG_TAG, "logo timer canceld");
                    } else {
                        // ImageView.setImageAlpha exists only from API 16, so older releases use
                        // setAlpha(int).
                        if (Build.VERSION.SDK_INT < 16) {
                            if (alpha > 0) {
                                logoImageView.setAlpha((alpha * fadeStep) / 2);
                            }
                        } else {
                            if (alpha > 0) {
                                logoImageView.setImageAlpha((alpha * fadeStep) / 2);
                            }
                        }
                        fadeStep++;
                    }
                }
            });
        }

    }

    /**
     * An OutOfMemoryError is swallowed and leaves drawHandler null, so onPlayerEvent then sends
     * nothing.
     */
    private void initDrawThread() {
        try {
            if (drawThread == null) {
                drawThread = HandlerThreadPool.getInstance().obtainHandlerThread("TVK_draw_logo");
                drawHandler = new LogoDrawHandler(drawThread.getLooper());
            }
        } catch (OutOfMemoryError e){
        }
    }

    /**
     * Maps player events to handler codes: 1000 to 5, and 510, 2001 and 2002 to 3. 3000 maps to 2
     * with width arg1, height arg2 and the container, 3001 to 4 and 3002 to 7, while 0 and 1 with
     * logo info map to 1. Other types send what 0, which the handler ignores, and nothing is sent
     * while drawHandler is null.
     */
    @Override
    public void onPlayerEvent(int type, int arg1, int arg2, String msg,
                              Object object) {
        Message message = new Message();
        switch (type) {
            case 1000:
                message.what = 5;
                break;
            case 510:
                message.what = 3;
                break;
            case 2001:
                // Unless the reset_del_view value is true, the first 2001 after a definition
                // switch keeps the logos.
                if (switchingDefinition && !MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue()) {
                    switchingDefinition = false;
                    return;
                }
                message.what = 3;
                message.obj = object;
                break;
            case 2002:
                message.what = 3;
                message.obj = object;
                break;
            case 3000:
                message.what = 2;
                message.arg1 = arg1;
                message.arg2 = arg2;
                message.obj = object;
                break;
            case 3001:
                message.what = 4;
                message.arg1 = arg1;
                break;
            case 3002:
                message.obj = object;
                message.what = 7;
                break;
            case 107:
                // The object is read as a Map whose "switchDefn" entry must equal "true";
                // otherwise the event falls through and sends what 0.
                if (object != null
                        && !MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue()) {
                    String temp = (String) ((Map) object).get("switchDefn");
                    if (!TextUtils.isEmpty(temp) && temp.equals("true")) {
                        switchingDefinition = true;
                        return;
                    }

                }
                break;

            case 1:
                // Live program info with no logos clears the fallback list and sends nothing.
                if (object != null && object instanceof LiveProgInfo) {
                    if ((((LiveProgInfo) object).getLogoList() != null)
                            &&(((LiveProgInfo) object).getLogoList().size()>0)) {
                        initDrawThread();
                        message.what = 1;
                        LogoRequest logoRequest = new LogoRequest();

                        // A missing current definition gives null, so downloadLogos stores the
                        // items only in logoList.
                        String temp = ((LiveProgInfo) object).getCurDefinition() == null ? null :
                                ((LiveProgInfo) object).getCurDefinition().getmDefn();
                        logoRequest.definition = temp;

                        logoRequest.logos = ((LiveProgInfo) object).getLogoList();
                        message.obj = logoRequest;

                    } else {
                        logoList = null;
                        return;
                    }
                }
                break;
            case 0:
                if (object != null && object instanceof VideoInfo) {
                    if ((((VideoInfo) object).getLogoList() != null)
                            &&(((VideoInfo) object).getLogoList().size()>0)) {
                        initDrawThread();
                        message.what = 1;
                        LogoRequest logoRequest = new LogoRequest();
                        String temp = ((VideoInfo) object).getCurDefinition() == null ? null :
                                ((VideoInfo) object).getCurDefinition().getmDefn();
                        logoRequest.definition = temp;

                        logoRequest.logos = ((VideoInfo) object).getLogoList();

                        message.obj = logoRequest;
                    } else {
                        logoList = null;
                        return;
                    }
                }
                break;
            default:
                break;
        }
        if (drawHandler != null) {
            drawHandler.sendMessage(message);
        }
    }

    /**
     * Runs every logo operation on the pooled draw thread, in the order the messages arrive.
     */
    class LogoDrawHandler extends Handler {

        public LogoDrawHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    LogoRequest logoRequest = (LogoRequest) msg.obj;
                    downloadLogos(logoRequest.logos, logoRequest.definition);
                    break;
                case 2:
                    addLogo(msg.arg1, msg.arg2, (ViewGroup) msg.obj);
                    break;
                case 3:
                    release();
                    break;
                case 4:
                    setScaleMode(msg.arg1);
                    break;
                case 5:
                    // Tears down state and the thread directly on the draw thread without removing
                    // any views.
                    state = 5;
                    container = null;
                    previousContainer = null;
                    surfaceView = null;
                    switchingDefinition = false;
                    if(drawThread!=null) {
                        HandlerThreadPool.getInstance().recycle(drawThread, drawHandler);
                        drawThread = null;
                        drawHandler = null;
                    }
                    if (activeLogos != null) {
                        activeLogos.clear();
                        activeLogos = null;
                    }
                    break;

                // Canvas path when the video uses a SurfaceView; otherwise the logos are added as
                // child views on the UI thread.
                case 6:
                    if ((container != null) && ((IVideoViewBase) container)
                            .getCurrentDisplayView() instanceof SurfaceView) {

                        ArrayList<LogoItem> targetList = layoutLogos(getLogosForDefinition());
                        activeLogos = targetList;
                        // a square container on API 18 is left undrawn and the state stays unchanged
                        boolean done = false;

                        // Not ready or being released: the draw is deferred until a bitmap load or
                        // surface change.
                        if (!surfaceReady||state==4||state == 5) {
                            needRedraw = true;
                        } else {

                            try {
                                // lockCanvas returns null when the surface is not valid, and then
                                // nothing is drawn.
                                Canvas canvas = surfaceView.getHolder().lockCanvas();
                                if (canvas != null) {
                                    drawing = true;
                                    if (targetList != null && targetList.size() > 0) {

                                        // On API 18 a square container has its canvas posted
                                        // unchanged.
                                        if (Build.VERSION.SDK_INT == 18&&container.getWidth()==container.getHeight()) {
                                            surfaceView.getHolder().unlockCanvasAndPost(canvas);
                                            done = true;
                                        } else {
                                            if (Build.VERSION.SDK_INT == 18) {
                                                // Clears the previous frame to transparent before
                                                // painting, using drawColor on API 18 and a CLEAR
                                                // paint elsewhere.
                                                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                            } else {
                                                Paint paint = new Paint();
                                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                                canvas.drawPaint(paint);
                                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                                            }
                                        }

                                        if (!done) {
                                            for (int i = 0; i < targetList.size(); i++) {
                                                LogoItem tempItem = targetList.get(i);

                                                Bitmap targetBitmap = tempItem.logoView.getBitmap();
                                                // A logo whose bitmap has not loaded is skipped
                                                // while the others are drawn, and a later load
                                                // redraws.
                                                if (targetBitmap == null) {
                                                    needRedraw = true;
                                                } else {
                                                    // On API 18 a logo starting at or below the
                                                    // container's bottom is skipped.
                                                    if (Build.VERSION.SDK_INT == 18&&container.getHeight() <= tempItem.y) {
                                                        needRedraw = true;
                                                    } else {
                                                        Rect d = new Rect(0, 0, targetBitmap.getWidth(), targetBitmap.getHeight());
                                                        // x counts from the right edge: container width
                                                        // 1920, x 40 and width 200 give left 1680 and right
                                                        // 1880, while top and bottom are y and y plus
                                                        // height.
                                                        Rect ret = new Rect((int) (container.getWidth()
                                                                - tempItem.x - tempItem.width), (int) tempItem.y,
                                                                (int) (container.getWidth()
                                                                        - tempItem.x), (int) (tempItem.y + tempItem.height));

                                                        Logger.log(LOG_FILE, 0,
                                                                40, LOG_TAG, "logoW=" + (int) (container.getWidth() - tempItem.x - tempItem.width)
                                                                        + "::logoH" + (int) (tempItem.y) + "HH="
                                                                        + (int) (container.getWidth()- tempItem.x)
                                                                        + "ww=" + (int) (tempItem.y + tempItem.height));

                                                        Paint paint = new Paint();
                                                        // Percentage to 0..255: 50 gives 127.
                                                        paint.setAlpha(tempItem.alpha * 255 / 100);
                                                        paint.setFilterBitmap(true);
                                                        canvas.drawBitmap(tempItem.logoView.getBitmap(), d, ret, paint);

                                                    }
                                                }

                                            }
                                        }
                                    }

                                    if (!done) {
                                        surfaceView.getHolder().unlockCanvasAndPost(canvas);
                                        drawing = false;
                                    }
                                }
                            } catch (Throwable e) {
                                Logger.log(LOG_FILE, 0,
                                        40, LOG_TAG, e.toString());
                            }
                        }

                        // A draw skipped because the surface was not ready still reaches this
                        // point, marking the logos shown.
                        if (!done) {
                            state = 3;
                            logoReady = true;
                            Logger.log(LOG_FILE, 0,
                                    40, LOG_TAG, "logoShowSurface, done ");
                        }

                        // The recorded size is what addLogo compares to skip repeat calls.
                        try {
                            if (container != null) {
                                lastWidth = container.getWidth();
                                lastHeight = container.getHeight();
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        ScheduledExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Detaching from the old container first lets the views be added
                                // to the new one.
                                if (previousContainer != null && activeLogos != null) {
                                    for (int i = 0; i < activeLogos.size(); i++) {
                                        previousContainer.removeView(activeLogos.get(i).logoView);
                                    }
                                }
                                previousContainer = container;

                                ArrayList<LogoItem> targetList = getLogosForDefinition();

                                layoutLogos(targetList);

                                activeLogos = targetList;
                                if (targetList != null && targetList.size() > 0) {
                                    try {
                                        for (int i = 0; i < targetList.size(); i++) {
                                            LogoItem tempItem = targetList.get(i);
                                            FrameLayout.LayoutParams params = null;
                                            // Right and top margins with right-top gravity place
                                            // the view at the same spot the canvas path uses.
                                            params = new FrameLayout.LayoutParams((int) tempItem.width, (int) tempItem.height);
                                            params.setMargins(0, (int) tempItem.y, (int) tempItem.x, 0);
                                            params.gravity = Gravity.RIGHT | Gravity.TOP;

                                            // Each logo gets its own timer, which its fade task
                                            // cancels on the third tick.
                                            Timer timer = new Timer();
                                            timer.scheduleAtFixedRate(new LogoFadeTask(tempItem.logoView, tempItem.alpha, timer), 0, 20);
                                            Logger.log(LOG_FILE, 0,
                                                    40, LOG_TAG, "logoW=" + tempItem.width + "::logoH" + tempItem.height
                                                            + "x=" + tempItem.x + "y=" +tempItem.y);

                                            // A view that still has a parent only gets new layout
                                            // params, since adding it again would fail.
                                            if (tempItem.logoView.getParent() != null) {
                                                tempItem.logoView.setLayoutParams(params);
                                            } else {
                                                container.addView(tempItem.logoView, params);
                                            }
                                        }
                                    } catch (Exception e) {
                                    } catch (OutOfMemoryError e) {
                                    }
                                }

                                // Marked shown even if adding a view threw.
                                state = 3;
                                logoReady = true;
                                Logger.log(LOG_FILE, 0,
                                        40, LOG_TAG, "logoShowImageView, done ");
                                try {
                                    if (container != null) {
                                        lastWidth = container.getWidth();
                                        lastHeight = container.getHeight();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    break;
                case 7:
                    // A null object detaches: it removes the overlay or logo views and clears the
                    // container, and resetting surfaceInitialized makes the next addLogo build a
                    // new overlay.
                    if (msg.obj == null) {
                        ScheduledExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (LogoManager.this.container != null) {
                                        if (((IVideoViewBase) LogoManager.this.container).getCurrentDisplayView() instanceof SurfaceView) {
                                            if (!drawing) {
                                                LogoManager.this.container.removeView(surfaceView);
                                            }
                                            LogoManager.this.container = null;

                                        } else {
                                            if (activeLogos != null) {
                                                for (int i = 0; i < activeLogos.size(); i++) {

                                                    if (LogoManager.this.container != null) {
                                                        LogoManager.this.container.removeView(activeLogos.get(i).logoView);
                                                    }
                                                }
                                            }
                                            LogoManager.this.container = null;

                                        }
                                        lastWidth = 0;
                                        lastHeight = 0;

                                    }

                                    surfaceInitialized = false;

                                } catch (Exception e) {
                                }
                            }
                        });

                    } else {
                        try {
                            // A non-ViewGroup object throws ClassCastException, which is swallowed
                            // and leaves the container unchanged.
                            container = (ViewGroup) msg.obj;
                        }catch (Exception e){

                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

}
