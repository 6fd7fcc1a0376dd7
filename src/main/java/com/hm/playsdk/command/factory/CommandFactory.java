/*
 * Builds the play command handler for an integer id from PlayerConstants.CommandIds. Each listed
 * id maps to one handler class, and any other id goes to ExtCommandFactory. No state is kept
 * between calls, so every call builds a new handler with no shared fields.
 */
package com.hm.playsdk.command.factory;

import com.hm.playsdk.command.factory.PlayerConstants.CommandIds;
import com.hm.playsdk.startplay.StartPlayDispatcher;
import com.hm.playsdk.handler.source.SourceHandler;
import com.hm.playsdk.handler.definition.DefinitionChangeHandler;
import com.hm.playsdk.directplay.DirectStartPlay;
import com.hm.playsdk.playback.exit.ExitEventHandler;
import com.hm.playsdk.status.toggle.TogglePlayHandler;
import com.hm.playsdk.handler.watermark.ScaleHandler;
import com.hm.playsdk.handler.seek.SeekHandler;
import com.hm.playsdk.playback.keys.KeyEventDispatcher;
import com.hm.playsdk.recommend.BaseRecommendImpl;
import com.hm.playsdk.command.userexit.UserExitCommand;
import com.hm.playsdk.watermark.BaseWaterMaskImpl;
import com.hm.playsdk.h.b.retry.PlayRetryHandler;
import com.hm.playsdk.playback.fullscreen.FullScreenHandler;
import com.hm.playsdk.handler.time.TimeRefresher;
import com.hm.playsdk.handler.complete.CompletePlayHandler;
import com.hm.playsdk.status.base.PlayStatusDispatcher;
import com.hm.playsdk.wakelock.BasePlayWakeLockImpl;
import com.hm.playsdk.adstatus.AdStatusHandler;

/**
 * Description:命令管理工厂，用于处理事务性操作
 */
public class CommandFactory {

    /**
     * Maps a command id to a new handler instance; ids not listed here go to ExtCommandFactory, so
     * the result may be null.
     */
    public static PlayCommand create(int commandId) {
        // Stays null only when ExtCommandFactory returns null, since every listed case assigns a
        // handler.
        PlayCommand command = null;
        // Case labels must be compile-time constants; the CommandIds interface fields qualify
        // because they are static final ints built only from literals and other constants.
        switch (commandId) {
            case CommandIds.START_PLAY_ID:
                //启动播放
                command = new StartPlayDispatcher();
                break;
            case CommandIds.CHANGE_SOURCE_ID:
                //切换数据源
                command = new SourceHandler();
                break;
            case CommandIds.CHANGE_DEFINITION_ID:
                //切换码流
                command = new DefinitionChangeHandler();
                break;
            case CommandIds.DIRECT_PLAY_ID:
                //直接播放
                command = new DirectStartPlay();
                break;
            case CommandIds.FINISH_PLAY_ID:
                //退出清除数据
                command = new ExitEventHandler();
                break;
            case CommandIds.TOGGLE_PLAY_ID:
                //播放暂停切换
                command = new TogglePlayHandler();
                break;
            case CommandIds.SCALE_ID:
                //切换缩放
                command = new ScaleHandler();
                break;
            case CommandIds.SEEK_ID:
                //跳转
                command = new SeekHandler();
                break;
            // KEY_ID is set to 10 directly rather than chained, so 8 and 9 have no case here and
            // fall through to the default branch.
            case CommandIds.KEY_ID:
                //按键
                command = new KeyEventDispatcher();
                break;
            case CommandIds.RECOMMEND_LIST_ID:
                //推荐
                command = new BaseRecommendImpl();
                break;
            case CommandIds.USER_EXIT_ID:
                //用户退出
                command = new UserExitCommand();
                break;
            case CommandIds.WATER_MASK_ID:
                //水印
                command = new BaseWaterMaskImpl();
                break;
            case CommandIds.ERROR_PLAY_ID:
                //错误播放
                command = new PlayRetryHandler();
                break;
            case CommandIds.FULL_SCREEN_ID:
                //全屏切换
                command = new FullScreenHandler();
                break;
            case CommandIds.TIME_ID:
                //时间
                command = new TimeRefresher();
                break;
            case CommandIds.COMPLETE_PLAY_ID:
                //播放
                command = new CompletePlayHandler();
                break;
            // AD_STATUS_ID works out to 32 (WAKE_LOCK_ID 28 + 4) and is the highest id this switch
            // names.
            case CommandIds.AD_STATUS_ID:
                //广告状态
                command = new AdStatusHandler();
                break;
            // PLAY_STATUS_ID is 27 (EXT_STOP_ID 22 + 5), so it is handled here even though it lies
            // above the ids that reach only ExtCommandFactory.
            case CommandIds.PLAY_STATUS_ID:
                //播放状态
                command = new PlayStatusDispatcher();
                break;
            case CommandIds.WAKE_LOCK_ID:
                //唤醒锁
                command = new BasePlayWakeLockImpl();
                break;

            // Unknown ids are delegated rather than rejected; a null from there is cached by
            // CommandDispatcher.
            default:
                // For example, EXT_START_ID 21 and EXT_STOP_ID 22 arrive here, because no case in
                // this switch names them.
                command = ExtCommandFactory.create(commandId);
                break;
        }
        // Each call returns a new handler object, so two calls with the same id never return the
        // same instance.
        return command;
    }

}
