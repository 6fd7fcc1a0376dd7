/*
 * Declares a Binder interface whose calls mostly take a channel id, task id or index, along with
 * setters for listener objects and maps of options, headers and parameters. Stub is the base class
 * for implementations. Its constructor registers the object under DESCRIPTOR, and asInterface
 * looks that registration up. So an implementation is found through its binder only when the
 * caller and the implementation share a process.
 */
package com.tencent.httpproxy.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the download service. Stub answers only in-process callers: asInterface
 * gives the local object, or null for a binder of another process.
 */
public interface PlayManager extends IInterface {
    /**
     * Every method declares RemoteException, so callers must handle it even when the object came
     * from Stub.asInterface as a local object.
     */
    void setMode(int mode) throws RemoteException;

    /**
     * startPlay and openUrl share their first six parameter types; the Map arguments here and
     * elsewhere are raw types, so their key and value types are not checked at compile time.
     */
    int startPlay(int channelId, String userId, String userDate, String workId, boolean url, boolean dataLength, int sourceType, PlayListener listener1, Map option, Map extra) throws RemoteException;

    int openUrl(int channelId, String userId, String userDate, String workId, boolean url, boolean dataLength, String pathType, Map extra) throws RemoteException;

    String getProxyUrl(String info) throws RemoteException;

    void pause(int channelId) throws RemoteException;

    void stop(int channelId) throws RemoteException;

    String getFileUrl(int channelId, boolean type) throws RemoteException;

    String[] getFileList(int channelId) throws RemoteException;

    String getLocalPath(int channelId, boolean type) throws RemoteException;

    int getStatus(int channelId) throws RemoteException;

    boolean isReady(int channelId) throws RemoteException;

    long getOffset(int channelId) throws RemoteException;

    long getLength(int channelId) throws RemoteException;

    void setAdvListener(AdvDownloadListener listener1) throws RemoteException;

    void setPlayerListener(PlayListener listener1) throws RemoteException;

    void setPrepareListener(PrepareListener listener1) throws RemoteException;

    TimecostReport getSession(int channelId) throws RemoteException;

    void removeTask(String configDir) throws RemoteException;

    void addTask(String appId, String openId, String token, String pf) throws RemoteException;

    int getCount() throws RemoteException;

    int getProgress(int nEventID, int nEventCode) throws RemoteException;

    int createTask(String url, String dir, String fileName, int fileType, String arg) throws RemoteException;

    void cancel(int taskId) throws RemoteException;

    int queryTask(String dir) throws RemoteException;

    void setPriority(int priority) throws RemoteException;

    String getVersion() throws RemoteException;

    String getTaskInfo(int taskId) throws RemoteException;

    void clear() throws RemoteException;

    void reset() throws RemoteException;

    int startDownload(int index, int type, int downType, String url, String url2, int cnt, boolean is_continue, String pathType, int max_count, int task_index, String task_array) throws RemoteException;

    int startTask(int index, int type, String fileId, String fileName, int cnt, boolean is_play, String pathType, String dlnaId) throws RemoteException;

    int getResult(int index, int type) throws RemoteException;

    void setHeaders(Map headers) throws RemoteException;

    void release() throws RemoteException;

    void setDebug(boolean isDebug) throws RemoteException;

    void deleteFile(String config) throws RemoteException;

    int getErrorCode() throws RemoteException;

    String getUserAgent() throws RemoteException;

    void setTimeout(int timeout) throws RemoteException;

    void flush() throws RemoteException;

    void pauseAll() throws RemoteException;

    boolean isRunning() throws RemoteException;

    boolean checkFile(String url, String md5) throws RemoteException;

    int getFileState(String pathtype, String md5) throws RemoteException;

    long getSize(int type) throws RemoteException;

    boolean isComplete(int type) throws RemoteException;

    void resume(String upc) throws RemoteException;

    void remove(String version) throws RemoteException;

    void setRange(int type, int rangeType) throws RemoteException;

    void setCookie(String config) throws RemoteException;

    String getPlayInfo(int type, String ckey) throws RemoteException;

    String getMd5(int errorcode) throws RemoteException;

    int getNetworkType() throws RemoteException;

    void setReferer(String refer) throws RemoteException;

    void clearCache() throws RemoteException;

    void setLimit(int limitType, int limitValue) throws RemoteException;

    String getSegmentPath(int nEventID, String ckey) throws RemoteException;

    void stopAll() throws RemoteException;

    int openStream(String keyCode, String playUrl, boolean isFolder, boolean separate, boolean fileFromSdcard, long startTime, long endTime, Map param, Map dlnaParams) throws RemoteException;

    int getBlockCount(int nEventID, int nEventCode) throws RemoteException;

    void registerUtils(UtilsAidl utils, String directory, Map param) throws RemoteException;

    /**
     * Subclasses supply every interface method; because a Stub is itself a Binder, an instance can
     * be handed out directly as the service's IBinder.
     */
    abstract class Stub extends Binder implements PlayManager {
        /**
         * The same constant is the key for both attachInterface and queryLocalInterface, so
         * changing it here keeps registration and lookup in step.
         */
        private static final String DESCRIPTOR = "com.tencent.httpproxy.aidl.PlayManager";

        public Stub() {
            // Registers this object so that queryLocalInterface with DESCRIPTOR on this binder
            // returns this same object.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Example: a null binder gives null, and a local object registered under DESCRIPTOR that
         * is not a PlayManager also gives null because of the instanceof test, rather than a
         * ClassCastException.
         */
        public static PlayManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof PlayManager ? (PlayManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so asBinder followed by asInterface leads back to the
            // same object within the process.
            return this;
        }
    }
}
