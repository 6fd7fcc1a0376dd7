/*
 * Background loop that polls the player position and turns it into subtitle text. It first queues
 * the overlay build, then about every 150 ms asks the native engine for text at the current
 * position times 1000. It strips the dialogue header and posts either a clear task or a text task.
 * A jump of 1200 or more is sent to the engine as a seek instead. stopRequested ends both loops,
 * and with no player the outer loop waits in one-second steps.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;

class SubtitleLoopTask implements Runnable {
    final SubtitleManager manager;

    SubtitleLoopTask(SubtitleManager instance) {
        manager = instance;
    }

    @Override
    public void run() {
        // Queued before any text task this loop posts; the layout task ignores the post when a
        // root already exists.
        ScheduledExecutor.post(new SubtitleLayoutTask(manager));

        while (!manager.stopRequested) {
            while (!manager.stopRequested && manager.player != null) {
                long currentPosition = manager.player.getCurrentPostion();
                // Zero, negative or unchanged positions just wait. Example: with lastPosition
                // 5000, a position of 5150 is a step of 150 and reads text, while 9000 is a jump
                // of 4000 and seeks.
                if (currentPosition > 0 && currentPosition != manager.lastPosition) {
                    // small steps are normal playback, larger jumps are treated as a seek
                    if (Math.abs(currentPosition - manager.lastPosition) < 1200) {
                        manager.lastPosition = currentPosition;
                        // Fills the manager's shared 4096-byte buffer and returns how many bytes
                        // to read, or a negative code.
                        int textLength = SubtitleManager.subtitleNative.subtitleText(manager.subtitleHandle, currentPosition * 1000, 0, manager.textBuffer);
                        if (textLength < 0) {
                            switch (textLength) {
                                // Codes -101 and -102 post a retry task; any other negative code
                                // is only waited out.
                                case -102:
                                case -101:
                                    ScheduledExecutor.post(new SubtitleRetryTask(manager));
                                    break;
                                default:
                                    break;
                            }
                            try {
                                Thread.sleep(150);
                            } catch (InterruptedException ie) {
                                // An interrupt only cuts the sleep short; the loop runs on until
                                // stopRequested is set.
                                ie.printStackTrace();
                            }
                            // lastPosition already holds this position, so the same position is
                            // not asked for again.
                            continue;
                        }
                        // Decoded with the platform default charset.
                        String parsedText = new String(manager.textBuffer, 0, textLength);
                        // a dialogue line carries its text after the fifth comma
                        if (parsedText.startsWith("Dialogue:")) {
                            // A limit of 6 keeps commas inside the text itself. A missing or empty
                            // text field leaves the whole line.
                            String[] splitText = parsedText.split(",", 6);
                            if (splitText != null && splitText.length == 6 && !TextUtils.isEmpty(splitText[5])) {
                                parsedText = splitText[5];
                            }
                        }
                        // hasStyleTag also matches {\an8}, so any text holding a brace block
                        // clears the lines rather than showing raw tags.
                        if (parsedText.startsWith("{\\an8}") || manager.hasStyleTag(parsedText)) {
                            ScheduledExecutor.post(new SubtitleClearTask(manager));
                        } else {
                            ScheduledExecutor.post(new SubtitleTextTask(manager, parsedText));
                        }
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        continue;
                    } else {
                        manager.lastPosition = currentPosition;
                        // Only repositions the engine; no text is read this round, and the loop
                        // polls again at once, without sleeping.
                        SubtitleManager.subtitleNative.subtitleSeekTo(manager.subtitleHandle, currentPosition * 1000, 0);
                        continue;
                    }
                } else {
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
            try {
                // Reached only when a stop was requested or there is no player; the outer loop
                // checks again once per second.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }
}
