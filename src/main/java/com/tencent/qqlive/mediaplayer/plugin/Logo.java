/*
 * Describes one overlay logo as its config gives it: where its image comes from (url, md5,
 * version) and where it sits (x, y, width, height), with its alpha and a show flag. Text fields
 * start as "". Fields left unset keep 0, 0f or false.
 */
package com.tencent.qqlive.mediaplayer.plugin;

/**
 * A logo to lay over the video: where its image is fetched from, and its place and size in video
 * pixels with an alpha in percent.
 */
public class Logo {
    /**
     * Stored as an int but handed out as text by getId().
     */
    private int id;
    private String url = "";
    private String md5 = "";
    private int version;
    private float x;
    private float y;
    private float width;
    private float height;
    private int alpha;
    private boolean show;

    /** The logo's id, as text for the loader's cache key. */
    public String getId() {
        return String.valueOf(id);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The image's file name: the last part of its url. */
    public String getFileName() {
        // For "img/dir/logo.png", lastIndexOf gives 7, so the result is "logo.png". A url without
        // '/' gives -1 + 1 = 0, so the whole url is returned. An empty url gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
