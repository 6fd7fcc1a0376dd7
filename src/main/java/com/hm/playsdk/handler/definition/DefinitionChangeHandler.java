/*
 * Handles the two definition commands sent to the player. "getDifitionList" takes a Bundle with
 * the current code and available codes, converts them to names through DefinitionUtil, stores them
 * as tags and current id, and sends a VOD preload message. "changeDifition" takes a definition
 * name, ends the current report, dispatches a toggle-play message, records the new name, shows
 * loading and a menu message, and sends the same preload message. Both paths store the current id
 * in normalized form, while the raw name goes to the player, BI and preload.
 */
package com.hm.playsdk.handler.definition;

import android.os.Bundle;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.msg.MsgControllerData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.command.factory.PlayCommand;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.handler.listener.PlayerControl;
import com.hm.playsdk.stats.BIActionManager;
import com.hm.playsdk.stats.PlayEventReporter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.preload.vod.VodPreloadController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DefinitionChangeHandler implements PlayCommand {

    @Override
    public Object execute(PlayerControl player, String command, Object data) {
        // Each command also checks its data type, so a mismatch returns false with no side effect.
        if ("getDifitionList".equals(command) && data != null && data instanceof Bundle){
            //获取清晰度列表
            reportDefinitionList((Bundle) data);
            return true;
        } else if ("changeDifition".equals(command) && data != null && data instanceof String){
            //切换清晰度
            changeDefinition(player, (String) data);
            return true;
        }
        return false;
    }

    @Override
    public void release() {

    }

    private void changeDefinition(PlayerControl player, String data){
        PlayUtil.debugLog("changeDifinition definition:" + data);

        // Play params keep the normalized id, while the player, BI record and preload below get
        // the raw name.
        PlayInfoCenter.getPlayParams().setCurrentId(DefinitionUtil.normalizeDefinition(data));
        PlaySource source = PlayInfoCenter.getPlayParams().getCurrentItem();
        // The current-end report runs only when a current source exists; Tencent sources also
        // report "userexit".
        if (source != null){
            PlayEventReporter.reportCurrentEnd();
            if (PlayUtil.isTencentSource(source.getSource())){
                PlayBiTracker.reportPlayEvent("userexit");
            }
        }

        // dispatchMsg returns a handler result, unlike sendMsg; here it is ignored.
        WorkMsgCenter.getInstance().dispatchMsg(
                new MsgControllerWithObj(CommandIds.TOGGLE_PLAY_ID, "1", true));

        //记录新的清晰度
        player.setDefinitionName(data);
        BIActionManager.getInstance().getLatestRecord().currentCase().setDefinition(data);

        ViewMessageSender.showLoadingTip(true);
        ViewMessageSender.showInfo(false);

        // Set true here; reportDefinitionList sets it back to false in live mode.
        PlayInfoCenter.getPlayParams().setInitialized(true);

        final Map<Integer,Object> infoMap = new HashMap<>();
        infoMap.put(0,2);
        infoMap.put(1, data);
        ViewMessageSender.showUniversalMenuMessage(infoMap);
        //预加载
        VodPreloadController.PreloadData preloadData = new VodPreloadController.PreloadData();
        preloadData.definition = data;
        Map<Integer,Object> params = new HashMap<>();
        params.put(0,preloadData);
        WorkMsgCenter.getInstance().sendMsg(
                new MsgControllerData(3,
                        "preload","vodpreload",params));
    }

    /**
     * 获取清晰度列表
     */
    private void reportDefinitionList(Bundle data) {
        if (data != null) {
            ArrayList<String> codeList = new ArrayList<>();
            ArrayList<String> defiList = new ArrayList<>();

            // A Bundle without "curDef" yields 0 from getInt, which is converted like any other
            // code.
            String cur = DefinitionUtil.codeToName(data.getInt("curDef"));
            ArrayList<Integer> definitionList = data.getIntegerArrayList("defList");
            if (definitionList != null) {
                for (Integer integer : definitionList) {
                    defiList.add(DefinitionUtil.codeToName(integer));
                    codeList.add(DefinitionUtil.codeToName(integer));
                }
            }

            PlayUtil.debugLog("cur = " + cur);
            PlayUtil.debugLog("defiList = " + defiList);
            // Tags are replaced with the names in defList order, or with an empty list when
            // defList is missing.
            PlayInfoCenter.getPlayParams().setTags(defiList);

            VodPreloadController.PreloadData preloadData = new VodPreloadController.PreloadData();
            preloadData.definition = cur;
            Map<Integer,Object> params = new HashMap<>();
            params.put(0,preloadData);
            WorkMsgCenter.getInstance().sendMsg(
                    new MsgControllerData(3,
                            "preload","vodpreload",params));
            PlayInfoCenter.getPlayParams().setCurrentId(DefinitionUtil.normalizeDefinition(cur));
            // Only VOD play info gets menu message 9.
            if (PlayInfoCenter.getPlayInfo() instanceof VodPlayInfo) {
                final Map<Integer,Object> infoMap = new HashMap<>();
                infoMap.put(0,9);
                infoMap.put(1,null);
                ViewMessageSender.showUniversalMenuMessage(infoMap);
            }
            PlayData playData = PlayInfoCenter.getPlayData();
            // In live mode the menu gets a null message and initialized is reset to false.
            if (playData.getPlayMode() == PlayDefine.PlayMode.MODE_LIVE){
                ViewMessageSender.showUniversalMenuMessage(null);
                PlayInfoCenter.getPlayParams().setInitialized(false);
            }
        }
    }
}
