/*
 * Turns clicks in the universal play menu into playback changes. The one listener held here reads
 * each MenuItem's category and passes its payload to a handler for that category. The source,
 * definition and scale handlers act only when the choice differs from the current value in
 * PlayInfoCenter's play params. When they act, they report a BI click, post a command through
 * WorkMsgCenter and send ViewMessageSender a two-entry map so the menu can show the new selection.
 * Preview events only apply a scale without saving it.
 */
package com.hm.playsdk.viewModule.menu.click;

import android.text.TextUtils;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.define.PlaySource;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.helper.BaseTimer;
import com.hm.playsdk.helper.vodPlayList.IPlayListHelper;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfo;
import com.hm.playsdk.info.impl.vod.VodPlayInfoBuilder;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The type Menu click helper.
 */
public class MenuClickHelper {

    /**
     * Created once per helper. getListener returns this same instance, so every menu view given it
     * shares this dispatch.
     */
    private MenuClickListener listener = new MenuClickListener() {

        @Override
        public void onItemClick(Object itemData) {

            // Null and non-MenuItem data fall out here with no effect.
            if (!(itemData instanceof MenuItem)) return;

            MenuItem item = (MenuItem) itemData;

            MenuConstants.ItemCategory category = item.getCategory();
            Object payload = item.getPayload();
            // The constants are read through the instance, which Java resolves statically. A null
            // category therefore throws nothing and matches no branch. Categories not listed here
            // are ignored.
            if (category == category.SOURCE) {
                onSourceItemClick(item, payload);
            } else if (category == category.DEFINITION) {
                onDefinitionItemClick(item, payload);
            } else if (category == category.SCALE) {
                onScaleItemClick(item, payload);
            } else if (category == category.PLAYER) {
                onPlayerItemClick(item, payload);
            } else if (category == category.SINGLE_CYCLE) {
                onSingleCycleItemClick(item, payload);
            } else if (category == category.COLLECT) {
                onCollectItemClick(item, payload);
            } else if (category == category.EPISODE) {
                onEpisodeItemClick(item, payload);
            } else if (category == category.TITBITS) {
                onTitbitItemClick(item, payload);
            }
        }

        private void onSourceItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof PlaySource)) return;
            if (PlayInfoCenter.getPlayParams() == null) return;

            // The position comes from indexOf, which uses PlaySource equality. That position is
            // sent both in the change-source command and in the menu message.
            int index = PlayInfoCenter.getPlayParams().getItems().indexOf(payload);
            if (PlayInfoCenter.getPlayParams().getCurrentIndex() != index) {

                PlayBiTracker.reportListClick(item.getTitle(), MenuConstants.VIDEO_SOURCE_TITLE);

                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                        CommandIds.CHANGE_SOURCE_ID, "changeSource", index));

                // Key 0 holds a code that the receiver of showUniversalMenuMessage interprets, and
                // key 1 holds the new value. The handlers use 2 for definition, 3 for collect, 4
                // for source, 5 for single cycle, 6 for scale and 7 for player.
                Map<Integer, Object> params = new HashMap<>();
                params.put(0, 4);
                params.put(1, index);
                ViewMessageSender.showUniversalMenuMessage(params);
                // The time tip is hidden only while the "info"/"vodinfo" view is showing. The same
                // check follows the episode and titbit switches.
                if (PlayUtil.viewIsShow("info", "vodinfo")) {
                    ViewMessageSender.showTimeTip(false, 2);
                }
            }
        }

        private void onDefinitionItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof PlayDefine.PrioritizedItem)) return;

            PlayDefine.PrioritizedItem newDefinition = (PlayDefine.PrioritizedItem) payload;
            // The raw url is compared with the stored id, but the stored id is then set from
            // normalizeDefinition's result.
            String oldDef = PlayInfoCenter.getPlayParams().getCurrentId();
            if (!TextUtils.equals(oldDef, newDefinition.url)) {

                PlayBiTracker.reportListClick(item.getTitle(), MenuConstants.CLARITY_TITLE);

                // Params are updated before the command is posted, so code that reads the current
                // id afterwards sees the normalized new definition.
                PlayInfoCenter.getPlayParams().setCurrentId(DefinitionUtil.normalizeDefinition(newDefinition.url));

                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                        CommandIds.CHANGE_DEFINITION_ID, "changeDifition", newDefinition.url));

                Map<Integer, Object> params = new HashMap<>();
                params.put(0, 2);
                params.put(1, newDefinition.url);
                ViewMessageSender.showUniversalMenuMessage(params);
                if (PlayUtil.viewIsShow("info", "vodinfo")) {
                    ViewMessageSender.showTimeTip(false, 2);
                }
            }
        }

        private void onScaleItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof Integer)) return;

            Integer scale = (Integer) payload;
            int oldScaleType = PlayInfoCenter.getPlayParams().getScaleMode();
            // The Integer payload is unboxed for the comparison. Picking the scale already in
            // effect sends nothing.
            if (oldScaleType != scale) {

                PlayBiTracker.reportListClick(item.getTitle(), MenuConstants.ASPECT_RATIO_TITLE);

                PlayInfoCenter.getPlayParams().setScaleMode(scale);

                // This is the saving variant of the scale command. onItemPreview sends the
                // non-saving one.
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                        CommandIds.SCALE_ID, "changeScaleSave", scale));

                Map<Integer, Object> params = new HashMap<>();
                params.put(0, 6);
                params.put(1, scale);
                ViewMessageSender.showUniversalMenuMessage(params);
            }
        }

        // Makes no state check and sends no command. It only passes the chosen Boolean to the menu
        // under code 7.
        private void onPlayerItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof Boolean)) return;

            Map<Integer, Object> params = new HashMap<>();
            params.put(0, 7);
            params.put(1, payload);
            ViewMessageSender.showUniversalMenuMessage(params);
        }

        private void onSingleCycleItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof Boolean)) return;

            PlayBiTracker.reportListClick(MenuConstants.SINGLE_LOOP_TITLE, MenuConstants.MORE_TITLE);

            // The payload value is not used, because the new state is the negation of loopPlay.
            // For example, if loopPlay is false, isPlayRecycle becomes true and loopPlay is stored
            // as true.
            final Boolean isPlayRecycle = !PlayInfoCenter.getPlayParams().loopPlay;

            PlayInfoCenter.getPlayParams().loopPlay = isPlayRecycle ? true : false;


            // Turning looping on shows the tip after a 700 ms BaseTimer delay. Turning it off
            // shows the tip at once.
            if (isPlayRecycle) {
                new BaseTimer().schedule(700, new BaseTimer.TimerCallback() {

                    @Override
                    public void onTick() {
                        ViewMessageSender.showSingCycleTipWith(isPlayRecycle, isPlayRecycle);
                    }
                });
            } else {
                ViewMessageSender.showSingCycleTipWith(isPlayRecycle, isPlayRecycle);
            }

            Map<Integer, Object> params = new HashMap<>();
            params.put(0, 5);
            params.put(1, isPlayRecycle);
            ViewMessageSender.showUniversalMenuMessage(params);
        }

        private void onCollectItemClick(MenuItem item, Object payload) {
            // Ignores the payload and toggles the requester's collect state. The BI title names
            // the action taken, so an item that is already collected is reported as a cancel.
            final boolean oldCollect = PlayInfoCenter.getRequester().isCollect();

            PlayBiTracker.reportListClick(oldCollect ? MenuConstants.CANCEL_COLLECT_TITLE
                    : MenuConstants.COLLECT_TITLE, MenuConstants.MORE_TITLE);

            PlayInfoCenter.getRequester().onCollect(!oldCollect);

            Map<Integer, Object> params = new HashMap<>();
            params.put(0, 3);
            // The menu gets the requested state, !oldCollect, rather than a value read back from
            // isCollect.
            params.put(1, !oldCollect);
            ViewMessageSender.showUniversalMenuMessage(params);
        }

        private void onEpisodeItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof IPlayInfo)) return;

            // The user-exit report and ITEM_END_PLAY go out before the same-item check, so they
            // are sent even when the playing episode is clicked again.
            PlayBiTracker.reportPlayEvent("userexit");

            IPlayInfo newPlayInfo = (IPlayInfo) payload;
            PlayData curPlayData = PlayInfoCenter.getPlayData();

            PlayBiTracker.reportListClick(newPlayInfo.getSid(), (curPlayData!=null&&curPlayData.isShortListType())?
                    MenuConstants.PLAY_LIST_TITLE : MenuConstants.EPISODE_TITLE);

            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.ITEM_END_PLAY));

            IPlayInfo curPlayInfo = PlayInfoCenter.getPlayInfo();
            // Items count as the same when both vids are non-empty and equal. Failing that, they
            // count as the same when both sids are non-empty and equal. For example, current vid
            // "" with sid "a" and new sid "a" is the same item.
            if (curPlayData != null && newPlayInfo != null && curPlayInfo != null) {
                boolean isDifferentSN = true;
                if (!TextUtils.isEmpty(curPlayInfo.getVid())
                        && !TextUtils.isEmpty(newPlayInfo.getVid())
                        && TextUtils.equals(curPlayInfo.getVid(), newPlayInfo.getVid())) {
                    isDifferentSN = false;
                } else if (!TextUtils.isEmpty(curPlayInfo.getSid())
                        && !TextUtils.isEmpty(newPlayInfo.getSid())
                        && TextUtils.equals(curPlayInfo.getSid(), newPlayInfo.getSid())) {
                    isDifferentSN = false;
                }

                // A jump type of 1, which the titbit handler sets, forces the switch even for the
                // same item. The switch then resets the jump type to 0.
                isDifferentSN = ((curPlayData.getJumpType() == 1) || isDifferentSN);
                if (isDifferentSN) {
                    curPlayData.changeJumpType(0);

                    // Only pid, sid and vid, the list position taken from the item's extra, and
                    // the content type are copied into a new BasePlayInfo that goes with
                    // USER_EXIT.
                    BasePlayInfo info = new BasePlayInfo();
                    info.pid = newPlayInfo.getPid();
                    info.sid = newPlayInfo.getSid();
                    info.vid = newPlayInfo.getVid();

                    final int playListPosition = PlayUtil.getProgramListPosition(item.getExtra());
                    info.setPlayIndex(playListPosition);
                    info.setContentType(newPlayInfo.getContentType());

                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, info));
                }
            }

            // The menu closes whether or not a switch was sent.
            ViewMessageSender.showUniversalMenu(false);
            if (PlayUtil.viewIsShow("info", "vodinfo")) {
                ViewMessageSender.showTimeTip(false, 2);
            }
        }

        private void onTitbitItemClick(MenuItem item, Object payload) {
            if (!(payload instanceof VodPlayInfoBuilder)) return;

            WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.ITEM_END_PLAY));

            VodPlayInfoBuilder builder = (VodPlayInfoBuilder) payload;

            PlayBiTracker.reportPlayEvent("userexit");

            PlayBiTracker.reportListClick(builder.title, MenuConstants.HIGHLIGHT_TITLE);

            PlayData curPlayData = PlayInfoCenter.getPlayData();
            // A jump type of 0 starts titbit playback from normal content. Any other jump type, or
            // missing play data, means switching between titbits.
            if (curPlayData != null && curPlayData.getJumpType() == 0) {
                // The play record is saved for non-live content before the play list helper is
                // cleared and released.
                if (PlayInfoCenter.getRequester() != null && !PlayInfoCenter.getRequester().isLive())
                    PlayInfoCenter.getRequester().savePlayRecord(false);

                IPlayListHelper helper = PlayInfoCenter.getPlayListHelper();
                if (helper != null) {
                    helper.clear();
                    helper.release();
                }
                // Setting 1 sends later titbit clicks to the else branch and makes the episode
                // handler always switch back.
                curPlayData.changeJumpType(1);

                if (PlayInfoCenter.getPlayParams() != null && PlayInfoCenter.getPlayParams().playToSeeShown) {
                    PlayInfoCenter.getPlayParams().playToSeeShown = false;
                    ViewMessageSender.showPlayToSee(false);
                }
                ViewMessageSender.showUniversalMenu(false);
                if (PlayUtil.viewIsShow("info", "vodinfo")) {
                    ViewMessageSender.showTimeTip(false, 2);
                }

                // Every overlay is closed before PLAY_TITBITS carries the builder to the player.
                WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.PLAY_TITBITS, builder));
            } else {
                IPlayInfo curPlayInfo = PlayInfoCenter.getPlayInfo();
                // Only VodPlayInfo exposes currentTitbitsIndex. Other play info types skip the
                // same-item check and always switch.
                if (curPlayInfo instanceof VodPlayInfo) {
                    // The item's extra is compared with the playing titbit's index. For example,
                    // extra 2 with current index 2 only closes the menu.
                    int menuIndex = item.getExtra();
                    int curPlayTitbitsIndex = ((VodPlayInfo) curPlayInfo).currentTitbitsIndex;
                    PlayUtil.criticalLog("MenuClickHelper TITBITS menuIndex:" + menuIndex
                            + " curPlayTitbitsIndex:" + curPlayTitbitsIndex);
                    if (menuIndex == curPlayTitbitsIndex) { //点击的是当前正在播放的精彩片段
                        ViewMessageSender.showUniversalMenu(false);
                        if (PlayUtil.viewIsShow("info", "vodinfo")) {
                            ViewMessageSender.showTimeTip(false, 2);
                        }
                        return;
                    }
                }

                // Unlike the episode path, the builder's own play info is sent with USER_EXIT as
                // it is.
                IPlayInfo newFivInfo = builder.toPlayInfo();

                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, newFivInfo));

                ViewMessageSender.showUniversalMenu(false);
                if (PlayUtil.viewIsShow("info", "vodinfo")) {
                    ViewMessageSender.showTimeTip(false, 2);
                }
            }

        }

        @Override
        public void onItemPreview(Object itemData) {
            // Only SCALE items react to focus. The scale is applied without saving, and play
            // params are not touched. As a result, the click handler still compares against the
            // saved scale mode.
            if (!(itemData instanceof MenuItem)) return;

            MenuItem item = (MenuItem) itemData;

            MenuConstants.ItemCategory category = item.getCategory();
            Object payload = item.getPayload();
            if (category == category.SCALE) {//显示也变化 模拟调节画幅
                if (!(payload instanceof Integer)) return;

                Integer scale = (Integer) payload;
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(
                        CommandIds.SCALE_ID, "changeScaleNoSave", scale));
            }
        }
    };

    public MenuClickListener getListener() {
        return listener;
    }

    /**
     * Implemented by the listener above and passed to UniversalMenuListView through
     * UniversalPlayMenuView.
     */
    public interface MenuClickListener {
        /**
         * 当菜单项点击时，响应
         *
         * @param itemData 待处理项数据
         */
        void onItemClick(Object itemData);

        /**
         * 单击预览
         *
         * @param itemData 待处理项数据
         */
        void onItemPreview(Object itemData);
    }
}
