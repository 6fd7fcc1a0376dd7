/*
 * Keeps one process-wide registry of home-page view presenters, keyed by presenter type ordinal,
 * and passes lifecycle, theme, data and refresh events on to them. createPresenter, or
 * ensurePresenter once a root layout is known, builds each presenter at most once. It attaches the
 * presenter to the shared context and root layout and wires in this object as its refresh callback
 * and the stored parent listener as its CMS data listener. Lifecycle calls become numeric state
 * codes dispatched to every registered presenter, and theme changes go only to presenters that
 * also listen for themes. Refresh and receive events from children are forwarded to externally set
 * callbacks, so setParentCallback must run before a presenter is created for that presenter to
 * receive it.
 */
package com.app.launcher.viewpresenter;

import android.content.Context;
import android.util.SparseArray;

import com.app.launcher.theme.LauncherThemeManager;
import com.app.launcher.model.LauncherConstants;
import com.app.launcher.model.LauncherPageInfo;
import com.app.launcher.viewpresenter.base.BaseViewPresenter;
import com.app.launcher.viewpresenter.base.CmsDataListener;
import com.app.launcher.viewpresenter.base.LauncherRootLayout;
import com.app.launcher.viewpresenter.base.RefreshCallback;
import com.app.launcher.viewpresenter.base.ViewLifecycle;
import com.app.launcher.viewpresenter.widget.HomeWidgetPresenter;
import com.app.launcher.viewpresenter.widget.LauncherWidgetViewPresenter;
import com.lib.card.model.ThemeData;
import com.lib.setting.SettingInfo;
import com.quadarix.android.App;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LauncherPresenter implements LauncherThemeManager.ThemeListener, CmsDataListener, RefreshCallback, ViewLifecycle {

    /**
     * Created lazily by getInstance and never reset in this class.
     */
    private static LauncherPresenter instance;

    /**
     * Last root layout passed to createPresenter; until one is set, ensurePresenter does nothing.
     */
    private LauncherRootLayout rootLayout;

    //首页所有Presenter统一管理
    private SparseArray presenters;

    /**
     * Outer target for widget refreshes; setRefreshCallback replaces it and clearRefreshCallback
     * empties it.
     */
    private RefreshCallback refreshCallback;

    /**
     * Handed to each widget presenter when it is built and also notified by onReceive; a value set
     * later reaches onReceive but not presenters built earlier.
     */
    private CmsDataListener parentCallback;

    private LauncherPresenter() {
        // Registers for theme updates once, on first creation. The instance, its presenters and
        // their root layout serve every later home page, so onDestroy keeps the listener.
        LauncherThemeManager.getInstance(App.instance).addListener(this);
    }

    /**
     * The first check skips the lock once the instance exists, and the second check, under the
     * class lock, stops two racing first calls from each constructing one.
     */
    public static LauncherPresenter getInstance() {
        if (instance == null) {
            synchronized (LauncherPresenter.class) {
                if (instance == null)
                    instance = new LauncherPresenter();
            }
        }

        return instance;
    }

    /**
     * Kept across calls: a null context passed to createPresenter leaves the previous one in
     * place.
     */
    private Context context;

    /**
     * The root layout field is replaced on every call, even when the presenter already exists;
     * only LAUNCHERWIDGETPRESENTER builds anything, and any other type adds nothing.
     */
    public void createPresenter(Context mContext, LauncherConstants.PresenterType type, LauncherRootLayout rootLayout) {
        this.rootLayout = rootLayout;
        if (mContext != null) {
            this.context = mContext;
        }

        if (presenters == null) {
            presenters = new SparseArray();
        }

        switch (type) {
            case LAUNCHERWIDGETPRESENTER:
                // Keyed by enum ordinal, so a repeat call for the same type keeps the first
                // presenter with its original context and listeners.
                if (presenters.get(type.ordinal()) == null) {
                    LauncherWidgetViewPresenter launcherWidgetPresenter = new LauncherWidgetViewPresenter(new HomeWidgetPresenter());
                    launcherWidgetPresenter.attach(this.context, rootLayout);
                    // Child refreshes come back through refreshUICallback here before they reach
                    // the outer callback.
                    launcherWidgetPresenter.setRefreshCallback(this);
                    launcherWidgetPresenter.setCmsDataListener(parentCallback);
                    presenters.put(type.ordinal(), launcherWidgetPresenter);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a missing presenter from the remembered root layout; before the first createPresenter
     * call this is a no-op.
     */
    public void ensurePresenter(Context mContext, LauncherConstants.PresenterType type) {
        if (rootLayout != null) {
            createPresenter(mContext, type, rootLayout);
        }
    }

    public BaseViewPresenter getPresenter(LauncherConstants.PresenterType type) {
        if (presenters != null) {
            return (BaseViewPresenter) presenters.get(type.ordinal());
        }
        return null;
    }

    /**
     * Keys are PresenterType ordinals; the widget presenter, for example, sits under
     * LAUNCHERWIDGETPRESENTER.ordinal().
     */
    public BaseViewPresenter getPresenterByKey(int key) {
        if (presenters != null) {
            return (BaseViewPresenter) presenters.get(key);
        }
        return null;

    }

    public void startPresenter(LauncherConstants.PresenterType type) {
        BaseViewPresenter presenter = getPresenter(type);
        // Starts a presenter only while it reports not shown; the base isShown() always returns
        // false, so without an override start() runs on every call.
        if (presenter != null && !presenter.isShown()) {
            presenter.start();
        }
    }

    /**
     * False both when the presenter is absent and when it does not override isShown.
     */
    public boolean isPresenterRunning(LauncherConstants.PresenterType type) {
        BaseViewPresenter presenter = getPresenter(type);
        return presenter != null && presenter.isShown();
    }

    // state: 1 onShow, 2 onHide, 3 onRelease, 4 onDestroy
    public void dispatchState(BaseViewPresenter presenter, int state) {
        // Absent presenters, such as a type never created, are skipped, and unknown state codes do
        // nothing.
        if (presenter == null) {
            return;
        }

        switch (state) {
            case 1:
                presenter.onShow();
                break;
            case 2:
                presenter.onHide();
                break;
            case 3:
                presenter.onRelease();
                break;
            case 4:
                presenter.onDestroy();
                break;
            default:
                break;
        }
    }

    public void dispatchStateToAll(int state) {
        if (presenters != null) {
            // SparseArray values come back in ascending key order, so presenters receive the state
            // in type-ordinal order.
            int size = presenters.size();
            for (int i = 0; i < size; i++) {
                BaseViewPresenter value = (BaseViewPresenter) presenters.valueAt(i);
                dispatchState(value, state);
            }
        }
    }

    @Override
    public void onShow() {
        dispatchStateToAll(1);
    }

    @Override
    public void onHide() {
        dispatchStateToAll(2);

        // Runs after every presenter has received state 2; asks the image loader to clear its
        // memory cache for the launcherImg key.
        ImageLoader.getInstance().clearMemoryCache("launcherImg");
    }

    @Override
    public void onRelease() {
        dispatchStateToAll(3);

    }

    @Override
    public void onDestroy() {
        dispatchStateToAll(4);
    }

    @Override
    public void bindData(LauncherConstants.PresenterType type, SettingInfo.TableConfig tableConfig) {
        // The config reaches only the presenter of the given type; if that presenter was never
        // created, the config is dropped.
        BaseViewPresenter presenter = getPresenter(type);
        if (presenter != null) {
            presenter.bindData(type, tableConfig);
        }
    }

    @Override
    public void refreshUICallback(LauncherConstants.PresenterType type) {
        // Only widget refreshes are forwarded outward; any other type reported by a child is
        // dropped.
        switch (type) {
            case LAUNCHERWIDGETPRESENTER:
                if (refreshCallback != null) {
                    refreshCallback.refreshUICallback(LauncherConstants.PresenterType.LAUNCHERWIDGETPRESENTER);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onThemeChanged(ThemeData themeData, boolean isChanged) {
        // Before the first createPresenter call there is no registry and the event is dropped;
        // presenters that do not implement ThemeListener are skipped.
        if (presenters != null) {
            int size = presenters.size();
            for (int i = 0; i < size; i++) {
                BaseViewPresenter baseViewPresenter = (BaseViewPresenter) presenters.valueAt(i);
                if (baseViewPresenter instanceof LauncherThemeManager.ThemeListener) {
                    ((LauncherThemeManager.ThemeListener) baseViewPresenter).onThemeChanged(themeData, isChanged);
                }
            }
        }
    }

    public void setWidgetData(LauncherPageInfo pageInfo) {
        // Expects the widget presenter to exist already; the raw page info goes to its setData.
        getPresenter(LauncherConstants.PresenterType.LAUNCHERWIDGETPRESENTER).setData(pageInfo);
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /**
     * Empties the callback whatever argument is passed.
     */
    public void clearRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = null;
    }

    public void setParentCallback(CmsDataListener parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    public void onReceive() {
        // Passes data-received notices from children to the parent listener when one is set.
        if (parentCallback != null) {
            parentCallback.onReceive();
        }
    }
}
