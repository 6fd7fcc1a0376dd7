/*
 * Turns the first "epg" result of a parsed recognition document into a service intent for the host
 * package. onbegin finds that result and copies the channel name and the first one or two datetime
 * elements into "starttime" and "endtime" extras, in the "yyyy-MM-dd HH:mm:ss" shape that
 * TVManager compares. It then adds the talk id as "_token" and starts the service. It returns
 * false when no such result exists or when any step throws.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;

import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.utility.MyLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Handles an "epg" focus (a channel's programme list): the channel and time span go to the
 * video service as "com.iflytek.xiri.inside.video.epg", which shows the list or hands it on.
 */
public class Epg extends NLPHandler {
	private static final String TAG = "Epg";
	/**
	 * Static and overwritten by each new Epg, so onbegin always uses the context of the last
	 * instance built.
	 */
	public static Context mContext = null;

	public Epg(Context context) {
		mContext = context;
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		// getElementsByTagName searches all descendants, so the first match at any depth is taken;
		// a missing tag gives the empty string.
		return list.getLength() > 0 ? list.item(0).getTextContent() : "";
	}

	public boolean onbegin(Document doc) {
		try {
			NodeList results = doc.getElementsByTagName("result");
			Element rootitem = null;
			for (int i = 0; i < results.getLength(); i++) {
				Element item = (Element) results.item(i);
				if ("epg".equals(text(item, "focus"))) {
					rootitem = item;
					break;
				}
			}
			if (rootitem == null)
				return false;
			Intent intent = new Intent("com.iflytek.xiri.inside.video.epg");
			NodeList objects = rootitem.getElementsByTagName("object");
			if (objects.getLength() > 0) {
				Element object = (Element) objects.item(0);
				String channel = text(object, "name");
				if (!"".equals(channel))
					intent.putExtra("channelName", channel);
				NodeList datetimes = object.getElementsByTagName("datetime");
				if (datetimes.getLength() > 0) {
					Element start = (Element) datetimes.item(0);
					String date = text(start, "date");
					String time = text(start, "time");
					intent.putExtra("dateorig", text(start, "date_orig"));
					intent.putExtra("timeorig", text(start, "time_orig"));
					if (!"".equals(date)) {
						// Missing times widen the span to the whole day: a date alone gives that
						// date at 00:00:00 to the same date at 24:00:00, and "24" sorts after
						// every real hour in the string comparison.
						intent.putExtra("starttime", date + " " + ("".equals(time) ? "00:00:00" : time));
						if (datetimes.getLength() > 1) {
							Element end = (Element) datetimes.item(1);
							String endTime = text(end, "time");
							intent.putExtra("endtime", text(end, "date") + " " + ("".equals(endTime) ? "24:00:00" : endTime));
						} else {
							intent.putExtra("endtime", date + " 24:00:00");
						}
					}
				}
			}
			MyLog.logD(TAG, "epg " + intent.getExtras());
			intent.putExtra("_token", getTalkid());
			intent.setPackage(TV.getAppPackage());
			mContext.startService(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
