/*
 * Turns JSON status messages from a speech recognizer into on-screen feedback. analyseFromApp
 * reads the "cmd" field and, depending on its value, starts the recognition service, updates the
 * XiriView overlay, or parses the XML result and passes it to NlpManager. The static fields are
 * shared by all instances. isVersion is set by any constructor that finds a stamped version
 * resource. Time_start links a start command to the result that follows it, so that presses that
 * are too short can be rejected.
 */
package com.iflytek.xiri.inside.tv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.iflytek.xiri.nlp.NlpManager;
import com.iflytek.xiri.utility.MyLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnalyseTool {
	
	private static final String TAG = AnalyseTool.class.getSimpleName();
	
	private static String token = "";
	private static int mTalkid = 1;
	/**
	 * Time of the last start command in milliseconds; it is reset to 0 after a result that came
	 * too soon.
	 */
	private static long Time_start = 0;
	/**
	 * Becomes true once any instance finds a stamped version resource, and nothing here sets it
	 * back to false.
	 */
	private static boolean isVersion = false;
	
	public AnalyseTool() {
		if(checkVersion()){
			isVersion = true;
		}
	}
	
	/**
	 * Reads the first line of the "version" resource that sits next to this class. Any line other
	 * than the revision placeholder returns true. A read failure returns false, and its stack
	 * trace is printed only after the reader is closed.
	 */
	private boolean checkVersion() {
		FileNotFoundException fe = null;
		IOException ie = null;
		boolean stamped = false;
		BufferedReader bw = null;
		try {
			bw = new BufferedReader(new InputStreamReader(getClass()
					.getResourceAsStream("version")));
			if (bw == null) {
				Log.d(TAG, "version >> reader = null");
			} else {
				String line = bw.readLine();
				Log.e(TAG, "version >>" + "line： " + line);
				if (line.equals("$(SVNREV)")) {
					// Revision placeholder was not replaced: test build
				} else {
					stamped = true;
				}
			}
		} catch (FileNotFoundException e) {
			fe = e;
		} catch (IOException e) {
			ie = e;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (fe != null) {
			fe.printStackTrace();
		} else if (ie != null) {
			ie.printStackTrace();
		}
		return stamped;
	}

	/**
	 * Nothing in this code changes the value from 1.
	 */
	public static int getTalkid() {
		return mTalkid;
	}
	
	public void analyseFromApp(Context context, String data) {
		MyLog.logD(TAG,"接收到的data是 "+data);
		JSONObject jsobj = null;
		String cmd = "";
		// If data is not valid JSON, cmd stays empty and the dispatch below falls to the final
		// else branch, so jsobj is never used in that case.
		try {
			jsobj = new JSONObject(data);
			cmd = jsobj.getString("cmd");
			MyLog.logD(TAG,"cmd 是" + cmd);
			jsobj.getString("token");
			MyLog.logD(TAG,"token 是" + token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TVConstants.ON_START_RECOGNIZING.equals(cmd)) {
			MyLog.logD(TAG,"开始");
			// Unstamped builds show a warning toast on every start but still go on with
			// recognition.
			if(!isVersion){
				XiriView.getInstance(context).showXiriToast("内语点为测试版本！");
			}
			Intent intent = new Intent();
			intent.setAction("com.iflytek.xiri.inside.start");
			intent.setPackage(TV.getAppPackage());
			context.startService(intent);
			XiriView.getInstance(context).showXiriStart();
			// Recorded so that the matching result can be timed against this press.
			Time_start = System.currentTimeMillis();
		} else if (TVConstants.ON_VOLUMN_CHANGE.equals(cmd)) {

			int soundVol = -1;
			try {
				soundVol = jsobj.getInt("vol");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyLog.logD(TAG,"开始录音 " + soundVol);
			XiriView.getInstance(context).showXiriRecording(soundVol);
		} else if (TVConstants.ON_RECOGNIZING.equals(cmd)) {
			XiriView.getInstance(context).showXiriRecogning();
			MyLog.logD(TAG,"正在识别 ");
		} else if (TVConstants.ON_RESULT.equals(cmd)) {
			// A result within 500 ms of the start counts as a press too short to speak. For
			// example, a start at 1000 and a result at 1400 gives 400, so only the toast is shown
			// and Time_start resets to 0. Later results then take the parse branch.
			if(System.currentTimeMillis() - Time_start <= 500){
				XiriView.getInstance(context).showXiriToast("请按住语音键说话");
				Time_start = 0;
			} else {
				String result = "";
				try {
					result = jsobj.getString("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Document docment = null;
				try {
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = builderFactory
							.newDocumentBuilder();
					ByteArrayInputStream input = new ByteArrayInputStream(
							result.getBytes());
					docment = builder.parse(input);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The text of the first rawtext element is shown to the user, and the whole parsed
				// document goes to NlpManager.
				String rawText = "";
				if (docment != null) {
					docment.getElementsByTagName("result");
					NodeList rawTextNodeList = docment
							.getElementsByTagName("rawtext");
					Node rawTextNode = rawTextNodeList.item(0);
					Element rawTextElement = (Element) rawTextNode;
					rawText = rawTextElement.getTextContent();
					XiriView.getInstance(context).showXiriResult(rawText);
					NlpManager.getInstance(context).process(docment);
					MyLog.logD(TAG,"获取识别结果" + rawText + "  nlp结果 " + result);
				} else {
					// Reached when parsing threw; feedback type 4 shows the text and then hides
					// after five seconds.
					XiriView.getInstance(context).feedback("未获取识别结果 ", 4);
				}
			}
		} else if (TVConstants.ON_ERROR.equals(cmd)) {
			String errorcode = "";
			try {
				errorcode = jsobj.getString("errorcode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String msg = "";
			// An empty errorcode maps to 0, which lands in the default case, so feedback receives
			// an empty message. The string "3", for example, selects case 3.
			switch (errorcode.length() == 0 ? 0 : Integer.valueOf(errorcode)) {
			case 1:
				msg = "网络连接异常";
				break;
			case 2:
				msg = "网络不通畅，请您重试一遍";
				break;
			case 3:
				msg = "我没听见您说话，请按住语音键重说";
				break;
			case 4:
				msg = "您说的听不懂！";
				break;
			case 5:
				msg = "...";
				break;
			case 11:
				msg = "本地识别错误";
				break;
			case 21:
				msg = "正在加载，稍候请按语音键再试！";
				break;
			case 24:
				msg = "......";
				break;
			default:
				break;
			}
			XiriView.getInstance(context).feedback(msg, 4);
			MyLog.logD(TAG,"出错了 " + errorcode + "  " + msg);
		} else if (TVConstants.ON_CANCEL.equals(cmd)) {
			MyLog.logD(TAG,"取消");
			// Hides the overlay with a delay of 0.
			XiriView.getInstance(context).wantExit(0);
		} else {
			MyLog.logD(TAG,"无效的参数类型");
		}
	}
}
