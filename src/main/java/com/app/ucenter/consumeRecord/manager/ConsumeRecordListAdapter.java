/*
 * Feeds a list of consume records to a list view, building a ConsumeRecordListItemView for each
 * new row and filling its title, date and price from the record at that position. The constructor
 * keeps the given list by reference, so getCount follows that list's current size.
 */
package com.app.ucenter.consumeRecord.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.ucenter.R;
import com.app.ucenter.consumeRecord.view.ConsumeRecordListItemView;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.app.model.MemberOrderInfo.Record;
import com.lib.util.DateUtil;

import java.util.ArrayList;

public class ConsumeRecordListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Record> records = new ArrayList<Record>();
	private Record currentRecord;

	public ConsumeRecordListAdapter(Context context, ArrayList<Record> data) {
		this.context = context;
		records = data;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return records != null ? records.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		currentRecord = records.get(position);
		// A new row looks up its three text views once and caches them in a ViewHolder stored as
		// the row's tag. Recycled rows reuse that tag and skip findViewById.
		if (convertView == null) {
			convertView = new ConsumeRecordListItemView(context);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (FocusTextView) convertView.findViewById(R.id.consume_record_list_item_title);
			viewHolder.dateView = (FocusTextView) convertView.findViewById(R.id.consume_record_list_item_date);
			viewHolder.priceView = (FocusTextView) convertView.findViewById(R.id.consume_record_list_item_price);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// fill item view.
		viewHolder.titleView.setText(TextUtils.isEmpty(currentRecord.orderTitle) ? "" : currentRecord.orderTitle);
		// purchaseTime is passed straight to DateUtil.format with a year-to-second pattern.
		viewHolder.dateView.setText(DateUtil.format(currentRecord.purchaseTime, "yyyy-MM-dd HH:mm:ss"));
		viewHolder.priceView.setText(TextUtils.isEmpty(currentRecord.price) ? "" : currentRecord.price);
		return convertView;
	}

	static class ViewHolder {
		FocusTextView titleView;
		FocusTextView dateView;
		FocusTextView priceView;
	}

}
