// Stand-in for the SDK's repackaged httpmime: the multipart entity of Apache httpmime.
package com.tencent.external.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
