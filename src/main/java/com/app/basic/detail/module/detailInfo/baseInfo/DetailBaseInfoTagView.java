/*
 * Shows a horizontal row of focusable tag chips, tags first and then flags, each carrying its
 * TagInfo as the view tag. setData clears the row and resets currentWidth, then addTagView
 * measures each chip and appends it only while the running width stays under a limit chosen by
 * isCompact. focusListener restyles a chip as focus enters or leaves it. The two bundle methods
 * use buildFlag strings and the shared focus layout from DetailDataManager to record the focused
 * chip's TagInfo and later refocus the first child whose TagInfo gives the same string.
 */
package com.app.basic.detail.module.detailInfo.baseInfo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.model.TagInfo;
import com.app.basic.detail.manager.DetailDataManager;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.lib.util.CollectionUtils;
import com.plugin.res.ResManager;

import java.util.List;

public class DetailBaseInfoTagView extends FocusLinearLayout implements DetailConstants.DetailState{

  private static final int tagPaddingLeft = ScaleUtil.scale(24);
  private static final int tagPaddingRight = ScaleUtil.scale(24);

  private static final int tagHeight = ScaleUtil.scale(62);

  private static final int tagMargin = ScaleUtil.scale(16);

  private static final int focusPaddingLeft = ScaleUtil.scale(16);
  private static final int focusPaddingRight = ScaleUtil.scale(16);
  private static final int focusPaddingTop = ScaleUtil.scale(6);
  private static final int focusPaddingBottom = ScaleUtil.scale(36);

  private static final int maxWidth = ScaleUtil.scale(1009);
  private static final int maxWidthCompact = ScaleUtil.scale(851);

  private final String flagKey = "baseinfo_tag_item_flag";



  private Context context;
  private final String logTag = "DetailBaseInfoTagView";
  /**
   * Sum of estimated chip widths since the last setData, counting chips that were measured but not
   * added.
   */
  private int currentWidth = 0;

  public DetailBaseInfoTagView(Context context) {
    super(context);
    initContext(context);
  }

  public DetailBaseInfoTagView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initContext(context);
  }

  public DetailBaseInfoTagView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initContext(context);
  }

  private void initContext(Context context){
    this.context = context;

      // Children are not clipped to their bounds, so anything a chip draws past its edges stays
      // visible.
      setClipChildren(false);
  }

  public void setData(List<TagInfo> flagList,List<TagInfo> tags,boolean isCompact) {
    // With both lists empty the method returns before touching the row, so chips and visibility
    // from an earlier call remain.
    if(CollectionUtils.isEmpty(flagList) && CollectionUtils.isEmpty(tags)){
      return;
    }


    setVisibility(View.VISIBLE);
    removeAllViews();
    currentWidth = 0;
    if(!CollectionUtils.isEmpty(tags)){
      for (TagInfo tag : tags) {
        addTagView(tag,isCompact);
      }
    }
    if(!CollectionUtils.isEmpty(flagList)){
      for (TagInfo tag : flagList) {
        addTagView(tag,isCompact);
      }
    }

  }

  /**
   * Shared by every chip; it casts the view to TextView, giving the focused chip bold white text
   * and returning the others to normal weight in the dimmer color also set at creation.
   */
  private OnFocusChangeListener focusListener = new OnFocusChangeListener() {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      if (hasFocus) {
        ((TextView) v).setTypeface(null, Typeface.BOLD);
        ((TextView) v).setTextColor(ResManager.getInstance().getColor(R.color.white));
      } else {
        ((TextView) v).setTypeface(null, Typeface.NORMAL);
        ((TextView) v).setTextColor(ResManager.getInstance().getColor(R.color.white_40));
      }
    }
  };

  private void addTagView(TagInfo tag,boolean isCompact) {
    if (tag == null) {
      return;
    }

    FocusTextView tagView = createTagView(tag.tagName);
    tagView.setTag(tag);

    final int childCount = getChildCount();
    tagView.setOnFocusChangeListener(focusListener);

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
    // Only the first child gets no left margin, yet tagMargin is still added to currentWidth for
    // every chip, the first included.
    if (childCount == 0) {
      // 第一个没有左边距
      tagView.setLayoutParams(layoutParams);
    } else {
      layoutParams.setMargins(tagMargin, 0, 0, 0);
      tagView.setLayoutParams(layoutParams);
    }

    // 计算宽度
    TextPaint paint = tagView.getPaint();
    // Each chip counts text width plus both paddings and one margin, and the sum grows even when
    // the chip is not added, so once the limit is passed no later chip is added. E.g. with scaled
    // values 24, 24 and 16, a 100 px label adds 164.
    currentWidth += (int) (paint.measureText(tag.tagName) + tagPaddingLeft + tagPaddingRight + tagMargin);
    if(isCompact){
      if(currentWidth < maxWidthCompact){
          addView(tagView);
      }
    }else{
      if(currentWidth < maxWidth){
          addView(tagView);
      }
    }
  }

  private FocusTextView createTagView(String text) {
    FocusParams params = new FocusParams(1f, 1f, 0f, 1f, 0f, -10f, 12, 200);
    FocusDrawable fRes = new FocusDrawable(
            ResManager.getInstance().getDrawable(R.drawable.def_item_focused_bg));
    params.setFocusDrawable(fRes);

    FocusTextView tagView = new FocusTextView(context);
    tagView
            .setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.btn_tag_bg));
    tagView.setGravity(Gravity.CENTER);
    tagView.setIncludeFontPadding(false);
    tagView.setPadding(tagPaddingLeft, 0, tagPaddingRight, 0);
    tagView.setFocusable(true);
    tagView.setFocusPadding(focusPaddingLeft, focusPaddingTop, focusPaddingRight,
            focusPaddingBottom); // 增加焦点框
    tagView.setFocusParams(params);
    tagView.setDrawFocusAboveContent(false);
    tagView.setText(text);
    tagView.setTextColor(ResManager.getInstance().getColor(R.color.white_40));
    // Text size is a raw 28 px, not passed through ScaleUtil like the padding and height values.
    tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28f);
    tagView.setClickable(true);

    return tagView;
  }

  @Override
  public void restoreFromBundle(Bundle state) {
    // Reads the TagInfo of whichever view the shared focus layout reports as focused; a focused
    // view without a TagInfo tag writes nothing.
    TagInfo tagInfo = (TagInfo) DetailDataManager.getInstance().getFocusLayout().getFocusedView().getTag();
    if(tagInfo != null){
      state.putString(flagKey, buildFlag(tagInfo));
    }
  }

  @Override
  public void saveToBundle(Bundle state) {
    // Walks the children in order and gives focus to the first whose TagInfo builds a string equal
    // to the stored one; if none matches, focus is left as it is.
    String flag = state.getString(flagKey,"");

    final int childCount = getChildCount();
    cycleViews:
    for (int index = 0; index < childCount; index++) {
      View childAt = getChildAt(index);
      TagInfo tagInfo = (TagInfo) childAt.getTag();
      if (tagInfo != null && TextUtils.equals(flag, buildFlag(tagInfo))) {
        DetailDataManager.getInstance().getFocusLayout().setFocusedView(childAt, 0);
        break cycleViews;
      }

    }

  }


  private String buildFlag(TagInfo tagInfo) {
    return String.format("", tagInfo.viewType, tagInfo.tagId, tagInfo.tagName);
  }

  @Override
  public String getFocusMemoryTag() {
    return "base_info_tag";
  }
}
