/*
 * Builds a one-line subtitle row for a program detail screen from a ProgramDetailInfo, adding
 * child text views in a fixed order: an optional score label and value, then duration for movies,
 * area, year and the joined tag names. setData fills the row once; getTagView supplies each styled
 * text view and getLineView the thin divider placed between neighbouring items. A running pixel
 * width, measured with each view's paint, keeps the listed items within the caller's maxWidth,
 * while the score pair is added without that check.
 */
package com.app.basic.detail.module.detailInfo.baseInfo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.basic.R;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.DeviceInfo;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.List;

public class DetailBaseInfoSubTitleView extends FocusLinearLayout {

  /**
   * Set by the first setData call with non-null info; every later call returns early, so the row
   * is never rebuilt or duplicated in this view.
   */
  private boolean dataBound;

  public DetailBaseInfoSubTitleView(Context context) {
    super(context);
    initLayout(context);
  }

  public DetailBaseInfoSubTitleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initLayout(context);
  }

  public DetailBaseInfoSubTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initLayout(context);
  }

  private void initLayout(Context context) {

      setGravity(Gravity.CENTER_VERTICAL);
  }


  public void setData(ProgramDetailInfo detailInfo,boolean isCompact,boolean isPositive,int maxWidth) {
    if(detailInfo == null){
      return;
    }
    if (dataBound) {
      return;
    }
    dataBound = true;

    int width = 0;

    // Decides whether a divider must come before the next item, so no divider appears ahead of the
    // first visible one.
    boolean isFirst = true; // 是否首次加元素

    // 添加评分
    if(isPositive && !TextUtils.isEmpty(detailInfo.doubanScore) && Float.valueOf(detailInfo.doubanScore) > 0){
      // Runs only when the parsed score is positive; the label and value are added without
      // checking maxWidth, and their measured text widths (plus 1 and 3 px) seed width, leaving
      // less room for the items after them.
      FocusTextView tagScore = getTagView();
      tagScore.setText(ResManager.getInstance().getString(R.string.poster_left_item_text_score)+"");
      addView(tagScore);
      width += (int) (tagScore.getPaint().measureText(tagScore.getText().toString()) + 1);

      FocusTextView focusTextView = getTagView();
      focusTextView.setGravity(Gravity.TOP);
      focusTextView.setTypeface(DeviceInfo.createTypeface(32,""));
      focusTextView.setText(detailInfo.doubanScore);
      addView(focusTextView);
      width += (int) (focusTextView.getPaint().measureText(detailInfo.doubanScore) + 3);
      isFirst = false;
    }
    List<String> tagList = new ArrayList<String>();

    // 单片：时长
    if ("movie".equals(detailInfo.contentType) && detailInfo.duration > 0) {
      tagList.add(detailInfo.duration
              + ResManager.getInstance().getString(R.string.detail_minute));
    }

    // 地区
    if (!TextUtils.isEmpty(detailInfo.area) && !"0".equals(detailInfo.area)) {
      tagList.add(detailInfo.area);
    }

    // 年份
    if (!TextUtils.isEmpty(detailInfo.year)) {
      tagList.add(detailInfo.year);
    }

    String tagsText = DetailUtils.joinStrings(detailInfo.tagNames);
    if (!TextUtils.isEmpty(tagsText))
      tagList.add(tagsText);

    // 添加标签，超出最大宽度的跳过
    int tagSize = tagList.size();
    // A tag is added only if its measured width plus width so far stays strictly below maxWidth; a
    // skipped tag adds nothing, so a later shorter one can still fit. E.g. maxWidth 500 and width
    // 200: a 280 px tag gives 480 and is added, then a 30 px tag gives 510 and is skipped.
    for (int i = 0; i < tagSize; i++) {
      FocusTextView tagSub = getTagView();
      tagSub.setText(tagList.get(i));
      int tagWidth = (int) (tagSub.getPaint().measureText(tagList.get(i)) + 1);
      if(tagWidth + width < maxWidth) {
          width += tagWidth;
          if (!isFirst) {
              addView(getLineView());
          }
          addView(tagSub);
          isFirst = false;
      }
    }
  }

  private View getLineView(){
    View lineView = new View(getContext());
    lineView.setBackgroundColor(ResManager.getInstance().getColor(R.color.white_40));
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, ScaleUtil.scale(24));
    layoutParams.setMargins(ScaleUtil.scale(16), 0, ScaleUtil.scale(16), 0);
    lineView.setLayoutParams(layoutParams);
    return lineView;
  }


  private FocusTextView getTagView() {
    FocusTextView tagSub = new FocusTextView(getContext());
    tagSub.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    tagSub.setTextColor(ResManager.getInstance().getColor(R.color.white_60));
    tagSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScaleUtil.scale(28F));
    tagSub.setIncludeFontPadding(false);
    tagSub.setSingleLine();
    return tagSub;
  }


}
