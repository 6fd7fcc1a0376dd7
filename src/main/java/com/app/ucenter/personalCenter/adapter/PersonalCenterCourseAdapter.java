/*
 * Backs a list of course items. Each row is a PersonalCenterCourseItemView whose poster and two
 * status icons are cached in a ViewHolder kept in the view's tag. Posters load through a
 * placeholder made from the default color, and the course status chooses which icon is shown.
 */
package com.app.ucenter.personalCenter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.ucenter.R;
import com.app.ucenter.personalCenter.data.PersonalCenterData;
import com.app.ucenter.personalCenter.view.PersonalCenterCourseItemView;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.lib.baseView.rowview.visual.PosterLoader;
import com.lib.util.DefaultValues;
import com.lib.view.widget.NetFocusImageView;
import com.plugin.res.ResManager;

import java.util.ArrayList;

/**
 * @ClassName: PersonalCenterCourseAdapter 
 * @Description: 个人中心学习列表适配器
 */
public class PersonalCenterCourseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list passed in is kept as is, not copied; a null list acts as an empty one.
	 */
	private ArrayList<PersonalCenterData.CourseInfo> items;

	public PersonalCenterCourseAdapter(Context context,
			ArrayList<PersonalCenterData.CourseInfo> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list; a position out of range throws from ArrayList.get.
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalCenterData.CourseInfo courseInfo = (PersonalCenterData.CourseInfo) getItem(position);
		ViewHolder holder = null;
		// Any convertView that is not an item view, including null, is replaced by a new one, so
		// the tag is only cast on views this adapter made.
		if (!(convertView instanceof PersonalCenterCourseItemView)) {
			holder = new ViewHolder();
			convertView = new PersonalCenterCourseItemView(context);
			holder.poster = (NetFocusImageView) convertView.findViewById(R.id.personal_center_course_item_view_poster);
			holder.currentIcon = (FocusImageView) convertView.findViewById(R.id.personal_center_course_item_view_icon_curr);
			holder.doneIcon = (FocusImageView) convertView.findViewById(R.id.personal_center_course_item_view_icon_done);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (courseInfo != null) {
			// 设置海报图片及默认图
			Drawable defaultDrawable = defaultDrawable();
			// A new placeholder is made on each call and used for all three placeholder slots; the
			// second argument is the scaled value 20.
			holder.poster.displayImageWithPlaceholders(courseInfo.poster, ScaleUtil.scale(20), defaultDrawable, defaultDrawable,defaultDrawable);

			// 设置学习状态的图标显示
			switch (courseInfo.status) {
			case 0:
				holder.currentIcon.setImageDrawable(null);
				holder.doneIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.common_tag_compeleted));
				break;
			case 1:
				holder.doneIcon.setImageDrawable(null);
				holder.currentIcon.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.common_tag_now));
				break;
			default:
				holder.currentIcon.setImageDrawable(null);
				holder.doneIcon.setImageDrawable(null);
				break;
			}
		} else {
			// A null item still resets the poster and both icons, so a reused row shows nothing
			// left over from the item it held before.
			Drawable defaultDrawable = defaultDrawable();
			holder.poster.displayImageWithPlaceholders("", ScaleUtil.scale(20), defaultDrawable, defaultDrawable,defaultDrawable);
			holder.currentIcon.setImageDrawable(null);
			holder.doneIcon.setImageDrawable(null);
		}

		return convertView;
	}

	/**
	 * 生成图片加载默认图
	 */
	private Drawable defaultDrawable() {
		// All four placeholder colors are the same default color.
		return PosterLoader.createPlaceholder(
				new int[] {DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR,
						DefaultValues.DEFAULT_COLOR, DefaultValues.DEFAULT_COLOR });
	}

	/**
	 * Caches the three child views found when a row is created, so reused rows skip the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		NetFocusImageView poster;
		FocusImageView currentIcon;
		FocusImageView doneIcon;
	}
}
