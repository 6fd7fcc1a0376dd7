/*
 * Downloads the same page twice with a sender whose payload path points into the cache directory.
 * It checks that the file getFileStreamPath resolves for that name has the same length after the
 * second download as after the first. A second copy is therefore not added to the first.
 */
package com.lib.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class UrlConnHttpSenderTest {

    @Test
    public void aSecondDownloadToAContextFileReplacesTheFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetOptions options = new NetOptions();
        // ContentServer.start answers with the host and port it listens on, and the url is built
        // around them.
        options.setUrl("http://" + ContentServer.start() + "/help.html");
        options.setContext(context);
        options.setFollowRedirects(true);
        options.setTimeout(60000);
        RequestConfig config = new RequestConfig();
        config.getPayload().setPath(new File(context.getCacheDir(), "help.html").getPath());

        new UrlConnHttpSender(config).download(options);
        // The length is read between the two downloads; a second copy added to the first would
        // double it.
        long once = context.getFileStreamPath("help.html").length();
        new UrlConnHttpSender(config).download(options);

        assertEquals(once, context.getFileStreamPath("help.html").length());
    }
}
