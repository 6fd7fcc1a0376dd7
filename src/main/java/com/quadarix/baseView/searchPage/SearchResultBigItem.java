/*
 * Shows one search result as a card: a poster, a type icon, a title with the search keyword
 * colored, an optional score, up to four detail lines and a focus frame. The constructor inflates
 * the layout and looks up the child views, so they exist before bindData is called. bindData fills
 * the card from a PosterItem, using the helpers setHighlightedTitle and setDirectorsActorsArea.
 * For each content type it picks the poster width, the placeholder image, the title width and line
 * mode, and which detail lines appear. setFocusVisible only toggles the focus frame.
 */
package com.quadarix.baseView.searchPage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.PosterItem;
import com.quadarix.baseCtrl.ExitPagePosterScoreView;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class SearchResultBigItem extends RelativeLayout {
    private ImageView focusView;
    private ImageLoadView posterView;
    private ImageView typeView;
    private TextView titleView;
    private ExitPagePosterScoreView scoreView;
    /**
     * The four detail lines mean different things for each content type. For example, text1 holds
     * an episode count for tv but a singer for mv.
     */
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;

    public SearchResultBigItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with attachToRoot true, so the returned ViewGroup is this view
        // itself and the lookups below search its new children. All nine view fields are assigned
        // here and nowhere else.
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.search_page_result_big_item,
                this, true);

        focusView = (ImageView) view.findViewById(R.id.search_result_bit_item_foucus);
        posterView = (ImageLoadView) view.findViewById(R.id.search_result_big_item_img);
        typeView = (ImageView) view.findViewById(R.id.search_result_big_item_type_img);

        titleView = (TextView) view.findViewById(R.id.search_result_big_item_title);
        scoreView = (ExitPagePosterScoreView) view.findViewById(R.id.search_result_moviescore);
        text1 = (TextView) view.findViewById(R.id.search_result_big_item_text_1);
        text2 = (TextView) view.findViewById(R.id.search_result_big_item_text_2);
        text3 = (TextView) view.findViewById(R.id.search_result_big_item_text_3);
        text4 = (TextView) view.findViewById(R.id.search_result_big_item_text_4);
    }

    /**
     * Only the first occurrence of the keyword is colored, because indexOf finds the first
     * case-sensitive match. Text before and after it gets the focused color, and the keyword gets
     * the keyword color. For example, title "Big Cat Show" with keyword "Cat" gives keyloc 4 and
     * spans 0–4, 4–7 and 7–12. A title without the keyword is set as plain text. A null title or
     * keyword throws.
     */
    private void setHighlightedTitle(TextView titleTextView, PosterItem data) {
        String title = data.title;
        String keyword = data.keyword;
        int keyloc = title.indexOf(keyword);
        if (keyloc == -1) {
            titleTextView.setText(title);
        } else {
            SpannableString styledTitle = new SpannableString(title);
            styledTitle.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_poster_text_focused)), 0, keyloc,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledTitle
                    .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search_page_keyword_color)),
                            keyloc, keyword.length() + keyloc, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledTitle.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.color_poster_text_focused)), keyword.length()
                            + keyloc, styledTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.setText(styledTitle);
        }
    }

    /**
     * Fills text2 with directors, text3 with lead actors and text4 with the area, and hides each
     * line with GONE when it has nothing to show. Names are joined with "/" and the trailing slash
     * is cut, so ["A", "B"] becomes "A/B". An empty list leaves an empty string, which hides the
     * line. Both lists must be non-null, since a for-each over null throws.
     */
    private void setDirectorsActorsArea(PosterItem data) {
        String str = "";
        // 导演
        for (String name : (ArrayList<String>) data.directors) {
            str = str + name + "/";
        }

        if (str.endsWith("/")) str = str.substring(0, str.length() - 1);

        if (TextUtils.isEmpty(str)) {
            text2.setVisibility(View.GONE);
        } else {
            text2.setVisibility(View.VISIBLE);
            text2.setText("导演: " + str);
        }

        str = "";
        // 演员
        for (String name : (ArrayList<String>) data.actors) {
            str = str + name + "/";
        }
        if (str.endsWith("/")) str = str.substring(0, str.length() - 1);

        if (TextUtils.isEmpty(str)) {
            text3.setVisibility(View.GONE);
        } else {
            text3.setVisibility(View.VISIBLE);
            text3.setText("主演: " + str);
        }

        if (TextUtils.isEmpty(data.area)) {
            text4.setVisibility(View.GONE);
        } else {
            text4.setVisibility(View.VISIBLE);
            text4.setText("国家: " + data.area);
        }
    }

    /**
     * Every branch sets the visibility of scoreView and text1 to text4 again, so nothing from a
     * previous binding stays visible. A type that matches no branch, such as music, shows its
     * poster over the music placeholder, as it shows the music icon, with no score or lines.
     */
    public void bindData(PosterItem data) {
        String type = data.type;
        // The icon is looked up in the shared typeIcons map by type string, and a type missing
        // from the map gets the music icon. data.type must be non-null, because type.equals below
        // would throw.
        Integer typeIcon = (Integer) SearchResultItemView.typeIcons.get(type);
        if (typeIcon == null) typeIcon = R.drawable.search_result_type_music;
        // These params are edited in place by the branches below and reapplied only when the width
        // differs, so a rebind with the same width requests no new layout.
        RelativeLayout.LayoutParams imgLayoutParams = (LayoutParams) posterView.getLayoutParams();
        typeView.setImageResource(typeIcon);
        setHighlightedTitle(titleView, data);
        RelativeLayout.LayoutParams titleLayoutParams = (LayoutParams) titleView.getLayoutParams();
        
        // Every bind resets the title to the 340 width, a single line and end ellipsis. The hot,
        // mv and xiqu branches narrow it to 180 and turn single-line mode off, so without this
        // reset a reused card would keep that shape for the next type.
        if(titleLayoutParams.width != ScreenAdapter.scale(340)){
        titleLayoutParams.width = ScreenAdapter.scale(340);
        titleView.setLayoutParams(titleLayoutParams);
        }
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        titleView.setSingleLine(true);

        // Movie, tv, zongyi, comic, kids and jilu use poster width 107, while hot, mv and xiqu use
        // 257. The fallback branch never sets the width, so it keeps whatever an earlier binding
        // left.
        if (type.equals("movie")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(107)) {
                imgLayoutParams.width = ScreenAdapter.scale(107);
                posterView.setLayoutParams(imgLayoutParams);
            }

            posterView.loadImage(data.posterUrl, R.drawable.default_poster_movie);
            // Movie is the only type that shows the score. Its text1 is INVISIBLE rather than
            // GONE, so it keeps its space.
            scoreView.setScore(data.score);
            scoreView.setVisibility(View.VISIBLE);
            text1.setVisibility(View.INVISIBLE);

            setDirectorsActorsArea(data);

        } else if (type.equals("tv")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(107)) {
                imgLayoutParams.width = ScreenAdapter.scale(107);
                posterView.setLayoutParams(imgLayoutParams);
            }

            posterView.loadImage(data.posterUrl, R.drawable.default_poster_tv);
            scoreView.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(data.currentCount)) {
                text1.setVisibility(View.INVISIBLE);
            } else {
                // Shows "N集全" only when the current count has reached a non-zero total and the
                // total does not end in "999999"; otherwise it shows the current episode. Both
                // counts must parse as integers, so a non-numeric value throws; an empty or null
                // totalCount shows the current episode.
                if (!TextUtils.isEmpty(data.totalCount) && Integer.parseInt(data.currentCount) >= Integer.parseInt(data.totalCount)
                        && (Integer.parseInt(data.totalCount) != 0) && (!data.totalCount.endsWith("999999"))) {
                    // For example, currentCount "40" with totalCount "40" shows "40集全", while "12"
                    // of "40" shows "至12集".
                    text1.setText(data.totalCount + "集全");
                } else {
                    text1.setText("至" + data.currentCount + "集");
                }
            }
            setDirectorsActorsArea(data);

        } else if (type.equals("zongyi")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(107)) {
                imgLayoutParams.width = ScreenAdapter.scale(107);
                posterView.setLayoutParams(imgLayoutParams);
            }

            posterView.loadImage(data.posterUrl, R.drawable.default_poster_zongyi);
            scoreView.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(data.currentCount)) {
                text1.setVisibility(View.INVISIBLE);
            } else {
                // The counts are compared as strings, not numbers. "10" and "10" show "10期全",
                // while a null totalCount, or one written differently such as "010", shows the
                // update line. Nothing is parsed here, so non-numeric counts do not throw.
                if (!data.currentCount.equals(data.totalCount)) {
                    text1.setVisibility(View.VISIBLE);
                    text1.setText("更新至" + data.currentCount + "期");
                } else {
                    text1.setText(data.totalCount + "期全");
                }
            }

            // This is the same join as setDirectorsActorsArea, but text2 holds the hosts, text3
            // the area and text4 the source, so that helper is not used. hosts must be non-null.
            String str = "";
            for (String name : (ArrayList<String>) data.hosts) {
                str = str + name + "/";
            }
            // 主持人
            if (str.endsWith("/")) str = str.substring(0, str.length() - 1);
            if (TextUtils.isEmpty(str)) {
                text2.setVisibility(View.GONE);
            } else {
                text2.setVisibility(View.VISIBLE);
                text2.setText("主持人: " + str);
            }

            if (TextUtils.isEmpty(data.area)) {
                text3.setVisibility(View.GONE);
            } else {
                text3.setVisibility(View.VISIBLE);
                text3.setText("地区: " + data.area);
            }

            if (TextUtils.isEmpty(data.source)) {
                text4.setVisibility(View.GONE);
            } else {
                text4.setVisibility(View.VISIBLE);
                text4.setText("来至: " + data.source);
            }

        } else if (type.equals("comic") || type.equals("kids")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(107)) {
                imgLayoutParams.width = ScreenAdapter.scale(107);
                posterView.setLayoutParams(imgLayoutParams);
            }
            // The branch is entered only for comic or kids, so exactly one of these two checks
            // matches and only the placeholder differs.
            if (type.equals("comic")) {
                posterView.loadImage(data.posterUrl, R.drawable.default_poster_comic);
            }
            if (type.equals("kids")) {
                posterView.loadImage(data.posterUrl, R.drawable.default_poster_child);
            }
            scoreView.setVisibility(View.GONE);
            // Unlike tv, both counts must be present here, or text1 is hidden. When both are
            // present, each must parse as an integer or parseInt throws. For example, "20" of "20"
            // shows "20集全" and "8" of "20" shows "更新至8集".
            if (!TextUtils.isEmpty(data.currentCount) && !TextUtils.isEmpty(data.totalCount)) {
                if (Integer.parseInt(data.currentCount) >= Integer.parseInt(data.totalCount)
                        && (Integer.parseInt(data.totalCount) != 0) && (!data.totalCount.endsWith("999999"))) {
                    text1.setVisibility(View.VISIBLE);
                    text1.setText(data.totalCount + "集全");
                } else {
                    text1.setVisibility(View.VISIBLE);
                    text1.setText("更新至" + data.currentCount + "集");
                }
            } else {
                text1.setVisibility(View.INVISIBLE);
            }

            String str = "";
            for (String name : (ArrayList<String>) data.directors) {
                str = str + name + "/";
            }
            // 导演
            if (str.endsWith("/")) str = str.substring(0, str.length() - 1);
            if (TextUtils.isEmpty(str)) {
                text2.setVisibility(View.GONE);
            } else {
                text2.setVisibility(View.VISIBLE);
                text2.setText("导演: " + str);
            }

            if (TextUtils.isEmpty(data.area)) {
                text3.setVisibility(View.GONE);
            } else {
                text3.setVisibility(View.VISIBLE);
                text3.setText("地区: " + data.area);
            }

            if (TextUtils.isEmpty(data.year)) {
                text4.setVisibility(View.GONE);
            } else {
                text4.setVisibility(View.VISIBLE);
                text4.setText("年代: " + data.year);
            }

        } else if (type.equals("hot")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(257)) {
                imgLayoutParams.width = ScreenAdapter.scale(257);
                posterView.setLayoutParams(imgLayoutParams);
            }

            if (type.equals("hot")) {
                posterView.loadImage(data.posterUrl, R.drawable.default_poster_hot);
            }
            titleView.setMaxLines(4);
            // The title width was set to the 340 value above on this same call, so this check
            // passes whenever the scaled 180 and 340 widths differ. Single-line mode is turned off
            // only inside it.
            if(titleLayoutParams.width != ScreenAdapter.scale(180)){
                titleView.setSingleLine(false);
                titleLayoutParams.width = ScreenAdapter.scale(180);
                titleView.setLayoutParams(titleLayoutParams);
            }
            
            // The score and all four detail lines are hidden with INVISIBLE, so their space stays
            // reserved.
            scoreView.setVisibility(View.GONE);
            text1.setVisibility(View.INVISIBLE);
            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            text4.setVisibility(View.INVISIBLE);
        } else if (type.equals("mv") || type.equals("xiqu")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(257)) {
                imgLayoutParams.width = ScreenAdapter.scale(257);
                posterView.setLayoutParams(imgLayoutParams);
            }

            if (type.equals("mv")) {
                posterView.loadImage(data.posterUrl, R.drawable.default_poster_mv);
            }
            if (type.equals("xiqu")) {
                posterView.loadImage(data.posterUrl, R.drawable.default_poster_xiqu);
            }
            titleView.setMaxLines(4);
            if(titleLayoutParams.width != ScreenAdapter.scale(180)){
                titleView.setSingleLine(false);
                titleLayoutParams.width = ScreenAdapter.scale(180);
                titleView.setLayoutParams(titleLayoutParams);
            }
            
            scoreView.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);
            // text1 shows the singer or is removed with GONE. text2 to text4 stay INVISIBLE for mv
            // and xiqu.
            if (TextUtils.isEmpty(data.singer)) {
                text1.setVisibility(View.GONE);
            } else {
                text1.setVisibility(View.VISIBLE);
                text1.setText("歌手: " + data.singer);
            }

            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            text4.setVisibility(View.INVISIBLE);

        } else if (type.equals("jilu")) {
            if (imgLayoutParams.width != ScreenAdapter.scale(107)) {
                imgLayoutParams.width = ScreenAdapter.scale(107);
                posterView.setLayoutParams(imgLayoutParams);
            }

            posterView.loadImage(data.posterUrl, R.drawable.default_poster_jishi);
            scoreView.setVisibility(View.GONE);
            text1.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(data.source)) {
                text1.setVisibility(View.GONE);
            } else {

                text1.setVisibility(View.VISIBLE);
                String soucetxt = "来至: " + data.source;
                text1.setText(soucetxt);
            }

            // Only the first genre is shown, and an empty list hides text2. genres must be
            // non-null.
            if(data.genres.size()==0){
            	text2.setVisibility(View.INVISIBLE);
            }
            else{
            	text2.setVisibility(View.VISIBLE);
            	text2.setText("类型: " + data.genres.get(0));
            }
           
            text3.setVisibility(View.VISIBLE);
            // A missing year or the value "0" is shown as 未知 instead of a year, so text3 is always
            // visible for jilu.
            if(TextUtils.isEmpty(data.year)||data.year.equals("0"))
            	text3.setText("年代: " + "未知");
            else
            	text3.setText("年代: " + data.year);
            
            text4.setVisibility(View.INVISIBLE);

        } else {
            // Types without a branch of their own load the mv placeholder and hide the score and
            // every detail line.
            posterView.loadImage(data.posterUrl, R.drawable.default_poster_mv);
            scoreView.setVisibility(View.GONE);
            text1.setVisibility(View.INVISIBLE);
            text2.setVisibility(View.INVISIBLE);
            text3.setVisibility(View.INVISIBLE);
            text4.setVisibility(View.INVISIBLE);
        }

    }

    public void setFocusVisible(boolean visible) {
        // INVISIBLE rather than GONE, so hiding the focus frame does not change the card's layout.
        if (visible)
            focusView.setVisibility(View.VISIBLE);
        else
            focusView.setVisibility(View.INVISIBLE);

    }

}
