/*
 * Event task that fetches a url fully into memory for requests without a path, optionally saving a
 * copy to disk. inputs builds a RequestInfo from the url, and doTask hands it to a DomainClient
 * together with the handler. The handler is what reads the url's stream, stores the bytes on the
 * request and sets success. doTask itself returns true once the request is issued; the outcome is
 * recorded on the request.
 */
package com.lib.util.download;

import com.dradavex.client.DomainClient;
import com.dradavex.client.net.INetHandler;
import com.dradavex.client.net.RequestInfo;
import com.dradavex.client.net.RequestListener;
import com.dradavex.client.net.ResultInfo;
import com.lib.io.Md5Utils;
import com.lib.trans.event.http.EventTask;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class NetDownloadTask extends EventTask {
    private DownloadRequest request;
    private RequestInfo requestInfo;

    // 返回200表示下载成功,0表示失败
    private INetHandler handler = new INetHandler() {
        @Override
        public int handle(RequestInfo requestInfo, ResultInfo resultInfo) {
            InputStream is = null;
            ByteArrayOutputStream bos = null;
            // Opens the url directly with java.net.URL and buffers the whole body in memory.
            try {
                is = new URL(request.getUrl()).openStream();
                bos = new ByteArrayOutputStream();
                IoUtils.copyStream(is, bos, null);
                request.setBytes(bos.toByteArray());
                request.setSuccess(false);
                // Success requires a positive expected size that equals the byte count, e.g. size
                // 2048 with 2048 bytes read; the default size of -1 always fails here.
                if(request.getSize() > 0 && request.getSize() == request.getBytes().length) {
                    // With writeToFile set, success also depends on saving the bytes to disk.
                    if(request.isWriteToFile()){
                        if(saveBytesToFile()) {
                            request.setSuccess(true);
                            return 200;
                        }
                    }else{
                        request.setSuccess(true);
                        return 200;
                    }
                }

                return 0;
            } catch (Exception e) {
                return 0;
            } finally {
                IoUtils.closeSilently(bos);
                IoUtils.closeSilently(is);
            }
        }
    };

    @Override
    public <Params> void inputs(Params params) {
        request = (DownloadRequest) params;
        requestInfo = new RequestInfo();
        requestInfo.parseVisiableUrl(request.getUrl());
    }

    @Override
    public <TResult> TResult outputs() {
        return (TResult) request;
    }

    @Override
    public boolean doTask() {
        DomainClient domainClient = new DomainClient(handler, new RequestListener() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if(resultInfo.getStateCode() == 200){

                }
            }
        });

        domainClient.request(requestInfo);
        return true;
    }

    private boolean saveBytesToFile(){
        boolean isSuccess = false;
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            byte[] data = request.getBytes();
            String name = Md5Utils.md5(request.getUrl());
            // The tag is used as a directory and the file is named by the url's md5, so each url
            // maps to one file there.
            File file = new File(request.getTag() + File.separator + name);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening the stream overwrites any earlier contents.
            fos = new FileOutputStream(file);
            is = new ByteArrayInputStream(data);
            int n = 0;
            byte[] buffer = new byte[1024];
            while ((n = is.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }

            isSuccess = true;

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            IoUtils.closeSilently(fos);
            IoUtils.closeSilently(is);
        }


        return isSuccess;
    }
}
