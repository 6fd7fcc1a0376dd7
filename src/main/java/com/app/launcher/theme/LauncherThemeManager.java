/*
 * Keeps the launcher's current theme and pushes it to registered listeners. loadTheme takes the
 * page's theme, or a stored default, and normalises it with prepareThemeData. On high-config
 * devices it may drop the colours in favour of a background image. It then stores the result in
 * themeData and posts applyThemeRunnable to the main handler, which notifies listeners with
 * addAnimation true and sets themeLoaded. loadPreTheme re-sends the stored theme with false.
 * createDrawable turns a colour list into stacked vertical gradients, and getBackgroundDrawable
 * caches the default one until clearBackgroundDrawable.
 */
package com.app.launcher.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import com.app.launcher.data.LauncherDataHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.lib.card.model.CardItemList;
import com.lib.card.model.CardKey;
import com.lib.card.model.PageInfo;
import com.lib.card.model.ThemeData;
import com.lib.share.AppShareManager;
import com.lib.service.Logger;
import com.lib.util.CollectionUtils;
import com.lib.util.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 定制数据管理类
 */
public class LauncherThemeManager {

    private static final String TAG = "LauncherThemeManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static LauncherThemeManager instance;

    private Context context;
    //原始数据
    private ThemeData themeData;
    //缓存数据
    private Drawable backgroundDrawable;

    private boolean themeLoaded;

    private ArrayList<ThemeListener> listeners = new ArrayList<ThemeListener>();

