/*
 * Handles a result whose focus is "merchandise" by opening a shopping site in the browser. It
 * reads the action's operation and channel and the object's name into fields, shows feedback, and
 * builds either a keyword search URL or the site's home page URL. It then asks the HAL to navigate
 * there. Any exception is printed and makes onbegin return false; otherwise it returns true after
 * a match, even when navigation is not supported.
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

public class Merchandise extends NLPHandler {
	  /**
	   * Static and overwritten by each constructor call, so all instances share the last context.
	   */
	  public static Context mContext;
      /**
       * These fields are cleared and refilled on each onbegin call, so they reflect only the
       * latest document.
       */
      public String operation = "";
      public String channel = "";
      public String name = "";
     
      public  Merchandise(Context ctx) {
         mContext = ctx;
      }
      
      @Override
	  public boolean onbegin(Document doc)
	  {
	      boolean isSuccess = false;
	      try {
	    	  NodeList nodes = doc.getElementsByTagName("result");
	          int size = nodes.getLength();
	          String focus = "";

			Element result = null;
			Element nodeFocus = null;

	          // Stops at the first result whose first focus child is exactly "merchandise"; if
	          // none matches, focus stays empty and the check below returns false before result is
	          // used.
	          for (int i = 0; i < size; i++) {
	              result = (Element) nodes.item(i);
	              if (result.getElementsByTagName("focus").getLength() <= 0)
	                  continue;
	              if (!"merchandise".equals(result.getElementsByTagName("focus")
	                      .item(0).getTextContent()))
	                  continue;
	              nodeFocus = (Element) result.getElementsByTagName("focus").item(
	                      0);
	              focus = nodeFocus.getTextContent();
	              break;
	          }

	          MyLog.logD("Merchandise", "focus=" + focus);

	          if (focus == null || !"merchandise".equals(focus.toLowerCase()))
	              return false;

	          operation = "";
	          name = "";
	          channel = "";
	          
	          if (result.getElementsByTagName("action").getLength() > 0) {
	              Element nodeAction = (Element) result.getElementsByTagName(
	                      "action").item(0);
	              if (nodeAction.getElementsByTagName("operation").getLength() > 0) {
	                  Element nodeOperation = (Element) nodeAction
	                          .getElementsByTagName("operation").item(0);
	                  operation = nodeOperation.getTextContent();
	              }
	              if (nodeAction.getElementsByTagName("channel").getLength() > 0) {
	                  Element nodeChannel = (Element) nodeAction
	                          .getElementsByTagName("channel").item(0);
	                  channel = nodeChannel.getTextContent();
	              }
	          }

	          if (result.getElementsByTagName("object").getLength() > 0) {
	              Element nodeObject = (Element) result.getElementsByTagName(
	                      "object").item(0);
	              if (nodeObject.getElementsByTagName("name").getLength() > 0) {
	                  Element nodeName = (Element) nodeObject
	                          .getElementsByTagName("name").item(0);
	                  name = nodeName.getTextContent();
	              }
	          }
	          
	          MyLog.logD("Merchandise", "name=" + name + " operation="
						+ operation + " channel=" + channel);
	          
	          String url = "";
				// A non-empty name becomes the q parameter of the search URL, URL-encoded so
				// spaces and non-ASCII text survive; an empty or missing name opens the home page
				// instead.
				if (name != null && !"".equals(name)) {
					XiriView.getInstance(mContext).feedback("正在淘宝上搜索"+name,2);
					String keyword = name;
					url = "http://s.taobao.com/search?q=" + URLEncoder.encode(keyword);
				} else {
					XiriView.getInstance(mContext).feedback("正在为您打开淘宝",2);
					url = "http://www.taobao.com/";
				}

              Bundle bundle = new Bundle();
              IHAL hal = Creator.getInstance(mContext).getHAL();
              
              // The tip is looked up under the "website" key, the same one OpenWebsite uses; a
              // non-empty tip is shown as app text before navigation is attempted.
              String strTips = ConvertUtil.getOtherTip(doc, "website", true);
              MyLog.logD("openwebsite", "tip here " + strTips);
  			  if (XiriUtil.isNotEmpty(strTips)) {
  				XiriView.getInstance(mContext).showXiriAppText(strTips, true);
  				XiriView.getInstance(mContext).wantExit(2 * 1000);
  			  }
  				
  			// Without a HAL, or when its Navigate control returns false, the user gets feedback
  			// that voice browsing is unsupported, yet isSuccess still becomes true.
  			if (null != hal) {
                  bundle.putString("url", url);
                  if (!hal.control(mContext,
                          "com.iflytek.xiri2.hal.Navigate", bundle)) {
                	  XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",2);
                  }
              } else {
            	  XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",2);
              }
              isSuccess = true;
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	      return isSuccess;
	  }
}
