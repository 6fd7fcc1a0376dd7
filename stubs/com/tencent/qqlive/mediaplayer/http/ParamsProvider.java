// Stand-in for the closed TVK player engine's http stack: gives the form parameters of a request when it is sent.
package com.tencent.qqlive.mediaplayer.http;

import java.util.Map;

public interface ParamsProvider {
    Map<String, String> getParams();
}
