/*
 * Starts the poem service in the TV app when the raw utterance exactly equals one of five built-in
 * poem titles, passing the title as the name extra. It returns false for any other text.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Poem extends NLPHandler {

	private String mRawtext = "";
	private String TAG = "Poem";
	private Context mContext = null;
	
	public Poem(Context context){
		mContext = context;
	}

	@Override
	protected void onend() {
		super.onend();
	}

	@Override
	protected void oninit() {
		MyLog.logD(TAG, "oninit");
	}

	@Override
	public boolean onbegin(Document doc) {
		
		Element nodeRawtext = (Element) doc.getElementsByTagName("rawtext").item(0);
		mRawtext = nodeRawtext.getTextContent();
		
		// Comma-separated titles; matching is exact, so extra words or punctuation around a title
		// do not match.
		String list = "草,春晓,春江雪,静夜思,望庐山瀑布";
		
		for(String str:list.split(",")){
			if(str.equals(mRawtext)){
				Intent intent = new Intent("com.iflytek.xiri.poem.START");
				intent.putExtra("name", str);
				intent.setPackage(TV.getAppPackage());
				mContext.startService(intent);
				return true;
			}
		}
		return false;
	}
	
}
