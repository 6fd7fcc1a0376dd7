/*
 * Builds one-element candidate lists from DomainDefault and a probe that treats any HTTP reply as
 * working, then sets the throttle intervals DomainServer reads. With only these lists, detection
 * can confirm and save a key's one domain but never reorder it, and getAndPostDomain offers no
 * alternate.
 */
package com.dradavex.params;

import android.content.Context;

import com.dradavex.define.DomainDefault;
import com.dradavex.domainservice.AbsServerParams;
import com.dradavex.domainservice.IPC.IDetector;
import com.dradavex.domainservice.IPC.IDomainUpdater;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This app's domain settings: each key's default domain is its candidate, a domain counts as
 * working when its server answers HTTP, and no domain list server is named, so there is no updater.
 */
public class DomainServerParams extends AbsServerParams {
    private static final int DETECT_TIMEOUT_MILLIS = 5000;

    public DomainServerParams(Context context) {
        setContext(context);
        defaultDomainList = new HashMap<>();
        for (Map.Entry<String, String> entry : DomainDefault.getDefaultDomains().entrySet()) {
            // Fixed IP addresses among the defaults are not probed; a server on this machine is.
            if (entry.getValue().matches("[0-9.:]+") && !entry.getValue().startsWith("127.")) {
                continue;
            }
            List<String> domains = new ArrayList<>();
            domains.add(entry.getValue());
            defaultDomainList.put(entry.getKey(), domains);
        }
        domainDetector = new IDetector() {
            @Override
            public boolean detect(String domainKey, String domain) {
                HttpURLConnection connection = null;
                try {
                    // Always plain http on the root path; a port in the domain string is used as
                    // given.
                    connection = (HttpURLConnection) new URL("http://" + domain + "/").openConnection();
                    // Connect and read are each capped at 5 s, so one probe of an unreachable
                    // domain blocks its detection thread for seconds.
                    connection.setConnectTimeout(DETECT_TIMEOUT_MILLIS);
                    connection.setReadTimeout(DETECT_TIMEOUT_MILLIS);
                    // Any status counts, even 404 or 500. The -1 returned for a reply that is not
                    // valid HTTP counts as failure, as does any exception.
                    return connection.getResponseCode() > 0;
                } catch (Exception e) {
                    return false;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        };
        // Scheduled runs within 30 min of the last one are skipped; request-triggered detection of
        // a key runs at most once a minute.
        maxAutoActive = 30 * 60 * 1000L;
        maxManualActive = 60 * 1000L;
        maxUpdateActive = 10 * 1000L;
    }

    @Override
    public Map<String, List<String>> getDefaultDomainList() {
        return defaultDomainList;
    }

    @Override
    public IDomainUpdater getDomainUpdater() {
        return domainUpdater;
    }

    @Override
    public IDetector getDomainDetector() {
        return domainDetector;
    }

    /** Every 2 hours. */
    @Override
    public long getAutoDetectActive() {
        return 2 * 60 * 60 * 1000L;
    }

    @Override
    public long getProtectAutoActive() {
        return maxAutoActive;
    }

    @Override
    public long getProtectManualActive() {
        return maxManualActive;
    }

    @Override
    public long getFirstAutoUpdate() {
        // The first scheduled run comes 10 s after startAutoDetect, unless the network just
        // changed.
        return 10 * 1000L;
    }

    @Override
    public long getMaxUpdateActive() {
        return maxUpdateActive;
    }
}
