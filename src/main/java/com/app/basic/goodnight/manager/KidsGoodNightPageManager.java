/*
 * Shows the good-night page and carries out what the user picks there. The view reports the user's
 * choice through viewEventListener as an action code: back to home, exit the app, or play songs.
 * Playing songs loads the list, possibly from memory, and songListCallback then starts playback at
 * a random song, with the whole list registered as the playlist. Call addViewManager before
 * initViews, key dispatch or bundle calls, since each of these uses viewManager without a null
 * check. onDestroy drops the cached song list, so the next visit requests it again.
 */
package com.app.basic.goodnight.manager;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.app.basic.R;
import com.app.basic.goodnight.playlist.PlayInfoConverter;
import com.app.basic.goodnight.song.GoodNightSongRequest;
import com.hm.playsdk.helper.vodPlayList.CachePlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.lib.app.model.AppConstants;
import com.lib.control.PageManager;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.router.ExtraBackRouter;
import com.lib.router.PlayInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Random;

public class KidsGoodNightPageManager extends BasePageManager<BasePage> {
    /**
     * View id the view passes as viewManagerId; the ACTION_* codes below travel as its `what`
     * argument and are shared with KidsGoodNightViewManager.
     */
    public static final int VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT = 1;
    public static final int ACTION_BACK_TO_HOME = 2;
    public static final int ACTION_EXIT_APP = 3;
    public static final int ACTION_PLAY_SONGS = 4;

    private BasePage viewManager;
    private Context activity;

    @Override
    public void addViewManager(BasePage... pageViews) {
        // Only the first page passed in is kept and extra ones are ignored; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        viewManager = pageViews[0];
        viewManager.setViewManagerId(VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT);
        // From here on the view's key handling reaches viewEventListener through
        // handleViewManager.
        viewManager.registerEventListener(viewEventListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void initViews() {
        // In KidsGoodNightViewManager the arguments are ignored: it shows either the state
        // restored from a bundle or the default home mode with the first button highlighted.
        viewManager.handleMessage(0, null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view gets the key first; only keys it does not consume, such as key-down events,
        // fall through to the base manager.
        if (viewManager.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public <E> void onSaveBundle(E args) {
        super.onSaveBundle(args);
        viewManager.onSaveBundle(args);
    }

    @Override
    public <E> void onRevertBundle(E args) {
        super.onRevertBundle(args);
        viewManager.onRevertBundle(args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same memory key that GoodNightSongRequest reads and SongListParser writes; removing it
        // forces a fresh network request on the next load.
        CoreInitializer.getStorageManager().deleteMemoryData("kids_good_night_song_list");
    }

    private ViewManagerListener viewEventListener = new ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewManagerId, int what, T args) {
            // Only the good-night view id is handled; any other id or action code is silently
            // ignored.
            switch (viewManagerId) {
                case VIEW_MANAGER_ID_VIEW_KIDS_GOOD_NIGHT:
                    if (what == ACTION_BACK_TO_HOME) {
                        BasicRouterInfo routerInfo = new BasicRouterInfo.RouterInfoBuilder().
                                setLinkType(100004).
                                setOperateMode("keyBackto").
                                build();
                        AppRouterUtil.routerTo(PageManager.getInstance().getTopActivity(), routerInfo);
                    } else if (what == ACTION_EXIT_APP) {
                        ExtraBackRouter.handleBackPressed();
                    } else if (what == ACTION_PLAY_SONGS) {
                        // The reply arrives in songListCallback, immediately when the list is
                        // cached, otherwise after the HTTP request finishes.
                        GoodNightSongRequest.loadSongList(songListCallback);
                    }
                    break;
            }
        }
    };

    private EventParams.Feedback songListCallback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eventId, String status, boolean isSuccess, T params) {
            // A failed request, or a parse that produced no list, ends in the same toast as an
            // empty list.
            if (isSuccess && params != null) {
                ArrayList<AppConstants.RouterInfo> songs = (ArrayList<AppConstants.RouterInfo>) params;

                if (songs != null && songs.size() > 0) {
                    // Start playback at a random song of the list
                    int index = new Random().nextInt(songs.size());
                    PlayInfo.PlayInfoBuilder builder = new PlayInfo.PlayInfoBuilder();
                    builder.setVid(songs.get(index).linkValue);
                    // The play index tells the player where in the registered list the chosen song
                    // sits.
                    builder.setPlayIndex(index);
                    builder.setContentType(songs.get(index).contentType);
                    builder.setListContentType(songs.get(index).contentType);
                    builder.setTitle(songs.get(index).title);

                    BasicRouterInfo.RouterInfoBuilder backupBuilder = new BasicRouterInfo.RouterInfoBuilder();
                    backupBuilder.setPlayData(builder.build());
                    backupBuilder.setLinkType(songs.get(index).linkType);
                    // The whole list, converted to play info, is registered before routing, so
                    // playback has the full playlist when it begins.
                    PlayInfoCenter.registPlayListHelper(CachePlayListHelper.getInstanceByOnePage(PlayInfoConverter.toPlayInfoList(songs)),
                            true);
                    backupBuilder.setOperateMode("keyFinishAndStart");
                    // Uses the context stored by bindActivity, whereas the toasts use the top
                    // activity from PageManager.
                    AppRouterUtil.routerTo(activity, backupBuilder.build());
                } else {
                    // An empty list gets the same message as a failed request.
                    ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.kids_goodnight_no_wanan), Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastWidget.makeText(PageManager.getInstance().getTopActivity(), ResManager.getInstance().getString(R.string.kids_goodnight_no_wanan), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
