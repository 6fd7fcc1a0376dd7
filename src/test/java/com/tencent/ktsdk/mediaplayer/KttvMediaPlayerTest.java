package com.tencent.ktsdk.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.ktsdk.main.sdk_interface.player.KTTV_IMediaPlayer;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_NetVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_PlayerVideoInfo;
import com.tencent.ktsdk.main.sdk_interface.player.KTTV_UserInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's player wrapper over an engine that answers as the closed one does (the shipped settings
 * give no app key, so the engine itself is never started): its events reach the app as KTTV events,
 * and a need-charge video is played as its preview and then asks for the VIP charge.
 */
@RunWith(RobolectricTestRunner.class)
public class KttvMediaPlayerTest {
    private final Map<String, Object> engineListeners = new HashMap<>();
    private TVK_PlayerVideoInfo opened;
    private final List<Object> seen = new ArrayList<>();

    /** Opens the video through the wrapper, with the app's listeners on it. */
    private KttvMediaPlayer play(boolean needCharge) {
        TVK_IMediaPlayer engine = (TVK_IMediaPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TVK_IMediaPlayer.class}, (proxy, method, args) -> {
                    if (method.getName().startsWith("setOn")) {
                        engineListeners.put(method.getName(), args[0]);
                    } else if (method.getName().equals("openMediaPlayer")) {
                        opened = (TVK_PlayerVideoInfo) args[2];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE
                            : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null;
                });
        KttvMediaPlayer player = new KttvMediaPlayer(engine);
        player.setOnNetVideoInfoListener((p, info) -> seen.add(info));
        player.setOnVideoPreparedListener(p -> seen.add("prepared"));
        player.setOnCompletionListener(p -> seen.add("completion"));
        player.setPlayerVipChargeListener(p -> seen.add("charge"));
        KTTV_PlayerVideoInfo video = new KTTV_PlayerVideoInfo();
        video.setVid("t0012vip");
        video.setCid("cover2");
        video.setNeedCharge(needCharge);
        Context context = RuntimeEnvironment.getApplication();
        player.openMediaPlayer(context, new KTTV_UserInfo(), video, "hd", 0, 0);
        return player;
    }

    /** The engine's answer to the open: its net video info, then prepared. */
    private void engineAnswers(int st, int prePlayTime) {
        TVK_NetVideoInfo info = new TVK_NetVideoInfo();
        info.setVid(opened.getVid());
        info.setSt(st);
        info.setPrePlayTime(prePlayTime);
        TVK_NetVideoInfo.DefnInfo hd = new TVK_NetVideoInfo.DefnInfo();
        hd.setmDefn("hd");
        info.addDefinition(hd);
        info.setCurDefinition(hd);
        ((TVK_IMediaPlayer.OnNetVideoInfoListener) engineListeners.get("setOnNetVideoInfoListener")).onNetVideoInfo(null, info);
        ((TVK_IMediaPlayer.OnVideoPreparedListener) engineListeners.get("setOnVideoPreparedListener")).onVideoPrepared(null);
    }

    private void engineCompletes() {
        ((TVK_IMediaPlayer.OnCompletionListener) engineListeners.get("setOnCompletionListener")).onCompletion(null);
    }

    @Test
    public void aFreeVideoReportsItsInfoPreparedAndCompletionWithoutCharge() {
        play(false);
        assertEquals("t0012vip", opened.getVid());
        assertEquals(false, opened.isNeedCharge());
        engineAnswers(2, 0);
        engineCompletes();

        assertEquals(seen.toString(), 3, seen.size());
        assertEquals("t0012vip", ((KTTV_NetVideoInfo) seen.get(0)).getVid());
        assertEquals("prepared", seen.get(1));
        assertEquals("completion", seen.get(2));
    }

    @Test
    public void aPreviewOfNoLengthAsksForTheChargeAtOnce() {
        play(true);
        assertTrue("the request carries the charge flag", opened.isNeedCharge());
        engineAnswers(8, 0);

        assertEquals(8, ((KTTV_NetVideoInfo) seen.get(0)).getSt());
        assertEquals("charge", seen.get(1));
    }

    @Test
    public void aPreviewWithALengthAsksForTheChargeWhenItEnds() {
        play(true);
        engineAnswers(8, 360);
        assertEquals(seen.toString(), 2, seen.size());

        engineCompletes();
        assertEquals("completion", seen.get(2));
        assertEquals("charge", seen.get(3));
    }
}
