/*
 * Wires the carousel program menu to its data and to playback. attach builds the
 * ProgramMenuListView and hooks its listener, then has CarouselLoader read the cached channel
 * groups. Those groups arrive in groupListener and become the group, channel and initially empty
 * program adapters. When the view asks for one day's programs, the loader requests them and the
 * result returns through onProgramSelected to refresh the view. Picking a program or a channel
 * reports a user exit and sends a play message to WorkMsgCenter. Channel picks also store the new
 * position in the current CyclePlayInfo and save the play record first.
 */
package com.hm.playsdk.viewModule.list.carousel;

import android.content.Context;
import android.widget.RelativeLayout;

import com.hm.playsdk.define.msg.MsgControllerWithObj;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.BasePlayInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleGroupInfo;
import com.hm.playsdk.info.impl.cycle.define.CycleItemInfo;
import com.hm.playsdk.info.impl.cycle.define.CyclePlayInfo;
import com.hm.playsdk.message.WorkMsgCenter;
import com.hm.playsdk.statistics.PlayBiTracker;
import com.hm.playsdk.util.PlayUtil;
import com.hm.playsdk.viewModule.list.PlayListModule;
import com.hm.playsdk.viewModule.list.carousel.adapter.GroupAdapter;
import com.hm.playsdk.viewModule.list.carousel.adapter.ProgramAdapter;
import com.hm.playsdk.viewModule.list.carousel.adapter.SecondaryAdapter;
import com.hm.playsdk.viewModule.list.carousel.view.ProgramMenuListView;

public class CarouselListModule extends PlayListModule<ProgramMenuListView> {

    public CarouselListModule() {
        super("carousellist");
    }

    @Override
    public void attach(Context context, RelativeLayout parent, int index) {
        // The view and its listener are set before super.attach. The loader runs after attach
        // because loadGroups calls groupListener synchronously, and that listener calls
        // target.setData.
        target = new ProgramMenuListView(context);
        target.setProgramMenuListener(programMenuListener);

        super.attach(context, parent, index);
        // 监听导航数据获取回调
        loader.setListener(groupListener);
        // 加载导航
        loader.loadGroups();
    }

    @Override
    public void show(Object data) {
        // The menu does not open while the exit view or the cycle guide tip is on screen; in those
        // cases the call is dropped, not deferred.
        if (PlayUtil.viewIsShow("exit")) {
            return;
        }
        if (PlayUtil.viewIsShow("tips", "cycleguide")) {
            // 轮播引导显示中
            return;
        }

        super.show(data);
    }

    // 节目单更新监听
    private CarouselLoader.Listener groupListener = new CarouselLoader.Listener() {

        @Override
        public void onGroupsLoaded(CycleGroupInfo groups) {
            // New adapters are built on each load. The program adapter gets a null channel, so it
            // reports zero rows until a day's programs are requested.
            GroupAdapter groupAdapter = new GroupAdapter();
            groupAdapter.setGroups(groups);

            SecondaryAdapter secondaryAdapter = new SecondaryAdapter();
            secondaryAdapter.setChannelGroup(groups);

            ProgramAdapter programAdapter = new ProgramAdapter();
            programAdapter.setChannel(null);

            target.setData(groupAdapter, secondaryAdapter, programAdapter);
        }

        @Override
        public void onProgramSelected(int code, boolean success, CycleItemInfo program) {
            // This callback comes from the HTTP feedback of requestPrograms. target is checked
            // because it is only assigned in attach.
            if (target != null) {
                target.updateProgramList(code, success, program);
            }
        }
    };

    // 节目单交互
    private ProgramMenuListView.ProgramMenuListener programMenuListener = new ProgramMenuListView
            .ProgramMenuListener() {

        @Override
        public void onProgramSelected(Object extra, String id) {
            // Only program items start playback; any other extra is ignored. The chosen item is
            // sent as the payload of CYCLE_ITEM_LOOK.
            if (extra instanceof CycleItemInfo.PROGRAM_LIST.PROGRAM_ITEM) {
                // 切成当前选中的节目
                PlayBiTracker.reportPlayEvent("userexit");
                WorkMsgCenter.getInstance().sendMsg(new MsgPlayEvent(MsgPlayEvent.CYCLE_ITEM_LOOK,
                        extra));
            }
        }

        @Override
        public void onChannelSelected(String groupCode, int index, String sid, int
                selectedChannelIndex) {
            // 切换到对应的频道
            Object object = PlayInfoCenter.getPlayInfo();
            // The switch applies only when the current play info is a CyclePlayInfo; otherwise the
            // selection does nothing. The group index, group code, channel index and sid are
            // written back into it.
            if (object instanceof CyclePlayInfo) {
                // 只有轮播才处理
                ((CyclePlayInfo) object).playGroupIndex = index;
                ((CyclePlayInfo) object).groupCode = groupCode;
                ((CyclePlayInfo) object).playChannelIndex = selectedChannelIndex;
                ((CyclePlayInfo) object).playChannelSid = sid;

                // A new BasePlayInfo that carries only the sid and channel index becomes the
                // payload of the controller message below.
                BasePlayInfo playInfo = new BasePlayInfo();
                playInfo.setSid(sid);
                playInfo.setPlayIndex(selectedChannelIndex);

                // The play record is saved before the exit is reported and the switch message is
                // sent.
                PlayInfoCenter.getRequester().savePlayRecord(false);

                PlayBiTracker.reportPlayEvent("userexit");
                WorkMsgCenter.getInstance().sendMsg(new MsgControllerWithObj
                        (12, playInfo));
            }
        }

        @Override
        public void onOneDayRequest(int index, String showDate, String code) {
            // 请求数据
            if (loader != null) {
                // The loader keeps code as the channel id, which it later uses to pick this
                // request's result out of the one-day cache.
                loader.requestPrograms(index, showDate, code);
            }
        }

        @Override
        public void onMenuShow() {
            //菜单显示后需要告知：当前频道的cpcode、频道列表在频道组的下标、频道在频道组对应的频道内的下标、频道sid
            Object object = PlayInfoCenter.getPlayInfo();
            // Hands the menu the current group code, group index, station code, channel index and
            // channel sid so it can restore its position. A missing itemInfo or curPlayInfo gives
            // an empty string instead.
            if (object != null) {
                String groupCode = ((CyclePlayInfo) object).groupCode;
                int groupIndex = ((CyclePlayInfo) object).playGroupIndex;

                String cpCode = "";
                if (((CyclePlayInfo) object).itemInfo != null) {
                    cpCode = ((CyclePlayInfo) object).itemInfo.stationCode;
                }

                int channelIndex = ((CyclePlayInfo) object).playChannelIndex;
                String channelSid = "";
                if (((CyclePlayInfo) object).curPlayInfo != null) {
                    channelSid = ((CyclePlayInfo) object).curPlayInfo.getSid();
                }

                target.setLastPlayChannelInfo(groupCode, groupIndex, cpCode, channelIndex,
                        channelSid);
            }
        }

        @Override
        public String getProgramSid() {
            // Returns the sid of the current play item, or an empty string when there is no play
            // info or no curPlayInfo.
            String sid = "";
            Object object = PlayInfoCenter.getPlayInfo();
            if (object != null) {
                if (((CyclePlayInfo) object).curPlayInfo != null) {
                    sid = ((CyclePlayInfo) object).curPlayInfo.getSid();
                }
            }
            return sid;
        }
    };

    // 数据加载
    private CarouselLoader loader = new CarouselLoader();
}
