/*
 * Drives subtitle display for a player by turning player events into messages on its own handler
 * thread. That thread opens the native subtitle source, starts or stops the polling loop, seeks
 * the engine, and posts view work to ScheduledExecutor. The loop thread, the handler thread and
 * the executor tasks share this object's package fields: parentView, subtitleRoot, the two text
 * views, textBuffer, subtitleHandle and stopRequested. The handler thread is created only on event
 * 103 or 5200, so earlier events are dropped. A successful open starts the loop through
 * nativeCallback, and layoutSubtitles fits text and margins to the view and video sizes.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.ITVSubtitleNativeCallBack;
import com.tencent.qqlive.mediaplayer.tvsubtitlenative.TVSubtitleNative;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleManager implements SubtitleEventListener {
    /**
     * The sizing statics are shared by every instance and rewritten by each constructor from
     * UIconfig.
     */
    private static int mainFontScale;
    private static int subFontScale;
    private static int mainOffsetX;
    private static int mainOffsetY;
    private static int marginScale;
    private static int bottomMarginScale;
    /**
     * Reference width that layoutSubtitles divides by; this is the screen width, or a UIconfig
     * value when that is not positive.
     */
    private static int screenWidthBase;
    private static int maxTextWidth;
    static int lineSpacingMain;
    static int lineSpacingSub;
    private static int defaultIndex = 0;

    static float baseTextSize = 14.0f;

    private static int stateIdle = 1;
    private static int statePlaying = 2;
    private static int statePaused = 3;
    private static int stateSeeking = 4;
    private static int stateError = 5;

    /**
     * One native engine shared by all managers; the loop reaches it through this static.
     */
    static TVSubtitleNative subtitleNative = TVSubtitleNative.getTVSubtitleInstance();

    /**
     * In the 1007 branch, a new loop thread replaces this one only after destroySubtitleThread has
     * joined the old one.
     */
    private Thread subtitleThread = null;
    /**
     * The loop thread reads this to exit; destroySubtitleThread sets it, and each loop start
     * clears it.
     */
    boolean stopRequested;

    ViewGroup parentView;

    /**
     * Null means no overlay is attached, which lets the next layout task build one again.
     */
    FrameLayout subtitleRoot;
    /**
     * Hold the root and parent for the 1007 detach runnable, since the handler thread nulls
     * subtitleRoot and parentView right after posting it.
     */
    private FrameLayout removedRoot;

    FrameLayout subtitleContainer;
    OutlineTextView firstLine;
    OutlineTextView secondLine;

    private HandlerThread logoThread;
    private SubtitleHandler logoHandler;

    TVK_IMediaPlayer player;

    private String subtitlePath;
    /**
     * Last position the loop acted on; the next poll is compared with it to tell a playback step
     * from a seek.
     */
    long lastPosition = 0;
    byte[] textBuffer = new byte[4096];
    private ViewGroup attachedParent;

    Context context;

    private ArrayList<SubTitle> subtitleList = new ArrayList<SubTitle>();
    private int currentIndex = defaultIndex;
    /**
     * Native handle from initSubtitle; it stays 0 until a 1001 message opens the source.
     */
    long subtitleHandle = 0;

    public SubtitleManager(Context context, Object srcPlayer,
            ViewGroup overlayContainer, ArrayList<SubTitle> subtitleReferenceList) {
        this.context = context;
        // srcPlayer must be a TVK_IMediaPlayer, or the cast throws.
        this.player = ((TVK_IMediaPlayer) srcPlayer);
        this.parentView = overlayContainer;
        this.subtitleList = subtitleReferenceList;
        this.currentIndex = defaultIndex;

        // Only the first entry's text is used as the subtitle source; an empty list throws here.
        subtitlePath = subtitleReferenceList.get(0).getText();

        screenWidthBase = MessageSender.getScreenWidth(context);
        // Picks the size set by UI mode; both branches fall back to the NewUiSubtitle screen
        // width.
        if (CaptureSupport.isNewUi) {
            mainFontScale = UIconfig.NewUiSubtitle.mainFontSize;
            subFontScale = UIconfig.NewUiSubtitle.subFontSize;
            mainOffsetX = UIconfig.NewUiSubtitle.mainOffsetX;
            mainOffsetY = UIconfig.NewUiSubtitle.mainOffsetY;
            marginScale = UIconfig.NewUiSubtitle.subMarginHeight;
            bottomMarginScale = UIconfig.NewUiSubtitle.subBottomMarginHeight;
            
            if (screenWidthBase > 0) {
            } else {
                screenWidthBase = UIconfig.NewUiSubtitle.screenWidth;
            }
            
            // Example: a screen width of 1080 gives a maximum text width of 880.
            maxTextWidth = screenWidthBase - 200;
            lineSpacingMain = UIconfig.NewUiSubtitle.lineSpacingMain; 
            lineSpacingSub = UIconfig.NewUiSubtitle.lineSpacingSub;
        } else {
            mainFontScale = UIconfig.DefaultSubtitle.mainFontSize;
            subFontScale = UIconfig.DefaultSubtitle.subFontSize;
            mainOffsetX = UIconfig.DefaultSubtitle.mainOffsetX;
            mainOffsetY = UIconfig.DefaultSubtitle.mainOffsetY;
            marginScale = UIconfig.DefaultSubtitle.subMarginHeight;
            bottomMarginScale = UIconfig.DefaultSubtitle.subBottomMarginHeight;
            
            if (screenWidthBase > 0) {
            } else {
                screenWidthBase = UIconfig.NewUiSubtitle.screenWidth;
            }
            
            maxTextWidth = screenWidthBase - 200;
            lineSpacingMain = UIconfig.DefaultSubtitle.lineSpacingMain; 
            lineSpacingSub = UIconfig.DefaultSubtitle.lineSpacingSub;
        }
    }

    /**
     * Runs on the handler thread started by createLogoThread, one message at a time, so the native
     * open, seeks and thread joins stay off the caller's thread.
     */
    private class SubtitleHandler extends Handler {
        public SubtitleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens the source only when the path is non-empty; the loop starts later from
                // nativeCallback.onSuccLoaded, not here.
                case 1001: {
                    if (!TextUtils.isEmpty(subtitlePath)) {
                        Logger.log("SubTitleMgr.java", 0, 40, "MediaPlayerMgr", 
                                "_subtitleOpen");
                        if (subtitleNative != null) {
                            subtitleHandle = subtitleNative.initSubtitle(
                                    nativeCallback, subtitlePath);
                        }
                    }
                    break;
                }
                // Does the same work as 1005: it joins the loop first, then detaches the overlay
                // on the executor.
                case 1002: {
                    destroySubtitleThread();
                    ScheduledExecutor.post(new SubtitleDetachTask(SubtitleManager.this));
                    break;
                }
                // Arrives 300 after the player event, as set in onPlayerEvent, and leaves the
                // refresh to the executor.
                case 1004: {
                    ScheduledExecutor.post(new SubtitleRefreshTask(SubtitleManager.this));
                    break;
                }
                case 1005: {
                    destroySubtitleThread();
                    ScheduledExecutor.post(new SubtitleDetachTask(SubtitleManager.this));
                    break;
                }
                // Seeks the engine 10000 behind the player, floored at 0, then scales by 1000 as
                // the loop does. Example: position 4000 gives 0, and 25000 gives 15000, sent as
                // 15000000.
                case 1006: {
                    long seekTime = 0;
                    if(subtitleNative != null && player != null){
                        seekTime = (player.getCurrentPostion() - 10000 > 0 ? player
                                .getCurrentPostion() - 10000 : 0);
                        subtitleNative.subtitleSeekTo(subtitleHandle,
                                seekTime * 1000, 0);
                    }
                    break;
                }
                case 1007: {
                    // A null payload means detach: parent and root are copied for the runnable,
                    // the fields are cleared, and the loop is joined.
                    if (msg.obj == null) {
                        attachedParent = parentView;
                        removedRoot = subtitleRoot;

                        ScheduledExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (attachedParent != null) {
                                        if (((IVideoViewBase) attachedParent).getMidLayout() != null) {
                                            ((IVideoViewBase) attachedParent)
                                                    .getMidLayout()
                                                    .removeView(removedRoot);
                                        } else {
                                            attachedParent
                                                    .removeView(removedRoot);
                                        }
                                    }
                                } catch (Exception exc) {
                                }
                                // These are cleared whether removal worked or threw.
                                attachedParent = null;
                                removedRoot = null;
                            }
                        });

                        // With the root cleared, a later layout task builds a new one once a
                        // parent is supplied again.
                        subtitleRoot = null;
                        parentView = null;
                        destroySubtitleThread();
                    } else {
                        try {
                            // A non-null payload is the new parent view; any running loop thread
                            // is stopped before a new one starts.
                            parentView = (ViewGroup) msg.obj;
                            destroySubtitleThread();
                            Logger.log("SubTitleMgr.java", 0, 40, 
                                    "MediaPlayerMgr", "createSubtitleThread");
                            // destroySubtitleThread leaves the flag alone when no thread was
                            // alive, so it is cleared here before the new loop reads it.
                            stopRequested = false;
                            subtitleThread = new Thread(new SubtitleLoopTask(SubtitleManager.this), 
                                    "TVK_SubTitle");
                            subtitleThread.start();
                        } catch (Exception exc) {
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Scales text sizes and container margins by one factor f = (layoutWidth / screenWidthBase) ×
     * (contentWidth × layoutHeight) / (contentHeight × layoutWidth). Example: base 1280, a
     * 1920×1080 view and 1280×720 video give f = 1.5, so a mainFontScale of 16 becomes 24 sp. Any
     * non-positive size, or missing text views, leaves everything unchanged.
     */
    final void layoutSubtitles(int layoutWidth, int layoutHeight, int contentWidth, int contentHeight) {
        if (firstLine == null || secondLine == null) {
            return;
        }
        if (layoutWidth <= 0 || layoutHeight <= 0) {
            return;
        }
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // Compares the exact aspect ratios by cross-multiplying. Example: a 1920×1080 view with
        // 1280×720 video has equal ratios and takes the else branch.
        if (((long) layoutWidth * contentHeight) > ((long) layoutHeight * contentWidth)) {
            float mainTextSize = mainFontScale * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));
            // The secondary line's scale is one below the main one before the factor is applied.
            float subTextSize = (mainFontScale - 1) * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));

            float mainOffsetXValue = mainOffsetX * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));
            float mainOffsetYValue = mainOffsetY * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));
            float textWrapWidth = maxTextWidth * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));

            float sideMargin = marginScale * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));

            firstLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, mainTextSize);
            secondLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, subTextSize);

            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) subtitleContainer
                    .getLayoutParams();

            // Scaled values are multiplied by getDensity, as the layout task did with its
            // defaults; top margin stays 0.
            params.setMargins((int) (sideMargin * (MessageSender.getDensity(context))), 0,
                    (int) (sideMargin * (MessageSender.getDensity(context))),
                    (int) (mainOffsetYValue * (MessageSender.getDensity(context))));

            // Setting the params again makes the container lay out with the new margins.
            subtitleContainer.setLayoutParams(params);
        } else {
            // View as wide as the video or narrower: half the spare height is added to the bottom
            // offset, e.g. (1200 − 1080) / 2 = 60 for 1920×1080 video in a 1920×1200 view.
            float fontSizeMain = mainFontScale * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));
            float fontSizeAux = (mainFontScale - 1) * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));

            float mainOffsetXV = mainOffsetX * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));
            // the bottom offset also covers the letterbox bar below the video
            float mainOffsetYV = mainOffsetY * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))))
                    + (layoutHeight - ((float) layoutWidth)
                            / ((float) contentWidth) * (float) contentHeight)
                    / 2;
            
            float textWrapWidth = maxTextWidth * 
            (((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth))));
            
            firstLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeMain);
            secondLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSizeAux);

            // Same factor as above, taken once more for the side margins.
            float offset = 
            ((float) layoutWidth / (float) screenWidthBase)
                    * (((float) (contentWidth * layoutHeight)) / ((float) (contentHeight * layoutWidth)));
            float effectiveSpacing = (float) marginScale * offset;
            
            FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) subtitleContainer
                    .getLayoutParams();

            params.setMargins((int) (effectiveSpacing * (MessageSender.getDensity(context))), 0,
                    (int) (effectiveSpacing * (MessageSender.getDensity(context))),
                    (int) ((mainOffsetYV) * (MessageSender.getDensity(context))));
            subtitleContainer.setLayoutParams(params);
        }
    }

    /**
     * True when the text holds a brace pair with no closing brace between, e.g. "{\i1}hi"; a lone
     * "{" gives false. A null argument makes matcher throw, and the catch turns that into false.
     */
    final boolean hasStyleTag(String text) {
        try {
            Pattern pattern = Pattern.compile("\\{[^}]*\\}");
            Matcher matcher = pattern.matcher(text);
            return matcher.find();
        } catch (Exception exc) {
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public String stripHtml(String markup) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(markup).toString();
        } else {
            return Html.fromHtml(markup).toString();
        }
    }

    /**
     * Swaps the one char at position for replacement, which may be of any length. Example: ("abc",
     * "XY", 1) gives "aXYc". position must lie in 0 to length − 1, or substring throws.
     */
    public String replaceCharAt(String source, String replacement, int position) {
        return source.substring(0, position) + replacement + source.substring(position + 1, source.length());
    }

    /**
     * Blocks the handler thread until the loop exits, which can take about a second while the loop
     * sleeps between checks, then clears the flag for the next loop. Does nothing when no thread
     * is alive.
     */
    private void destroySubtitleThread() {
        Logger.log("SubTitleMgr.java", 0, 40, 
                "MediaPlayerMgr", "destroySubtitleThread");
        if ((subtitleThread != null) && subtitleThread.isAlive()) {
            stopRequested = true;
            try {
                subtitleThread.join();
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            }
            subtitleThread = null;
            stopRequested = false;
        }
    }

    /**
     * Starts the handler thread once; later calls keep it. Until then logoHandler is null and
     * onPlayerEvent sends nothing.
     */
    private void createLogoThread() {
        if (logoThread == null) {
            logoThread = new HandlerThread("TVK_subTitle_logo");
            logoThread.start();
            logoHandler = new SubtitleHandler(logoThread.getLooper());
        }
    }

    /**
     * On load success it clears stopRequested and starts a polling loop; a failed load starts
     * nothing.
     */
    private ITVSubtitleNativeCallBack nativeCallback = new ITVSubtitleNativeCallBack() {
        @Override
        public void onSuccLoaded(String result) {
            Logger.log("SubTitleMgr.java", 0, 40, 
                    "MediaPlayerMgr", "createSubtitleThread");
            stopRequested = false;
            subtitleThread = new Thread(new SubtitleLoopTask(SubtitleManager.this),"TVK_SubTitle");
            subtitleThread.start();
        }

        @Override
        public void onFailedLoaded(String result) {
        }
    };

    /**
     * Maps player events to handler messages: 3002 → 1007 with data as the new parent or null, 103
     * and 5200 → 1001 plus handler thread creation, 5201 → 1002, 3000 → 1004 delayed by 300, 107 →
     * 1005, and 109 → 1006.
     */
    @Override
    public void onPlayerEvent(int what, int extra1, int extra2, String info,
            Object data) {
        Message logoMsg = Message.obtain();
        int delay = 0;
        switch (what) {
            case 3002:
                logoMsg.obj = data;
                logoMsg.what = 1007;
                break;
            case 103:
            case 5200:
                logoMsg.what = 1001;
                createLogoThread();
                break;
            case 5201:
                logoMsg.what = 1002;
                break;
            case 3000:
                logoMsg.what = 1004;
                logoMsg.obj = data;
                delay = 300;
                break;
            case 107:
                logoMsg.what = 1005;
                break;
            case 109:
                logoMsg.what = 1006;
                break;
        }
        // A freshly obtained Message has what 0, so codes matched by no case are never sent.
        if (logoHandler != null && logoMsg.what != 0) {
            logoHandler.sendMessageDelayed(logoMsg, delay);
        }
    }
}
