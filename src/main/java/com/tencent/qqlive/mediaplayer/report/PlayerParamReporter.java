/*
 * Gathers playback timings and state for one play flow and sends them as one key-value quality
 * event through StatService. onPlayerEvent runs on the caller's thread. Some event codes write
 * fields there directly, and the rest become internal codes 4098–4119 that are posted to
 * ReportHandler on a pooled HandlerThread, where timers and state change in order. Each stage
 * takes System.nanoTime minus lastNanos and most stages then reset lastNanos, so a value covers
 * only the time since the previous stage. A report needs a non-empty flowId. Code 4117 reports and
 * then resets the flow unless a definition switch is pending.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.odk.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.player.selfdeveloped.CodecSupport;
import com.tencent.qqlive.mediaplayer.plugin.SubtitleEventListener;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ReportConfig;
import com.tencent.qqlive.mediaplayer.utils.ReportParams;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.Map;
import java.util.Properties;

public class PlayerParamReporter implements SubtitleEventListener, CustomReporter {
	/**
	 * These hold raw System.nanoTime differences, set by the handler stages, and code 4117 sets
	 * them back to 0 at the end of a flow.
	 */
	private long vinfoRespMs = 0, startToFirstPicMs = 0, openUrlToPremsMs = 0, readHeadMs = 0, vinfoToPlayerMs = 0, createPlayerMs = 0, adCgiMs = 0, prepareToStartMs = 0;
	private boolean isPlayAd = false;
	/**
	 * Code 4117 resets adErrCode to -1, but it does not touch adPlayErr or skipFrame, so those two
	 * carry into the next flow.
	 */
	private int adErrCode = 0, adPlayErr = 0;
	private String defn = "";
	private int playerType = -1;
	private String sysRea = "";
	private int vencType = -1; // 1:h264 2:h265
	private int audioNoSync = 0, videoNoSync = 0, skipFrame = 0;
	/**
	 * decMode, subDecMode and renderMode are written by onPlayerEvent on the caller's thread, not
	 * by the handler.
	 */
	private int decMode = -1, subDecMode = -1, decModeRea = -1, renderMode = -1;
	private String flowId = "";
	private int logoType = -1;
	private int downloadKit = -1;
	private int playType = -1;
	private String vid = "";
	private int videoType = -1;
	/**
	 * startNanos is set by codes 4099 and 4107, and lastNanos by most stages. totalMs is the time
	 * from startNanos to code 4102.
	 */
	private long startNanos = -1;
	private long lastNanos = -1;
	private long totalMs = -1;
	private long noHevcRea = -1; // 0:HEVC 3:强制H264

	/**
	 * Set by code 4107 when its map holds isforceh264 = "true". Only the reset at the end of a
	 * flow clears it.
	 */
	private boolean isForceH264 = false;

	// reportData2数据
	private ReportData2 reportData = new ReportData2();

	/**
	 * Snapshot of device and session values. It is filled just before each report and cleared
	 * after the final report of a flow.
	 */
	private static class ReportData2 {
		private int seq = 0;
		private String guid = "";
		private String uip = "";
		private int downloadKit = -1;
		private int freeType = -1;
		private int network = -1;
		private String device = "";
		private String resolution = "";
		private String osVer = "";
		private String appVer = "";
		private String playerVer = "";
		private int playType = -1;
		private int confId;
		private int platform = 0;
		private String vid = "";
		private int videoType = 0;
	}

	private boolean isStopped = false;

	/**
	 * seq is copied into the report before it is incremented, so a flow's first report carries 0.
	 * step counts the reports sent in the current flow.
	 */
	private int seq = 0, step = 0;

	private Context context = null;

	private String playUrl = "";
	/**
	 * When true, the next 4117 message skips the report and the reset.
	 */
	private boolean isDefnSwitching = false;

	/**
	 * The handler is bound to the looper of the pooled thread, so every handleMessage call runs
	 * serially on that one thread.
	 */
	public PlayerParamReporter(Context context) {
		super();
		this.context = context;
		this.seq = 0;
		this.step = 0;

		syncThread = HandlerThreadPool.getInstance().obtain("TVK_paramreportsyncThread");
		syncHandler = new ReportHandler(syncThread.getLooper());
	}

	/**
	 * After stop, messages are dropped here and never reach the handler.
	 */
	public void sendMessage(int what, Object obj) {
		if (!isStopped) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			syncHandler.sendMessage(msg);
		}
	}

	/**
	 * The flag is set first, so later sendMessage calls return early. Nulling syncThread makes a
	 * second call do nothing; code 4118 also reaches here from the handler thread.
	 */
	public void stop() {
		isStopped = true;

		if (syncThread != null) {
			HandlerThreadPool.getInstance().recycle(syncThread, syncHandler);
			syncThread = null;
		}
	}

	private ReportHandler syncHandler;

	private HandlerThread syncThread;

	private class ReportHandler extends Handler {
		public ReportHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached from decoder-mode events 5300 and 5302. It sends a report but leaves the
			// flow state as it is.
			case 4098:
				// Without a flow id there is nothing to correlate the report to, so none is sent.
				// reportReportData checks the same condition again.
				if (!TextUtils.isEmpty(flowId)) {
					reportData.seq = seq++;
					step++;
					reportData.guid = TencentVideo.getStaGuid();
					reportData.uip = "";
					reportData.downloadKit = downloadKit;
					// Free-flow type: a unicomtype of 0, 1 or 2 gives 10, 11 or 12, and any other
					// or unparsable value gives 0. With no unicomtype but a telcom entry it is 20.
					// If neither entry is present, freeType keeps its previous value. Example: "1"
					// gives 11.
					if (TencentVideo.mFreeNetFlowRequestMap != null) {
						String strUnicomtype = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
						if (strUnicomtype != null && !TextUtils.isEmpty(strUnicomtype)) {
							int free_flow = MessageSender.parseInt(strUnicomtype, -1);

							switch (free_flow) {
							case 0:// 联通
								reportData.freeType = 10;
								break;
							case 1:
								reportData.freeType = 11;
								break;
							case 2:
								reportData.freeType = 12;
								break;
							default:
								reportData.freeType = 0;
								break;
							}
						} else {
							strUnicomtype = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
							if (strUnicomtype != null && !TextUtils.isEmpty(strUnicomtype)) {
								reportData.freeType = 20;
							}
						}
					} else {
						reportData.freeType = 0;
					}

					reportData.network = DeviceInfo.getNetworkType(context);
					reportData.device = Build.MODEL;
					// Width comes first, so a 1080 by 1920 screen gives "1080*1920".
					reportData.resolution = String.format("%d*%d", DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context));
					reportData.osVer = Build.VERSION.RELEASE;
					reportData.appVer = DeviceInfo.getAppVersion(context);
					reportData.playerVer = "V5.9.000.12418";
					reportData.playType = playType;
					reportData.confId = TencentVideo.getConfid();
					reportData.platform = MessageSender.parseInt(CaptureSupport.getPlatform(), 0);
					reportData.vid = vid;
					reportData.videoType = videoType;

					reportReportData();
				}
				break;
			// Comes from event 5 and carries the URL. A cast failure is swallowed and leaves
			// playUrl unchanged, but both clocks still restart.
			case 4099:
				try {
					playUrl = (String) msg.obj;
				}catch(Exception et) {
				}

				startNanos = System.nanoTime();
				lastNanos = System.nanoTime();

				break;
			// Comes from event 15. A null object keeps the previous flowId.
			case 4100:
				if (msg.obj != null) {
					flowId = (String) msg.obj;
				}
				break;
				case 4117: {
					// report and reset only when no definition switch is in progress
					if (!isDefnSwitching && !TextUtils.isEmpty(flowId)) {
						reportData.seq = seq++;
						step++;
						reportData.guid = TencentVideo.getStaGuid();
						reportData.uip = "";
						reportData.downloadKit = downloadKit;
						if (TencentVideo.mFreeNetFlowRequestMap != null) {
							String strUnicomtype = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
							if (strUnicomtype != null && !TextUtils.isEmpty(strUnicomtype)) {
								int free_flow = MessageSender.parseInt(strUnicomtype, -1);

								switch (free_flow) {
								case 0:// 联通
									reportData.freeType = 10;
									break;
								case 1:
									reportData.freeType = 11;
									break;
								case 2:
									reportData.freeType = 12;
									break;
								default:
									reportData.freeType = 0;
									break;
								}
							} else {
								strUnicomtype = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
								if (strUnicomtype != null && !TextUtils.isEmpty(strUnicomtype)) {
									reportData.freeType = 20;
								}
							}
						} else {
							reportData.freeType = 0;
						}

						reportData.network = DeviceInfo.getNetworkType(context);
						reportData.device = Build.MODEL;
						reportData.resolution = String.format("%d*%d", DeviceInfo.getScreenWidth(context), DeviceInfo.getScreenHeight(context));
						reportData.osVer = Build.VERSION.RELEASE;
						reportData.appVer = DeviceInfo.getAppVersion(context);
						reportData.playerVer = "V5.9.000.12418";
						reportData.playType = playType;
						reportData.confId = TencentVideo.getConfid();
						reportData.platform = MessageSender.parseInt(CaptureSupport.getPlatform(), 0);
						reportData.vid = vid;
						reportData.videoType = videoType;

						reportReportData();

						// Everything returns to its default so the next flow starts fresh. Because
						// seq is also reset, the next flow's first report carries seq 0 again.
						reportData.seq = 0;
						reportData.guid = "";
						reportData.uip = "";
						reportData.downloadKit = -1;
						reportData.freeType = -1;
						reportData.network = -1;
						reportData.device = "";
						reportData.resolution = "";
						reportData.osVer = "";
						reportData.appVer = "";
						reportData.playerVer = "";
						reportData.playType = -1;
						reportData.confId = -1;
						reportData.platform = 0;
						reportData.vid = "";
						reportData.videoType = -1;

						vinfoRespMs = 0;
						startToFirstPicMs = 0;
						openUrlToPremsMs = 0;
						readHeadMs = 0;
						vinfoToPlayerMs = 0;
						createPlayerMs = 0;
						adCgiMs = 0;
						prepareToStartMs = 0;
						isPlayAd = false;
						adErrCode = -1;
						defn = "";
						playerType = -1;
						sysRea = "";
						vencType = -1;
						audioNoSync = -1;
						videoNoSync = -1;
						downloadKit = -1;

						playerType = -1;
						vid = "";
						videoType = -1;

						startNanos = -1;
						lastNanos = -1;

						step = 0;
						seq = 0;
						totalMs = 0;
						flowId = "";
						playUrl = "";
						isForceH264 = false;
						noHevcRea = -1;
					}
					// Cleared whether or not a report was sent, so one switch skips only one 2001.
					// Example: 800, then 2001, gives no report; a second 2001 does report.
					isDefnSwitching = false;
					break;
				}
			// Codes 4101 (event 201) and 4103 (event 1) both write vinfoRespMs, so whichever
			// arrives later overwrites the other.
			case 4101:
				vinfoRespMs = System.nanoTime() - lastNanos;
				lastNanos = System.nanoTime();
				break;
			case 4102:
				if (msg.obj != null) {
					// readHeadMs is taken from the map as given, not measured by a clock here.
					readHeadMs = Long.valueOf(((Map<String, String>) msg.obj).get("readheadertime"));
				}

				// lastNanos is not reset here, so the next stage's difference still runs from the
				// stage before this one.
				openUrlToPremsMs = System.nanoTime() - lastNanos;
				totalMs = System.nanoTime() - startNanos;
				break;
			case 4103:
				vinfoRespMs = System.nanoTime() - lastNanos;
				lastNanos = System.nanoTime();
				break;
			case 4104:
				VideoInfo info = null;
				try {
					info = (VideoInfo) msg.obj;
				} catch (Exception e) {
				}
				// The logo type is 2 for a custom logo, 1 for a non-empty logo list, and 0
				// otherwise.
				if (info != null) {
					if (!TextUtils.isEmpty(info.getCustomLogo())) {
						logoType = 2;
					} else if (info.getLogoList() != null && info.getLogoList().size() > 0) {
						logoType = 1;
					} else {
						logoType = 0;
					}

					if (info.getCurDefinition() != null) {
						defn = info.getCurDefinition().getmDefn();
					}

					if (info.isHevc()) {
						vencType = 2;
						noHevcRea = 0;
					} else {
						vencType = 1;
						if (isForceH264) {
							noHevcRea = 3;
						} else if (DeviceInfo.parseInt(playUrl, 0) > 0) {
							noHevcRea = 2;
						} else {
							noHevcRea = 1;
						}
					}
					videoType = info.getVideoType();
				}
				break;
			case 4105:
				createPlayerMs = System.nanoTime() - lastNanos;
				lastNanos = System.nanoTime();
				// The map value is unboxed to int. A player type of 0 also records
				// CaptureSupport's system-player reason.
				playerType = (Integer) ((Map<String, Object>) msg.obj).get("playertype");
				if (playerType == 0) {
					sysRea = CaptureSupport.systemPlayerReason;
				}
				break;
			case 4106:
				vinfoToPlayerMs = System.nanoTime() - lastNanos;
				lastNanos = System.nanoTime();
				break;
			case 4107:
				// Comes from event 800. It restarts startNanos but not lastNanos, and it marks a
				// definition switch so the next 2001 does not reset the flow.
				startNanos = System.nanoTime();

				try {
					if (msg.obj != null) {
						String value = ((Map<String, String>) msg.obj).get("isforceh264");
						if ("true".equals(value)) {
							isForceH264 = true;
						}
					}
				} catch (Exception e) {
				}

				isDefnSwitching = true;
				break;
			case 4108:
				prepareToStartMs = System.nanoTime() - lastNanos;
				lastNanos = System.nanoTime();
				break;
			case 4109:
				// Measured from startNanos, not lastNanos. A missing or unparsable code gives 0,
				// while a cast failure leaves adErrCode unchanged.
				adCgiMs = System.nanoTime() - startNanos;
				try {
					String code = ((Map<String, String>) msg.obj).get("code");
					adErrCode = MessageSender.parseInt(code, 0);
				} catch (Exception e) {
				}
				break;
			case 4110:
				try {
					// The code is expected as a Float and truncated to int. Any other type is
					// swallowed and leaves adPlayErr unchanged.
					adPlayErr = ((Float) ((Map<String, Object>) msg.obj).get("code")).intValue();
				} catch (Exception e) {
				}
				break;
			case 4111: // NOTE: skip frame
				skipFrame++;
				break;
			case 4118: // NOTE: stop self
				stop();
				break;
			case 4119:
				// NOTE: obtain switchDefn, if true set isDefnSwitching true, or else false
				if (msg.obj != null) {
					String switchDefn = ((Map<String, String>) msg.obj).get("switchDefn");
					if (!TextUtils.isEmpty(switchDefn) && switchDefn.equals("true")) {
						isDefnSwitching = true;
					} else {
						isDefnSwitching = false;
					}
				} else {
					isDefnSwitching = false;
				}
				break;
			}
		}
	}

	/**
	 * The payload is built from the current field values, and the soft HEVC level, hardware HEVC
	 * level and Dolby support are queried at send time. Any exception from logging or StatService
	 * is caught and only printed.
	 */
	private void reportReportData() {
		if (TextUtils.isEmpty(flowId)) {
			return;
		}
		ReportParams kv = new ReportParams();
		kv.put("vid", reportData.vid);
		kv.put("seq", reportData.seq);
		kv.put("guid", reportData.guid);
		kv.put("uip", reportData.uip);
		kv.put("downloadkit", reportData.downloadKit);
		kv.put("confid", reportData.confId);
		kv.put("appver", reportData.appVer);
		kv.put("device", reportData.device);
		kv.put("freetype", reportData.freeType);
		kv.put("platform", reportData.platform);
		kv.put("playtype", reportData.playType);
		kv.put("playerver", reportData.playerVer);
		kv.put("osver", reportData.osVer);
		kv.put("resolution", reportData.resolution);
		kv.put("network", reportData.network);
		kv.put("type", reportData.videoType);
		kv.put("getvinforesms", vinfoRespMs);
		kv.put("starttofirstpic", startToFirstPicMs);
		kv.put("openurltoprems", openUrlToPremsMs);
		kv.put("readheadtms", readHeadMs);
		kv.put("vinfotoplayer", vinfoToPlayerMs);
		kv.put("createplayerms", createPlayerMs);
		kv.put("adcgims", adCgiMs);
		kv.put("preparetostart", prepareToStartMs);
		kv.put("isplayad", String.valueOf(isPlayAd));
		kv.put("aderrcode", adErrCode);
		kv.put("adplayerr", adPlayErr);
		kv.put("defn", defn);
		kv.put("softhevclv", DeviceInfo.getSoftHevcLevel());
		kv.put("hwhevclv", CodecSupport.getHwHevcLevel());
		kv.put("playertype", playerType);
		kv.put("sysrea", sysRea);
		kv.put("venctype", vencType);
		kv.put("audionosync", audioNoSync);
		kv.put("videonosync", videoNoSync);
		kv.put("skipframe", skipFrame);
		kv.put("decmode", decMode);
		kv.put("subdecmode", subDecMode);
		kv.put("decmoderea", decModeRea);
		kv.put("rendermode", renderMode);
		kv.put("dobly", String.valueOf(CodecSupport.getDolbySupport()));
		kv.put("logotype", logoType);
		kv.put("flowid", flowId);
		kv.put("step", step);
		kv.put("totle", totalMs);

		kv.put("nohevcrea", noHevcRea);

		Properties properties = kv.getProperties();
		try {
			Logger.log("PlayerParamReportMgr.java", 0, 40, "MediaPlayerMgr",
					"PlayerParamReportMgr:report" + (properties == null ? "" : properties.toString()));
			StatService.trackCustomKVEvent(context, "boss_cmd_player_quality_feitian_player", properties,
					ReportConfig.getReportedInfo());
		} catch (Exception e) {
			Logger.printStackTrace("MediaPlayerMgr", e);
		}
	}

	@Override
	public void onPlayerEvent(int what, int arg1, int arg2, String arg3, Object obj) {
		int msgwhat = -1;
		switch (what) {
		case 1:
			msgwhat = 4103;
			break;
		case 12:
			// obj must be a TVK_PlayerVideoInfo here; playType and vid are written outside the
			// handler thread.
			playType = ((TVK_PlayerVideoInfo) obj).getPlayType();
			vid = ((TVK_PlayerVideoInfo) obj).getVid();
			break;
		case 15:
			msgwhat = 4100;
			break;
		case 0:
			msgwhat = 4104;
			break;
		case 200:
			// The downloadkit entry is unboxed, so it must be present in the map.
			downloadKit = (int) ((Map<String, Integer>) obj).get("downloadkit");
			break;
		case 201:
			msgwhat = 4101;
			break;
		case 800:
			msgwhat = 4107;
			break;
		case 100:
			msgwhat = 4106;
			break;
		case 5:
			// fall back to the string argument when no object is given
			obj = obj != null ? obj : arg3;
			msgwhat = 4099;
			break;
		case 101:
			msgwhat = 4105;
			break;
		case 102:
			msgwhat = 4102;
			break;
		case 103:
			msgwhat = 4108;
			break;
		case 502:
			isPlayAd = true;
			break;
		case 503:
			msgwhat = 4110;
			break;
		case 5300:
			// Any decoder mode other than 6 triggers a report; mode 6 only stores the value.
			decMode = (Integer) obj;
			if (decMode != 6) {
				Logger.log("PlayerParamReportMgr.java", 0, 40, "MediaPlayerMgr", "PlayerParamReportMgr:report15300");
				msgwhat = 4098;
			}
			break;
		case 5302:
			subDecMode = arg1;
			// renderMode is 1 for sub-decoder modes 1 and 5 and 0 for every other mode.
			if (subDecMode == 1 || subDecMode == 5) {
				renderMode = 1;
			} else {
				renderMode = 0;
			}
			Logger.log("PlayerParamReportMgr.java", 0, 40, "MediaPlayerMgr", "PlayerParamReportMgr:report25302");
			msgwhat = 4098;
			break;
		case 5301:
			msgwhat = 4111;
			break;
		case 301:
			msgwhat = 4109;
			break;
		case 1000:
			msgwhat = 4118;
			break;
			case 2001:
				msgwhat = 4117;
				break;
		case 107:
			msgwhat = 4119;
			break;
		default:
			break;
		}
		// Events that only write a field leave msgwhat at -1 and post nothing.
		if (msgwhat > 0) {
			sendMessage(msgwhat, obj);
		}
	}
}
