/*
 * Plain holder for an action's title, image URL and action URL.
 */
package com.app.launcher.model;

public class ActionInfo {
    public String title;
    public String imageUrl;
    public String actionUrl;
}
