/*
 * Feeds a list view of video posters for one subject from the shared memory store. loadCourse
 * picks the subject key and reads its row count. getItem then looks up that subject's map of page
 * number to page list, with pages numbered from 1 and PAGE_SIZE rows each. getView fills a
 * FocusLongVideoView with title, poster, status text, corner and identity marks and score, or
 * blanks every field when the row's page is not yet stored. loadCourse must run before the list
 * asks for rows, or the count stays zero.
 */
package com.app.kids.learncourse.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.kids.R;
import com.app.kids.learncourse.util.AssetReader;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.telvino.lib.uisdk.widget.ScrollingTextView;
import com.lib.app.model.AppConstants;
import com.lib.baseView.score.ScoreTextView;
import com.lib.baseView.widget.FocusLongVideoView;
import com.lib.core.CoreInitializer;
import com.lib.share.AppShareManager;
import com.lib.util.DefaultValues;
import com.lib.util.TextFitUtil;
import com.lib.view.widget.NetFocusImageView;

import java.util.ArrayList;
import java.util.Map;

public class LongVideoAdapter extends BaseAdapter {
    //分页大小，每页的数据条数
    public static final int PAGE_SIZE = 50;
    /**
     * Row count for the current subject; only loadCourse sets it.
     */
    private int count = 0;
    private Context context;
    private String subjectKey;
    public LongVideoAdapter(Context context) {
        this.context = context;
    }
    public void loadCourse(String key){
        this.subjectKey = key;
        // The count is reset first, so a subject missing from the count map shows an empty list
        // instead of the previous subject's count.
        count = 0;
        final Object dic_ = CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_LIST_INFO");
        if(dic_!=null){
            Map<String,Integer> map = (Map<String,Integer>)dic_;
            if(map.containsKey(this.subjectKey)){
                count = map.get(this.subjectKey);
            }
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Example: position 50 gives page 2, offset 0, while position 49 stays on page 1 at offset
        // 49.
        int page = (position / PAGE_SIZE) + 1;
        int offset = position % PAGE_SIZE;

        if (offset < 0) return null;
        Map<Integer, ArrayList<AppConstants.RouterInfo>> pagedList = null;
        final Object cache_ = CoreInitializer.getStorageManager().getMemoryData("KEY_NEW_LEARN_PARK_LIST_PROG");
        if(cache_!=null){
            Map<String,Map<Integer, ArrayList<AppConstants.RouterInfo>>> pagedLists = (Map<String,Map<Integer, ArrayList<AppConstants.RouterInfo>>>)cache_;
            // A subject with no stored pages yields null for every row.
            if(pagedLists.get(this.subjectKey)!=null){
                pagedList = pagedLists.get(this.subjectKey);
            }
        }
        if (pagedList == null) return null;

        ArrayList<AppConstants.RouterInfo> listPage = pagedList.get(page);
        if (listPage == null || listPage.size() == 0) return null;

        // A short or missing page yields null, which getView draws as a blank row.
        if (offset > listPage.size() - 1) return null;

        return listPage.get(offset);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LongVideoViewHolder viewHolder = null;
        // Only a null convertView builds a new row. Any recycled view is assumed to be one of
        // these rows, carrying its holder in the tag.
        if (convertView == null) {
            viewHolder = new LongVideoViewHolder();
            convertView = new FocusLongVideoView(context);
            viewHolder.posterImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_poster);
            viewHolder.scoreText = (ScoreTextView) convertView.findViewById(R.id.focus_long_video_view_score_text);
            viewHolder.cornerImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_corner_image);
            viewHolder.vipImage = (NetFocusImageView) convertView.findViewById(R.id.focus_long_video_view_vip);
            viewHolder.titleText = (ScrollingTextView) convertView.findViewById(R.id.focus_long_video_view_title);
            viewHolder.statusText = (FocusTextView) convertView.findViewById(R.id.focus_long_video_view_title_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LongVideoViewHolder) convertView.getTag();
        }
        // This uses the same lookup as getItem, so a row whose page has not arrived goes to the
        // blanking branch.
        AppConstants.RouterInfo data = (AppConstants.RouterInfo) getItem(i);
        if (data != null) {
            viewHolder.titleText.setText(TextUtils.isEmpty(data.title) ? "" : data.title);
            // One default drawable serves all three placeholder slots of the poster.
            Drawable defaultDrawable = AssetReader.getDefaultDrawable();
            viewHolder.posterImage.displayImageWithPlaceholders(data.imgUrl, DefaultValues.CORNER_RADIUS, defaultDrawable, defaultDrawable, defaultDrawable);
            // The status text gets white digits. Hiding it as INVISIBLE keeps its space in the
            // layout.
            if (!TextUtils.isEmpty(data.markText)) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
                SpannableString spannableString = TextFitUtil.highlightDigits(data.markText, Color.WHITE);
                viewHolder.statusText.setText(spannableString);
            } else {
                viewHolder.statusText.setVisibility(View.INVISIBLE);
            }
            // Mark codes are turned into image URLs through the shared config values before
            // loading.
            String cornerUrl = AppShareManager.getInstance().getConfigValue(data.cornerMarkCode);
            viewHolder.cornerImage.loadImage(cornerUrl);

            // 显示标识图片
            String identifyUrl = AppShareManager.getInstance().getConfigValue(data.identifyMarkCode);
            viewHolder.vipImage.loadImage(identifyUrl);

            // The score is cut to one decimal by truncation, and any score whose whole part is 10
            // shows as "10". For example, "8.75" becomes "8.7" and "10.0" becomes "10", while
            // "8.5" and "7" stay as they are.
            if (!TextUtils.isEmpty(data.score)) {
                String score = data.score;
                String[] temp = data.score.split("\\.");
                if (temp != null && temp.length > 0) {
                    if (TextUtils.equals(temp[0], "10")) {
                        score = "10";
                    } else {
                        if (temp.length > 1 && temp[1].length() > 1) {
                            score = temp[0] + "." + temp[1].substring(0, 1);
                        }
                    }
                }

                // The trimmed score must parse as a float; a score of zero hides the badge.
                if (0.0f != Float.valueOf(score)) {
                    viewHolder.scoreText.setVisibility(View.VISIBLE);
                    viewHolder.scoreText.setText(score);
                } else {
                    viewHolder.scoreText.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.scoreText.setVisibility(View.INVISIBLE);
            }
        } else {
            // Every field is reset, so a recycled row shows nothing from its previous item.
            viewHolder.titleText.setText("");
            Drawable defaultDrawable = AssetReader.getDefaultDrawable();
            viewHolder.posterImage.displayImageWithPlaceholders("", DefaultValues.CORNER_RADIUS, defaultDrawable, defaultDrawable, defaultDrawable);
            viewHolder.statusText.setVisibility(View.INVISIBLE);
            viewHolder.cornerImage.loadImage("");
            viewHolder.vipImage.loadImage("");
            viewHolder.scoreText.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }

    /**
     * Caches the child views of one FocusLongVideoView so getView avoids repeated lookups.
     */
    static class LongVideoViewHolder {
        NetFocusImageView posterImage;
        ScoreTextView scoreText;
        NetFocusImageView cornerImage;
        ScrollingTextView titleText;
        FocusTextView statusText;
        NetFocusImageView vipImage;

    }
}
