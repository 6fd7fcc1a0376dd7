/*
 * Handles a result whose focus is exactly "music" by reading the song name, singer and category
 * from the object and putting them on an intent. It passes that intent to NlpManager as a karaoke
 * request when the raw utterance starts with a "want to sing" phrase, or as a music request
 * otherwise. When nlpProcess returns false, sendRedirect tells the user the feature is unsupported
 * and names what was asked for. Any exception is printed and onbegin returns false.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Music extends NLPHandler {
	  /**
	   * name, singer and category are reset and refilled by each onbegin call before sendRedirect
	   * reads them, so sendRedirect reflects only the latest document.
	   */
	  public  String name;
      public  String singer;
      public  String category;
      private  String TAG = "Music";
      private  String rawText = "";
      public  static Context mContext;
      
      public Music(Context ctx) {
    	  mContext = ctx;
      }
      
      /**
       * Chooses the message by which of singer and name are non-empty, checked in this order:
       * both, name only, singer only, neither; value names the unsupported feature. E.g. singer
       * "S", name "N" and value "KTV" give "暂不支持KTV功能，不能查找S的N". The view is then asked to exit
       * with the same delay used elsewhere.
       */
      private void sendRedirect(Document doc,String value) {
    	  if ((singer == null || "".equals(singer)) && (name == null || "".equals(name)) && 
    			  (value == null || "".equals(value))) {
    		  XiriView.getInstance(mContext).feedback("暂不支持"+value+"功能",4);
    	  } else if (singer != null && !"".equals(singer) && name != null && !"".equals(name)) {
    		  XiriView.getInstance(mContext).feedback("暂不支持"+value+"功能，不能查找" + singer + "的"+name,4);
    	  } else if (name != null && !"".equals(name)) {
    		  XiriView.getInstance(mContext).feedback("暂不支持"+value+"功能，不能查找" + name,4);
    	  } else if (singer != null && !"".equals(singer)) {
    		  XiriView.getInstance(mContext).feedback("暂不支持"+value+"功能，不能查找" + singer+"的音乐",4);
    	  } else {
    		  XiriView.getInstance(mContext).feedback("暂不支持"+value+"功能，不能查找" + value+"音乐",4);
    	  }
    	  XiriView.getInstance(mContext).wantExit(2 * 1000);
      }
      
      @Override
	  public boolean onbegin(Document doc)
	  {
	      boolean isSuccess = false;
	      try {
	    	  NodeList nodes = doc.getElementsByTagName("result");
	          String focus = "";
	          Element result = null;

	          // A document with no rawtext element makes item(0) null, so the next line throws and
	          // the catch turns that into false.
	          Element rawtext = (Element)doc.getElementsByTagName("rawtext").item(0);
	          rawText = rawtext.getTextContent();
	          
	          int size = nodes.getLength();
	          for (int i = 0; i < size; i++) {
	              result = (Element) nodes.item(i);
	              if (result.getElementsByTagName("focus").getLength() <= 0)
	                  continue;
	              if ("music".equals(result.getElementsByTagName("focus").item(
	                      0).getTextContent())) {
	                  focus = result.getElementsByTagName("focus").item(0)
	                          .getTextContent();
	                  break;
	              }
	          }

	          MyLog.logD(TAG, "focus=" + focus);

	          // The focus is compared without lowercasing; since the loop only copies an exact
	          // "music", this passes only when a match was found.
	          if (focus == null || !"music".equals(focus))
	              return false;

	          name = "";
	          singer = "";
	          category = "";

	          if (result.getElementsByTagName("object").getLength() > 0) {
	              Element nodeObject = (Element) result.getElementsByTagName(
	                      "object").item(0);

	              if (nodeObject.getElementsByTagName("name").getLength() > 0) {
	                  Element nodeName = (Element) nodeObject
	                          .getElementsByTagName("name").item(0);
	                  name = nodeName.getTextContent();
	              }
	              if (nodeObject.getElementsByTagName("singer").getLength() > 0) {
	                  Element nodeSinger = (Element) nodeObject
	                          .getElementsByTagName("singer").item(0);
	                  singer = nodeSinger.getTextContent();
	              }
	              if (nodeObject.getElementsByTagName("category").getLength() > 0) {
	                  Element nodeSinger = (Element) nodeObject
	                          .getElementsByTagName("category").item(0);
	                  category = nodeSinger.getTextContent();
	              }
	          }

	          // Missing fields are sent as empty strings, never null, because they were reset
	          // above.
	          Intent intent = new Intent();
	          intent.putExtra("singer", singer);
	          intent.putExtra("song", name);
	          intent.putExtra("category", category);
	          
	          // A karaoke-style phrase at the start of the raw text routes to the KTV key with no
	          // tip; every other utterance shows the music tip, if any, before using the music
	          // key.
	          if ( rawText.startsWith("我想唱") || rawText.startsWith("我要唱") ) {
	        	  if ( !NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_KTV)") ) {
	        		  sendRedirect(doc,"KTV");
	        	  }
	          } else {
	        	    String strTips = ConvertUtil.getOtherTip(doc, "music", true);
	         		MyLog.logD(TAG, "tip here " + strTips);
	         		if (XiriUtil.isNotEmpty(strTips)) {
	         			XiriView.getInstance(mContext).showXiriAppText(strTips, true);
	         			XiriView.getInstance(mContext).wantExit(2 * 1000);
	         		}
	          	  if ( !NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_MUSIC)")) {
	          		  sendRedirect(doc, "音乐");
	          	  }
	          }
	          	
	            
      		isSuccess = true;
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	      return isSuccess;
	  }
}
