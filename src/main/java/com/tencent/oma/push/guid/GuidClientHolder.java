/*
 * Lazy holder idiom: the JVM creates INSTANCE when this class is first initialized.
 */
package com.tencent.oma.push.guid;

/** Holds the one guid client, made on first use. */
class GuidClientHolder {
    static final GuidClient INSTANCE = new GuidClient();
}
