/*
 * Adapts the in-process IPlayManager interface onto a remote PlayManager Binder interface, so
 * callers reach a playback and download service through plain method calls. Construction registers
 * a UtilsAidl stub that answers the remote side's queries from a LogListener, then sends a play
 * capacity level through setUserData. Most methods share one shape: if the remote handle is null,
 * log at level 6 and return a default; otherwise make one remote call, print any Throwable and
 * return that same default. The listener setters and startOnlineOrOfflinePlay wrap local callbacks
 * in Binder stubs that turn each remote event into a call on the local listener.
 */
package com.tencent.httpproxy.service;

import android.content.Context;
import android.os.RemoteException;

import com.tencent.httpproxy.ProxySettings;
import com.tencent.httpproxy.aidl.AdvDownloadListener;
import com.tencent.httpproxy.aidl.PrepareListener;
import com.tencent.httpproxy.aidl.TimecostReport;
import com.tencent.httpproxy.api.LogListener;
import com.tencent.httpproxy.apiinner.AdvDownloadCallback;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayDataInfo;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.httpproxy.apiinner.PlayTimecostReport;
import com.tencent.httpproxy.apiinner.PrepareCallback;
import com.tencent.httpproxy.utils.ProxyLog;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayManagerProxy implements IPlayManager {

	/**
	 * Remote handle, set once in the constructor. When it is null, every forwarding method logs
	 * and returns its default instead of calling out.
	 */
	private com.tencent.httpproxy.aidl.PlayManager playManagerAidl = null;
	/**
	 * Listener most recently passed to startOnlineOrOfflinePlay. The stub built there copies it
	 * into its own field when created, so a later start call that replaces this field does not
	 * redirect an earlier session's events.
	 */
	private com.tencent.httpproxy.apiinner.PlayListener playEventListener = null;

	/**
	 * logListener, appId and forbidMap are only used when the remote handle is non-null. With a
	 * null handle nothing is registered and no capacity level is sent.
	 */
	public PlayManagerProxy(
			com.tencent.httpproxy.aidl.PlayManager playManagerAIDL,
			final LogListener logListener, final String appId,
			final Map<String, Object> forbidMap) {
		this.playManagerAidl = playManagerAIDL;
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"playManagerAIDL is null");
		} else {
			try {
				// Each query from the remote side is answered from logListener, falling back to 0,
				// null or false when no listener was given, so the stub can be registered even
				// without one.
				com.tencent.httpproxy.aidl.UtilsAidl.Stub utils = new com.tencent.httpproxy.aidl.UtilsAidl.Stub() {

					@Override
					public int getState() throws RemoteException {
						return logListener != null ? logListener.getState() : 0;
					}

					@Override
					public String getUserAgent() throws RemoteException {
						return logListener != null ? logListener.getUserAgent() : null;
					}

					@Override
					public String getToken() throws RemoteException {
						return logListener != null ? logListener.getToken() : null;
					}

					@Override
					public String getPath() throws RemoteException {
						return logListener != null ? logListener.getPath() : null;
					}

					@Override
					public int getNetType() throws RemoteException {
						return logListener != null ? logListener.getNetType() : 0;
					}

					@Override
					public int getErrorCode() throws RemoteException {
						return logListener != null ? logListener.getErrorCode() : 0;
					}

					@Override
					public String getDeviceId() throws RemoteException {
						return logListener != null ? logListener.getDeviceId() : null;
					}

					@Override
					public String getCookie() throws RemoteException {
						return logListener != null ? logListener.getCookie() : null;
					}

					@Override
					public String getHost() throws RemoteException {
						return logListener != null ? logListener.getHost() : null;
					}

					@Override
					public boolean isEnabled() throws RemoteException {
						return logListener != null ? logListener.isEnabled() : false;
					}

					// Stat reports from the remote side go to printLog with the same five
					// arguments, and are dropped when no listener is set.
					@Override
					public void reportStat(String key, int proxyErrorCode,
							int extra, String httpHost, String traceInfo)
							throws RemoteException {
						if (logListener != null) {
							logListener.printLog(key, proxyErrorCode, extra, httpHost,
									traceInfo);
						}
					}
				};
				ProxyLog.log("PlayManager.java", 0, 4, "downloadProxy",
						"playManagerAIDL setUtils");
				// A failure here is printed and swallowed, so the capacity level below is still
				// sent even when registration fails.
				playManagerAIDL.registerUtils(utils, appId, forbidMap);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// A configured level above zero wins; zero or a negative value falls back to the
			// device's own level. For example, a config value of 0 and a device level of 3 send
			// "3" under play_capacity_level.
			int power = MediaPlayerConfigBak.PlayerConfig.vod_device_level
					.getValue().intValue();
			if (power <= 0) {
				power = DeviceInfo.getDeviceLevel();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("play_capacity_level", Integer.toString(power));
			// Goes through setUserData, so the value is stored in ProxySettings as well as sent to
			// the remote side as a header map.
			setUserData(map);
		}
	}

	@Override
	public void setPlayCapacity(int playCapacity) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				playManagerAidl.setMode(playCapacity);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that assigning playEventListener and building the stub that captures it
	 * cannot interleave with another start call. Unlike most methods here, any failure, including
	 * a non-positive id, reaches the caller as RemoteException; only a null remote handle yields
	 * 0.
	 */
	@Override
	public synchronized int startOnlineOrOfflinePlay(Context context, int playType,
			String url, String fileid, String vid, boolean enableLoop,
			boolean autoDownload, int bufferingSec,
			final PlayListener playListener,
			final Map<String, String> forbidMap,
			final Map<String, String> container) throws RemoteException {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		playEventListener = playListener;

		int playId = 0;
		try {
			com.tencent.httpproxy.aidl.PlayListener.Stub listener = null;
			// With no listener, null is passed as the remote listener and the session runs without
			// callbacks, which is why this stub's methods can skip null checks.
			if (playEventListener != null) {
				// Event translation: onProgress goes to onTimeUpdate, onError to onPlayInfo with
				// its third string wrapped in PlayDataInfo, onWarning to onDataEvent and onInfo to
				// onErrorMessage. The set* calls go to onProgress, onEvent, onState, onCode,
				// onMessage, onStringPair and onUrlWithType.
				listener = new com.tencent.httpproxy.aidl.PlayListener.Stub() {
					private com.tencent.httpproxy.apiinner.PlayListener listener = playEventListener;

					@Override
					public void onProgress(long position, long duration)
							throws RemoteException {
						listener.onTimeUpdate(position, duration);
					}

					@Override
					public void onError(int arg1, String arg2, String arg3)
							throws RemoteException {
						listener.onPlayInfo(arg1, arg2, new PlayDataInfo(arg3));
					}

					@Override
					public void onWarning(int arg1, String arg2, String arg3)
							throws RemoteException {
						listener.onDataEvent(arg1, arg2, arg3);
					}

					@Override
					public void onInfo(int arg1, int arg2, String arg3)
							throws RemoteException {
						listener.onErrorMessage(arg1, arg2, arg3);
					}

					@Override
					public String getFileName(int arg1) throws RemoteException {
						return null;
					}

					@Override
					public void onFileInfo(int arg1, String arg2)
							throws RemoteException {
					}

					@Override
					public long getPosition() throws RemoteException {
						return listener.getPosition();
					}

					@Override
					public long getDuration() throws RemoteException {
						return listener.getDuration();
					}

					@Override
					public int getState() throws RemoteException {
						return listener.getState();
					}

					@Override
					public long getBufferedPosition() throws RemoteException {
						// The buffered position given to the remote side is the listener's offset.
						return listener.getOffset();
					}

					@Override
					public void setRange(int arg1, int arg2) throws RemoteException {
						listener.onProgress(arg1, arg2);
					}

					@Override
					public void setSpeed(int arg1) throws RemoteException {
						listener.onEvent(arg1);
					}

					@Override
					public void setVolume(int arg1) throws RemoteException {
						listener.onState(arg1);
					}

					@Override
					public void setMode(int arg1) throws RemoteException {
						listener.onCode(arg1);
					}

					@Override
					public void setDataSource(String arg1) throws RemoteException {
						// Both data source and URL updates arrive at the same onMessage callback,
						// so the listener sees no difference between them.
						listener.onMessage(arg1);
					}

					@Override
					public void setUrl(String arg1) throws RemoteException {
						listener.onMessage(arg1);
					}

					@Override
					public void setHeader(String arg1, String arg2)
							throws RemoteException {
						listener.onStringPair(arg1, arg2);
					}

					@Override
					public void setOption(String arg1, int arg2)
							throws RemoteException {
						listener.onUrlWithType(arg1, arg2);
					}

					@Override
					public void onPieces(int playType, List list)
							throws RemoteException {
						// Lists of one to three items become onCallback arguments padded with
						// null: a list [a, b] yields onCallback(playType, a, b, null). Empty lists
						// and lists with more than three items produce no call.
						if (!list.isEmpty()) {
							if (list.size() == 1) {
								listener.onCallback(playType, list.get(0), null,
										null);
							} else if (list.size() == 2) {
								listener.onCallback(playType, list.get(0),
										list.get(1), null);
							} else if (list.size() == 3) {
								listener.onCallback(playType, list.get(0),
										list.get(1), list.get(2));
							}
						}
					}
				};
			}

			// The remote session id is returned; only ids above zero count as success.
			playId = playManagerAidl.startPlay(playType, url, fileid, vid,
					enableLoop, autoDownload, bufferingSec, listener,
					forbidMap, container);
			if (playId <= 0) {
				ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
						"startOnlineOrOfflinePlay return error");
				// Thrown inside the try, so the catch below prints it and throws a fresh
				// RemoteException. The caller sees the same exception type whether the id was bad
				// or the remote call itself failed.
				throw new RemoteException();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RemoteException();
		}

		return playId;
	}

	@Override
	public int getDlnaUrl(Context context,
			final PlayListener playEventListener, int playType, String url,
			String fileid, String vid, boolean enableLoop, boolean autoDownload,
			String server, Map flvParams) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote openUrl result, or 0 when the handle is null or the call throws.
			ret = playManagerAidl.openUrl(playType, url, fileid, vid,
					enableLoop, autoDownload, server, flvParams);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String startAdvPlay(String url) throws RemoteException {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}
		String playUrl = null;
		try {
			playUrl = playManagerAidl.getProxyUrl(url);
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RemoteException();
		}

		return playUrl;
	}

	@Override
	public void stopPlay(int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the play type to the remote pause call; errors are printed and not
				// reported to the caller.
				playManagerAidl.pause(playType);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void prepareMP4(int bufferingSec) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards bufferingSec to the remote stop call.
				playManagerAidl.stop(bufferingSec);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String buildPlayURLMP4(int playType, boolean reset) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}

		String retUrl = null;
		try {
			retUrl = playManagerAidl.getFileUrl(playType, reset);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retUrl;
	}

	@Override
	public String[] buildPlayURLMP4Back(int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}

		String[] retUrls = null;
		try {
			retUrls = playManagerAidl.getFileList(playType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retUrls;
	}

	@Override
	public String buildCaptureImageURLMP4(int playType, boolean reset) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}

		String retUrl = null;
		try {
			retUrl = playManagerAidl.getLocalPath(playType, reset);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retUrl;
	}

	@Override
	public int getErrorCode(int vodType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}

		int ret = 0;
		try {
			ret = playManagerAidl.getStatus(vodType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean isLocalVideo(int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return false;
		}

		boolean ret = false;
		try {
			ret = playManagerAidl.isReady(playType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean isPermitForceOnline(int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return false;
		}

		boolean ret = false;
		try {
			ret = playManagerAidl.isComplete(playType);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getCurrentOffset(int bufferingSec) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}

		long offset = 0;
		try {
			offset = playManagerAidl.getOffset(bufferingSec);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return offset;
	}

	@Override
	public long getTotalOffset(int bufferingSec) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}

		long offset = 0;
		try {
			offset = playManagerAidl.getLength(bufferingSec);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return offset;
	}

	/**
	 * 注册CallBack
	 */
	@Override
	public void setAdvDownloadListener(final AdvDownloadCallback uiCallBack) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return;
		}
		try {
			// A null callback still registers a stub, whose finish events then do nothing. Each
			// call builds and registers a fresh stub through setAdvListener.
			AdvDownloadListener.Stub advListener = new AdvDownloadListener.Stub() {
				@Override
				public void onAdvFinished() throws RemoteException {

					if (uiCallBack != null)
						uiCallBack.onAdvFinished();
				}
			};
			playManagerAidl.setAdvListener(advListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setPlayListener(final PlayListener listener) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL || listener is null");
			return;
		}
		try {
			com.tencent.httpproxy.aidl.PlayListener.Stub playListenerAIDL = new com.tencent.httpproxy.aidl.PlayListener.Stub() {
				@Override
				public void onProgress(long position, long duration)
						throws RemoteException {
					if (listener != null) {
						listener.onTimeUpdate(position, duration);
					}
				}

				@Override
				public void onError(int arg1, String arg2, String arg3)
						throws RemoteException {
					if (listener != null) {
						listener.onPlayInfo(arg1, arg2, new PlayDataInfo(arg3));
					}

				}

				@Override
				public void onWarning(int arg1, String arg2, String arg3)
						throws RemoteException {
					if (listener != null) {
						listener.onDataEvent(arg1, arg2, arg3);
					}
				}

				@Override
				public void onInfo(int arg1, int arg2, String arg3)
						throws RemoteException {
					if (listener != null) {
						listener.onErrorMessage(arg1, arg2, arg3);
					}
				}

				@Override
				public void onFileInfo(int arg1, String arg2)
						throws RemoteException {
					if (listener != null) {
						listener.onTextEvent(arg1, arg2);
					}

				}

				@Override
				public String getFileName(int arg1)
						throws RemoteException {
					return null;
				}

				@Override
				public long getPosition() throws RemoteException {
					return listener == null ? 0 : listener.getPosition();
				}

				@Override
				public long getDuration() throws RemoteException {
					return listener == null ? 0 : listener.getDuration();
				}

				@Override
				public int getState() throws RemoteException {
					return listener == null ? 0 : listener.getState();
				}

				@Override
				public long getBufferedPosition() throws RemoteException {
					return listener == null ? 0 : listener.getOffset();
				}

				@Override
				public void setRange(int arg1, int arg2) throws RemoteException {
					if (listener != null) {
						listener.onProgress(arg1, arg2);
					}
				}

				@Override
				public void setSpeed(int arg1) throws RemoteException {
					if (listener != null) {
						listener.onEvent(arg1);
					}
				}

				@Override
				public void setVolume(int arg1) throws RemoteException {
					if (listener != null) {
						listener.onState(arg1);
					}
				}

				@Override
				public void setMode(int arg1) throws RemoteException {
					if (listener != null) {
						listener.onCode(arg1);
					}
				}

				@Override
				public void setDataSource(String arg1) throws RemoteException {
					if (listener != null) {
						listener.onMessage(arg1);
					}
				}

				@Override
				public void setUrl(String arg1) throws RemoteException {
					if (listener != null) {
						listener.onMessage(arg1);
					}
				}

				@Override
				public void setHeader(String arg1, String arg2)
						throws RemoteException {
					if (listener != null) {
						listener.onStringPair(arg1, arg2);
					}
				}

				@Override
				public void setOption(String arg1, int arg2)
						throws RemoteException {
					if (listener != null) {
						listener.onUrlWithType(arg1, arg2);
					}
				}

				@Override
				public void onPieces(int type, List arg2) {
					// Same one-to-three item rule as in startOnlineOrOfflinePlay: a single-item
					// list gives onCallback(type, a, null, null), while an empty or longer list
					// gives nothing.
					if (listener != null && !arg2.isEmpty()) {
						if (arg2.size() == 1) {
							listener.onCallback(type, arg2.get(0), null, null);
						} else if (arg2.size() == 2) {
							listener.onCallback(type, arg2.get(0),
									arg2.get(1), null);
						} else if (arg2.size() == 3) {
							listener.onCallback(type, arg2.get(0),
									arg2.get(1), arg2.get(2));
						}
					}
				}
			};
			playManagerAidl.setPlayerListener(playListenerAIDL);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPrepareListener(final PrepareCallback callback) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return;
		}
		// A null callback is logged but not rejected. The stub is still registered, and its events
		// then do nothing.
		if (callback == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"prepareListener is null");
		}
		try {
			PrepareListener.Stub prepareListener = new PrepareListener.Stub() {
				@Override
				public void onPrepareStarted(int playType)
						throws RemoteException {
					if (callback != null)
						callback.onPrepareFinished(playType);
				}

				@Override
				public void onPrepareFinished(int playType)
						throws RemoteException {
					if (callback != null)
						callback.onPrepareFinished(playType);
				}
			};
			// Replaces the prepare listener on the remote side; each call registers a new stub.
			playManagerAidl.setPrepareListener(prepareListener);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public PlayTimecostReport getTimecostReport(int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}
		PlayTimecostReport playTimecostReport = null;
		try {
			final TimecostReport timecostReport = playManagerAidl
					.getSession(playType);
			if (timecostReport == null) {
				ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
						"getTimeCostReport is null");
			} else {
				// Captures the final timecostReport reference, so every getter of this wrapper
				// reads from the same remote object for its whole lifetime. Each getter makes its
				// own remote call when read, not once up front.
				playTimecostReport = new PlayTimecostReport() {

					@Override
					public int getReportCount() {
						int reportCount = 0;
						try {
							// A failed remote read returns 0, which looks the same as a report
							// with no entries.
							reportCount = timecostReport.getReportCount();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return reportCount;
					}

					@Override
					public int getCostTotal() {
						int costTotal = 0;
						try {
							costTotal = timecostReport.getCostTotal();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return costTotal;
					}

					@Override
					public int getCostMax() {
						int costMax = 0;
						try {
							costMax = timecostReport.getCostMax();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return costMax;
					}

					@Override
					public int getCostMin() {
						int costMin = 0;
						try {
							costMin = timecostReport.getCostMin();
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return costMin;
					}

					@Override
					public int queryReportCount(int key) {
						int reportCount = 0;
						try {
							// Keyed queries pass the key through unchanged; a failed query reads
							// as 0, as do the other keyed getters below.
							reportCount = timecostReport.queryReportCount(key);
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return reportCount;
					}

					@Override
					public int queryCostTotal(int key) {
						int total = 0;
						try {
							total = timecostReport.queryCostTotal(key);
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return total;
					}

					@Override
					public int queryCostMax(int key) {
						int max = 0;
						try {
							max = timecostReport.queryCostMax(key);
						} catch (Throwable e) {
							e.printStackTrace();
						}

						return max;
					}

					@Override
					public int queryCostMin(int key) {
						int min = 0;
						try {
							min = timecostReport.queryCostMin(key);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return min;
					}

					@Override
					public int queryCostAverage(int key) {
						int average = 0;
						try {
							average = timecostReport.queryCostAverage(key);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return average;
					}

					@Override
					public String getReportData() {
						String reportData = null;
						try {
							// A failed read returns null here, as does getReportVersion below.
							reportData = timecostReport.getReportData();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return reportData;
					}

					@Override
					public String getReportVersion() {
						String reportVersion = null;
						try {
							reportVersion = timecostReport.getReportVersion();
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return reportVersion;
					}
				};
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return playTimecostReport;
	}

	@Override
	public void setCookie(String url) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the URL to the remote removeTask call.
				playManagerAidl.removeTask(url);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
    @Override
    public void setOpenApi(String userId, String appId, String openId, String openKey) {
        if (playManagerAidl == null) {
            ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy", "mPlayManagerAIDL is null");
        } else {
            try {
                // All four values go to the remote addTask in the order given.
                playManagerAidl.addTask(userId, appId, openId, openKey);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public int getDWType() {
		return 0;
	}

	@Override
	public int getAppCurrentSpeed() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote getNetworkType result, or 0.
			ret = playManagerAidl.getNetworkType();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getPlayPropertyInfo(int playType, final int key) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Passes both the play type and the key to the remote getBlockCount and returns its
			// result, or 0.
			ret = playManagerAidl.getBlockCount(playType, key);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int setErrorCode(int playType, int defaultCode) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote getProgress result. A null handle or a failed call gives 0, not
			// defaultCode.
			ret = playManagerAidl.getProgress(playType, defaultCode);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int startLivePlay(String url, String fileId, String vid,
			int retryCount, String server) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote createTask result; 0 covers both a missing handle and a failed
			// call.
			ret = playManagerAidl
					.createTask(url, fileId, vid, retryCount, server);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void stopLivePlay(int livePlayId) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the id to the remote cancel call.
				playManagerAidl.cancel(livePlayId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int setLiveLibraryPath(String path) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote queryTask result for the path, or 0.
			ret = playManagerAidl.queryTask(path);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void setMaxUseMemory(int size) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the size to the remote setPriority call.
				playManagerAidl.setPriority(size);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getCurrentPlayURL() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}
		String ret = null;
		try {
			// Returns the remote getVersion string, or null.
			ret = playManagerAidl.getVersion();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void pauseDownloadOn3G() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Calls the remote clear; resumeDownloadOn3G below calls the remote reset.
				playManagerAidl.clear();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void resumeDownloadOn3G() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				playManagerAidl.reset();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int StartPlayByUrl(int bufferingSec, int alias,
			int downloadPreSecode, String url, String refer,
			int subdownDuration, boolean enableLoop, String localPath,
			int bufferedBytes, int downloadType, String fileId) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}

		int ret = 0;
		try {
			// All eleven arguments go to the remote startDownload in the same order; returns its
			// result, or 0 when the handle is null or the call throws.
			ret = playManagerAidl.startDownload(bufferingSec, alias,
					downloadPreSecode, url, refer, subdownDuration, enableLoop,
					localPath, bufferedBytes, downloadType, fileId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int setNextVidByUrl(int bufferingSec, int subdownDuration,
			String url, String refer, int subdownDurationPercent,
			boolean useCDN, String cdnURL, String localPath) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// All eight arguments go to the remote startTask in the same order; returns its result
			// or 0.
			ret = playManagerAidl.startTask(bufferingSec, subdownDuration, url,
					refer, subdownDurationPercent, useCDN, cdnURL, localPath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int GetDownloadSpeed(int playType, int isVip) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote getResult value for the play type and isVip, or 0.
			ret = playManagerAidl.getResult(playType, isVip);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void deinit() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Calls the remote release but keeps the handle, so later calls on this object
				// still go to the remote side.
				playManagerAidl.release();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setUserData(Map<String, Object> userData) {
		if (userData != null && !userData.isEmpty()) {
			for (Map.Entry<String, Object> entry : userData.entrySet()) {
				if (entry != null) {
					// The per-entry try keeps one failing entry from stopping the rest.
					try {
						// Entries with a null value are skipped for ProxySettings, but the whole
						// map, including them, is still passed to setHeaders below.
						if (entry.getValue() != null) {
							ProxySettings.getInstance().setUserData(entry.getKey(), entry.getValue());
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			if (playManagerAidl == null) {
				ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
						"mPlayManagerAIDL is null");
			} else {
				try {
					playManagerAidl.setHeaders(userData);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setIsVip(boolean type) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the flag to the remote setDebug call.
				playManagerAidl.setDebug(type);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setServerConfig(String url) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the URL to the remote deleteFile call.
				playManagerAidl.deleteFile(url);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int getCkeyVer() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote getErrorCode value, or 0.
			ret = playManagerAidl.getErrorCode();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getCurrentVersion() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return null;
		}
		String ret = null;
		try {
			// Returns the remote getUserAgent string, or null.
			ret = playManagerAidl.getUserAgent();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getCurrentDuration(int playType) {
		return 0;
	}

	@Override
	public void pushEvent(int event) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the event value to the remote setTimeout call.
				playManagerAidl.setTimeout(event);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void appToBack() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Calls the remote flush; appToFront below calls the remote pauseAll.
				playManagerAidl.flush();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void appToFront() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				playManagerAidl.pauseAll();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isExistP2P() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return false;
		}
		boolean ret = false;
		try {
			// Returns the remote isRunning answer, or false.
			ret = playManagerAidl.isRunning();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean isCanDonwloadAndPlay(String url, String fileId) {
		return false;
	}

	@Override
	public boolean isOfflineRecord(String url, String fileId) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return false;
		}
		boolean ret = false;
		try {
			// Returns the remote checkFile answer for the URL and file id, or false.
			ret = playManagerAidl.checkFile(url, fileId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public int getRecordDuration(String url, String fileId) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Returns the remote getFileState value for the URL and file id, or 0.
			ret = playManagerAidl.getFileState(url, fileId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void setUpc(String upc) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the string to the remote resume call.
				playManagerAidl.resume(upc);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setModuleUpdateP2PVersion(String version) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the version string to the remote remove call.
				playManagerAidl.remove(version);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setConfig(String url) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the URL to the remote setReferer call.
				playManagerAidl.setReferer(url);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int setNextVid(Context context, String nextUrl,
			String localFilePath, boolean autoDelete, boolean debugMode,
			boolean isHls, long duration, long id, Map<String, String> header,
			Map<String, String> container) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return 0;
		}
		int ret = 0;
		try {
			// Passes the URL, path, three flags, duration, id and both maps to the remote
			// openStream in order; returns its result or 0.
			ret = playManagerAidl.openStream(nextUrl, localFilePath,
					autoDelete, debugMode, isHls, duration, id, header,
					container);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public void clearChargeVideoInfo() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Calls the remote clearCache.
				playManagerAidl.clearCache();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setRemainTime(int remainTimeSec, int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards remainTimeSec first and playType second to the remote setLimit.
				playManagerAidl.setLimit(remainTimeSec, playType);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void exitSubProcess() {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Calls the remote stopAll.
				playManagerAidl.stopAll();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getPlayInfo(int playType, String option) {
		String ret = "";
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				ret = playManagerAidl.getPlayInfo(playType, option);
			} catch (Throwable e) {
				ret = null;
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public String getPlayErrorCodeStr(int errorCode) {
		String ret = "";
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				ret = playManagerAidl.getMd5(errorCode);
			} catch (Throwable e) {
				ret = null;
				e.printStackTrace();
			}
		}
		return ret;
	}

	@Override
	public void stopAllPlay() {

	}

	@Override
	public void setPlayInfo(int arg0, String arg1, String arg2) {

	}

	@Override
	public void setPlayingState(int playType, int type) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards both ints, in order, to the remote setRange call.
				playManagerAidl.setRange(playType, type);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setUpdateModleServerConfig(String arg0) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
		} else {
			try {
				// Forwards the string to the remote setCookie call.
				playManagerAidl.setCookie(arg0);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getCurrentPlayCDNURL(int playType) {
		if (playManagerAidl == null) {
			ProxyLog.log("PlayManager.java", 0, 6, "downloadProxy",
					"mPlayManagerAIDL is null");
			return "";
		} else {
			try {
				return playManagerAidl.getTaskInfo(playType);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getSubTitlePath(int arg0, String arg1) {
		return null;
	}
}
