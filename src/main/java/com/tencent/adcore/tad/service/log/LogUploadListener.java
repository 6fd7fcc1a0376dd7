/*
 * Callbacks for log upload progress: the dyeing outcome, per-file start and finish events keyed by
 * index and file date, and the overall result.
 */
package com.tencent.adcore.tad.service.log;

/**
 * Progress of LogUploader: dyeing, then each log file in turn.
 */
public interface LogUploadListener {
    void onDyeingSuccess();

    void onDyeingFailed(byte[] data);

    void onFileUploading(int index, String fileDate);

    void onFileUploaded(int index, String fileDate);

    void onAllUploaded();

    void onUploadFailed();
}
