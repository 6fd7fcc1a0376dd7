/*
 * Holds one CMS card record: its time, position, card models, view, state and table item info.
 * Each of the three constructors fills a different subset of these, and the rest keep their
 * defaults of null or 0. The first constructor takes its time from the caller, while the other two
 * stamp the current time from the logger's time provider. Every field also has a plain setter, so
 * callers can complete or overwrite a record after it is built.
 */
package com.app.launcher.cms.item;

import android.view.View;

import com.lib.card.model.CardItem;
import com.lib.card.model.CardViewItem;
import com.lib.card.model.TableItemInfo;
import com.lib.service.Logger;

public class CmsItem {
    protected long time;
    protected int position;
    /**
     * This is the launcher's own TableItemInfo type, not the imported card-library class of the
     * same simple name.
     */
    protected com.app.launcher.model.TableItemInfo tableItemInfo;
    protected CardViewItem cardViewItem;
    protected CardItem cardItem;
    protected View view;
    /**
     * Stays 0 unless the state constructor or setState sets it.
     */
    protected int state;

    /**
     * The time comes from the caller here; state stays 0 and tableItemInfo stays null.
     */
    public CmsItem(long time, int position, CardViewItem cardViewItem, CardItem cardItem, View view) {
        this.time = time;
        this.position = position;
        this.cardViewItem = cardViewItem;
        this.cardItem = cardItem;
        this.view = view;
    }

    /**
     * The event state (0 focus gained, 1 focus lost, 2 click) comes first; the time comes from the
     * logger's time provider at construction.
     */
    public CmsItem(int state, CardViewItem cardViewItem, CardItem cardItem, View view) {
        this.state = state;
        this.cardViewItem = cardViewItem;
        this.cardItem = cardItem;
        this.view = view;
        time = Logger.getTimeProvider().getTime();
    }

    public CmsItem(int position, View view, TableItemInfo tableItemInfo) {
        this.position = position;
        this.view = view;
        // The downcast throws ClassCastException for any table item that is not the launcher
        // subclass; a null value passes through. cardViewItem and cardItem stay null with this
        // constructor.
        this.tableItemInfo = (com.app.launcher.model.TableItemInfo) tableItemInfo;
        time = Logger.getTimeProvider().getTime();
    }

    public long getTime() {
        return time;
    }

    /**
     * Overwrites the time stamped at construction, for example when the record should carry the
     * time of a later event.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CardViewItem getCardViewItem() {
        return cardViewItem;
    }

    public void setCardViewItem(CardViewItem cardViewItem) {
        this.cardViewItem = cardViewItem;
    }

    public CardItem getCardItem() {
        return cardItem;
    }

    public void setCardItem(CardItem cardItem) {
        this.cardItem = cardItem;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public com.app.launcher.model.TableItemInfo getTableItemInfo() {
        return tableItemInfo;
    }

    public void setTableItemInfo(com.app.launcher.model.TableItemInfo tableItemInfo) {
        this.tableItemInfo = tableItemInfo;
    }
}
