// Stand-in for the outside crash reporter library (org.acra, modified copy): the app's own data added to a crash report.
package org.acra;

public interface ReportData {
    String getData();
}
