/*
 * Turns a result whose focus is exactly "schedule" into a memo request. For a create operation it
 * packs the date-time and content into an intent; for a view operation it asks to open the memo.
 * In both cases it hands the intent to NlpManager under the "$P(_MEMO)" key and shows an
 * unsupported-feature message when nlpProcess returns false. onbegin returns false only when no
 * schedule result exists.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Memo extends NLPHandler{

	private String TAG = "Memo";
	private Context mContext = null;
	
	public Memo(Context context) {
		mContext = context;
	}

	/**
	 * 在这里处理 "记一下明天十点去吃肯德基” "明天十点的行程吗"之类的语音命令
	 */
	@Override
	public boolean onbegin(Document doc) {
		if (doc == null || doc.getElementsByTagName("result") == null || doc.getElementsByTagName("result").getLength() <= 0) {
			return false;
		}
		
		NodeList nodes = doc.getElementsByTagName("result");
		int size = nodes.getLength();

		String focus = "";

		Element element = null;
		Element nodeFocus = null;

		// Picks the first result whose first focus child is exactly "schedule"; element is reused
		// below, so it must be the matched one, which the check after the loop ensures.
		for (int i = 0; i < size; i++) {
			element = (Element) nodes.item(i);
			if (element.getElementsByTagName("focus").getLength() <= 0)
				continue;

			if (!"schedule".equals(element.getElementsByTagName("focus").item(0).getTextContent()))
				continue;

			nodeFocus = (Element) element.getElementsByTagName("focus").item(0);
			focus = nodeFocus.getTextContent();
			break;
		}

		MyLog.logD(TAG, "focus=" + focus);

		if (!"schedule".equals((focus.toLowerCase())))
			return false;

		// A schedule result with no operation, or with an operation other than create or view,
		// sends nothing and still returns true.
		if (element.getElementsByTagName("operation").getLength() > 0) {
			Element nodeOperation = (Element) element.getElementsByTagName(
					"operation").item(0);
			
			Intent intent = new Intent();
			if ( "create".equals(nodeOperation.getTextContent()) ) {
				// This requires datetime, date and time tags before reading date and time;
				// otherwise no datetime is set. The datetime extra is only set when both are
				// non-empty, joined by a space.
				if (element.getElementsByTagName("datetime").getLength() > 0
						&& element.getElementsByTagName("date").getLength() > 0
						&& element.getElementsByTagName("time").getLength() > 0) {
					String date = element.getElementsByTagName("date").item(0).getTextContent();
					String time = element.getElementsByTagName("time").item(0).getTextContent();
					if (!"".equals(date) && !"".equals(time)) {
						intent.putExtra("datetime", date+" "+time);
					}
				}
				
				// The content text is copied as it is, even when empty.
				if (element.getElementsByTagName("content").getLength() > 0) {
					intent.putExtra("content", element.getElementsByTagName("content").item(0).getTextContent() );
				}
				
				//action为CREATE，代表这个是要增加个事件
				intent.putExtra("_action", "CREATE");
				if ( !NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_MEMO)") ) {
					XiriView.getInstance(mContext).feedback("暂不支持该功能",4);
				}
				
			} else if ( "view".equals(nodeOperation.getTextContent()) ) {
				// Viewing sends only the OPEN action, with no date or content extras.
				intent.putExtra("_action", "OPEN");
				if ( !NlpManager.getInstance(mContext).nlpProcess(intent, "$P(_MEMO)") ) {
					XiriView.getInstance(mContext).feedback("暂不支持该功能",4);
				}
			}
		}   	
        return true;
	}

}
