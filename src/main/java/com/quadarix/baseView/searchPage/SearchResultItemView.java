/*
 * Shows one search result as a poster row: bind colors the first match of the poster's keyword in
 * the title and picks a content-type badge from the static typeIcons map. The constructors inflate
 * the layout first, so imageView and titleView are set before bind uses them.
 */
package com.quadarix.baseView.searchPage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.data.PosterItem;
import com.quadarix.kids.R;

import java.util.HashMap;
import java.util.Map;

public class SearchResultItemView extends RelativeLayout {

	private ImageView imageView;
	private TextView titleView;
    /**
     * Maps a PosterItem.contentType string to a drawable id; "child" and "kids" share one
     * drawable, and bind falls back to the music badge for any key not listed here.
     */
    public static Map typeIcons = new HashMap();
	static {
		typeIcons.put("tv", R.drawable.search_result_type_tv);
		typeIcons.put("zongyi",R.drawable.search_result_type_zongyi);//综艺
		typeIcons.put("child",R.drawable.search_result_type_child);//少儿
		typeIcons.put("comic",R.drawable.search_result_type_comic);//动漫
		typeIcons.put("xiqu",R.drawable.search_result_type_xiqu);//戏曲
		typeIcons.put("hot",R.drawable.search_result_type_news);//热点
		typeIcons.put("movie",R.drawable.search_result_type_movie);//电影
		typeIcons.put("music",R.drawable.search_result_type_music);//音乐
		typeIcons.put("jilu",R.drawable.search_result_type_js);//纪录片
		typeIcons.put("kids", R.drawable.search_result_type_child);//少儿
	}
	
	public  SearchResultItemView(Context context) {
		super(context);
		initViews();
	}
	
	
	public SearchResultItemView (Context context, AttributeSet attrs) {
		super (context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.search_page_result_item, this, true);
		imageView = (ImageView) findViewById(R.id.search_result_item_img);
		titleView = (TextView) findViewById(R.id.search_result_item_text);
	}
	
	/**
	 * Static, so other views can color their own TextView the same way. Only the first occurrence
	 * of the keyword is colored; the text before and after it gets the normal poster color, so the
	 * three spans together cover the whole title.
	 */
	public static void highlightKeyword(Context context, TextView titleView, PosterItem bindObj) {

		String text = bindObj.title;
		String fkeyword = bindObj.keyword;
		
    	int beginIndex = text.indexOf(fkeyword);
		if (beginIndex == -1) {
			titleView.setText(text);
		}else{
			Spannable spannable = new SpannableString(text);
			spannable.setSpan(new ForegroundColorSpan(
					context.getResources().getColor(R.color.color_poster_text_normal)), 0, beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Example: a title of length 10 with the keyword at index 3 and length 2 gives spans
			// 0-3 normal, 3-5 keyword color and 5-10 normal.
			spannable.setSpan(new ForegroundColorSpan(
				context.getResources().getColor(R.color.search_page_keyword_color)), beginIndex, beginIndex
					+ fkeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.color_poster_text_normal)), beginIndex + fkeyword.length(),
					spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(spannable);
		}
	}
	
	public void bind(PosterItem poster){
		if (poster == null) return;

		highlightKeyword(getContext(), titleView, poster);

		String key = poster.contentType;
		// The map holds raw Integers, hence the cast; a null result means the type is not listed,
		// or contentType is null, and the music badge is used.
		Integer id = (Integer)typeIcons.get(key);
		if (id == null)
			id = R.drawable.search_result_type_music;
		imageView.setImageResource(id.intValue());
	}
}
