/*
 * Holds a question and its answers, and maps each media url to a file under the app's private
 * files directory. getLocalPath gives the download target and creates the question's folder.
 * getImagePath and getAudioPath look up that same file and return null until it exists. Files are
 * named by the md5 of the url, so one url always maps to one file. reset removes one question's
 * folder and clear removes every folder, after which lookups return null again.
 */
package com.hm.playsdk.model;

import android.text.TextUtils;

import com.lib.io.Md5Utils;
import com.lib.util.DeviceInfo;

import java.io.File;
import java.util.List;

/**
 * A practice question of a course, with its answers; its pictures and audio are downloaded into
 * files/question/qid/ and read back from there.
 */
public class QuestionDetail {
    public String qid;
    public QuestionBody body;
    public boolean ready;
    public boolean needSubmit;
    public boolean answerCorrect;

    public static class QuestionBody {
        public List<AnswerItem> answers;
        public String audioUrl;
        public int award;
        public String backgroundGif;
        public String backgroundImage;
        public String code;
        public String createTimeStr;
        public int id;
        public String imgUrl;
        public String invalidTimeStr;
        public int operatorId;
        public String publishTime;
        public String qid;
        public String rightAnswer;
        public int status;
        public String title;
        public int type;
        public String validTimeStr;
        public String videoUrl;
        public int weight;
        public int answerShowType;
        public int questionShowType;
        public int mode;
        public int layoutType;
        public int stage;

        public static class AnswerItem {
            public String audioUrl;
            public String imgUrl;
            public String code;
            public String createTimeStr;
            public int id;
            public String invalidTimeStr;
            public String key;
            public int operatorId;
            public int status;
            public String title;
            public String updateTimeStr;
            public String validTimeStr;
            public String videoUrl;
        }
    }

    /**
     * Rebuilt from the application context on every call; nothing is cached.
     */
    private static File root() {
        return new File(DeviceInfo.getAppContext().getFilesDir(), "question");
    }

    /** Folder of this question's files; made when create is true. */
    public String getPath(boolean create) {
        // Every question whose qid is null or empty shares the folder named unknown, so their
        // files end up side by side.
        File dir = new File(root(), TextUtils.isEmpty(qid) ? "unknown" : qid);
        // Only when creating does a failed mkdirs give an empty string; without create the path is
        // returned whether or not the folder exists.
        if (create && !dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    /** Where the file of a url is stored (named by the md5 of the url, as the downloader names it). */
    public String getLocalPath(String url) {
        // Example: for qid q1 the result is files/question/q1/ plus the hex md5 of the url; only
        // the folder is made here, not the file.
        return getPath(true) + File.separator + Md5Utils.md5(url);
    }

    public String getImagePath(String url) {
        return existing(url);
    }

    public String getAudioPath(String url) {
        return existing(url);
    }

    /**
     * Image and audio lookups share this because both kinds are stored together under the same
     * naming.
     */
    private String existing(String url) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty url gives null, just as a file not yet downloaded does.
            return null;
        }
        // Uses getPath(false) so that a lookup never creates an empty folder.
        File file = new File(getPath(false), Md5Utils.md5(url));
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** Drops the files downloaded for this question. */
    public void reset() {
        // Removes the folder itself as well as its contents; the next getLocalPath makes it again.
        delete(new File(getPath(false)));
    }

    /** Drops the files of all questions. */
    public static void clear() {
        delete(root());
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. listFiles returns null for
     * a plain file or a missing path, which ends the recursion. The results of delete are not
     * checked.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
