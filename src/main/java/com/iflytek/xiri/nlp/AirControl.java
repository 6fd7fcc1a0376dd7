/*
 * Handles air-conditioner control results from an XML document. onbegin picks the first result
 * whose focus text is exactly "air_control", resets the settings, reads mode, temperature,
 * airflow_direction and fan_speed from its object element plus the document's rawtext, then calls
 * executeCmd. executeCmd first offers the settings to NlpManager under "$P(_AIRCONTROL)". Only if
 * that returns false does it broadcast them with the talk id to an installed helper package, or
 * show unsupported feedback otherwise. The parsed values live in instance fields, so executeCmd
 * depends on onbegin having filled them.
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

public class AirControl extends NLPHandler {

	/**
	 * mContext is static, so each construction replaces the context seen by every instance.
	 */
	public AirControl(Context mContext) {
		this.mContext = mContext;
	}

	private static final String TAG = "AirControl";

	private String mode;

	private String temperature;

	private String airflow_direction;

	private String fan_speed;

	/**
	 * Only logged, and not reset by onbegin, so it keeps the previous command's value when the
	 * current result has no subject.
	 */
	private String subject;

	private String rawtext;

	public static Context mContext;

	private boolean executeCmd() {
		try {
			// The install check runs before the NLP attempt, although its result is used only in
			// the fallback branch.
			boolean installed = XiriUtil.apkInstalled(mContext, "com.iflytek.showcome");
			
			Intent iFLY = new Intent();
			iFLY.setAction("com.iflytek.xiri2.app.NOTIFY");
			
	    	iFLY.putExtra("airflow_direction", this.airflow_direction);
	    	iFLY.putExtra("fan_speed", this.fan_speed);
	    	iFLY.putExtra("mode", this.mode);
	    	iFLY.putExtra("temperature", this.temperature);
			
				
			// A true result means the request was handled there, and nothing else is done.
			if((NlpManager.getInstance(mContext).nlpProcess(iFLY, "$P(_AIRCONTROL)")) == true) {
					
				
			} else {
				if(installed == true) {
					Intent service = new Intent();
			    	
					service.setAction("com.iflytek.TVDCS.AIR");
			    	
					service.putExtra("airflow_direction", this.airflow_direction);
			    	service.putExtra("fan_speed", this.fan_speed);
			    	service.putExtra("mode", this.mode);
			    	service.putExtra("temperature", this.temperature);
				
			    	service.putExtra("_token", this.getTalkid());
					MyLog.logD(TAG, "service.toURI() = " + service.toUri(0));
			    	this.mContext.sendBroadcast(service);
					
			    	// Echoes the spoken text and schedules an immediate exit only when rawtext is
			    	// non-empty.
			    	if(this.rawtext != null && !"".equals(this.rawtext)) {
			    			XiriView.getInstance(mContext).feedback(this.rawtext, 2);
				    		XiriView.getInstance(mContext).wantExit(0);
				    }
				} else {
					 XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
				}
			}
			// Returns true whenever no exception occurred, including the unsupported-feature
			// branch.
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public boolean onbegin(Document doc) {
		String focus = "";
		try {
			
			NodeList results = doc.getElementsByTagName("result");
			int count = results.getLength();
			Element target = null;
			// The first matching result wins, and later air_control results are ignored.
			for (int index = 0; index < count; index++) {
				Element result = (Element) results.item(index);
				if(result.getElementsByTagName("focus").getLength() > 0
						&& "air_control".equals(result.getElementsByTagName("focus").item(0).getTextContent())) { 
					focus = result.getElementsByTagName("focus").item(0).getTextContent();
					target = result;
					break;
				}
			}		
			MyLog.logD(TAG,"focus="+focus);
		
			// Because the loop only accepts an exact "air_control", focus is either that value or
			// "" here, and "" means no matching result, so false is returned.
			if (focus== null || !"air_control".equals(focus.toLowerCase())) {
				MyLog.logD(TAG,"focus="+focus);
				return false;
			}
			
			// Cleared before parsing so values from an earlier command do not leak into this one.
			mode = "";
			temperature = "";
			airflow_direction = "";
			fan_speed = "";
			
			// A document without a rawtext element makes item(0) null, and the exception below
			// returns false.
			Element rawtext = (Element)doc.getElementsByTagName("rawtext").item(0);
			this.rawtext = rawtext.getTextContent();
			// Any missing child tag leaves its field as "", and that empty value is still sent in
			// the extras.
			if(target.getElementsByTagName("object").getLength() > 0) {
				Element tele = (Element) target.getElementsByTagName("object").item(0);
				if(tele.getElementsByTagName("mode").getLength() > 0)
					mode = ((Element)tele.getElementsByTagName("mode").item(0)).getTextContent();
				if(tele.getElementsByTagName("temperature").getLength() > 0)
					temperature = ((Element)tele.getElementsByTagName("temperature").item(0)).getTextContent();
				if(tele.getElementsByTagName("airflow_direction").getLength() > 0)
					airflow_direction = ((Element)tele.getElementsByTagName("airflow_direction").item(0)).getTextContent();
				if(tele.getElementsByTagName("fan_speed").getLength() > 0)
					fan_speed = ((Element)tele.getElementsByTagName("fan_speed").item(0)).getTextContent();
				
			}
			
			if(target.getElementsByTagName("subject").getLength() > 0) {
				this.subject = ((Element)target.getElementsByTagName("subject").item(0)).getTextContent();
			}
			
			MyLog.logD(TAG, "mode=" + mode + ", temp=" + temperature
					+ ", airflow_dire=" + airflow_direction 
					+ ", fan_speed=" + fan_speed
							+", subject=" + subject+", rawtext=" + this.rawtext);
			
			return executeCmd();
		} catch (Exception e) {
			 MyLog.logD(TAG, "exception:" + e.getMessage());

		}
		return false;
	}
}
