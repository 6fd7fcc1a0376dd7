/*
 * Builds an option card that shows an image above a line of text, with a speak button in the lower
 * right. The base class calls initSprite from bind and then draws normalGroup, focusGroup or
 * unfocusGroup by focus state. showCorrect or showWrong first call createResultSprite to make a
 * fresh result group and mark, then fill that group with the same shared elements. This card
 * differs from the image-only card by being 80 units taller, so every vertical offset and group
 * origin moves by 40 units.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.R;
import com.hm.playsdk.model.QuestionDetail;
import com.lib.anim.BitmapUtil;
import com.lib.anim.effect.PaintAlphaEffect;
import com.lib.anim.effect.ScaleEffect;
import com.lib.anim.element.BitmapElement;
import com.lib.anim.element.FrameElement;
import com.lib.anim.element.GroupElement;
import com.lib.anim.element.NinePatchElement;
import com.lib.anim.element.RoundedBitmapElement;
import com.lib.anim.element.ShapeElement;
import com.lib.anim.element.TextElement;
import com.lib.anim.interpolator.EaseOutElasticInterpolator;

/**
 * 带图片和文字的选项卡
 */
public class PracticeMixOptionView extends PracticeOptionView {
    public PracticeMixOptionView(Context context) {
        super(context);
    }

    public PracticeMixOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PracticeMixOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PracticeMixOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化绘制元素
     */
    @Override
    protected void initSprite(QuestionDetail.QuestionBody.AnswerItem answerItem) {
        float r = ScaleUtil.scale(36.0F);
        float[] radiusArr = new float[]{r, r, r, r, r, r, r, r};
        //背景
        RoundRectShape background = new RoundRectShape(radiusArr, null, null);
        // The shadow keeps the same 60 by 72 margin over the taller 492 by 372 background.
        this.background = new ShapeElement(0, Integer.MAX_VALUE, 0, 0, background, ScaleUtil.scale(492), ScaleUtil.scale(372));
        // The background starts semi-transparent; the base class's focus and result methods
        // recolor this one shared element.
        this.background.setColor(COLOR_SHADOW);
        shadow = new NinePatchElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(18), R.drawable.study_qa_item_focused_shadow,
                ScaleUtil.scale(552), ScaleUtil.scale(444));
        //图片
        image = new RoundedBitmapElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(-40), getResources(),
                BitmapUtil.decodeSampledBitmap(optionData.getImagePath(answerItem.imgUrl),
                        ScaleUtil.scale(460), ScaleUtil.scale(260), Bitmap.Config.RGB_565), ScaleUtil.scale(20.0F), ScaleUtil.scale(460), ScaleUtil.scale(260));
        //文字
        String text = answerItem.title;
        // Throws if answerItem.title is null. Longer text is cut to its first 10 chars, so a
        // surrogate pair split at index 10 would leave half a character.
        if ( 10 < answerItem.title.length()) {
            //长度超过10时，只取前十个字符用作绘制
            text = answerItem.title.substring(0, 10);
        }
        // The image is shifted up 40 and is 260 tall, so it spans about -170 to 90 from the card
        // center, and the text at 133 sits in the strip below it.
        TextElement textElement = new TextElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(133), text);
        // Setting textSprite lets showCorrect and showWrong add the text to the result groups,
        // because they skip it when it is null.
        this.textSprite = textElement;
        // Paint size and alignment must be set before computeBaseline, or the baseline is measured
        // with the default paint.
        Paint textPaint = textSprite.preparePaint((Paint) null);
        // The text stays white on every background color: focused, semi-transparent, correct or
        // wrong.
        textPaint.setColor(0xffffffff);
        // Center alignment makes x 0 the horizontal middle of the card.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(ScaleUtil.scale(42.0F));
        textElement.computeBaseline();
        //发音按钮
        int[] speakFrameResId = {R.drawable.study_qa_option_speak_1, R.drawable.study_qa_option_speak_2,
                R.drawable.study_qa_option_speak_3, R.drawable.study_qa_option_speak_4};
        // The speak button is shifted 40 units lower than on the image card (149 against 109),
        // matching the 40-unit-taller card.
        speakSprite = new FrameElement(0, Integer.MAX_VALUE, ScaleUtil.scale(201), ScaleUtil.scale(149),
                speakFrameResId, ScaleUtil.scale(90), ScaleUtil.scale(75), this);
        //包装
        normalGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(186),0,0);
        // The group origin (246, 186) is half of the 492 by 372 card, so each child's offsets are
        // measured from the card center.
        normalGroup.addChild(this.background);
        normalGroup.addChild(image);
        normalGroup.addChild(textSprite);
        normalGroup.addChild(speakSprite);

        focusGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(186),0,0);
        focusGroup.addChild(this.background);
        focusGroup.addChild(shadow);
        focusGroup.addChild(image);
        focusGroup.addChild(textSprite);
        focusGroup.addChild(speakSprite);

        unfocusGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(186),0,0);
        unfocusGroup.addChild(this.background);
        unfocusGroup.addChild(image);
        unfocusGroup.addChild(textSprite);
        unfocusGroup.addChild(speakSprite);
    }

    /**
     * 创建答题结果元素
     *
     * @param isFocused 是否有焦点
     * @param isCorrect 是否正确
     */
    @Override
    protected void createResultSprite(boolean isFocused, boolean isCorrect) {
        // showWrong always passes isFocused as true, so the wrong mark is always the highlighted
        // one.
        int resultSpriteResId = R.drawable.study_qa_tips_wrong_highlighted;
        //正确、错误分别创建不同容器包装
        if (isCorrect) {
            // A new group is made on each call, so a repeated showCorrect starts from an empty
            // group instead of adding its children twice.
            correctGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(186),0,0);
            resultSpriteResId = isFocused ? R.drawable.study_qa_tips_correct_highlighted : R.drawable.study_qa_tips_correct;
        } else {
            // The wrong group is also new on each call. Only one of the two result groups is built
            // per call.
            wrongGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(186),0,0);
        }
        //创建叉/勾图片
        resultSprite = new BitmapElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(-210), resultSpriteResId);
        // The mark's center at -210 lies above the card's top edge at -186, so the mark overlaps
        // the card's upper border.
        resultSprite.addEffect(new PaintAlphaEffect(new EaseOutElasticInterpolator(),
                0, 500, 0.0F, 1.0F));
        resultSprite.addEffect(new ScaleEffect(new EaseOutElasticInterpolator(),
                0, 500, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, ScaleUtil.scale(37)));
        resultSprite.addEffect(new ScaleEffect(null,
                500, Integer.MAX_VALUE, 1.0F, 1.0F, 1.0F, 1.0F));
    }

}
