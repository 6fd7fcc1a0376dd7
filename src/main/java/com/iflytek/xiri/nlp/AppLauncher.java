/*
 * Handles application launch results from an XML document. onbegin selects the first result whose
 * focus is exactly "app", reads operation, name and prompt into public fields, shows any extra tip
 * from ConvertUtil.getOtherTip, then calls launchApp. launchApp shows the prompt when no name was
 * given. Otherwise it hands the name to NlpManager under "$P(_APP)" and falls back to
 * AppStoreManager.excute when that returns false.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.app.manager.AppStoreManager;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppLauncher extends NLPHandler {
	public AppLauncher(Context mContext) {
		this.mContext = mContext;
		MyLog.logD(TAG, "AppLauncher");
	}

	private static final String TAG = "AppLaunch";

	public String operation;

	public String name;

	public String prompt;

	/**
	 * Static, so every constructor call overwrites the context shared by all instances.
	 */
	public static Context mContext;

	private Boolean launchApp() {
		MyLog.logD(TAG, "launchApp  " + System.currentTimeMillis());
		// After onbegin, operation is "" or parsed text, so this branch is taken on every call
		// made from onbegin.
		if (operation != null) {
			// An empty name with a prompt shows the prompt and stops; an empty name without a
			// prompt falls through and launches with an empty name.
			if (name == null || "".equals(name)) {
				if (prompt != null && !prompt.isEmpty()) {
					XiriView.getInstance(mContext).feedback(prompt, 4);
					return true;
				}
			}

			Intent iFLY = new Intent();
			iFLY.putExtra("name", this.name);
			iFLY.putExtra("_action", "EXECUTE");
			
			// A false result means the name was not handled there, which triggers the app store
			// fallback.
			if ((NlpManager.getInstance(mContext).nlpProcess(iFLY, "$P(_APP)")) == true) {

			}
			else {
				AppStoreManager.excute(mContext, name);
				MyLog.logD(TAG, "<----AppStoreManager.excute");
			}
		}
		// Returns true on every path, so callers cannot tell a prompt from a launch.
		return true;
	}

	@Override
	public boolean onbegin(Document doc) {
		MyLog.logD(TAG,"onbegin "+System.currentTimeMillis());
		try {
			String focus = "";
			Element target = null;
			NodeList results = doc.getElementsByTagName("result");
			int count = results.getLength();

			for (int index = 0; index < count; index++) {
				Element result = (Element) results.item(index);
				if (result.getElementsByTagName("focus").getLength() > 0
						&& "app".equals(result.getElementsByTagName("focus")
								.item(0).getTextContent())) {
					focus = result.getElementsByTagName("focus").item(0)
							.getTextContent();
					target = result;
					break;
				}
			}

			MyLog.logD("Search", "focus=" + focus);
			// focus is either "app" or "" after the loop, so this rejects only documents with no
			// app result.
			if (focus == null || !"app".equals(focus.toLowerCase())) {
				MyLog.logD(TAG, "<---- return false");
				return false;
			}

			// Reset so fields from a previous document do not survive when a tag is absent.
			operation = "";
			name = "";
			prompt = "";

			if (target.getElementsByTagName("action").getLength() > 0) {
				Element tele = (Element) target.getElementsByTagName("action")
						.item(0);
				if (tele.getElementsByTagName("operation").getLength() > 0)
					operation = ((Element) tele
							.getElementsByTagName("operation").item(0))
							.getTextContent();
			}
			if (target.getElementsByTagName("object").getLength() > 0) {
				Element tele = (Element) target.getElementsByTagName("object")
						.item(0);
				if (tele.getElementsByTagName("name").getLength() > 0)
					name = ((Element) tele.getElementsByTagName("name").item(0))
							.getTextContent();
			}
			if (target.getElementsByTagName("prompt").getLength() > 0) {
				prompt = ((Element) target.getElementsByTagName("prompt")
						.item(0)).getTextContent();
			}

			MyLog.logD(TAG, "operation=" + operation + " name=" + name + " prompt=" + prompt);

			Intent it = new Intent();
			it.putExtra("operation", operation);
			it.putExtra("name", name);
			it.putExtra("prompt", prompt);

			String otherTip = ConvertUtil.getOtherTip(doc, "app", true);
			MyLog.logD(TAG,"tip here " + otherTip);
			// The tip is shown and an exit is scheduled after 2000 ms before the launch begins.
			if (XiriUtil.isNotEmpty(otherTip)) {
				XiriView.getInstance(mContext).showXiriAppText(otherTip, true);
				XiriView.getInstance(mContext).wantExit(2000);
			}
			
			// The result is ignored, and onbegin reports true once parsing succeeded.
			launchApp();
			MyLog.logD(TAG, "<---- return true");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MyLog.logD(TAG, "<----Exception return false");
		}
		return false;
	}


}
