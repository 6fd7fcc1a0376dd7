/*
 * Turns recognised speech into a command broadcast for the app that owns the current voice scene.
 * onbegin reads the first rawtext element and asks the FuzzyLocalData given at construction to
 * match it to a command key. On a match it sends an EXECUTE broadcast to the constructor's
 * package, carrying the scene token, the command key and the current talk id. It returns true only
 * when a broadcast is sent; a null matcher, no match, an empty key or any exception gives false.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.iflytek.xiri.InnerXiri;
import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.app.scanner.FuzzyLocalData;
import com.iflytek.xiri.utility.MyLog;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Scene extends NLPHandler {
	public String mRawText;
	private Context mContext;
	private static final String TAG = Scene.class.getSimpleName();

	/**
	 * Matcher for the current scene; when null, onbegin never broadcasts.
	 */
	private FuzzyLocalData mSceneData;

	private String mPackageNameFromScene;

	private String mTokenFromScene;

	public Scene(Context context, FuzzyLocalData sceneData, String package_name,
			String token) {
		mContext = context;
		MyLog.logD(TAG,
				"construct "
						+ (sceneData == null ? " mSceneData is null "
								: " mSceneData is not null"));
		mSceneData = sceneData;
		mPackageNameFromScene = package_name;
		mTokenFromScene = token;
	}

	@Override
	public boolean onbegin(Document doc) {

		MyLog.logD(TAG, "---->onbegin");
		MyLog.logD(TAG, "onbegin"
				+ (mSceneData == null ? " mSceneData is null "
						: " mSceneData is not null"));

		try {
			// Only the first rawtext element is used; if none exists, item(0) yields null and the
			// exception is caught, giving false.
			Element ele = (Element) doc.getElementsByTagName("rawtext").item(0);
			mRawText = ele.getTextContent();

			Intent intent = new Intent();
			if (mSceneData != null) {
				MyLog.logD(TAG, "有全程语音交互， 场景处理");
				intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
				HashMap<String, String> map = mSceneData
						.getKeyFromRawText(mRawText);
				String key = "";
				// A null map means the text matched nothing, so false is returned before any
				// extras are built.
				if (map != null) {
					key = map.get("key");
				} else {
					return false;
				}

				// A null or empty key falls through to the final return false without sending
				// anything.
				if (key != null && !key.isEmpty()) {
					String value_key = map.get("value_key");
					String value = map.get("value");
					if (!TextUtils.isEmpty(mSceneData.getSceneString())) {
						intent.putExtra("_scene", mSceneData.getSceneString());
					}
					// setPackage limits delivery to receivers in the scene's package.
					intent.setPackage(mPackageNameFromScene);
					intent.putExtra("_objhash", mTokenFromScene);
					intent.putExtra("_command", key);
					intent.putExtra("_token", InnerXiri.getInstance()
							.getTalkid());
					MyLog.logD(TAG, "The key is " + key);
					// Optional argument: if the map held value_key "index" and value "3", the
					// intent gets the extra index=3.
					if (value_key != null && !value_key.isEmpty()) {
						intent.putExtra(value_key, value);
					}
					mContext.sendBroadcast(intent);
					MyLog.logD("XiriScene", Uri.decode(intent.toURI()));
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
