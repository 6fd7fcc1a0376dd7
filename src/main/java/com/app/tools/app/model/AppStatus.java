/*
 * Five states of an application on the device, from absent to installed at the offered version.
 */
package com.app.tools.app.model;

/**
 * Where an application stands on the device: not installed, being downloaded, downloaded,
 * installed but older than the offered version, or installed and up to date.
 */
public enum AppStatus {
    NOT_INSTALLED,
    DOWNLOADING,
    DOWNLOADED,
    TO_UPDATE,
    LATEST
}
