/*
 * Handles cinema ticket results by building a portal URL and asking the HAL to navigate there.
 * Only the first result element is checked, and its focus must equal "cinemas" ignoring case. The
 * object name, when present, is URL-encoded into the film page query; otherwise the film list page
 * is used. Feedback text then reports either lack of support or the query in progress.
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

public class Cinemas extends NLPHandler {
	public String focus;

	public String name = "";

	/**
	 * Static, so the latest constructed instance's context is used by all instances.
	 */
	public static Context mContext;

	public Cinemas(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public boolean onbegin(Document doc) {
		try {
			Element target;
			NodeList results = doc.getElementsByTagName("result");
			// Unlike the other handlers, only the first result is examined; a missing result or
			// focus throws, and the silent catch returns false.
			target = (Element) results.item(0);

			focus = ((Element) target.getElementsByTagName("focus").item(0))
					.getTextContent();
			
			MyLog.logD("Cinemas", "focus=" + focus);
			if (focus == null || !"cinemas".equals(focus.toLowerCase())) {
				return false;
			}

			name = "";
			if (target.getElementsByTagName("object").getLength() > 0) {
				Element tele = (Element) target.getElementsByTagName("object")
						.item(0);
				if (tele.getElementsByTagName("name").getLength() > 0)
					name = ((Element) tele.getElementsByTagName("name").item(0))
							.getTextContent();
			}

			String url;
			// An empty or absent name opens the list page, while a name such as "A B" becomes
			// film.aspx?fn=A+B through the one-argument URLEncoder, which uses the platform
			// default charset.
			if (name == null || "".equals(name)) {
				url = "http://203.0.113.10/tvportal/Parts/filmList.aspx";
			} else {
				url = "http://203.0.113.10/tvportal/Parts/film.aspx?fn="
						+ URLEncoder.encode(name);
			}

			MyLog.logD("Cinemas", "url= "+url);

			Bundle bundle = new Bundle();
			IHAL hal = Creator.getInstance(mContext).getHAL();

			String otherTip = ConvertUtil.getOtherTip(
					doc, "website", true);
			MyLog.logD("openwebsite", "tip here " + otherTip);
			// Any extra tip is shown, with an exit scheduled after 2000 ms, before navigation is
			// attempted.
			if (XiriUtil.isNotEmpty(otherTip)) {
				XiriView.getInstance(mContext).showXiriAppText(otherTip,
						true);
				XiriView.getInstance(mContext).wantExit(2000);
			}

			if (hal != null) {
				bundle.putString("url", url);
				// A false return from control is treated the same as having no HAL and gets the
				// unsupported feedback.
				if (hal.control(mContext,
						"com.iflytek.xiri2.hal.Navigate", bundle) == false) {
					XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",
							2);
				} else {
					if (name != null && !"".equals(name)) {
						XiriView.getInstance(mContext).feedback(
								"正在查询" + name + "的电影票信息",
								2);
					} else {
						XiriView.getInstance(mContext).feedback(
								"正在查询电影票信息", 2);
					}
				}
			} else {
				XiriView.getInstance(mContext).feedback("暂不支持语音上网功能",
						2);
			}

			// Returns true once the focus matched, even when navigation was unsupported.
			return true;
		} catch (Exception e) {
		}

		// Reached only after an exception, which is swallowed without logging.
		return false;
	}

}
