/*
 * Adapts comment records to HTimeBlogItemView rows, each showing an avatar, a verification badge
 * and the author name joined to the text. A holder stored in each view's tag keeps the child
 * lookups, so recycled rows skip findViewById.
 */
package com.app.sub.htime.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.sub.R;
import com.app.sub.htime.view.HTimeBlogItemView;
import com.lib.app.model.AppConstants;
import com.lib.view.widget.NetFocusImageView;

import java.util.List;

public class BlogListAdapter extends BaseAdapter {
    private Context context;
    private List<AppConstants.Record> items;

    public BlogListAdapter(Context context, List<AppConstants.Record> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data exists.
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
        AppConstants.Record item = (AppConstants.Record) getItem(position);
        BlogViewHolder holder;
        View view;
        // Only new rows are built and searched for children; recycled rows reuse the holder in
        // their tag.
        if (convertView == null) {
            view = new HTimeBlogItemView(context);
            holder = new BlogViewHolder();
            holder.image = (NetFocusImageView) view.findViewById(R.id.subject_horizontaltime_blog_item_img);
            holder.vipIcon = (ImageView) view.findViewById(R.id.subject_horizontaltime_blog_item_vip);
            holder.contentText = (TextView) view.findViewById(R.id.subject_horizontaltime_blog_item_content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BlogViewHolder) view.getTag();
        }

        // A null record leaves a recycled row showing the content it had before.
        if (null != item) {
            // 0 hides the badge and 1 or 2 pick the yellow or blue one; any other value keeps the
            // badge state from the row's previous record.
            switch (item.verifiedType) {
                case 0:
                    holder.vipIcon.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setImageResource(R.drawable.subject_horizontal_timeline_icon_vip_yellow);
                    break;
                case 2:
                    holder.vipIcon.setVisibility(View.VISIBLE);
                    holder.vipIcon.setImageResource(R.drawable.subject_horizontal_timeline_icon_vip_blue);
                    break;
                default:
                    break;
            }
            // The avatar is drawn with a corner radius of 40.
            holder.image.displayImageWithRadius(item.avatarUrl, 40);
            // Builds name plus full-width colon plus text, e.g. name abc and text hi give abc：hi;
            // an empty name drops the colon as well, giving just hi.
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(item.screenName)) {
                buffer.append(item.screenName);
                buffer.append("：");
            }
            if (!(TextUtils.isEmpty(item.text))) {
                buffer.append(item.text);
            }

            holder.contentText.setText(buffer);
        }
        return view;
    }

    class BlogViewHolder {
        public NetFocusImageView image;
        public ImageView vipIcon;
        public TextView contentText;
    }
}
