/*
 * Plays a question's narration clips in order, title first and then each answer option, and drives
 * PracticeQaView's speaker icons and countdown from playback events. The constructor collects the
 * local audio paths; startPlaying resets state and posts playCurrentRunnable, which runs playTask
 * through RequestUtils to start the clip at currentIndex. The completion callback in audioListener
 * calls playNext, which moves to the next clip after a delay or ends the pass in onPlayFinished.
 * Narration and the right/wrong feedback sounds share the MusicPlayer singleton, so each play
 * first installs its own listener.
 */
package com.hm.playsdk.viewModule.tips.practice;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.hm.playsdk.R;
import com.hm.playsdk.model.QuestionDetail;
import com.lib.player.MusicPlayer;
import com.lib.request.RequestUtils;
import com.lib.service.Logger;
import com.lib.trans.event.http.EventTask;
import com.lib.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class PracticeAudioManager {

    private static final String TAG = "PracticeAudioManager";

    /**
     * Local file paths in play order; empty paths are skipped, so a position here is a clip
     * position, not an answer index.
     */
    private List<String> audioUrls = new ArrayList<>();

    /**
     * Clip being played; audioListener treats 0 as the title and any other value i as option i -
     * 1.
     */
    private int currentIndex = 0;
    /**
     * Counts finished passes to choose between an automatic replay and starting the countdown; see
     * onPlayFinished.
     */
    private int playCount = 0;
    private String baseUri;

    private QuestionDetail data;
    private PracticeQaView qaView;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds this
     * manager.
     */
    private Handler handler = new Handler();

    /**
     * Replays from the start without touching playCount, so the following finish starts the
     * countdown.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            startPlaying(false);
        }
    };

    private Runnable playCurrentRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.getInstance().log(TAG, "mCurrentPlayIndex = " + currentIndex);
            RequestUtils.execute(null, new EventTask[]{playTask});
        }
    };

    public PracticeAudioManager(QuestionDetail detail, PracticeQaView qaView) {
        data = detail;
        this.qaView = qaView;
        playCount = 0;
        // Prefix for raw-resource URIs; playFeedback appends a resource id to it.
        baseUri = "android.resource://" + DeviceInfo.getAppContext().getPackageName() + "/";
        if (data != null && data.body != null) {
            String audioTitle = data.getAudioPath(data.body.audioUrl);
            if (!TextUtils.isEmpty(audioTitle)) {
                audioUrls.add(audioTitle);
            }

            if (data.body.answers != null && data.body.answers.size() > 0) {
                for (QuestionDetail.QuestionBody.AnswerItem answer : data.body.answers) {
                    String audioOption = data.getAudioPath(answer.audioUrl);
                    if (!TextUtils.isEmpty(audioOption)) {
                        audioUrls.add(audioOption);
                    }
                }
            }
        }
    }

    public boolean hasAudio() {
        return audioUrls.size() > 0;
    }

    /**
     * true marks a user-requested replay: playCount becomes 1 so the pass ends in the countdown
     * rather than in another automatic replay.
     */
    public void startPlaying(boolean start) {
        Logger.getInstance().log(TAG, "startPlayAudio");
        if(start) {
            playCount = 1;
        }
        if(qaView!=null) {
            qaView.stopCountdown();
            qaView.setTitleSpeakVisible(false);
            qaView.setOptionSpeakVisible(-1);
        }
        // Pending replays and clip posts are dropped before rewinding so an earlier pass cannot
        // interleave with this one.
        cancelAutoPlay();
        handler.removeCallbacks(playCurrentRunnable);
        currentIndex = 0;
        MusicPlayer.getInstance().reset();
        if(audioUrls.size() > currentIndex) {
            handler.post(playCurrentRunnable);
        }
    }

    EventTask playTask = new EventTask() {
        @Override
        public <Params> void inputs(Params params) {

        }

        @Override
        public <TResult> TResult outputs() {
            return null;
        }

        @Override
        public boolean doTask() {
            if (audioUrls.size() > currentIndex) {
                // The stored entries are plain file paths, so the file scheme is added here.
                String url =  "file://" + audioUrls.get(currentIndex);
                Logger.getInstance().log(TAG, "url = " + url);
                MusicPlayer.getInstance().setListener(audioListener);
                MusicPlayer.getInstance().startPlayUrl(url);
            }
            return false;
        }
    };

    /**
     * Runs on the RequestUtils executor like playTask; the sound is the raw right or error
     * resource, addressed by package name and resource id.
     */
    public void playFeedback(boolean isCorrect) {
        final boolean flag = isCorrect;
        RequestUtils.execute(null, new EventTask[]{new EventTask() {
            @Override
            public <Params> void inputs(Params params) {

            }

            @Override
            public <TResult> TResult outputs() {
                return null;
            }

            @Override
            public boolean doTask() {
                String url = baseUri;
                if (flag) {
                    url = url + R.raw.right;
                } else {
                    url = url + R.raw.error;
                }

                // feedbackListener only logs, so the end of the feedback sound does not trigger
                // playNext.
                MusicPlayer.getInstance().setListener(feedbackListener);
                MusicPlayer.getInstance().startPlayUri(DeviceInfo.getAppContext(), Uri.parse(url));

                return false;
            }
        }});
    }

    public void cancelAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable);
    }

    /**
     * Stops playback and cancels both pending runnables; dropping qaView makes any later listener
     * callback skip its UI updates.
     */
    public void release() {
        MusicPlayer.getInstance().stop();
        handler.removeCallbacks(playCurrentRunnable);
        cancelAutoPlay();
        qaView = null;
    }

    /**
     * Example: after construction playCount is 0, so the first finished pass schedules a replay in
     * 15000 ms and playCount becomes 1; when that replay finishes the countdown starts and
     * playCount becomes 2.
     */
    private void onPlayFinished() {
        Logger.getInstance().log(TAG, "playFinish,mPlayTime = " + playCount);
        if(qaView!=null) {
            qaView.setOptionSpeakVisible(-1);
        }
        if(playCount == 0) {
            handler.postDelayed(autoPlayRunnable, 15000);
        } else {
            if(qaView!=null) {
                qaView.startCountdown(true);
            }
        }
        playCount++;
    }

    /**
     * Waits 2000 ms after the title clip and 1000 ms between option clips. Example: with a title
     * and three options, clips 0 to 3 play, and the completion at index 3 moves it to 4, past the
     * end, so onPlayFinished runs.
     */
    private void playNext() {
        Logger.getInstance().log(TAG, "playNext mCurrentPlayIndex = " + currentIndex);
        int delay = 1000;
        if(currentIndex == 0) {
            delay = 2000;
            if(qaView!=null) {
                qaView.setTitleSpeakVisible(false);
            }
        }
        currentIndex++;
        if(audioUrls.size() > currentIndex) {
            handler.postDelayed(playCurrentRunnable, delay);
        } else {
            onPlayFinished();
        }
    }

    private MusicPlayer.PlayerListener feedbackListener = new MusicPlayer.PlayerListener() {
        @Override
        public void onPrepared() {
            Logger.getInstance().log(TAG, "onPrepared");
        }

        @Override
        public void onCompletion() {
            Logger.getInstance().log(TAG, "onComplete");
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.getInstance().log(TAG, "onError");
            return false;
        }
    };

    /**
     * onPrepared lights the title or option speaker icon for the clip at currentIndex;
     * onCompletion chains to the next clip.
     */
    private MusicPlayer.PlayerListener audioListener = new MusicPlayer.PlayerListener() {
        @Override
        public void onPrepared() {
            Logger.getInstance().log(TAG, "onPrepared");
            if(currentIndex == 0) {
                if(qaView!=null) {
                    qaView.setTitleSpeakVisible(true);
                }
            } else {
                if(qaView!=null) {
                    qaView.setOptionSpeakVisible(currentIndex - 1);
                }
            }
        }

        @Override
        public void onCompletion() {
            Logger.getInstance().log(TAG, "onComplete");
            playNext();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.getInstance().log(TAG, "onError");
            return false;
        }
    };
}
