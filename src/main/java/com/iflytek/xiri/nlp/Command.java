/*
 * Handles a parsed voice-command result for a TV. onbegin picks the first result element whose
 * focus is "cmd", copies that element's object fields into this instance's public fields, and then
 * calls executeCmd. executeCmd dispatches on the keycode string through one long if/else chain.
 * Each branch does one of three things: it offers an intent to NlpManager.nlpProcess for the
 * on-screen scene; it starts a service or sends a broadcast; or it drives the hardware layer from
 * Creator.getHAL() for volume, brightness, keys and settings. Most branches report to the user
 * through XiriView feedback. The fields are shared state between the two methods, so onbegin must
 * run before executeCmd for every command, and the returned Boolean tells whether this handler
 * took the command.
 */
package com.iflytek.xiri.nlp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iflytek.xiri.Constants;
import com.iflytek.xiri.NLPHandler;
import com.iflytek.xiri.app.manager.TVBackManager;
import com.iflytek.xiri.hal.Creator;
import com.iflytek.xiri.hal.IHAL;
import com.iflytek.xiri.inside.tv.TV;
import com.iflytek.xiri.inside.tv.XiriView;
import com.iflytek.xiri.utility.MyLog;
import com.iflytek.xiri.utility.XiriUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Each instance keeps the most recently parsed command in public fields, but the context lives in
 * a static field that all instances share.
 */
public class Command extends NLPHandler {
	private static String TAG = "Command";
	/**
	 * Static, so constructing any Command replaces the context that every instance uses for
	 * intents, services, HAL calls and feedback.
	 */
	public static Context mContext;
	private static final String NUMBER_ACTION = "com.iflytek.xiri.inside.video.NUMBER";
	/**
	 * Action of the service started for KON00087; the intent is limited to this app's own package.
	 */
	private static final String LASTEPISODE_ACTION = "com.iflytek.xiri.inside.video.player.LASTEPISODE";

	/**
	 * Service actions for KON00046 and KON00047, likewise limited to this app's own package.
	 */
	private static final String PREVCHANNEL_ACTION = "com.iflytek.xiri.inside.video.PREVCHANNEL";
	private static final String NEXTCHANNEL_ACTION = "com.iflytek.xiri.inside.video.NEXTCHANNEL";
	private static final String RESERVER_ACTION = "com.iflytek.xiri.inside.video.RESERVER";
	
