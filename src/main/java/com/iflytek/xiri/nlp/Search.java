/*
 * Treats results whose focus is "other" as a web search request. onbegin takes the first result
 * whose focus text is exactly "other" and reads action/operation, action/channel and object/name
 * from it. The channel picks a URL template with the name appended. The URL goes to the HAL's
 * Navigate control, and the user gets spoken or shown feedback. It returns true whenever a
 * matching result is processed, even when navigation is unsupported, and false when there is no
 * such result or an exception occurs. The context is static, so each new instance replaces it for
 * all instances.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.hal.Creator;
import com.iflytek.xiri.hal.IHAL;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Search extends NLPHandler {

	public Search(Context context) {
		mContext = context;
		
	}
	
	public static Context mContext = null;
	
	public String operation;
	public String channel;
	public String name;
	
	@Override
	public boolean onbegin(Document doc) {
		try {
			NodeList results  = doc.getElementsByTagName("result");
			int resultlen = results.getLength();
			
			String focus_domain = "";
			Element current_node = null;
			// The loop stops at the first result whose first focus text is exactly "other".
			// current_node then stays on that element, which the parsing below relies on.
			for(int i=0;i<resultlen;i++){
				current_node = (Element)results.item(i);
				if(current_node.getElementsByTagName("focus").getLength() > 0 && 
						"other".equals(current_node.getElementsByTagName("focus").item(0).getTextContent()) ){
					focus_domain = current_node.getElementsByTagName("focus").item(0).getTextContent();
					break;
				}
			}
			MyLog.logD("Search", "focus=" +focus_domain);
			
			// With no match, focus_domain is still "", so this returns false before current_node
			// (possibly the last result, or null) is used.
			if(focus_domain == null || !"other".equals(focus_domain.toLowerCase())){
				return false;
			}

			//业务对象
			Element ele;
			NodeList objlist,actlist;
			
			// Reset on every call so values from an earlier utterance do not carry over.
			name="";
			operation="";
			channel="";
			if(current_node.getElementsByTagName("action").getLength() > 0){
				ele = (Element) current_node.getElementsByTagName("action").item(0);
				if(ele.getElementsByTagName("operation").getLength() > 0)
				{
					actlist = ele.getElementsByTagName("operation");
					operation = ((Element)actlist.item(0)).getTextContent();	
				}
				if(ele.getElementsByTagName("channel").getLength() > 0)
				{
					actlist = ele.getElementsByTagName("channel");
					channel = ((Element)actlist.item(0)).getTextContent();	
				}

			}
			
	        if(current_node.getElementsByTagName("object").getLength() > 0){
	        	ele = (Element)current_node.getElementsByTagName("object").item(0);
	        	if(ele.getElementsByTagName("name").getLength()>0)
	        	{
	        		objlist = ele.getElementsByTagName("name");
	        		name = ((Element)objlist.item(0)).getTextContent();	
	        	}
	        }
	
	        MyLog.logD("Search", "name=" + name 
	        			+ " operation=" +operation
	        			+ " channel="+ channel);
	
			// An unmatched channel, including the empty string, falls to the final else and builds
			// the default search URL with the raw name.
			String url="";
			String http1 = "http://www.google.com.hk/#bav=on.2,or.&fp=39083fc4fc208dba&newwindow=1&q=";
			String http2 = "&safe=strict";
			if("google".equals(channel)){
				url = http1 + name + http2;
			}else if("搜搜".equals(channel)){
				url ="http://www.soso.com/q?pid=s.idx&cid=s.idx.se&w=" + name;
			}else if("搜狗".equals(channel)){
				url ="http://www.sogou.com/web?query=" + name;
			}else if("淘宝".equals(channel)){
				// This branch URL-encodes the name with the platform default charset.
				url ="http://s.taobao.com/search?q=" + URLEncoder.encode(name);
			}else if("bing".equals(channel)){
				url ="http://cn.bing.com/search?q="+ name;
			}else if("百度百科".equals(channel)){
				 // The encyclopedia branch encodes in gb2312; if encoding throws, it falls back to
				 // the same URL as the default branch.
				 try {
					 url = "http://baike.baidu.com/search/word?pic=1&word=" + URLEncoder.encode(name, "gb2312");
				} catch (Exception e) {
					url = "http://www.baidu.com/s?wd="+name;
				}
			}else{//"百度"/""
				url = "http://www.baidu.com/s?wd="+name;
			}

	
			Bundle args = new Bundle();
			IHAL hal=Creator.getInstance(mContext).getHAL();

			// If the result carries a website tip, it is shown in the view, and wantExit(2000) is
			// requested before navigation is attempted.
			String address = ConvertUtil.getOtherTip(doc, "website", true);
			MyLog.logD("openwebsite", "tip here " + address);
			if(XiriUtil.isNotEmpty(address)) {
				XiriView.getInstance(mContext).showXiriAppText(address, true);
				XiriView.getInstance(mContext).wantExit(2000);
			}

			// A missing HAL and a refused Navigate control both give the unsupported feedback with
			// code 4; a successful navigate uses code 2.
			if(hal!=null) {
				args.putString("url", url);
				if(!hal.control(mContext, "com.iflytek.xiri2.hal.Navigate", args)) {
					XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",
							4);
				} else {
					// An empty channel gives the generic "searching" text; otherwise the channel
					// string is put into the message.
					if(channel.isEmpty()) {
						XiriView.getInstance(mContext).feedback("正在为您搜索"+ name,
								2);
					}else if(channel.equals("baidu"))
						XiriView.getInstance(mContext).feedback("正在百度搜索"+ name,
								2);
					else
						XiriView.getInstance(mContext).feedback("正在"+channel+"搜索" + name,
								2);
				}
			} else {
				XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",
						4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parsing or navigation exception gives false after printing the trace.
			return false;
		}
		return true;
	}
}
