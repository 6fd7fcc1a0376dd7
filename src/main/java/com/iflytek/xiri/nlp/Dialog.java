/*
 * Handles NLP results whose first result has focus "dialog", compared case-insensitively. onbegin
 * reads the first object's name and topic and the result's content into public fields and shortens
 * long content. It then offers the topic to NlpManager under two command forms and stops at the
 * first one that accepts it. If neither accepts and there is no content, it opens a web lookup for
 * the name through the HAL navigation control and shows alternative tips from ConvertUtil;
 * otherwise showResponse displays the content. The context is a static field, so each new instance
 * replaces it for all instances.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.xiri.Constants;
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

public class Dialog extends NLPHandler {

    private static final String TAG = Dialog.class.getSimpleName();
    public Dialog(Context c) {
        mContext = c;
    }

    public static Context mContext;
            public String topic;
            public String name;
            public String content;
             public String title;

    /**
     * A namecard topic shows an unsupported-feature message at level 4 instead of the content; any
     * other topic shows the content at level 3.
     */
    private void showResponse() {
    // 这种已知不支持
    if ("namecard".equals(topic)) {
    	XiriView.getInstance(mContext).feedback("暂不支持该功能", 4);
    	return;
    }

    MyLog.logD("Dialog", "Show Dialog");

	XiriView.getInstance(mContext).feedback(content, 3);

    }

    @Override
    public boolean onbegin(final Document doc) {

        try {
            NodeList items = doc.getElementsByTagName("result");
            Element item = (Element) items.item(0);

            Element focusNode = (Element) item.getElementsByTagName("focus").item(0);
            String focus = focusNode.getTextContent();
            MyLog.logD("Dialog", "focus=" + focus);
            if (focus != null && "dialog".equals(focus.toLowerCase())) {

                NodeList objs = null;

                Element obj = null;
                // These fields are reset on every call so that values from an earlier dialog do
                // not carry into this one when the new document lacks an element.
                name = "";
                content = "";
                topic = "";
                objs = item.getElementsByTagName("object");
                if (objs.getLength() > 0) {
                    obj = (Element) objs.item(0);
                    if (obj.getElementsByTagName("name").getLength() > 0) {
                        Element e = (Element) obj.getElementsByTagName("name").item(0);
                        name = e.getTextContent();
                    }
                    if (obj.getElementsByTagName("topic").getLength() > 0) {
                        Element e = (Element) obj.getElementsByTagName("topic").item(0);
                        topic = e.getTextContent();
                        // These topics end handling with an unsupported message and return true,
                        // so no later handler sees the request.
                        if ("unknown".equals(topic) || "chat_其他".equals(topic)) {
                    			XiriView.getInstance(mContext).feedback("暂不支持该功能！", 4);
                    			return true;
                        }
                    }
                }
                if (item.getElementsByTagName("content").getLength() > 0) {
                    Element e = (Element) item.getElementsByTagName("content").item(0);
                    content = e.getTextContent();
                    // Content longer than 108 characters is cut to its first 108 and suffixed with
                    // "...", giving at most 111 characters.
                    if(content!=null && content.length()>108)
                    {
                      content = content.substring(0, 108)+"...";
                    }

                    if (content != null && "" != content) {
                    	String lef = "【";
                    	String rig = "】";
                    	// The title is the text between the first 【 and the first 】, e.g.
                    	// "【abc】def" yields "abc"; when no title is set, name is used.
                    	int lefindex = content.indexOf(lef);
                    	int rigindex = content.indexOf(rig);
                    	if(lefindex!=-1&&rigindex!=-1)
                    	{
                    		title = content.substring(lefindex+1, rigindex);
                    	}
                    	if (title == null || "" == title) {
                        title = name;
                    }
                }
                }

                MyLog.logD("Dialog", "name=" + name + " topic=" + topic + " content=" + content);

                if (topic != null) {
                	int prefixIndex = topic.indexOf("chat_其他_");
                	// The prefix "chat_其他_" is eight characters long, so a topic "chat_其他_joke"
                	// becomes "joke" for the chat command, while the full topic is kept for the
                	// topic command.
                	String ttopic = prefixIndex >= 0 ? topic.substring(prefixIndex + 8, topic.length()) : topic;
                	Intent intent = new Intent();

                     MyLog.logD(TAG,"the constants.getmobileControl is "+Constants.getMobileControl(mContext));
                  	// The chat command is tried first; the topic command runs only when the chat
                  	// command was not processed.
                  	boolean processed = NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_CHAT_"+ttopic+")");
                      if(processed)
                          {
                          	return processed;
                          }
                		processed = NlpManager.getInstance(mContext).nlpProcess(intent,
                                "$P(_TOPIC_" + topic +")");
                      if(processed)
                          {
                          	return processed;
                          }
                }
                
                // With no content there is nothing to display, so the name is looked up on the web
                // instead. The name is URL-encoded as GB2312, and if encoding throws, a search URL
                // with the raw name is used.
                if(content == null || "".equals(content))
                {
                    //no content: open a baidu search for the name
                    String url;
                    try
                    {
                        url = "http://baike.baidu.com/search/word?pic=1&word="
                                + URLEncoder.encode(name,"gb2312");
                    }catch(Exception e)
                    {
                        url = "http://www.baidu.com/s?wd="+name;
                    }
                    Bundle bundle = new Bundle();
                    IHAL manager = Creator.getInstance(mContext).getHAL();
                    // Tips are built with website as the current focus, so the website domain is
                    // excluded from the suggestions.
                    String openwebsite = ConvertUtil.getOtherTip(doc,"website",true);
                    MyLog.logD("openwebsite", "tip here "+ openwebsite);
                    if(XiriUtil.isNotEmpty(openwebsite))
                    {
                        XiriView.getInstance(mContext).showXiriAppText(openwebsite,true);
                        XiriView.getInstance(mContext).wantExit(2000);
                    }
                    if (manager != null) {                    	
                        bundle.putString("url", url);
                        // A false return from the HAL and a missing HAL both end in the same
                        // level-2 "no voice browsing" message.
                        Boolean r = manager.control(mContext, "com.iflytek.xiri2.hal.Navigate", bundle);
                        if(!r)
                        {
                            XiriView.getInstance(mContext).feedback("暂不支持语音上网功能", 2);
                        }
                    } else {
                    	XiriView.getInstance(mContext).feedback("暂不支持语音上网功能", 2);
                    }
                }else
                {
                    this.showResponse();
                }

                // Returns true once the dialog focus matched, whatever path was taken. false lets
                // another handler try, and any exception also ends in false.
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
