/*
 * Key handling for carousel playback, where channels are organised into groups. Up and down on key
 * release switch to the previous or next channel, wrapping across group boundaries, and OK on
 * release opens the channel list. A switch writes the new group and channel position back into the
 * shared `CyclePlayInfo`. It then saves the play record and sends a user-exit command carrying the
 * new channel sid.
 */
package com.hm.playsdk.playback.keys;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.base.IPlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class CycleKeyEventHandler extends BaseKeyEventHandler {

    /**
     * Up moves to the previous channel and down to the next, both on key up; on key down they
     * defer to the base hook, which returns `false`.
     */
    @Override
    protected boolean onUpKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyUp".equals(currentAction)) {
            ret = true;
            switchChannel(false);
        } else {
            ret = super.onUpKey(event);
        }
        return ret;
    }

    @Override
    protected boolean onDownKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyUp".equals(currentAction)) {
            ret = true;
            switchChannel(true);
        } else {
            ret = super.onDownKey(event);
        }
        return ret;
    }

    @Override
    protected boolean onOkKey(KeyEvent event) {
        boolean ret = false;
        if ("onKeyUp".equals(currentAction)) {
            ret = true;
            ViewMessageSender.showList(true);
        } else {
            ret = super.onOkKey(event);
        }
        return ret;
    }

    private void switchChannel(boolean next) {
        IPlayInfo playInfo = PlayInfoCenter.getPlayInfo();
        if (playInfo instanceof CyclePlayInfo) {
            CycleGroupInfo groupInfo = ((CyclePlayInfo) playInfo).groupInfo;
            int playGroupIndex = ((CyclePlayInfo) playInfo).playGroupIndex;
            int playItemIndex = ((CyclePlayInfo) playInfo).playChannelIndex;
            // Only the upper bound of the stored group index is checked before the current group's
            // channels are read.
            if (groupInfo != null && groupInfo.groups != null && groupInfo.groups.size() > 0 && playGroupIndex < groupInfo.groups.size()) {
                int switchItemIndex;
                // The current group's channels are copied into a new list; it is refilled from the
                // target group if the index leaves the current one.
                List<CycleItemInfo> sourceList = new ArrayList<>();
                sourceList.addAll(groupInfo.groups.get(playGroupIndex).channels);
                PlayData playData = PlayInfoCenter.getPlayData();

                CycleItemInfo switchCycleItem;
                if (next) {
                    switchItemIndex = playItemIndex + 1;
                } else {
                    switchItemIndex = playItemIndex - 1;
                }
                // Past either end of the group, wrap to the neighbouring group.
                if (switchItemIndex < 0 || switchItemIndex >= sourceList.size()) {
                    // Example with groups of 3 and 2 channels: next from group 0 index 2 gives
                    // index 3 ≥ 3, so it moves to group 1 index 0. Previous from group 0 index 0
                    // gives -1, so it moves to the last group, 1, at its last index, 1.
                    if (switchItemIndex < 0) {
                        playGroupIndex--;
                        if (playGroupIndex < 0) {
                            playGroupIndex = groupInfo.groups.size() - 1;
                            switchItemIndex = groupInfo.groups.get(playGroupIndex).channels.size() - 1;
                        } else {
                            switchItemIndex = groupInfo.groups.get(playGroupIndex).channels.size() - 1;
                        }
                    } else if (switchItemIndex >= sourceList.size()) {
                        playGroupIndex++;
                        if (playGroupIndex >= groupInfo.groups.size()) {
                            playGroupIndex = 0;
                        }
                        switchItemIndex = 0;
                    }
                    sourceList.clear();
                    sourceList.addAll(groupInfo.groups.get(playGroupIndex).channels);
                }
                // An empty target group makes this index invalid, so nothing is switched.
                switchCycleItem = switchItemIndex >= 0 && switchItemIndex < sourceList.size() ? sourceList.get(switchItemIndex) : null;

                // Nothing changes unless the target channel has a non-empty sid that differs from
                // the one playing; for example, a single group with one channel wraps back onto
                // itself and is skipped.
                if (playData != null && switchCycleItem != null && !TextUtils.isEmpty(switchCycleItem.getSid())
                        && !switchCycleItem.getSid().equals(playData.getSid())) {
                    // The exit is reported and the new position is written into the play info
                    // before the record is saved and the user-exit command is sent.
                    PlayBiTracker.reportExit("userexit");
                    ((CyclePlayInfo) playInfo).playGroupIndex = playGroupIndex;
                    ((CyclePlayInfo) playInfo).groupCode = groupInfo.groups.get(playGroupIndex).title;
                    ((CyclePlayInfo) playInfo).playChannelSid = switchCycleItem.getSid();
                    ((CyclePlayInfo) playInfo).playChannelIndex = switchItemIndex;
                    PlayUtil.criticalLog("CycleKeyEventImpl switchChannel groupCode:" + groupInfo.groups.get(playGroupIndex).title + " groupIndex:" + playGroupIndex);
                    PlayUtil.criticalLog("CycleKeyEventImpl switchChannel channelSid:" + switchCycleItem.getSid() + " channelIndex:" + switchItemIndex);
                    // The command carries only the target sid and its index within the group.
                    BasePlayInfo switchInfo = new BasePlayInfo();
                    switchInfo.setSid(switchCycleItem.getSid());
                    switchInfo.setPlayIndex(switchItemIndex);
                    PlayInfoCenter.getRequester().savePlayRecord(false);
                    WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj(CommandIds.USER_EXIT_ID, switchInfo));
                }
            }
        }
    }


}
