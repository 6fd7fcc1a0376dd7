/*
 * A Runnable that splits one cue's text and sends each part, with HTML removed, to one of the
 * manager's two lines.
 */
package com.tencent.qqlive.mediaplayer.plugin;

/** Shows one cue: its text up to "\N" on the first line, the rest (a translation) on the second. */
class SubtitleTextTask implements Runnable {
    final SubtitleManager manager;
    final String text;

    SubtitleTextTask(SubtitleManager instance, String text) {
        manager = instance;
        this.text = text;
    }

    @Override
    public void run() {
        if (manager.firstLine == null || manager.secondLine == null) {
            return;
        }
        // The regex matches a literal backslash followed by N. A limit of 2 keeps any later "\N"
        // inside the second part. "Hi\Nworld" gives "Hi" and "world". Text without "\N" gives one
        // part, so the second line is cleared.
        String[] lines = text.split("\\\\N", 2);
        manager.firstLine.setSubtitleText(manager.stripHtml(lines[0]));
        manager.secondLine.setSubtitleText(lines.length > 1 ? manager.stripHtml(lines[1]) : "");
    }
}
