/*
 * Exposes a playback and download engine to other processes as a bound Android service. onBind
 * hands every client one shared PlayBinder, which looks up the engine from FactoryManager on first
 * use and forwards each AIDL call to it, usually under a different method name. Callback
 * interfaces arriving over AIDL are wrapped in local adapters that turn engine events into remote
 * calls; any exception from those remote calls is printed instead of being thrown into the engine.
 * registerUtils builds a log and config listener from the client's UtilsAidl and initialises the
 * download proxy with it. onDestroy sends one last event through the same binder.
 */
package com.tencent.httpproxy.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.NetworkChecker;
import com.tencent.httpproxy.aidl.AdvDownloadListener;
import com.tencent.httpproxy.aidl.PlayListener;
import com.tencent.httpproxy.aidl.PlayManager;
import com.tencent.httpproxy.aidl.PrepareListener;
import com.tencent.httpproxy.aidl.TimecostReport;
import com.tencent.httpproxy.aidl.UtilsAidl;
import com.tencent.httpproxy.api.LogListener;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.AdvDownloadCallback;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayDataInfo;
import com.tencent.httpproxy.apiinner.PlayTimecostReport;
import com.tencent.httpproxy.apiinner.PrepareCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds at most one binder for its lifetime. The binder is created on the first bind and kept, so
 * later binds and onDestroy all reach the same engine wrapper.
 */
