/*
 * Abstract configuration that a caller subclasses to supply default domain lists keyed by string,
 * an updater, a detector and several timing values. DomainService builds the subclass by
 * reflection through a public constructor taking a Context, so every subclass needs one. The
 * protected fields are never assigned here, so they keep their zero or null defaults unless a
 * subclass fills them; toString reports those fields, not the getter results.
 */
package com.dradavex.domainservice;

import android.content.Context;

import com.dradavex.domainservice.IPC.IDetector;
import com.dradavex.domainservice.IPC.IDomainUpdater;

import java.util.List;
import java.util.Map;

/**
 * 业务方传入的域名信息
 */

public abstract class AbsServerParams {
    /**
     * Each key maps to a list of domain strings; this base class never reads or writes it.
     */
    protected Map<String, List<String>> defaultDomainList;
    /**
     * Public and reassignable through setContext, independently of the Context the reflective
     * constructor receives.
     */
    public Context mContext;

    protected IDomainUpdater domainUpdater;
    protected IDetector domainDetector;

    /**
     * Stays 0 unless a subclass assigns it; nothing here links it to getProtectAutoActive or the
     * other getters.
     */
    protected long maxAutoActive;
    protected long maxManualActive;
    protected long maxUpdateActive;
    /**
     * @return 默认域名列表
     */
    public abstract Map<String, List<String>> getDefaultDomainList();

    /**
     * @return 返回业务方提供的domainUpdater实例
     */
    public abstract IDomainUpdater getDomainUpdater();

    /**
     * @return 返回业务方提供的domainDetector实例
     */
    public abstract IDetector getDomainDetector();

    /**
     * @return 返回默认的自动监测间隔时间
     */
    public abstract long getAutoDetectActive();

    /**
     * @return 返回限制的自动监测间隔时间
     */
    public abstract long getProtectAutoActive();

    /**
     * @return 返回限制的手动监测间隔时间
     */
    public abstract long getProtectManualActive();

    /**
     * @return 返回首次自动监测时间
     */
    public abstract long getFirstAutoUpdate();

    /**
     * @return 域名更新最大等待时间
     */
    public abstract long getMaxUpdateActive();

    public void setContext(Context c) {
        mContext = c;
    }

    @Override
    public String toString() {
        // mContext and the two helper objects are printed through their own toString, or as "null"
        // when unset.
        return "AbsServerParams{" +
                "defaultDomainList=" + defaultDomainList +
                ", mContext=" + mContext +
                ", domainUpdater=" + domainUpdater +
                ", domainDetector=" + domainDetector +
                ", maxAutoActive=" + maxAutoActive +
                ", maxManualActive=" + maxManualActive +
                ", maxUpdateActive=" + maxUpdateActive +
                '}';
    }
}
