/*
 * Feeds a list of router entries into ShortVideoListItemView rows and marks the row whose position
 * equals the stored playing index. Each row gets its position as a tag and a shared index
 * provider, through which it can read the current playing index on focus changes. setPlayingIndex
 * only changes the field, so the playing mark moves once rows are bound again.
 */
package com.app.sub.svideo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.app.sub.R;
import com.app.sub.base.BaseSubAdapter;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.svideo.view.ShortVideoListItemView;
import com.lib.app.model.AppConstants.RouterInfo;

import java.util.List;

public class ShortVideoListAdapter extends BaseSubAdapter {

	private Context context;
	private List<RouterInfo> items;
	/**
	 * Starts at 0, so the first row counts as playing until setPlayingIndex is called.
	 */
	private int playingPosition = 0;
	private int lastPosition = -1;

	public ShortVideoListAdapter(Context context, List<RouterInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return (items == null) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled view is reused; a new item view is built only when the list has none to hand
		// over.
		if (view == null) {
			view = new ShortVideoListItemView(context);
		}

		ShortVideoListItemView listItemView = (ShortVideoListItemView) view;
		// Both branches set the status on every bind, so a recycled row that was marked playing is
		// reset.
		if (playingPosition == position) {
			listItemView.setPlayingStatus(true);
		} else {
			listItemView.setPlayingStatus(false);
		}

		RouterInfo info = (RouterInfo) getItem(position);
		if (info != null) {
			listItemView.setData(info);
			listItemView.setNextFocusViewLeftId(R.id.view_subject_playview_bg);
		}

		listItemView.setTag(Integer.valueOf(position));
		listItemView.setOnFocusedChangeListener(playingProvider);
		return view;
	}

	@Override
	public void setPlayingIndex(int positon) {
		this.playingPosition = positon;
	}

	@Override
	public void setFocusChangeListener(View.OnFocusChangeListener listener) {
	}

	/**
	 * Reads the field at call time, so rows see a later setPlayingIndex without being rebound.
	 */
	SubjectCallbacks.IndexProvider playingProvider = new SubjectCallbacks.IndexProvider() {
		@Override
		public int getCurrentIndex() {
			return playingPosition;
		}
	};
}
