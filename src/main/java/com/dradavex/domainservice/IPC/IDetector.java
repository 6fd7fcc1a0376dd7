/*
 * DomainServer calls this in turn for each candidate until one returns true.
 */
package com.dradavex.domainservice.IPC;

/**
 * Tells whether a domain of a key can be reached.
 */
public interface IDetector {
    boolean detect(String domainKey, String domain);
}
