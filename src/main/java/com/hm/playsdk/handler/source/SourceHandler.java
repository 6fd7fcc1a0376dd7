/*
 * Keeps a working list of playable sources and switches playback between them, either on a manual
 * request or automatically after a failure. "initSource" copies the current items from
 * PlayInfoCenter into the sources list. Each automatic switch removes the failing current item
 * from that list and picks another with PlayUtil.findMatchSourceIndex. When the list runs out, an
 * error is sent. The changingSource flag marks a manual switch, so that if the manual choice
 * fails, the next automatic switch shows a toast naming it. changeSource resets player, UI and
 * preload state in a fixed order before the new item becomes current.
 */
package com.hm.playsdk.handler.source;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.PlayStateHolder;
import com.hm.playsdk.define.msg.MsgController;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.helper.DefinitionOptimizeHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.stats.PlayEventReporter;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.preload.vod.VodPreloadController;
import com.lib.core.CoreInitializer;
import com.lib.view.widget.toast.ToastWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SourceHandler implements PlayCommand {

    /**
     * The remaining candidates for automatic switching: refilled on "initSource" and shrunk by one
     * on each automatic switch.
     */
    private List<PlaySource> sources = new ArrayList<PlaySource>();
    //是否正在切换
    private boolean changingSource = false;

    @Override
    public Object execute(PlayerControl playerControl, String type, Object object) {

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        // After this branch, and after "setChangeSourceType", the method still returns false, even
        // though the work was done.
        if ("initSource".equals(type)) {
            loadSources();
        } else if ("changeSource".equals(type)) {
            if (object instanceof Integer) {
                // The flag is set before switching, so a failure of this manually chosen source is
                // recognised later in autoChangeSource.
                changingSource = true;
                changeSource(playerControl, (int) object, false);
                return true;
            }
        } else if ("autoSource".equals(type)) {
            autoChangeSource(playerControl, object);
            return true;
        } else if ("setChangeSourceType".equals(type)) {
            if (object instanceof Boolean) {
                changingSource = (boolean) object;
            }
        }

        return false;
    }

    private void loadSources() {
        if (sources == null) {
            sources = new ArrayList<PlaySource>();
        }

        // The list is cleared first, so calling "initSource" again replaces the candidates rather
        // than appending duplicates.
        sources.clear();

        PlayStateHolder playParams = PlayInfoCenter.getPlayParams();
        if (playParams != null && playParams.getItems() != null &&
                playParams.getItems().size() > 0) {
            sources.addAll(playParams.getItems());
        }
    }

    /**
     * The isAutoChange argument is not read in this method, so manual and automatic switches
     * follow the same steps.
     */
    protected void changeSource(PlayerControl playerControl, int index, boolean isAutoChange) {

        //结束上一个资源埋点
        if (PlayInfoCenter.getPlayParams().getCurrentItem() != null) {
            // The end of the previous item is reported before the current index changes below;
            // otherwise the report would be attributed to the new item.
            PlayEventReporter.reportCurrentEnd();
        }

        PlayUtil.debugLog("BaseSourceImpl changeSource sourceIndex:" + index);

        WorkMsgCenter.getInstance().dispatchMsg(new MsgPlayEvent(MsgPlayEvent.CHANGE_SOURCE));

        PlayBiTracker.errorCode = "";
        //清除缓存中的errorcode
        CoreInitializer.getStorageManager().deleteMemoryData("key_error_code");

        // Playback is stopped before the error code, definition override and overlays are reset,
        // so the old stream does not run under the new state.
        playerControl.stop();

        DefinitionOptimizeHelper.clearOverrideDefinition();

        //隐藏水印 video信息
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.WATER_MASK_ID, "resetWaterMaskInfo"));
        ViewMessageSender.showWatermask(false, null);
        ViewMessageSender.showInfo(false);

        //loading
        ViewMessageSender.showLoadingTip(true);
        // The params are marked initialized and not pending, and the new index is set, before
        // onInfoReady is sent, so listeners read the new current item.
        PlayInfoCenter.getPlayParams().setInitialized(true);
        PlayInfoCenter.getPlayParams().setCurrentIndex(index);
        PlayInfoCenter.getPlayParams().setPending(false);
        WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onInfoReady));

        //重新预加载服务
        VodPreloadController.PreloadData data = new VodPreloadController.PreloadData();
        // The preload request uses the title and the URL of the item that has just become current;
        // definition is sent as an empty string.
        data.text = PlayInfoCenter.getPlayInfo().getTitle();
        PlaySource item = PlayInfoCenter.getPlayParams().getCurrentItem();
        if (item != null) {
            data.url = item.getSource();
        }
        data.definition = "";

        Map<Integer, VodPreloadController.PreloadData> params = new HashMap<Integer, VodPreloadController.PreloadData>();
        params.put(1, data);
        WorkMsgCenter.getInstance().sendMsg(new MsgControllerData(3, "preload", "vodpreload", params));

    }

    /**
     * When the item list is empty or null, an error is sent straight away with code 9 if extra is
     * the Integer 9, and code 1 otherwise.
     */
    protected void autoChangeSource(PlayerControl playerControl, Object extra) {
        PlayUtil.debugLog("auto change source.. event:" + extra);
        List<PlaySource> items = PlayInfoCenter.getPlayParams().getItems();
        if (items != null && items.size() > 0) {
            // Duplicate backupUrl values are made distinct before any of them is used as a display
            // name in the toast.
            renameDuplicateSources(items);

            if (sources != null) {
                //移除当前来源
                PlaySource source = items.get(PlayInfoCenter.getPlayParams().getCurrentIndex());
                // The failing current item is dropped from the candidates so it cannot be picked
                // again; repeated failures shrink the list until it is empty.
                sources.remove(source);

                //手动切换的来源不可用时提示
                if (changingSource) {
                    // The flag is consumed here, so the toast appears only for the first failure
                    // after a manual switch, not for later automatic ones.
                    changingSource = false;
                    String backupUrl = items.get(PlayInfoCenter.getPlayParams().getCurrentIndex()).backupUrl;
                    String msgTemp = backupUrl;
                    if (TextUtils.isEmpty(msgTemp)) {
                        msgTemp = items.get(PlayInfoCenter.getPlayParams().getCurrentIndex()).backupUrl;
                    }

                    ToastWidget.makeText((Activity) PlayInfoCenter.getPlayParams().getContext(), String.format("%1$s暂时无法播放", msgTemp), Toast.LENGTH_SHORT).show();
                }
            }

            int bestLinkIndex;
            // No candidate left: the error code is 9 only when extra is the Integer 9, and 1 for
            // any other value, including null.
            if (sources == null || sources.isEmpty()) {
                PlayUtil.debugLog("BaseSourceImpl noAvailableSource!");

                if (extra instanceof Integer && (int) extra == 9) {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 9));
                } else {
                    WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 1));
                }
            } else {
                //判断需要切换哪一个来源
                bestLinkIndex = PlayUtil.findMatchSourceIndex(sources);
                // findMatchSourceIndex returns a position in the shrunken sources list; indexOf
                // turns it back into a position in the full items list. For example, items [A,B,C]
                // with A removed gives sources [B,C], and a match at 1 becomes items index 2.
                int defaultIndex = items.indexOf(sources.get(bestLinkIndex));

                Map<Integer, Object> param = new HashMap<Integer, Object>();
                // Key 0 holds the value 4 and key 1 holds the chosen items index; the menu is
                // updated before the switch starts.
                param.put(0, 4);
                param.put(1, defaultIndex);
                ViewMessageSender.showUniversalMenuMessage(param);

                changeSource(playerControl, defaultIndex, true);
            }

        } else {
            if (extra instanceof Integer && (int) extra == 9) {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 9));
            } else {
                WorkMsgCenter.getInstance().sendMsg(new MsgController(MsgController.onError, 1));
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * 将重复的地址修改名字，然后切换使用
     * @param items
     */
    private void renameDuplicateSources(List<PlaySource> items) {

        // Maps each backupUrl to a comma-joined list of the indexes where it occurs, for example
        // "0,2" when items 0 and 2 share the same URL.
        Map<String, String> tempMap = new HashMap<String, String>();

        for (int i = 0; i < items.size(); i++) {
            String url = items.get(i).backupUrl;
            String indexs = tempMap.get(url);

            if (indexs != null) {

                indexs += "," + i;
                tempMap.put(url, indexs);

            } else {
                // The first occurrence is stored without a comma, so only keys seen at least twice
                // contain one and get renamed below.
                tempMap.put(url, i + "");
            }
        }

        Iterator<String> iterator = tempMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = tempMap.get(key);

            // Each duplicate gets a 1-based suffix in list order. For backupUrls [A,B,A], the map
            // holds A to "0,2", so item 0 becomes "A1" and item 2 becomes "A2", while B is
            // unchanged. Once renamed, the values differ, so a later call leaves them alone.
            if (value.indexOf(",") != -1) {

                String[] index = value.split(",");
                for (int i = 0; i < index.length; i++) {

                    int int_index = Integer.parseInt(index[i]);

                    String newName = items.get(int_index).backupUrl + (i + 1);
                    items.get(int_index).setBackupUrl(newName);

                }
            }
        }

    }
}
