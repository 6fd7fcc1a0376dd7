/*
 * Binds Record entries to VTimeWeiboListItemView rows, each showing the post text, a rounded
 * avatar, and a line with the user name and time. Rows are recycled through a holder stored in the
 * view's tag, so the child lookups run only when a new row is built.
 */
package com.app.sub.vtime.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.sub.R;
import com.app.sub.vtime.view.VTimeWeiboListItemView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.AppConstants;
import com.lib.view.widget.NetFocusImageView;

import java.util.List;

public class WeiboListAdapter extends BaseAdapter {
	
	private Context context;
	private List<AppConstants.Record> items;

	public WeiboListAdapter(Context context, List<AppConstants.Record> list) {
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppConstants.Record record = (AppConstants.Record) getItem(position);
		
		View view = convertView;
		WeiboViewHolder vh;
		// Only a newly built row does the findViewById lookups; a recycled row reuses its holder.
		if (view == null) {
			view = new VTimeWeiboListItemView(context);
			vh = new WeiboViewHolder();
			vh.avatar = (NetFocusImageView) view.findViewById(R.id.verticaltime_blog_item_user_poster);
			vh.contentText = (FocusTextView) view.findViewById(R.id.verticaltime_blog_item_detail);
			vh.userData = (FocusTextView) view.findViewById(R.id.verticaltime_blog_item_user_data);
			view.setTag(vh);
		} else {
			vh = (WeiboViewHolder) view.getTag();
		}
		if (record != null) {
			vh.contentText.setText(record.text);
			// The radius 28 is passed as is, without ScaleUtil scaling.
			vh.avatar.displayImageWithRadius(record.avatarUrl,28);
			// Each part is appended only when non-empty. With both present they are joined by two
			// spaces. With only the time, the text starts with those two spaces.
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(record.screenName)) {
				sb.append(record.screenName);
			}
			if (!TextUtils.isEmpty(record.time)) {
				sb.append("  " + record.time);
			}
			// When both parts are empty, an empty text is set, clearing the previous record's name
			// and time from a recycled row.
			vh.userData.setText(sb);
		}
		
		return view;
	}

	/**
	 * Caches a row's child views so that rebinding skips the lookups.
	 */
	class WeiboViewHolder {
		public NetFocusImageView avatar;
		public FocusTextView contentText;
		public FocusTextView userData;
	}
}
