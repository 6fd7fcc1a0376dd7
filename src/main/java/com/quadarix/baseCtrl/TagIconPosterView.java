/*
 * Poster tile with an optional corner tag. bindData loads the poster, then asks setTagIcon whether
 * a tag can be shown, using either a bundled drawable or an image fetched through a lazily created
 * ImageLoader.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadarix.core.ImageLoader;
import com.quadarix.helper.DeviceInfoHelper;
import com.quadarix.kids.R;

public class TagIconPosterView extends RelativeLayout {
	private ImageLoader iconLoader = null;
	private ImageLoadView posterImage;		//海报
	private ImageView tagIcon;				//角标

	public TagIconPosterView(Context context) {
		super(context);
		initViews();
	}

	public TagIconPosterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater li = LayoutInflater.from(getContext());
		View v = li.inflate(R.layout.view_tagicon_poster, this, true);
		posterImage = (ImageLoadView)v.findViewById(R.id.poster_img);	
		tagIcon = (ImageView)v.findViewById(R.id.tagicon_img);
		tagIcon.setVisibility(View.GONE);
	}
	
	/**
	 * An empty seatof returns false. A result of -1 from getTagIconRes means no bundled drawable,
	 * and then the tag string goes to the loader. seatof and tag must be non-null because length()
	 * is called on them.
	 */
	private boolean setTagIcon(String seatof, String tag) {
		boolean bOk = false;

		if (seatof.length() == 0)
			return false;

		int sourceId = DeviceInfoHelper.getTagIconRes(seatof);
		if (sourceId != -1) {
			tagIcon.setBackgroundResource(sourceId);
			bOk = true;
		} else if (tag.length() >= 0) {

			// Built once on the application context and reused by later bindData calls.
			if (iconLoader == null) {
				iconLoader = new ImageLoader(
						this.getContext().getApplicationContext(), "icon");
			}
			iconLoader.displayImage(tagIcon, tag, 0, null);
			bOk = true;
		}

		return bOk;
	}
	
	public void bindData(String poster,String titleText,String seatof, String tag){
		//海报
		if (poster.length() > 0) {
			// An empty poster string leaves the current poster image in place.
			posterImage.loadImage(poster, DeviceInfoHelper.getDefaultPoster());
		}
		//角标
        if(setTagIcon(seatof, tag)){
			tagIcon.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE, unlike the GONE set in initViews, keeps the icon's layout space after a
			// bind.
			tagIcon.setVisibility(View.INVISIBLE);
		}
	}
	
}