    private LauncherThemeManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null!!!");
        }
        // Only the application context is kept, so the singleton holds no reference to the
        // caller's activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call, where null throws IllegalArgumentException;
     * later calls ignore the argument.
     */
    public static LauncherThemeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LauncherThemeManager.class) {
                if (instance == null) {
                    instance = new LauncherThemeManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加载主题信息
     *
     * @param pageInfo 页面数据
     */
    public void loadTheme(PageInfo pageInfo) {
        try {
            ThemeData _themeData;
            if (pageInfo != null && pageInfo.theme != null) {
                _themeData = pageInfo.theme;
                _themeData = prepareThemeData(_themeData);
            } else {
                _themeData = loadDefaultTheme();
            }
            // On high-config devices, once any theme has been applied, a non-empty background URL
            // alone discards the colours. On the first load, colours are discarded only if that
            // image is already in the disc cache.
            if (AppShareManager.getInstance().isPlayerHighConfig()) {
                Logger.getInstance().debug(TAG, "hight device");
                if (themeLoaded) { //已经解析过主题
                    if (!TextUtils.isEmpty(_themeData.backgroundUrl)) {
                        //有背景图时颜色不加载
                        _themeData.colorInfo = null;
                    }
                } else { //桌面重新打开时的解析

                    if (!TextUtils.isEmpty(_themeData.backgroundUrl)
                            && ImageLoader.getInstance().getDiscCache().get(_themeData.backgroundUrl) != null) {
                        //缓存存在，颜色不加载
                        _themeData.colorInfo = null;
                        Logger.getInstance().debug(TAG, "pageBackGroundUrl has cache");
                    } else { //缓存不存在，颜色为空时使用默认颜色
                        if (_themeData.colorInfo == null) {
                            initDefaultColorInfo(_themeData);
                            Logger.getInstance().debug(TAG, "pageColorInfo is null initDefaultThemeColorInfo");
                        }
                    }
                }
            }
            // The runnable reads this field when it runs, so two loads posted before it runs both
            // deliver the latest theme.
            themeData = _themeData;
            DeviceInfo.getMainHandler().post(applyThemeRunnable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-delivers the stored theme without preparing it again and with addAnimation false; does
     * nothing before any theme is stored.
     */
    public void loadPreTheme() {
        if (themeData != null) {
            Logger.getInstance().debug(TAG, "loadPreTheme");
            for (ThemeListener _listener : listeners) {
                if (_listener != null) {
                    _listener.onThemeChanged(themeData, false);
                }
            }

        }
    }

    private Runnable applyThemeRunnable = new Runnable() {
        @Override
        public void run() {
            if (themeData != null) {
                for (ThemeListener _listener : listeners) {
                    if (_listener != null) {
                        // prepareThemeData mutates the stored theme in place, so colours cleared
                        // in loadTheme are refilled with the defaults before listeners see them.
                        _listener.onThemeChanged(prepareThemeData(themeData), true);
                    }
                }
                // Set only after a theme was delivered; it selects which branch the next loadTheme
                // takes.
                themeLoaded = true;
            }
        }
    };

    private ThemeData loadDefaultTheme() {
        // A null result from the data helper becomes a fresh default theme in prepareThemeData.
        return prepareThemeData(LauncherDataHelper.getInstance().loadThemeData("homeRecommendCms"));
    }

    /**
     * 处理并合理化数据，避免后续数据数据处理引发异常
     *
     * @param themeData origin data
     * @return prepared data
     */
    public ThemeData prepareThemeData(ThemeData themeData) {
        // Returns the same object it mutated. Low-config devices lose the background URL, and
        // missing or empty colours are replaced by the defaults. A null input yields a new theme
        // holding only the default colours.
        if (themeData != null) {
            if (!AppShareManager.getInstance().isPlayerHighConfig()) {
                Logger.getInstance().debug(TAG, "themeData low device pageBackGroundUrl = null");
                themeData.backgroundUrl = null;
            }
            if (themeData.colorInfo == null || CollectionUtils.isEmpty(themeData.colorInfo.items)) {
                initDefaultColorInfo(themeData);
            }
        } else {
            themeData = createDefaultTheme();
        }
        return themeData;
    }

    private void initDefaultColorInfo(ThemeData themeData) {
        themeData.colorInfo = createDefaultColorData();
    }

    private ThemeData createDefaultTheme() {
        ThemeData themeData = new ThemeData();
        themeData.colorInfo = createDefaultColorData();
        return themeData;
    }

    private GradientDrawable createGradient(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
    }

    /**
     * Layer i is a top-to-bottom gradient from item i-1's colour to item i's colour, and layer 0
     * is item 0's colour alone. Keys go through Color.parseColor, which throws
     * IllegalArgumentException on a malformed colour; nothing here catches it.
     */
    public Drawable createDrawable(CardItemList cardItemList) {
        // check input data is valid
        if (!isThemeValid(cardItemList)) {
            cardItemList = createDefaultColorData();
        }

        // creats a gradients drawable from cards.
        int itemCount = cardItemList.items.size();
        Drawable[] drawables = new Drawable[itemCount];
        for (int i = 0; i < itemCount; i++) {
            String preColor;
            if (i == 0) {
                preColor = cardItemList.items.get(i).key;
            } else {
                preColor = cardItemList.items.get(i - 1).key;
            }
            CardKey _item = cardItemList.items.get(i);
            Logger.getInstance().debug(TAG, "initEvent themeData preColor" + preColor);
            drawables[i] = createGradient(Color.parseColor(preColor), Color.parseColor(_item.key));
        }

        // creates a layered drawable with insets.
        LayerDrawable drawable = new LayerDrawable(drawables);
        // Item positions are in 1080-line units. At 720 the ratio is about 0.667, so an item
        // spanning 300 to 800 gives top = 200 and bottom = (1080 - 800) * 0.667 = 186. Any other
        // height sets the ratio to 0, so every layer fills the whole area.
        float cutoff1080ToTarget = ScaleUtil.screenHeight / 1080.0f;
        if (ScaleUtil.screenHeight == 1080 || ScaleUtil.screenHeight == 720) {
            // 仅支持以1080p与720p来换算该布局,其他情况默认为0,即drawable不使用insets
        } else {
            // 如果是适配到其它分辨下使用,则drawable不使用insets
            cutoff1080ToTarget = 0;
        }
        // Starts at 1 because layer 0 is never inset and acts as the base colour.
        for (int i = 1; i < itemCount; i++) {
            int top = (int) (cardItemList.items.get(i).start * cutoff1080ToTarget);
            int bottom = (int) ((1080 - cardItemList.items.get(i).end) * cutoff1080ToTarget);
            Logger.getInstance().debug(TAG, "createDrawable " + "top" + top + "| bottom:" + bottom + " |sRatio:" + cutoff1080ToTarget);
            drawable.setLayerInset(i, 0, top, 0, bottom);
        }
        return drawable;
    }

    /**
     * Only the last item's end is checked against 1080; the other items' bounds are taken as they
     * are.
     */
    private boolean isThemeValid(CardItemList cardItemList) {
        return cardItemList != null && !CollectionUtils.isEmpty(cardItemList.items) &&
                cardItemList.items.get(cardItemList.items.size() - 1).end <= 1080;
    }

    /**
     * Built lazily from the default colours, not from the current theme; clearBackgroundDrawable
     * forces a rebuild on the next call.
     */
    public Drawable getBackgroundDrawable() {
        if (backgroundDrawable == null) {
            backgroundDrawable = createDrawable(createDefaultColorData());
        }
        return backgroundDrawable;
    }

    public void clearBackgroundDrawable() {
        backgroundDrawable = null;
    }

    /**
     * 默认定制数据
     *
     * @return Colors.
     */
    private CardItemList createDefaultColorData() {
        // Two items of the same colour: a zero-height first band, then a band from 0 to 1080,
        // giving one flat colour across the full height.
        CardItemList items = new CardItemList();
        for (int i = 0; i < 2; i++) {
            CardKey card = new CardKey();
            switch (i) {
                case 0:
                    card.start = 0;
                    card.end = 0;
                    card.key = "#39327e";
                    break;
                case 1:
                    card.start = 0;
                    card.end = 1080;
                    card.key = "#39327e";
                    break;
            }
            items.items.add(card);
        }
        return items;
    }

    /**
     * Duplicates and nulls are accepted; null entries are skipped when notifying. The list is
     * iterated directly while notifying, so adding or removing a listener from inside
     * onThemeChanged would throw ConcurrentModificationException.
     */
    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a single occurrence of the listener, even if it was added more than once.
     */
    public void removeListener(ThemeListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * 监听模块
     */
    public interface ThemeListener {

        /**
         * @param url          主题数据
         * @param addAnimation 是否为新加载的主题
         */
        public void onThemeChanged(ThemeData url, boolean addAnimation);
    }
}
