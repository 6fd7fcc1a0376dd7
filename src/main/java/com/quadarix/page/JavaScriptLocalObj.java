/*
 * Object exposed to page scripts as "localObj". When the page reports HTML containing "404 Not
 * Found", it clears the owning WebViewPage's webLoadFlag, so BACK then closes the page natively.
 */
package com.quadarix.page;

import android.webkit.JavascriptInterface;

final class JavaScriptLocalObj {
	
	final WebViewPage webViewPage;
	
	JavaScriptLocalObj(WebViewPage webViewPage)
	{
		this.webViewPage = webViewPage;
	}
	
	@JavascriptInterface
	public void showSource(String html) {

        if (html!=null && html.contains("404 Not Found")) {
        	
        	webViewPage.webLoadFlag = false;

        }

    }

}