	/**
	 * Only stores the context; all command data arrives later through onbegin.
	 */
	public Command(Context context){
		mContext=context;
	}
	/**
	 * Filled by onbegin from the XML object and read by executeCmd; being public, they expose the
	 * values of the most recent command to other code.
	 */
	public String keycode="";
	public String id="";
	/**
	 * row is filled from the object's "raw" tag, not from a "row" tag.
	 */
	public String row="";
	public String col="";
	public String channel_id="";
	public String name="";
	public String volume="";
	public String subject="";
	public String topic="";
	public String rawtext="";
	public String episode="";
	public String number = "";
	/**
	 * Offsets and seek positions are built as hour*3600+minute*60+second; each part stays 0 when
	 * its tag is absent or does not parse as a float.
	 */
	public float hour=0f;
	public float minute=0f;
	public float second=0f;
	/**
	 * Raw list of Datetime objects; null when the object had no datetime tags, which the KON00240
	 * branch checks before indexing.
	 */
	public List datetimeList;
	/**
	 * Chooses startService over sendBroadcast for the intent built in the final chain; onbegin
	 * resets it to false for each command.
	 */
	private Boolean mStartService=false;
	/**
	 * Returns true when the command was handled, including when it only told the user the feature
	 * is unavailable; false means this handler declines it. Many branches return directly, while
	 * others only set bool and fall through to the last return.
	 */
	private Boolean executeCmd() {
		Boolean bool = false;

	
		// An empty keycode, which is the reset value when the tag is missing, declines at once.
		if(keycode==null||"".equals(keycode)){
			bool = false;
		}else{
			
			  // Plays back a past program. This branch needs the TV-back state and a non-empty
			  // back channel name; if either check fails, KON00240 skips this branch and reaches
			  // the later explicit KON00240 case, which declines.
			  if("KON00240".equals(keycode)
						&& TVBackManager.isTVBackStatus() &&
						 !("".equals(TVBackManager.getTVBackChannelName())) 
		  	   )
			    {
						// With no datetime list, bool stays false and no other branch runs, so the
						// command is declined.
						if (datetimeList != null && datetimeList.size()>0) {
							Intent intent = new Intent();
							String dating = ((Datetime) datetimeList.get(0)).time;
							// A missing time becomes midnight: date D with an empty time gives the
							// starttime "D 00:00:00".
							if ("".equals(dating)) {
								dating = "00:00:00";								
							}else{
								dating = ((Datetime) datetimeList.get(0)).time;
							}
							
							intent.putExtra(
									"starttime", ((Datetime) datetimeList.get(0)).date+ " " +dating);
							// startinfo joins the original date text and the original time text
							// with no separator.
							intent.putExtra(
									"startinfo", ((Datetime) datetimeList.get(0)).date_orig+((Datetime) datetimeList.get(0)).time_orig);
							intent.putExtra(
									"_token", getTalkid());
							// Only the first Datetime is used, even when several were parsed.
							TVBackManager.changeChanenlByName(mContext,intent, "",TVBackManager.getTVBackChannelName(),((Datetime) datetimeList.get(0)).date+ " " +dating ,"",false);
							bool = true;
						}
		  		}
			else if ("KON00035".equals(keycode)){
				// Starts the EPG service in the TV app's package, tagged with the talk id.
				Intent intent = new Intent("com.iflytek.xiri.inside.video.epg");
				intent.putExtra("_token", getTalkid());
				intent.setPackage(TV.getAppPackage());
				mContext.startService(intent);
				bool = true;
			}
			else if ("KON00036".equals(keycode)
					|| "KON00037".equals(keycode)
					|| "KON00038".equals(keycode)
					|| "KON00039".equals(keycode)
					|| "KON00040".equals(keycode)
					|| "KON00041".equals(keycode)
					|| "KON00042".equals(keycode)
					|| "KON00045".equals(keycode)) {
						
						// Air-control commands. Each sub-branch first offers a NOTIFY intent to
						// the current scene under "$P(_AIRCONTROL)" and returns at once if the
						// scene handles it. Otherwise the same cmd is broadcast to
						// com.iflytek.TVDCS.AIR when the showcome package is installed, or an
						// unsupported message is shown. Every path returns true.
						boolean flag = false;
						// Checked once up front, before it is known whether the scene will handle
						// the command.
						boolean showcomeInstalled = XiriUtil.apkInstalled(mContext, "com.iflytek.showcome");
						if (keycode.equals("KON00036")) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "poweron");
							 // Scene handling takes priority over the broadcast fallback.
							 flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "poweron");
								mContext.sendBroadcast(intent2);
								// Echoes the recognised text back to the user as feedback.
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;
						}else if ("KON00037".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "poweroff");
							 flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "poweroff");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;
						}else if ("KON00038".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "clean");
							flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "clean");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;

						}else if ("KON00039".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "clean");
							flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "clean");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;

						}else if ("KON00040".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "health");
							flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "health");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;

						}else if ("KON00041".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "exchangeair");
							flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "exchangeair");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;

						}else if ("KON00042".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "sleep");
							flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "sleep");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;

						}else if ("KON00045".equals(keycode)) {
							Intent intent3 = new Intent();
							intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
							intent3.putExtra("cmd", "controller");
							flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_AIRCONTROL)");
							 if(flag){
								 return true;
							 }
							if (showcomeInstalled) {
								Intent intent2 = new Intent(
										"com.iflytek.TVDCS.AIR");
								intent2.putExtra("cmd", "controller");
								mContext.sendBroadcast(intent2);
								XiriView.getInstance(mContext).feedback(rawtext, 2);
								
							}else{
								XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
							}
							return true;

						}
					}else	if ("KON00072".equals(keycode)
									|| "KON00073".equals(keycode)
									|| "KON00074".equals(keycode)) {
						
										
										// Fan-control commands follow the same pattern as the
										// air-control ones, using "$P(_FANCONTROL)" and a
										// broadcast to com.iflytek.TVDCS.FAN; every path returns
										// true.
										boolean flag = false;
										boolean showcomeInstalled = XiriUtil.apkInstalled(mContext, "com.iflytek.showcome");
										if (keycode.equals("KON00072")) {
											Intent intent3 = new Intent();
											intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
											intent3.putExtra("cmd", "poweron");
											 flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_FANCONTROL)");
											 if(flag){
												 return true;
											 }
											if (showcomeInstalled) {
												Intent intent2 = new Intent(
														"com.iflytek.TVDCS.FAN");
												intent2.putExtra("cmd", "poweron");
												mContext.sendBroadcast(intent2);
												XiriView.getInstance(mContext).feedback(rawtext, 2);
												
											}else{
												XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
											}
											return true;
										}else if ("KON00073".equals(keycode)) {
											Intent intent3 = new Intent();
											intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
											intent3.putExtra("cmd", "poweroff");
											 flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_FANCONTROL)");
											 if(flag){
												 return true;
											 }
											if (showcomeInstalled) {
												Intent intent2 = new Intent(
														"com.iflytek.TVDCS.FAN");
												intent2.putExtra("cmd", "poweroff");
												mContext.sendBroadcast(intent2);
												XiriView.getInstance(mContext).feedback(rawtext, 2);
												
											}else{
												XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
											}
											return true;
										}else if ("KON00074".equals(keycode)) {
											Intent intent3 = new Intent();
											intent3.setAction("com.iflytek.xiri2.app.NOTIFY");
											intent3.putExtra("cmd", "swing");
											flag = NlpManager.getInstance(mContext).nlpProcess(intent3,"$P(_FANCONTROL)");
											 if(flag){
												 return true;
											 }
											if (showcomeInstalled) {
												Intent intent2 = new Intent(
														"com.iflytek.TVDCS.FAN");
												intent2.putExtra("cmd", "swing");
												mContext.sendBroadcast(intent2);
												XiriView.getInstance(mContext).feedback(rawtext, 2);
												
											}else{
												XiriView.getInstance(mContext).feedback("暂不支持此功能", 4);
											}
											return true;
										}
									}else 	if ("KON00128".equals(keycode)) {
										// Selects an item by index. id is parsed as an int and
										// falls back to 0 when it is empty or not numeric, so a
										// bad id selects index 0 instead of failing.
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										int i=0;
										try{
											i=Integer.parseInt(id);
										}catch(Exception ee){
											
										}
										intent.putExtra("index", i);
										// row is sent as an empty String here, while KON00133
										// sends it as an int, so a receiver has to read it by
										// type.
										intent.putExtra("row", "");
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_SELECT)");
										 // A scene that does not handle the selection gets an
										 // unsupported-on-this-screen message, yet bool still
										 // becomes true.
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00133".equals(keycode)) {
										// Grid selection: col goes into "index" and row into
										// "row", each 0 when unparsable. For example, col "3" and
										// row "2" give index 3 and row 2.
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										int i=0;
										int j=0;
										try{
											j=Integer.parseInt(col);
										}catch(Exception ee){
											
										}
										try{
											i=Integer.parseInt(row);
										}catch(Exception ee){
											
										}
										intent.putExtra("index", j);
										intent.putExtra("row", i);
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_SELECT)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00008".equals(keycode)) {
										// Play, pause and resume share the "$P(_PLAY)" scene key
										// and differ only in the _action extra.
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										intent.putExtra("_action", "PLAY");
										
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00009".equals(keycode)) {
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										intent.putExtra("_action", "PAUSE");
										
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00010".equals(keycode)) {
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										intent.putExtra("_action", "RESUME");
										
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00086".equals(keycode)) {
										// KON00086, KON00101 and KON00241 all send an INDEX action
										// under "$P(_EPISODE)", with episode parsed to an int that
										// is 0 when unparsable.
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										intent.putExtra("_action", "INDEX");
										int i=0;
										try{
											i=Integer.parseInt(episode);
										}catch(Exception ee){
											
										}
										intent.putExtra("index", i);
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00101".equals(keycode)) {
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										intent.putExtra("_action", "INDEX");
										int i=0;
										try{
											i=Integer.parseInt(episode);
										}catch(Exception ee){
											
										}
										intent.putExtra("index", i);
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}else	if ("KON00241".equals(keycode)) {
										Intent intent = new Intent();
										intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
										intent.putExtra("_action", "INDEX");
										int i=0;
										try{
											i=Integer.parseInt(episode);
										}catch(Exception ee){
											
										}
										intent.putExtra("index", i);
									    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
										 if(flag){
										 }else{
											XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
										 }
										bool = true;
									}
					else if ("KON00091".equals(keycode)) {
						
						// Previous and next episode return true whether or not the scene handled
						// the action.
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "PREV");
					    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
						 if(flag){
							 return true;
						 }else{
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						 }
						return true;
					}
					else if ("KON00092".equals(keycode)) {
						
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "NEXT");
					    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
						 if(flag){
							 return true;
						 }else{
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						 }
						return true;
					}else if ("KON00093".equals(keycode)) {
						
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "RESTART");
					    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
						 if(flag){
							 return true;
						 }else{
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						 }
						return true;
					}else if ("KON00106".equals(keycode)) {
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "FORWARD");
						// Offset in whole seconds. For example, minute 1.5 and second 10 give
						// 100.0; the int cast drops any fraction, so 100.9 would send 100.
						float aa = hour*3600+minute*60+second;
						intent.putExtra("offset", ((int)aa) );
						MyLog.logD(TAG, "快进 "+((int)aa));
						boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
						 if(flag){
							 return true;
						 }else{
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						 }
						return true;
					}else if ("KON00108".equals(keycode)) {
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "BACKWARD");
						// Same seconds sum as forward, sent as a backward offset.
						float aa = hour*3600+minute*60+second;
						intent.putExtra("offset", ((int)aa) );
						MyLog.logD(TAG, "快退 "+((int)aa));
						boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
						 if(flag){
							 return true;
						 }else{
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						 }
						return true;
					}else if ("KON00113".equals(keycode)) {
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "SEEK");
						// SEEK sends an absolute "position" instead of an "offset", using the same
						// seconds sum.
						float aa = hour*3600+minute*60+second;
						intent.putExtra("position", ((int)aa) );
						MyLog.logD(TAG, "跳到 "+((int)aa));
						boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
						 if(flag){
							 return true;
						 }else{
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						 }
						return true;
					}else if ("KON00011".equals(keycode)) {
						
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "EXIT");
					    // If the scene does not handle exit, this falls back to a key press
					    // through the HAL; 4 is Android's KEYCODE_BACK.
					    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PLAY)");
						if (flag == false) {
							Bundle bundle = new Bundle();
							bundle.putInt("keycode", 4);
							IHAL iHAL = Creator.getInstance(mContext).getHAL();
							MyLog.logD(TAG, "iHAL="+iHAL);
	
							// A null HAL or a failed SendKey both end with the unsupported-back
							// message; every path returns true.
							if (iHAL != null&&iHAL.control(mContext,
									"com.iflytek.xiri2.hal.SendKey", bundle)) {
								XiriView.getInstance(mContext).feedback("返回", 2);
								return true;
	
							} else {
								XiriView.getInstance(mContext).feedback("暂不支持返回功能",
										4);
	
								return true;
							}
						}
						return true;
					}else if("KON00111".equals(keycode)) {
						
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("_action", "PREV");
						boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
						if(flag){
							return true;
						}else {
							XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
							}
						return true;
								
					}else if("KON00114".equals(keycode)) {
					
					Intent intent = new Intent();
					intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
					intent.putExtra("_action", "NEXT");
					boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_EPISODE)");
					if(flag){
						return true;
					}else {
						XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
						}
					return true;
							
				}	else if ("KON00034".equals(keycode)) {
						// KON00034 is declined outright.
						return false;
					}				
					else if ("KON00068".equals(keycode)) {
						// Switches channel by name and number. The scene's result is ignored, so
						// the command always counts as handled.
						Intent intent = new Intent();
						intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
						intent.putExtra("channel", name);
						intent.putExtra("number", channel_id);
					    NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_SET_CHANNEL)");
						
								return true;
						}			
							else if ("KON00070".equals(keycode)) {
								// Same as KON00068, but sends the channel name only.
								Intent intent = new Intent();
								intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
								intent.putExtra("channel", name);
							    NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_SET_CHANNEL)");
										return true;
								}
								
								else if ("KON00012".equals(keycode)) {
									
									// Previous page, next page and page index use the "$P(_PAGE)"
									// scene key; the page index comes from id and is 0 when
									// unparsable.
									Intent intent = new Intent();
									intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
									intent.putExtra("_action", "PREV");
								    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PAGE)");
									 if(flag){
										 return true;
									 }else{
										XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
									 }
									return true;
								}
								
								else	if ("KON00013".equals(keycode)) {
									
									Intent intent = new Intent();
									intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
									intent.putExtra("_action", "NEXT");
								    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PAGE)");
									 if(flag){
										 return true;
									 }else{
										XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
									 }
									return true;
								}else	if ("KON00014".equals(keycode)) {
									Intent intent = new Intent();
									intent.setAction("com.iflytek.xiri2.scenes.EXECUTE");
									intent.putExtra("_action", "INDEX");
									int i=0;
									try{
										i=Integer.parseInt(id);
									}catch(Exception ee){
										
									}
									intent.putExtra("index", i);
								    boolean flag = NlpManager.getInstance(mContext).nlpProcess(intent,"$P(_PAGE)");
									 if(flag){
										 return true;
									 }else{
										XiriView.getInstance(mContext).feedback("该界面下暂不支持此功能", 4);
									 }
									return true;
								}
								else if ("KON00129".equals(keycode)) {
									// channelIndex is passed as the raw number String, without
									// parsing.
									Intent intent = new Intent("com.iflytek.xiri.inside.tvchannel");
									intent.putExtra("channelIndex",
											number);
									intent.putExtra("_token",
											getTalkid());
									intent.setPackage(TV.getAppPackage());
									mContext.startService(intent);
									bool = true;
								}			 
									
						else if ("KON00117".equals(keycode)){
								// KON00117 and KON00071 only report that the feature is
								// unsupported.
								XiriView.getInstance(mContext).feedback("暂不支持该功能",
										4);
							return true;	
						}else if ("KON00071".equals(keycode)) {
							XiriView.getInstance(mContext).feedback("暂不支持该功能",
									4);
							return true;
						}
					else {
					
						// For the remaining keycodes, three navigation codes first build a service
						// intent. If none of them matched, intent stays null and the HAL-driven
						// chain below runs instead.
						Intent intent = null;
					
						if ("KON00087".equals(keycode)) {
							
								intent = new Intent(LASTEPISODE_ACTION);
								intent.putExtra("info", rawtext);
								intent.setPackage(mContext.getPackageName());
								mStartService = true;
								bool = true;

						}	
										else if ("KON00046".equals(keycode)) {
											
												intent = new Intent(PREVCHANNEL_ACTION);
												intent.putExtra("info", rawtext);
												intent.setPackage(mContext.getPackageName());
												mStartService = true;
												bool = true;
				
						}else if ("KON00047".equals(keycode)) {
								
										intent = new Intent(NEXTCHANNEL_ACTION);
										intent.putExtra("info", rawtext);
										intent.setPackage(mContext.getPackageName());
										mStartService = true;
										bool = true;
						}
										
						// mStartService selects startService. The broadcast path also echoes
						// rawtext and asks the view to exit, except for KON00001 or empty text.
						if (intent != null) {
							intent.putExtra("_token", getTalkid());

							if(!mStartService){
								mContext.sendBroadcast(intent);
							if (rawtext != null&&!"".equals(rawtext)&&!"KON00001".equals(keycode)) {
									XiriView.getInstance(mContext).feedback(rawtext, 2);
									
									XiriView.getInstance(mContext).wantExit(0);
								}
								}else{
									mContext.startService(intent);
									}
							bool =  true;
						}else{
						
							// Shared output bundle for the HAL set calls; each branch puts in only
							// the key it needs.
							Bundle bundle = new Bundle();

							// Volume up reads the current volume, adds HALVOLSTEP and clamps at
							// HALMAXVOL. For example, with a current value of 95, a step of 10 and
							// a maximum of 100, k is 105, so 100 is set and the at-maximum message
							// is shown.
							if ("KON00004".equals(keycode)) {
								bool = false;
								Bundle bundle44 = new Bundle();

								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if(iHAL!=null){
								     // The GetVolume result is not checked; if the bundle ends up
								     // without "volume", getInt returns 0 and k becomes just the
								     // step.
								     iHAL.control(mContext, "com.iflytek.xiri2.hal.GetVolume", bundle44);
										int k = bundle44.getInt("volume")
												+ Constants.HALVOLSTEP;
										if (k > Constants.HALMAXVOL) {
											bundle.putInt(
													"volume", Constants.HALMAXVOL);
											if (iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SetVolume", bundle)) {
												XiriView.getInstance(mContext).feedback("音量已达到最大值",
														2);
												bool = true;
											}
										} else {
											bundle.putInt("volume", k);
											if (iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SetVolume", bundle)) {
												XiriView.getInstance(mContext).feedback("音量增大",
														2);
												bool = true;
											}
										}
									
								}
								// Any failure, including a null HAL, ends with the unsupported
								// message, and the method still returns true.
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持音量增大功能",
											4);
								}
								return true;
							}

							else if ("KON00005".equals(keycode)) {
								// Volume down mirrors volume up: it subtracts HALVOLSTEP and
								// clamps at HALMINVOL.
								bool = false;

								Bundle bundle33 = new Bundle();


								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if(iHAL!=null){
									    iHAL.control(mContext, "com.iflytek.xiri2.hal.GetVolume", bundle33);
										int k = bundle33.getInt("volume")
												- Constants.HALVOLSTEP;
										if (k < Constants.HALMINVOL) {
											bundle.putInt(
													"volume", Constants.HALMINVOL);
											if(iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SetVolume", bundle)){
												XiriView.getInstance(mContext).feedback("音量已达到最小值",
														2);
												
												bool = true;
										
											}
										} else {
											bundle.putInt("volume", k);
											if(iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SetVolume", bundle)){
												XiriView.getInstance(mContext).feedback("音量减小",
															2);
												bool = true;
											}
										}
									}
								
							
								if (!bool) {
									XiriView.getInstance(mContext).feedback(
											"暂不支持音量减小功能", 2);
								}
								return true;
							}

							else if ("KON00212".equals(keycode)) {
								bool = false;

								// Accepts both "40" and "40%". The percent sign is stripped, then
								// the number is scaled to the HAL range: 40 with a HALMAXVOL of 30
								// gives 12.0, which is truncated to the int 12.
								if(volume.contains("%")){
									MyLog.logD(TAG, "Contain %");
									volume = volume.replace("%", "");
								}else{
									MyLog.logD(TAG, "not contain %");
								}
								// An empty or non-numeric volume throws here; onbegin catches the
								// exception and returns false with no feedback.
								float vol = Float.parseFloat(volume);
								vol = vol/100*Constants.HALMAXVOL;
								bundle.putInt("volume", (int)vol);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetVolume", bundle)) {
									XiriView.getInstance(mContext).feedback("音量"+volume+"%",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持音量"+volume+"%功能",
											4);
								}
								return true;
							}
							else if ("KON00232".equals(keycode)) {
								bool = false;
								
								// Medium volume is half of HALMAXVOL, truncated: a maximum of 15
								// gives 7.
								bundle.putInt("volume", (int)(Constants.HALMAXVOL*0.5));
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetVolume", bundle)) {
									XiriView.getInstance(mContext).feedback("音量中等",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持音量中等功能",
											4);
								}
								return true;
							}
							else if ("KON00003".equals(keycode)) {
								// Absolute volume. A numeric value inside HALMINVOL to HALMAXVOL
								// is set. Outside that range, the user is told the range when a
								// HAL exists, or told that volume is unsupported when it does not.
								int max = Constants.HALMAXVOL;
								int min = Constants.HALMINVOL;
								int result=-1;
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								
								// Parsing happens before any range check, so only integer text
								// reaches those checks; inputs like "5.5" or "50%" take the catch
								// path and return from there.
								try {
									result = Integer.parseInt(volume);
								} catch (Exception e) {

									// Not a number: re-apply the current volume
									Bundle bundle0 = new Bundle();
									// bundle22 receives the current level and bundle0 carries it
									// to SetVolume; the result of the set call decides which
									// feedback is shown.
									Bundle bundle22 = new Bundle();
									IHAL iHAL0 = Creator.getInstance(mContext).getHAL();
									if (iHAL0 != null) {
										     iHAL0.control(mContext, "com.iflytek.xiri2.hal.GetVolume", bundle22);
										    bundle0.putInt("volume", bundle22.getInt("volume") );
										    if(iHAL.control(mContext, "com.iflytek.xiri2.hal.SetVolume", bundle0)){
										    	XiriView.getInstance(mContext).feedback(
														"音量", 2);
										    }else{
										    	XiriView.getInstance(mContext).feedback(
														"暂不支持音量功能", 4);
										    }
										
										
									}else{
										XiriView.getInstance(mContext).feedback(
												"暂不支持音量功能", 4);
									}
									return true;
									
								}
								// When both limits are -1, the command only shows the unsupported
								// message, whatever value was asked for.
								if (max == -1 && min == -1) {
									XiriView.getInstance(mContext).feedback(
											"暂不支持音量功能", 4);
									bool = true;
								} else if (result > max || result < min) {
									if (iHAL != null) {
										XiriView.getInstance(mContext).feedback(
												"可设定的音量范围是" + min + "至" + max,
												4);
									} else {
										if (result == -1) {
											XiriView.getInstance(mContext).feedback(
													"暂不支持音量功能", 4);
										} else {
											XiriView.getInstance(mContext).feedback(
													"暂不支持音量" + result + "功能", 4);
										}
									}
									bool = true;
								} else {
									// For an in-range value, a null HAL or a failed set leads to
									// the unsupported message; bool ends true either way.
									bundle.putInt("volume", result);
									MyLog.logD(TAG, "iHAL="+iHAL);
									if (iHAL != null
											&& iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SetVolume", bundle)) {
										XiriView.getInstance(mContext).feedback(
												"音量" + result, 2);
										bool = true;
									}
									if (!bool) {
										if (result == -1) {
											XiriView.getInstance(mContext).feedback(
													"暂不支持音量功能", 4);
										} else {
											XiriView.getInstance(mContext).feedback(
													"暂不支持音量" + result + "功能",
													4);
										}
									}
									bool = true;

								}
							}
							else if ("KON00203".equals(keycode)) {
								// Maximum volume sets HALMAXVOL directly, with no read of the
								// current level.
								bool = false;
								
								bundle.putInt("volume", Constants.HALMAXVOL);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetVolume", bundle)) {
									XiriView.getInstance(mContext).feedback("最大音量",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持最大音量功能",
											4);
								}
								return true;
							}
							else if ("KON00204".equals(keycode)) {
								// Minimum volume sets HALMINVOL directly.
								bool = false;
								
								bundle.putInt("volume", Constants.HALMINVOL);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetVolume", bundle)) {
									XiriView.getInstance(mContext).feedback("最小音量",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持最小音量功能",
											4);
								}
								return true;
							}
							else if ("KON00002".equals(keycode)) {
								// Mute and unmute pass a boolean "mute" extra to SetMute.
								bool = false;

								bundle.putBoolean("mute", true);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								
								if (iHAL != null
										&& iHAL.control(mContext, "com.iflytek.xiri2.hal.SetMute",
												bundle)) {
									XiriView.getInstance(mContext).feedback("设置静音",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持设置静音功能",
											4);
								}
								return true;
							}
							else if ("KON00134".equals(keycode)) {
								bool = false;

								bundle.putBoolean("mute", false);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null
										&& iHAL.control(mContext, "com.iflytek.xiri2.hal.SetMute",
												bundle)) {
									XiriView.getInstance(mContext).feedback(
											"取消静音", 2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback(
											"暂不支持取消静音功能", 4);
								}
								return true;
							}

							else if ("KON00181".equals(keycode)) {
								// Brightness up works only if GetBrightness succeeds. Otherwise
								// HALBRIGHTSTEP is added and the result clamped at HALMAXBRIGHT;
								// for example, 60 plus a step of 10 under a maximum of 64 sets 64.
								bool = false;

								Bundle bundle44 = new Bundle();

								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if(iHAL!=null){
								if( iHAL.control(mContext, "com.iflytek.xiri2.hal.GetBrightness",
										bundle44)){
									int k = bundle44.getInt("brightness");
									// A reported level of 0 bypasses the arithmetic and asks the
									// HAL for a relative IncreaseBrightness instead.
									if(k!=0){
									int i = k + Constants.HALBRIGHTSTEP;
									if (i > Constants.HALMAXBRIGHT) {
										 bundle.putInt("brightness", Constants.HALMAXBRIGHT);
										if (iHAL.control(mContext,
												"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
											XiriView.getInstance(mContext).feedback("亮度已达到最大值",
													2);
											bool = true;
										}
									} else {
										bundle.putInt("brightness", i);
										if (iHAL.control(mContext,
												"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
											XiriView.getInstance(mContext).feedback("亮度增大",
													2);
											bool = true;
										}
									}
									}else{
										 if (iHAL
													.control(
															mContext,
															"com.iflytek.xiri2.hal.IncreaseBrightness",
															bundle)) {
												XiriView.getInstance(mContext).feedback("亮度增大",
														2);
												bool = true;
											}
									}
									}}
								if (!bool) {
									XiriView.getInstance(mContext).feedback(
											"暂不支持亮度增大功能", 4);
								}
								return true;
							}
							else if ("KON00233".equals(keycode)) {
								bool = false;

								// Like percentage volume, but the value comes from id: "25%"
								// becomes 25, then 25/100 of the maximum.
								if(id.contains("%")){
									MyLog.logD(TAG, "Contain %");
									id = id.replace("%", "");
								}else{
									MyLog.logD(TAG, "not contain %");
								}
								// A non-numeric id throws here and ends the command through
								// onbegin's catch, returning false.
								float mid = Float.parseFloat(id);
								// The percentage is scaled by HALMAXBRIGHT, the brightness
								// maximum.
								mid = mid/100*Constants.HALMAXBRIGHT;
								bundle.putInt("brightness", (int)mid);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
									// The feedback uses id after the sign was stripped, so the
									// percent sign is added back in the message.
									XiriView.getInstance(mContext).feedback("亮度"+id+"%",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持亮度"+id+"%功能",
											4);
								}
								return true;
							}
							else if ("KON00182".equals(keycode)) {
								// Brightness down mirrors brightness up: it subtracts
								// HALBRIGHTSTEP and clamps at HALMINBRIGHT, or uses
								// DecreaseBrightness when the reported level is 0.
								bool = false;

								Bundle bundle11 = new Bundle();

								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if(iHAL!=null){
									if( iHAL.control(mContext, "com.iflytek.xiri2.hal.GetBrightness",
											bundle11)){
								int k = bundle11.getInt("brightness");
								if(k!=0){
								int i = k - Constants.HALBRIGHTSTEP;
								if (i < Constants.HALMINBRIGHT) {
									 bundle.putInt("brightness", Constants.HALMINBRIGHT);
									if (iHAL.control(mContext,
											"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
										XiriView.getInstance(mContext).feedback("亮度已达到最小值",
												2);
										bool = true;
									}
								} else {
									bundle.putInt("brightness", i);
									if (iHAL.control(mContext,
											"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
										XiriView.getInstance(mContext).feedback("亮度减小",
												2);
										bool = true;
									}
								}}else{
									 if (iHAL
												.control(
														mContext,
														"com.iflytek.xiri2.hal.DecreaseBrightness",
														bundle)) {
											XiriView.getInstance(mContext).feedback("亮度减小",
													2);
											bool = true;
										}
								}
							}}
								if (!bool) {
									XiriView.getInstance(mContext).feedback(
											"暂不支持亮度减小功能", 4);
								}
								return true;
							} else if ("KON00180".equals(keycode)) {
								
									// Absolute brightness from id. A failed parse leaves result at
									// -1, which then goes through the same range check as any
									// number, so it is rejected unless HALMINBRIGHT is -1 or
									// lower.
									int max = Constants.HALMAXBRIGHT;
									int min = Constants.HALMINBRIGHT;
									int result = -1;
									try {
										result = Integer.parseInt(id);
									} catch (Exception e) {

									}
									IHAL iHAL = Creator.getInstance(mContext).getHAL();
									if (max == -1 && min == -1) {
										XiriView.getInstance(mContext).feedback(
												"暂不支持亮度功能", 4);
										bool = true;
									} else if (result > max || result < min) {
										if (iHAL != null) {
											XiriView.getInstance(mContext).feedback(
													"可设定的亮度范围是" + min + "至" + max,
													4);
										} else {
											if (result == -1) {
												XiriView.getInstance(mContext).feedback(
														"暂不支持亮度功能", 4);
											} else {
												// Messages in this branch quote id as given, not the
												// parsed result.
												XiriView.getInstance(mContext).feedback(
														"暂不支持亮度" + id + "功能", 4);
											}
										}
										bool = true;
									} else {
										bundle.putInt("brightness", result);
										MyLog.logD(TAG, "iHAL="+iHAL);
										if (iHAL != null
												&& iHAL.control(mContext,
														"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
											XiriView.getInstance(mContext).feedback(
													"亮度" + id, 2);
											bool = true;
										}
										if (!bool) {
											if (result == -1) {
												XiriView.getInstance(mContext).feedback(
														"暂不支持亮度功能", 4);
											} else {
												XiriView.getInstance(mContext).feedback(
														"暂不支持亮度" + id + "功能", 4);
											}
										}
										bool = true;

									}
							}
							else if ("KON00234".equals(keycode)) {
								bool = false;
								
								// Maximum brightness sets HALMAXBRIGHT directly, with no read of
								// the current level.
								bundle.putInt("brightness", Constants.HALMAXBRIGHT);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
									XiriView.getInstance(mContext).feedback("最大亮度",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持亮度最大功能",
											4);
								}
								return true;
							}
							else if ("KON00236".equals(keycode)) {
								bool = false;
								
								bundle.putInt("brightness", Constants.HALMINBRIGHT);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
									XiriView.getInstance(mContext).feedback("最小亮度",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持亮度最小功能",
											4);
								}
								return true;
							}
							else if ("KON00235".equals(keycode)) {
								bool = false;
								
								// Medium brightness is half the maximum, truncated toward zero.
								bundle.putInt("brightness", (int)(Constants.HALMAXBRIGHT*0.5));
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null&&iHAL.control(mContext,
										"com.iflytek.xiri2.hal.SetBrightness", bundle)) {
									XiriView.getInstance(mContext).feedback("中等亮度",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持亮度中等功能",
											4);
								}
								return true;
							}
					
							else if ("KON00158".equals(keycode)) {
								bool = false;

								// 82 is Android's KEYCODE_MENU, sent through the HAL SendKey
								// control.
								bundle.putInt("keycode", 82);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null
										&& iHAL.control(mContext, "com.iflytek.xiri2.hal.SendKey",
												bundle)) {
									XiriView.getInstance(mContext).feedback("菜单",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持菜单功能",
											4);
								}
								return true;
							}
							else if ("KON00048".equals(keycode)) {
								bool = false;

								// 3 is Android's KEYCODE_HOME.
								bundle.putInt("keycode", 3);
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null
										&& iHAL.control(mContext, "com.iflytek.xiri2.hal.SendKey",
												bundle)) {
									XiriView.getInstance(mContext).feedback("主页",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback("暂不支持主页功能",
											4);
								}
								return true;
							}
							else if ("KON00103".equals(keycode)) {
								// KON00103 only reports that it is unsupported; it sets bool and
								// falls through to the final return.
								XiriView.getInstance(mContext).feedback("暂不支持该功能", 4);
								bool = true;
							}
							else if ("KON00104".equals(keycode)) {
								// Starts the look-back service in the TV app's package.
								intent = new Intent("com.iflytek.xiri.inside.video.lookback");
								intent.putExtra("_token",
										getTalkid());
								intent.setPackage(TV.getAppPackage());
								mContext.startService(intent);
								bool = true;
							}
					
							else if ("KON00058".equals(keycode)) {
								bool = false;
								// The settings page is chosen by searching rawtext in this order:
								// system, network, image, sound. Text that names several goes to
								// the first match. Text that names none gets no feedback, yet bool
								// is still set true below.
								if (rawtext.indexOf("系统") >= 0) {
									IHAL iHAL = Creator.getInstance(mContext).getHAL();
									MyLog.logD(TAG, "iHAL="+iHAL);
									if (iHAL != null
											&& iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SystemSetting", bundle)) {
										XiriView.getInstance(mContext).feedback("系统设置",
												2);
										bool = true;
									}
									if (!bool) {
										XiriView.getInstance(mContext).feedback(
												"暂不支持系统设置功能", 4);
									}
								} else if (rawtext.indexOf("网络") >= 0) {
									IHAL iHAL = Creator.getInstance(mContext).getHAL();
									MyLog.logD(TAG, "iHAL="+iHAL);
									if (iHAL != null
											&& iHAL.control(mContext,
													"com.iflytek.xiri2.hal.NetworkSetting",
													bundle)) {
										XiriView.getInstance(mContext).feedback("网络设置",
												2);
										bool = true;
									}
									if (!bool) {
										XiriView.getInstance(mContext).feedback(
												"暂不支持网络设置功能", 4);
									}
								} else if (rawtext.indexOf("图像") >= 0) {
									IHAL iHAL = Creator.getInstance(mContext).getHAL();
									MyLog.logD(TAG, "iHAL="+iHAL);
									if (iHAL != null
											&& iHAL.control(mContext,
													"com.iflytek.xiri2.hal.ImageSetting", bundle)) {
										XiriView.getInstance(mContext).feedback("图像设置",
												2);
										bool = true;
									}
									if (!bool) {
										XiriView.getInstance(mContext).feedback(
												"暂不支持图像设置功能", 4);
									}
								} else if (rawtext.indexOf("声音") >= 0) {
									IHAL iHAL = Creator.getInstance(mContext).getHAL();
									MyLog.logD(TAG, "iHAL="+iHAL);
									if (iHAL != null
											&& iHAL.control(mContext,
													"com.iflytek.xiri2.hal.SoundSetting", bundle)) {
										XiriView.getInstance(mContext).feedback("声音设置",
												2);
										bool = true;
									}
									if (!bool) {
										XiriView.getInstance(mContext).feedback(
												"暂不支持声音设置功能", 4);
									}
								}
								bool = true;

							}

							else if ("KON00050".equals(keycode)) {
								bool = false;
								// The signalsource extra is an empty String, so no particular
								// source is named in the request.
								bundle.putString("signalsource", "");
								IHAL iHAL = Creator.getInstance(mContext).getHAL();
								MyLog.logD(TAG, "iHAL="+iHAL);
								if (iHAL != null
										&& iHAL.control(mContext,
												"com.iflytek.xiri2.hal.SetSignalSource", bundle)) {
									XiriView.getInstance(mContext).feedback("切换信号源",
											2);
									bool = true;
								}
								if (!bool) {
									XiriView.getInstance(mContext).feedback(
											"暂不支持切换信号源功能", 4);

								}
								return true;
							}
							
							else if ("KON00094".equals(keycode)) {
								// Each keycode listed from here to the final else declines the
								// command, so onbegin returns false for it.
								bool = false;
							}

						
						
							else if ("KON00096".equals(keycode)) {
								bool = false;
							}
							else if ("KON00097".equals(keycode)) {
								bool = false;
							}
							else if ("KON00098".equals(keycode)) {
								bool = false;
							}
							else if ("KON00099".equals(keycode)) {
								bool = false;
							}
							else if ("KON00205".equals(keycode)) {
								bool = false;
							}
							else if ("KON00206".equals(keycode)) {
								bool = false;
							}
							else if ("KON00207".equals(keycode)) {
								bool = false;
							}
							else if ("KON00208".equals(keycode)) {
								bool = false;
							}
							else if ("KON00058".equals(keycode)) {
								bool = false;
							}
							else if ("KON00050".equals(keycode)) {
								bool = false;
							}
							else if ("KON00103".equals(keycode)) {
								bool = false;
							}
							else if ("KON00011".equals(keycode)) {
								bool = false;
							}
							else if ("KON00182".equals(keycode)) {
								bool = false;
							}
							else if ("KON00181".equals(keycode)) {
								bool = false;
							}
							else if ("KON00001".equals(keycode)) {
								bool = false;
							}
							else if ("KON00228".equals(keycode)) {
								bool = false;
							}
							else if ("KON00240".equals(keycode)) {
								bool = false;
							}
							else{
							// Any other keycode is reported as unsupported, quoting the spoken
							// text, and the view is asked to exit; the command counts as handled.
							XiriView.getInstance(mContext).feedback("暂不支持"+rawtext+"功能",
									4);
							XiriView.getInstance(mContext).wantExit(0);
							bool = true;
						}
					}
						
						
						
						
					}
				
		}
		
		// Reached by the branches that only set bool, such as the service starts, selection,
		// playback, EPG and range-checked settings.
		return bool;
	}
	
	@Override
	public boolean onbegin(Document dom) {
		// Reset first, so the choice of service or broadcast is made fresh for each command.
		mStartService = false;
		Boolean bool = false;
		try {
			
			NodeList nl = dom.getElementsByTagName("result");
			int len = nl.getLength();
			Element result = null;
			String focus = "";

			// Stops at the first result whose focus text is exactly "cmd"; after the loop, result
			// refers to that element only when one matched.
			for (int x = 0; x < len; x++) {
				result = (Element) nl.item(x);

				if (result.getElementsByTagName("focus").getLength() > 0
						&& "cmd".equals(result.getElementsByTagName(
								"focus").item(0).getTextContent())) {
					focus = result.getElementsByTagName("focus").item(0)
							.getTextContent();
					break;
				}

			}
			MyLog.logD(TAG, "focus=" + focus);
			// No match leaves focus empty, and the command is declined before any field is
			// touched.
			if (focus == null || !"cmd".equals(focus.toLowerCase())) {
				return false;
			}
		    // These fields are cleared so that values from an earlier call are not reused when
		    // the new result lacks those tags.
		    keycode = "";
			 id="";
			 row="";
			 col="";
			 name="";
			 number="";
			 datetimeList=null;
			 channel_id="";
			 volume="";
			 subject="";
			 topic="";
			 rawtext="";
			 episode="";
			 hour=0f;
			 second=0f;
			 minute=0f;
			 
			// rawtext comes from the first rawtext tag anywhere in the document, not just inside
			// the chosen result; a document without one throws and is caught below.
			rawtext = ((Element) dom.getElementsByTagName("rawtext").item(0)).getTextContent();
			// getElementsByTagName searches all descendants, so each value is taken from the first
			// tag of that name at any depth under object.
			if (result.getElementsByTagName("object").getLength() > 0) {
				Element element = (Element) result.getElementsByTagName("object").item(0);
				if (element.getElementsByTagName("keycode").getLength() > 0) {
					keycode = ((Element) element.getElementsByTagName("keycode").item(0)).getTextContent();
				}

				if (element.getElementsByTagName("id").getLength() > 0) {
					id = ((Element) element.getElementsByTagName("id").item(0)).getTextContent();
				}
				// row is filled from a tag spelled "raw".
				if (element.getElementsByTagName("raw").getLength() > 0) {
					row = ((Element) element.getElementsByTagName("raw").item(0)).getTextContent();
				}
				if (element.getElementsByTagName("col").getLength() > 0) {
					col = ((Element) element.getElementsByTagName("col").item(0)).getTextContent();
				}
				
				if (element.getElementsByTagName("channel_id").getLength() > 0) {
					channel_id = ((Element) element.getElementsByTagName("channel_id").item(0)).getTextContent();
				}
				if (element.getElementsByTagName("name").getLength() > 0) {
					name = ((Element) element.getElementsByTagName("name").item(0)).getTextContent();
				}
				if (element.getElementsByTagName("volume").getLength() > 0) {
					volume = ((Element) element.getElementsByTagName("volume").item(0)).getTextContent();
				}

					
			    // Time parts are parsed as floats, and unparsable text leaves that part at 0; so
			    // hour "1" with a bad minute still yields 3600 seconds.
			    if (element.getElementsByTagName("hour").getLength() > 0) {
			    try {
			    hour = Float.parseFloat(((Element) element.getElementsByTagName("hour").item(0)).getTextContent());
			    } catch (Exception e) {
			    }
			     }
			     if (element.getElementsByTagName("minute").getLength() > 0) {
			     try {
			     minute = Float.parseFloat(((Element) element.getElementsByTagName("minute").item(0)).getTextContent());
			     } catch (Exception e) {
			    }
			     }
			      if (element.getElementsByTagName("second").getLength() > 0) {
			   try {
				  second = Float.parseFloat(((Element) element.getElementsByTagName("second").item(0)).getTextContent());
			  } catch (Exception e) {
			    }
			  }
			      
				// episode is filled from the episode_id tag.
				if (element.getElementsByTagName("episode_id").getLength() > 0) {
					episode = ((Element) element.getElementsByTagName("episode_id").item(0)).getTextContent();
				}
				if (element.getElementsByTagName("number").getLength() > 0) {
					number = ((Element) element.getElementsByTagName("number").item(0)).getTextContent();
					
				}
				// A new list is built only when datetime tags are present. Without them,
				// datetimeList stays null.
				if (element.getElementsByTagName("datetime").getLength() > 0) {
					// Every datetime tag becomes one Datetime, in document order; executeCmd reads
					// only the first of them.
					datetimeList = new ArrayList();
					NodeList actors = element.getElementsByTagName("datetime");
					for (int n = 0; n < actors.getLength(); n++) {
						Element datetime = (Element) actors.item(n);
						datetimeList.add(new Datetime(datetime));
					}
				}
			}
			// subject is read from the result element rather than from object, and is only stored;
			// executeCmd does not read it.
			if (result.getElementsByTagName("subject").getLength() > 0) {
				subject = result.getElementsByTagName("subject").item(0).getTextContent();
				
				
			}

			// Runs only after every field is set, since executeCmd reads them.
			bool = executeCmd();

		} catch (Exception e) {
			// Any exception, including a number format error thrown inside executeCmd, is printed,
			// and the method returns false.
			e.printStackTrace();
		}

		return bool;
	}
	
	/**
	 * Holds one datetime node's date and time and their original texts. Each field starts as an
	 * empty String and is replaced only when its tag exists, so none is ever null when executeCmd
	 * concatenates them.
	 */
	public class Datetime{
		public String date;
		public String date_orig;
		public String time;
		public String time_orig;
		public Datetime(Element dateNode){
			time = "";
			date = "";
			date_orig = "";
			time_orig = "";

			// For each tag, the first matching descendant of the datetime node wins.
			if (dateNode.getElementsByTagName("date").getLength() > 0) {
				date = ((Element) dateNode.getElementsByTagName("date").item(0))
				.getTextContent();
			}
			if (dateNode.getElementsByTagName("date_orig").getLength() > 0) {
				date_orig = ((Element) dateNode.getElementsByTagName("date_orig").item(0))
				.getTextContent();
			}
			if (dateNode.getElementsByTagName("time").getLength() > 0) {
				time = ((Element) dateNode.getElementsByTagName("time").item(0))
				.getTextContent();
			}
			if (dateNode.getElementsByTagName("time_orig").getLength() > 0) {
				time_orig = ((Element) dateNode.getElementsByTagName("time_orig").item(0))
				.getTextContent();
			}
		}
	}
}
