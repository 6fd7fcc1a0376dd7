package com.lib.util.download;

import com.lib.trans.event.http.EventTask;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class FileReadTask extends EventTask {
    private DownloadRequest request;

    @Override
    public <Params> void inputs(Params params) {
        request = (DownloadRequest) params;
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) request;
    }

    @Override
    public boolean doTask() {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(request.getPath());
            bos = new ByteArrayOutputStream();

            // Copies the whole file into memory; file size is limited only by available heap.
            IoUtils.copyStream(fis, bos, null);
            request.setBytes(bos.toByteArray());
        } catch (Exception e) {
            return false;
        } finally {
            IoUtils.closeSilently(bos);
            IoUtils.closeSilently(fis);
        }
        // Reads bos after the finally block; this is reached only after a successful read, so bos is
        // assigned at this point.
        request.setBytes(bos.toByteArray());

        // Reports success only when the read completed.
        return true;
    }
}
