// Stand-in for the SDK's repackaged httpmime: the file part of Apache httpmime.
package com.tencent.external.entity.mime.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {
    public FileBody(File file, String mimeType) {
        super(file, mimeType);
    }
}
