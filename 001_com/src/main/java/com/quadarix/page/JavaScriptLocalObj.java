package com.quadarix.page;

final class JavaScriptLocalObj {
	
	final WebViewPage webViewPage;
	
	JavaScriptLocalObj(WebViewPage webViewPage)
	{
		this.webViewPage = webViewPage;
	}
	
	public void showSource(String html) {

        if (html!=null && html.contains("404 Not Found")) {
        	
        	webViewPage.webLoadFlag = false;

        }

    }

}
