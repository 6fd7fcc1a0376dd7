/*
 * Polled by DomainServer's scheduled detection before it probes keys.
 */
package com.dradavex.domainservice.IPC;

import java.util.List;
import java.util.Map;

/**
 * Gives the current candidate domains per key, or null when there are none newer than the
 * defaults.
 */
public interface IDomainUpdater {
    Map<String, List<String>> update();
}
