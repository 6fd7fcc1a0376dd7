/*
 * Opens a website named in a result whose focus is "website". It takes the object's code as the
 * URL and its name for the confirmation, shows any tip from ConvertUtil, and asks the HAL's
 * Navigate control to load the URL. Feedback then says that the site or the browser is being
 * opened, or that voice browsing is unsupported. onbegin returns false only when no website result
 * exists or an exception is thrown.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OpenWebsite extends NLPHandler {
	  private Context mContext = null;
      private String code;
      private String name;
      
      public OpenWebsite(Context ctx) {
         mContext = ctx;
      }
      
      @Override
	  public boolean onbegin(Document doc)
	  {
	      boolean isSuccess = false;
	      try {
	    	  NodeList nodes = doc.getElementsByTagName("result");
	          String focus = "";
	          Element result = null;

	          int size = nodes.getLength();
	          // Takes the first result whose first focus child equals "website" exactly; the
	          // lowercase check below then only confirms that a match was found.
	          for (int i = 0; i < size; i++) {
	              result = (Element) nodes.item(i);
	              if (result.getElementsByTagName("focus").getLength() <= 0)
	                  continue;
	              if ("website".equals(result.getElementsByTagName("focus")
	                      .item(0).getTextContent())) {
	                  focus = result.getElementsByTagName("focus").item(0)
	                          .getTextContent();
	                  break;
	              }
	          }

	          MyLog.logD("OpenWebsite", "focus=" + focus);

	          if (focus == null || !"website".equals(focus.toLowerCase()))
	              return false;

	          // Reset on each call so a document lacking code or name does not reuse the previous
	          // value; an empty code is still passed on as the url.
	          code = "";
	          name = "";

	          if (result.getElementsByTagName("object").getLength() > 0) {
	              Element nodeObject = (Element) result.getElementsByTagName(
	                      "object").item(0);

	              if (nodeObject.getElementsByTagName("code").getLength() > 0) {
	                  Element nodeCode = (Element) nodeObject
	                          .getElementsByTagName("code").item(0);
	                  code = nodeCode.getTextContent();
	              }
	              
	              if (nodeObject.getElementsByTagName("name").getLength() > 0) {
	                  Element nodeWebsite = (Element) nodeObject
	                          .getElementsByTagName("name").item(0);
	                  name = nodeWebsite.getTextContent();
	              }
	          }

              Bundle bundle = new Bundle();
              IHAL hal = Creator.getInstance(mContext).getHAL();
              
              String strTips = ConvertUtil.getOtherTip(doc, "website", true);
              MyLog.logD("openwebsite", "tip here " + strTips);
  			  if (XiriUtil.isNotEmpty(strTips)) {
  				XiriView.getInstance(mContext).showXiriAppText(strTips, true);
  				XiriView.getInstance(mContext).wantExit(2 * 1000);
  			  }
  				
  			// The url extra is the raw code text, with no encoding or prefix added.
  			if (null != hal) {
                  bundle.putString("url", code);
                  if (!hal.control(mContext,
                          "com.iflytek.xiri2.hal.Navigate", bundle)) {
                	  XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",4);
                  }  else {
          			// After a successful navigation, a non-empty code confirms with the site name,
          			// e.g. name "N" gives "打开网站N"; an empty code reports opening the browser.
          			if (code != null && !code.isEmpty()) {
              			
                      	XiriView.getInstance(mContext).feedback("打开网站" + name, 2);
          			} else {
          				XiriView.getInstance(mContext).feedback("打开浏览器", 2);
          			}
                  }
              } else {
            	  XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",4);
              }
              // Set once the focus matched, whether or not navigation was supported.
              isSuccess = true;
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	      return isSuccess;
	  }
}
