// Stand-in for the outside crash reporter library (org.acra, modified copy): the format a report is sent in.
package org.acra.sender;

public class HttpSender {
    public enum Type { FORM, JSON }
}
