/*
 * Process-wide entry point for event reporting. A single instance, created on the first
 * getInstance call, collects request parameters on one shared JsonRequest.Builder. It sends built
 * requests, and direct property and config calls, to a ReportApi wrapped in AgentProxy. init must
 * run before any method that calls the agent, because agent stays null until then. Checked
 * exceptions from the agent are printed and logged under TAG instead of being passed to callers.
 */
package com.bi.client;

import android.os.RemoteException;
import android.util.Log;

import com.bi.client.report.ReportApi;
import com.bi.client.request.JsonRequest;

import org.json.JSONException;

/**********************************************************************************************************************
 *                                               BIAgent API                                                           *
 **********************************************************************************************************************/
public class BIAgent {
    static final String TAG = "BIAgentAPI";

    private static BIAgent instance;
    /**
     * Shared by all the chaining methods; flush builds from whatever they have set on it.
     */
    private JsonRequest.Builder builder;
    private ReportApi agent; // 上报Agent

    private BIAgent() {
        builder = new JsonRequest.Builder();
    }

    public static BIAgent getInstance() {
        // Created lazily on the first call, with no locking.
        if (instance == null) {
            instance = new BIAgent();
        }
        return instance;
    }

    public void init(ReportApi agent) {
        // Wraps the given agent; calling init again replaces the wrapper.
        this.agent = new AgentProxy(agent);
    }

    public BIAgent addExtendKey(String key) {
        builder.setParamsFromJson(key);
        return this;
    }

    public BIAgent addExtend(String key, String value) {
        builder.setParam(key, value);
        return this;
    }

    public BIAgent addExtendEntry(String key, String subKey, String value) {
        builder.setNestedParam(key, subKey, value);
        return this;
    }

    public BIAgent setLogType(int logType) {
        builder.setRetryCount(logType);
        return this;
    }

    public BIAgent setChannel(String eventName) {
        builder.setEventName(eventName);
        return this;
    }

    public BIAgent setExtendKey(String tag) {
        builder.setTag(tag);
        return this;
    }

    public BIAgent setExtend(String key, String value) {
        builder.addParam(key, value);
        return this;
    }

    /**
     * Builds a request from the shared builder and sends it through reportEvent.
     */
    public void flush() {
        post(builder.build());
    }

    public void postExtend(String key, String sub, String value) {
        try {
            // This throw never runs. It makes RemoteException a possible throw of the block, which
            // Java requires before the checked exception may be caught below.
            if (false) {
                throw (RemoteException) null;
            }
            agent.putNestedProperty(key, sub, value);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "postExtend: " + e.getMessage());
        }
    }

    public void removeExtend() {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            agent.flush();
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "removeExtend: " + e.getMessage());
        }
    }

    public void postKeyValue(String key, String value) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            agent.putProperty(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "buildPost: " + e.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "buildPost: " + e.getMessage());
        }
    }

    public void send(JsonRequest request) {
        post(request);
    }

    public void sendBeat(JsonRequest request) {
        postBeat(request);
    }

    /**
     * Forwards the channel to the agent and does not touch the builder's parameters.
     */
    public void cleanExtend(String channel) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            agent.setChannel(channel);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "cleanExtend: " + e.getMessage());
        }
    }

    public void cleanExtendData(String content, String encryptKey) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            agent.setConfig(content, encryptKey);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "cleanExtendData: " + e.getMessage());
        }
    }

    public String getExtend(String key) {
        // Returned unchanged if the call fails. Callers therefore get an empty string on a caught
        // RemoteException and otherwise whatever getConfig returns, including null.
        String extend = "";
        try {
            if (false) {
                throw (RemoteException) null;
            }
            extend = agent.getConfig(key);
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "getExtend: " + e.getMessage());
        }
        return extend;
    }

    /**
     * Ordinary send path used by flush and send. A JSON error from the agent is logged and that
     * request is dropped.
     */
    private void post(JsonRequest request) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            agent.reportEvent(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "post: " + e.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "post: " + e.getMessage());
        }
    }

    /**
     * Same as post but goes through reportEventImmediately; used by sendBeat.
     */
    private void postBeat(JsonRequest request) {
        try {
            if (false) {
                throw (RemoteException) null;
            }
            agent.reportEventImmediately(request);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "postBeat: " + e.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "postBeat: " + e.getMessage());
        }
    }
}