public class PlayService extends Service {
    /**
     * Null until the first onBind. onDestroy checks it, so a service that was started but never
     * bound skips the shutdown event.
     */
    private PlayManager.Stub playManager = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Reusing the existing binder means every client bound to this service instance shares one
        // PlayBinder, and therefore one cached engine reference.
        if (null == playManager) {
            this.playManager = new PlayBinder();
        }
        return playManager;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY tells the system not to recreate the service for earlier start requests
        // after its process is killed. The intent, flags and startId are ignored.
        return START_NOT_STICKY;
    }

    @Override
    public boolean stopService(Intent intent) {
        // Only logs and then stops normally. No engine cleanup happens here; the shutdown event is
        // sent from onDestroy.
        Log.d("p2pproxy", "stopService");
        return super.stopService(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("p2pproxy", "onDestroy");
        if (null != playManager) {
            try {
                // The shutdown event goes through the binder's setTimeout, which forwards 100 to
                // the engine's pushEvent. It is sent only when NetworkChecker reports
                // connectivity. Any Throwable is printed, so super.onDestroy still runs.
                if(NetworkChecker.isAvailable()) {
                    playManager.setTimeout(100);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        Log.d("p2pproxy", "unbindService");
        super.unbindService(conn);
    }

    /**
     * Every AIDL method here except getStatus, registerUtils, getSegmentPath and stopAll calls
     * ensurePlayManager before using playManagerImpl. Callers therefore need no setup call before
     * the first request. getStatus makes the lookup only on its service-in-use branch.
     */
    public class PlayBinder extends PlayManager.Stub {
        /**
         * Engine reference from FactoryManager. It is cached after the first successful lookup and
         * kept for the life of this binder.
         */
        private IPlayManager playManagerImpl = null;

        private void ensurePlayManager() {
            // Lazy lookup. While the cached value is still null, each call asks the factory again;
            // once it is set, the factory is not consulted again.
            if (null == playManagerImpl) {
                playManagerImpl = FactoryManager.getPlayManagerService();
            }
        }

        @Override
        public void setMode(final int mode) {
            ensurePlayManager();
            // The AIDL mode value is passed unchanged as the engine's play capacity.
            playManagerImpl.setPlayCapacity(mode);
        }

        @Override
        public int startPlay(final int channelId, final String userId, final String userDate,
                             final String workId, final boolean url, final boolean dataLength, final int sourceType,
                             final PlayListener listener1, final Map option, final Map extra) throws RemoteException {
            // Runs before the try block, so a failure while obtaining the engine propagates as
            // thrown rather than being turned into the RemoteException below.
            ensurePlayManager();
            com.tencent.httpproxy.apiinner.PlayListener listener = null;
            try {
                // With no client listener, null is passed through and the engine gets no adapter
                // for this play.
                if(null != listener1) {
                    // Adapter from engine callbacks to the remote PlayListener. Each method wraps
                    // its remote call in try/catch, so a RemoteException, bad cast or null
                    // argument is printed and never reaches the engine. setPlayerListener repeats
                    // the same mapping, so a change here must be mirrored there.
                    listener = new com.tencent.httpproxy.apiinner.PlayListener() {
                        @Override
                        public void onTimeUpdate(long time, long index) {
                            try {
                                listener1.onProgress(time, index);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onPlayInfo(int channelId, Object type, PlayDataInfo extra) {
                            try {
                                listener1.onError(channelId, (String)type, extra.getJson());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onDataEvent(final int channelId, final String type, final Object msg) {
                            try {
                                listener1.onWarning(channelId, type, (String)msg );
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public long getPosition() {
                            long pos = 0;
                            try {
                                pos = listener1.getPosition();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return pos;
                        }
                        @Override
                        public long getDuration() {
                            long dur = 0;
                            try {
                                dur = listener1.getDuration();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return dur;
                        }
                        @Override
                        public int getState() {
                            int state = 0;
                            try {
                                state = listener1.getState();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return state;
                        }
                        @Override
                        public long getOffset() {
                            long offset = 0;
                            try {
                                offset = listener1.getBufferedPosition();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return offset;
                        }
                        @Override
                        public void onProgress(final int position, final int duration) {
                            try {
                                listener1.setRange(position, duration);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onEvent(final int type) {
                            try {
                                listener1.setSpeed(type);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onState(final int position) {
                            try {
                                listener1.setVolume(position);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onErrorMessage(final int channelId, final int errorCode,
                                                   final String message) {
                            try {
                                listener1.onInfo(channelId, errorCode, message);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onCode(final int mode) {
                            try {
                                listener1.setMode(mode);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onUrl(final String dur) {
                            try {
                                listener1.setDataSource(dur);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onMessage(final String url) {
                            try {
                                listener1.setUrl(url);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onStringPair(final String key, final String value) {
                            try {
                                listener1.setHeader(key, value);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onUrlWithType(final String url, final int option) {
                            try {
                                listener1.setOption(url, option);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public Object onCallback(final int type, final Object options1, final Object options2, final Object options3) {
                            try {
                                List list = new ArrayList();
                                list.add(options1);
                                list.add(options2);
                                list.add(options3);
                                listener1.onPieces(type, list);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                        @Override
                        public void onTextEvent(final int type, final String text) {
                            try {
                                if (null != text) {
                                    listener1.onFileInfo(type, text);
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                // The first argument is always null. Any Throwable from the engine, including
                // unchecked ones, is printed and turned into the RemoteException below, so the
                // caller gets either the engine's int or an exception.
                return playManagerImpl.startOnlineOrOfflinePlay(null, channelId,
                        userId, userDate, workId, url, dataLength, sourceType, listener, option, extra);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reached only after a failure, because a successful call returns inside the try. The
            // exception carries no message, so the cause is visible only in the printed stack
            // trace.
            throw new RemoteException();
        }

        @Override
        public int openUrl(int channelId, String userId, String userDate,
                           String workId, boolean url, boolean dataLength, String pathType, Map extra) {
            ensurePlayManager();
            // The context comes from the download proxy's static application context, not from
            // this Service, and is passed to the engine as is.
            Context context = TencentDownloadProxy.getApplicationContext();
            return playManagerImpl.getDlnaUrl(context, null, channelId, userId, userDate, workId, url, dataLength, pathType, extra);
        }

        @Override
        public String getProxyUrl(String info) throws RemoteException {
            ensurePlayManager();
            try {
                // Same failure handling as startPlay: any Throwable from the engine becomes a
                // message-less RemoteException after its stack trace is printed.
                return playManagerImpl.startAdvPlay(info);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            throw new RemoteException();
        }

        /**
         * From here on, most methods pass their arguments unchanged to an engine method with a
         * different name and return its result as is. Unlike startPlay and getProxyUrl, they do
         * not convert exceptions, so an engine failure reaches the binder layer directly.
         */
        @Override
        public void pause(int channelId) {
            ensurePlayManager();
            playManagerImpl.stopPlay(channelId);
        }

        @Override
        public void stop(int channelId) {
            ensurePlayManager();
            // stop reaches the engine's prepareMP4 with the same channel id. No other state on
            // this binder changes.
            playManagerImpl.prepareMP4(channelId);
        }

        @Override
        public String getFileUrl(int channelId, boolean type) {
            ensurePlayManager();
            // The boolean flag passes straight through, and the engine's string, null included, is
            // returned to the caller.
            return playManagerImpl.buildPlayURLMP4(channelId, type);
        }

        @Override
        public String[] getFileList(int channelId) {
            ensurePlayManager();
            // The array comes straight from the engine. An empty or null result is returned
            // unchanged.
            return playManagerImpl.buildPlayURLMP4Back(channelId);
        }

        @Override
        public String getLocalPath(int channelId, boolean type) {
            ensurePlayManager();
            return playManagerImpl.buildCaptureImageURLMP4(channelId, type);
        }

        @Override
        public int getStatus(int channelId) {
            // When FactoryManager reports that the service is not in use, -1 is returned without
            // looking up or touching the engine.
            if(!FactoryManager.getIsUseService()) {
                return -1;
            } else {
                ensurePlayManager();
                return playManagerImpl.getErrorCode(channelId);
            }
        }

        @Override
        public boolean isReady(int channelId) {
            ensurePlayManager();
            // Readiness is whatever the engine's local-video check reports for the channel.
            return playManagerImpl.isLocalVideo(channelId);
        }

        @Override
        public long getOffset(int channelId) {
            ensurePlayManager();
            // Offset and length below come from the engine's current and total offsets for the
            // same channel id.
            return playManagerImpl.getCurrentOffset(channelId);
        }

        @Override
        public long getLength(int channelId) {
            ensurePlayManager();
            return playManagerImpl.getTotalOffset(channelId);
        }

        /**
         * listener1 is not checked for null. The adapter is still registered, and on each finish
         * event a NullPointerException is caught and printed inside it.
         */
        @Override
        public void setAdvListener(final AdvDownloadListener listener1) {
            ensurePlayManager();
            AdvDownloadCallback callback = new AdvDownloadCallback() {
                @Override
                public void onAdvFinished() {
                    try {
                        listener1.onAdvFinished();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            // Registration goes through the cached engine. Whether an earlier adv listener is
            // replaced is decided by the engine.
            playManagerImpl.setAdvDownloadListener(callback);
        }

        /**
         * Uses the same adapter mapping as startPlay but registers it through setPlayListener
         * instead of passing it with a single start call. With a null listener1, every callback
         * fails inside its own catch and the query callbacks return 0.
         */
        @Override
        public void setPlayerListener(final PlayListener listener1) {
            ensurePlayManager();
            com.tencent.httpproxy.apiinner.PlayListener callback = new com.tencent.httpproxy.apiinner.PlayListener() {
                @Override
                public void onTimeUpdate(long time, long index) {
                    try {
                        listener1.onProgress(time, index);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onPlayInfo(int channelId, Object type, PlayDataInfo extra) {
                    try {
                        listener1.onError(channelId, (String)type, extra.getJson());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onDataEvent(final int channelId, final String type, final Object msg) {
                    try {
                        listener1.onWarning(channelId, type, (String)msg );
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public long getPosition() {
                    long pos = 0;
                    try {
                        pos = listener1.getPosition();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return pos;
                }
                @Override
                public long getDuration() {
                    long dur = 0;
                    try {
                        dur = listener1.getDuration();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return dur;
                }
                @Override
                public int getState() {
                    int state = 0;
                    try {
                        state = listener1.getState();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return state;
                }
                @Override
                public long getOffset() {
                    long offset = 0;
                    try {
                        offset = listener1.getBufferedPosition();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return offset;
                }
                @Override
                public void onProgress(final int position, final int duration) {
                    try {
                        listener1.setRange(position, duration);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onEvent(final int type) {
                    try {
                       listener1.setSpeed(type);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onState(final int position) {
                    try {
                        listener1.setVolume(position);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onErrorMessage(final int channelId, final int errorCode,
                                           final String message) {
                   try {
                       listener1.onInfo(channelId, errorCode, message);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onCode(final int mode) {
                    try {
                       listener1.setMode(mode);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onUrl(final String dur) {
                    try {
                       listener1.setDataSource(dur);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onMessage(final String url) {
                    try {
                       listener1.setUrl(url);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onStringPair(final String key, final String value) {
                    try {
                       listener1.setHeader(key, value);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onUrlWithType(final String url, final int option) {
                    try {
                       listener1.setOption(url, option);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public Object onCallback(final int type, final Object options1, final Object options2, final Object options3) {
                    try {
                        List list = new ArrayList();
                        list.add(options1);
                        list.add(options2);
                        list.add(options3);
                        listener1.onPieces(type, list);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onTextEvent(final int type, final String text) {
                    try {
                        if (null != text) {
                            listener1.onFileInfo(type, text);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            playManagerImpl.setPlayListener(callback);
        }

        /**
         * The remote PrepareListener is wrapped so a failed remote call is printed rather than
         * thrown into the engine. A null listener1 is handled the same way.
         */
        @Override
        public void setPrepareListener(final PrepareListener listener1) {
            ensurePlayManager();
            PrepareCallback callback = new PrepareCallback() {
                @Override
                public void onPrepareFinished(int channelId) {
                    try {
                        listener1.onPrepareFinished(channelId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            };
            playManagerImpl.setPrepareListener(callback);
        }

        @Override
        public TimecostReport getSession(final int channelId) {
            ensurePlayManager();
            // When the engine has no report for the channel, the caller receives null and no stub
            // is created.
            final PlayTimecostReport report = playManagerImpl.getTimecostReport(channelId);
            if(null == report) {
                return null;
            }
            // The stub holds on to the captured report and reads it on every call. A client
            // therefore sees the report's values at query time, not a snapshot taken when
            // getSession ran.
            return new TimecostReport.Stub() {
                @Override
                public int getReportCount() {
                    return report.getReportCount();
                }
                @Override
                public int getCostTotal() {
                    return report.getCostTotal();
                }
                @Override
                public int getCostMax() {
                    return report.getCostMax();
                }
                @Override
                public int getCostMin() {
                    return report.getCostMin();
                }
                @Override
                public int queryReportCount(int timecost) {
                    return report.queryReportCount(timecost);
                }
                @Override
                public int queryCostTotal(int timecost) {
                    return report.queryCostTotal(timecost);
                }
                @Override
                public int queryCostMax(int timecost) {
                    return report.queryCostMax(timecost);
                }
                @Override
                public int queryCostMin(int timecost) {
                    return report.queryCostMin(timecost);
                }
                @Override
                public int queryCostAverage(int timecost) {
                    return report.queryCostAverage(timecost);
                }
                @Override
                public String getReportData() {
                    // Report data and version strings are returned as the report gives them, null
                    // included.
                    return report.getReportData();
                }
                @Override
                public String getReportVersion() {
                    return report.getReportVersion();
                }
            };
        }

        @Override
        public void removeTask(String configDir) {
            ensurePlayManager();
            // The configDir string is handed to the engine's setCookie unchanged.
            playManagerImpl.setCookie(configDir);
        }

        @Override
        public void addTask(String appId, String openId, String token, String pf) {
            ensurePlayManager();
            // The four values are passed in the same order: app id, open id, token, pf.
            playManagerImpl.setOpenApi(appId, openId, token, pf);
        }

        @Override
        public int getCount() {
            ensurePlayManager();
            return playManagerImpl.getDWType();
        }

        @Override
        public int getProgress(int nEventID, int nEventCode) {
            ensurePlayManager();
            // Despite being a getter here, this calls the engine's setErrorCode with both event
            // values and returns its int result.
            return playManagerImpl.setErrorCode(nEventID, nEventCode);
        }

        @Override
        public int createTask(String url, String dir, String fileName, int fileType, String arg) {
            ensurePlayManager();
            // Starts a live play with the five arguments in order. The returned int is whatever
            // the engine gives, and the same value is later passed to cancel and getTaskInfo by
            // callers using task ids.
            return playManagerImpl.startLivePlay(url, dir, fileName, fileType, arg);
        }

        @Override
        public void cancel(int taskId) {
            ensurePlayManager();
            // Stops the live play identified by taskId. Nothing is removed from this binder.
            playManagerImpl.stopLivePlay(taskId);
        }

        @Override
        public int queryTask(String dir) {
            ensurePlayManager();
            return playManagerImpl.setLiveLibraryPath(dir);
        }

        @Override
        public void setPriority(int priority) {
            ensurePlayManager();
            // The priority value becomes the engine's maximum memory use, with no range check
            // here.
            playManagerImpl.setMaxUseMemory(priority);
        }

        @Override
        public String getVersion() {
            ensurePlayManager();
            return playManagerImpl.getCurrentPlayURL();
        }

        @Override
        public String getTaskInfo(int taskId) {
            ensurePlayManager();
            return playManagerImpl.getCurrentPlayCDNURL(taskId);
        }

        @Override
        public void clear() {
            ensurePlayManager();
            // clear and reset below map to the engine's pause and resume of downloads on 3G, with
            // no arguments.
            playManagerImpl.pauseDownloadOn3G();
        }

        @Override
        public void reset() {
            ensurePlayManager();
            playManagerImpl.resumeDownloadOn3G();
        }

        @Override
        public int startDownload(int index, int type, int downType, String url, String url2, int cnt, boolean is_continue,
                                 String pathType, int max_count, int task_index, String task_array) {
            ensurePlayManager();
            // All eleven arguments pass through in order, and the engine's int result is returned
            // unchanged.
            return playManagerImpl.StartPlayByUrl(index, type, downType, url, url2, cnt,
                   is_continue, pathType, max_count, task_index, task_array);
        }

        @Override
        public int startTask(int index, int type, String fileId, String fileName, int cnt, boolean is_play,
                             String pathType, String dlnaId) {
            ensurePlayManager();
            // The eight arguments pass through in order to setNextVidByUrl.
            return playManagerImpl.setNextVidByUrl(index, type, fileId, fileName, cnt, is_play, pathType, dlnaId);
        }

        @Override
        public int getResult(int index, int type) {
            ensurePlayManager();
            return playManagerImpl.GetDownloadSpeed(index, type);
        }

        @Override
        public void setHeaders(Map headers) {
            ensurePlayManager();
            // The header map is passed to the engine as user data without copying or checking it
            // here.
            playManagerImpl.setUserData(headers);
        }

        @Override
        public void release() {
            ensurePlayManager();
            // Calls deinit on the cached engine but keeps the reference, so a later call on this
            // binder reuses the same object without a new factory lookup.
            playManagerImpl.deinit();
        }

        @Override
        public void setDebug(boolean isDebug) {
            ensurePlayManager();
            // The debug flag is passed to the engine as its VIP flag.
            playManagerImpl.setIsVip(isDebug);
        }

        @Override
        public void deleteFile(String config) {
            ensurePlayManager();
            playManagerImpl.setServerConfig(config);
        }

        @Override
        public int getErrorCode() {
            ensurePlayManager();
            return playManagerImpl.getCkeyVer();
        }

        @Override
        public String getUserAgent() {
            ensurePlayManager();
            return playManagerImpl.getCurrentVersion();
        }

        @Override
        public void setTimeout(int timeout) {
            ensurePlayManager();
            // Also called from onDestroy with 100. The value passes unchanged to the engine's
            // pushEvent.
            playManagerImpl.pushEvent(timeout);
        }

        @Override
        public void flush() {
            ensurePlayManager();
            // flush and pauseAll below tell the engine the app went to the background or to the
            // front.
            playManagerImpl.appToBack();
        }

        @Override
        public void pauseAll() {
            ensurePlayManager();
            playManagerImpl.appToFront();
        }

        @Override
        public boolean isRunning() {
            ensurePlayManager();
            return playManagerImpl.isExistP2P();
        }

        @Override
        public boolean checkFile(String url, String md5) {
            ensurePlayManager();
            // The url and md5 pass through to the engine's offline-record check, and its answer is
            // returned.
            return playManagerImpl.isOfflineRecord(url, md5);
        }

        @Override
        public int getFileState(String pathtype, String md5) {
            ensurePlayManager();
            return playManagerImpl.getRecordDuration(pathtype, md5);
        }

        @Override
        public long getSize(int type) {
            ensurePlayManager();
            return playManagerImpl.getCurrentDuration(type);
        }

        @Override
        public boolean isComplete(int type) {
            ensurePlayManager();
            return playManagerImpl.isPermitForceOnline(type);
        }

        @Override
        public void resume(String upc) {
            ensurePlayManager();
            playManagerImpl.setUpc(upc);
        }

        @Override
        public void remove(String version) {
            ensurePlayManager();
            playManagerImpl.setModuleUpdateP2PVersion(version);
        }

        @Override
        public void setRange(int type, int rangeType) {
            ensurePlayManager();
            // Both ints pass through as the engine's playing state, type first.
            playManagerImpl.setPlayingState(type, rangeType);
        }

        @Override
        public void setCookie(String config) {
            ensurePlayManager();
            playManagerImpl.setUpdateModleServerConfig(config);
        }

        @Override
        public String getPlayInfo(int type, String ckey) {
            ensurePlayManager();
            return playManagerImpl.getPlayInfo(type, ckey);
        }

        @Override
        public String getMd5(int errorcode) {
            ensurePlayManager();
            return playManagerImpl.getPlayErrorCodeStr(errorcode);
        }

        @Override
        public int getNetworkType() {
            ensurePlayManager();
            return playManagerImpl.getAppCurrentSpeed();
        }

        @Override
        public void setReferer(String refer) {
            ensurePlayManager();
            playManagerImpl.setConfig(refer);
        }

        @Override
        public void clearCache() {
            ensurePlayManager();
            playManagerImpl.clearChargeVideoInfo();
        }

        @Override
        public void setLimit(int limitType, int limitValue) {
            ensurePlayManager();
            playManagerImpl.setRemainTime(limitType, limitValue);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void registerUtils(final UtilsAidl utils, String directory, @SuppressWarnings("rawtypes") Map param) {
            // Finds this process's name by matching its pid in the running-process list. With no
            // context, a null list or no match, processName stays empty.
            int pid = android.os.Process.myPid();
            Context context = TencentDownloadProxy.getApplicationContext();
            String processName = "";
            if (null != context) {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procs = am
                        .getRunningAppProcesses();
                if (null != procs) {
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = procs
                            .iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo proc = iterator
                                .next();
                        if (proc.pid == pid) {
                            processName = proc.processName;
                            break;
                        }
                    }
                }
            }
            // Log lines are tagged with the process name, or the pid if it is unknown
            final String processTag;
            // For example, pid 4321 with no matching entry gives the tag "4321".
            if (TextUtils.isEmpty(processName)) {
                processTag = Integer.toString(pid);
            } else {
                processTag = processName;
            }
            // Adapter from the client's UtilsAidl to the proxy's LogListener. Every getter checks
            // utils for null and returns null, false or 0 when utils is null or the remote call
            // fails.
            LogListener listener = new LogListener() {

                @Override
                public void printLog(String recordType, int taskTimeDuration, int netType, String mgrName, String error) {
                    // With a null utils, log records are dropped entirely and not even written to
                    // the local log.
                    if (null != utils) {
                        String log = recordType;
                        try {
                            // Null or empty record types are sent as is. Others get the process
                            // tag prefix; for example, tag "4321" and type "play" become
                            // "[4321]play".
                            if (!TextUtils.isEmpty(recordType)) {
                                recordType = "[" + processTag + "]" + recordType;
                            }
                            utils.reportStat(recordType, taskTimeDuration, netType, mgrName, error);
                        } catch (Throwable e) {
                            // When reportStat fails, the record goes to the local log with mgrName
                            // as its tag. log is reassigned to the prefixed type, so with duration
                            // 12 and error "e" the line reads "[[4321]play:12] e".
                            log = recordType;
                            Log.d(mgrName, String.format("[%s:%s] %s", log, Integer.toString(taskTimeDuration), error));
                        }
                    }
                }

                @Override
                public boolean isEnabled() {
                    try {
                        if (null != utils) {
                            // isEnabled falls back to false on a null utils or a failed call,
                            // unlike the string getters, which fall back to null.
                            return utils.isEnabled();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public String getPath() {
                    try {
                        if (null != utils) {
                            return utils.getPath();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public String getHost() {
                    try {
                        if (null != utils) {
                            return utils.getHost();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public String getUserAgent() {
                    try {
                        if (null != utils) {
                            return utils.getUserAgent();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public String getCookie() {
                    try {
                        if (null != utils) {
                            return utils.getCookie();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public String getToken() {
                    try {
                        if (null != utils) {
                            return utils.getToken();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public int getState() {
                    try {
                        if (null != utils) {
                            // State, net type and error code fall back to 0 on a null utils or a
                            // failed call.
                            return utils.getState();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                @Override
                public int getNetType() {
                    try {
                        if (null != utils) {
                            return utils.getNetType();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return 0;
                }

                @Override
                public int getErrorCode() {
                    try {
                        if (null != utils) {
                            return utils.getErrorCode();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
                @Override
                public String getDeviceId() {
                    try {
                        if (null != utils) {
                            return utils.getDeviceId();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            };
            // Initialises the download proxy with this Service's application context, the client's
            // directory, the adapter and param unchanged. The engine reference is not looked up
            // here.
            TencentDownloadProxy.init(PlayService.this.getApplicationContext(), directory, listener, param);
        }

        @Override
        public String getSegmentPath(int nEventID, String ckey) {
            return null;
        }

        @Override
        public void stopAll() {
            // Ends the whole hosting process with status 0, so every client bound to this service
            // loses its connection, not just the caller.
            System.exit(0);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public int openStream(String keyCode, String playUrl, boolean isFolder, boolean separate, boolean fileFromSdcard,
                              long startTime, long endTime, Map param, Map dlnaParams) {
            ensurePlayManager();
            // As in openUrl, the context comes from the download proxy's static application
            // context. It is passed with all nine other arguments, in order, to setNextVid.
            Context context = TencentDownloadProxy.getApplicationContext();
            return playManagerImpl.setNextVid(context, keyCode, playUrl, isFolder, separate,  fileFromSdcard, startTime, endTime, param, dlnaParams);
        }

        @Override
        public int getBlockCount(int nEventID, int nEventCode){
            ensurePlayManager();
            // Both event values pass through to the engine's play property lookup, and its int is
            // returned unchanged.
            return playManagerImpl.getPlayPropertyInfo(nEventID, nEventCode);
        }
    }
}
