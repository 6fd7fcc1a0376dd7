/*
 * Builds the sprite scene for a practice answer option that shows text: a rounded translucent
 * card, a letter badge picked by the option's position, the answer title wrapped to at most two
 * centred lines, and a four-frame speaking icon. initSprite builds these elements once and puts
 * the same instances into normal, focused and unfocused groups, and only the focused group adds a
 * drop shadow. createResultSprite later builds the correct or wrong mark, which pops in with an
 * elastic fade and scale. The view always measures to a fixed scaled size of 492 by 260.
 */
package com.hm.playsdk.viewModule.tips.practice.option;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.hm.playsdk.R;
import com.hm.playsdk.model.QuestionDetail;
import com.lib.anim.element.BitmapElement;
import com.lib.anim.element.FrameElement;
import com.lib.anim.element.GroupElement;
import com.lib.anim.element.NinePatchElement;
import com.lib.anim.element.ShapeElement;
import com.lib.anim.effect.PaintAlphaEffect;
import com.lib.anim.effect.ScaleEffect;
import com.lib.anim.interpolator.EaseOutElasticInterpolator;

public class PracticeTextOptionView extends PracticeOptionView {
    private TextSprite optionTextSprite;

    public PracticeTextOptionView(Context context) {
        super(context);
    }

    public PracticeTextOptionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PracticeTextOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PracticeTextOptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement is overridden straight away, so the incoming specs never affect
        // the size; only ScaleUtil's scaling of 492 and 260 does.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(ScaleUtil.scale(492), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(ScaleUtil.scale(260), MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void initSprite(QuestionDetail.QuestionBody.AnswerItem detail) {
        // Eight equal radii round all four corners of the card by the same scaled 36. The card is
        // 492 by 260 like the view and is filled with 0x666252CD, whose alpha byte 0x66 makes it
        // translucent.
        float radii = ScaleUtil.scale(36.0F);
        RoundRectShape rectShape = new RoundRectShape(new float[]{radii, radii, radii, radii, radii, radii, radii, radii}, null, null);
        this.background = new ShapeElement(0, Integer.MAX_VALUE, 0, 0,
                rectShape, ScaleUtil.scale(492), ScaleUtil.scale(260));
        this.background.setColor(0x666252CD);

        //焦点
        this.shadow = new NinePatchElement(0, Integer.MAX_VALUE, 0, ScaleUtil.scale(18),
                R.drawable.study_qa_item_focused_shadow, ScaleUtil.scale(552), ScaleUtil.scale(332));

        //序号
        int res;

        // Positions 0, 1 and 2 get the A, B and C badges; any other position gets resource id 0.
        switch (this.position) {
            case 0:
                res = R.drawable.study_qa_number_a;
                break;
            case 1:
                res = R.drawable.study_qa_number_b;
                break;
            case 2:
                res = R.drawable.study_qa_number_c;
                break;
            default:
                res = 0;
                break;
        }
        this.image = new BitmapElement(0, Integer.MAX_VALUE, ScaleUtil.scale(-166), ScaleUtil.scale(-116),
                res);
        //文字
        this.optionTextSprite = new TextSprite(0, Integer.MAX_VALUE, 0,
                ScaleUtil.scale(-1), detail.title, ScaleUtil.scale(420));
        // preparePaint hands back the sprite's own Paint, so these settings change how the title
        // is drawn. Centre alignment makes the sprite's x the middle of each line.
        Paint paint = this.optionTextSprite.preparePaint(null);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ScaleUtil.scale(50.0F));
        this.optionTextSprite.setLineOffset(ScaleUtil.scale(-26));
        this.optionTextSprite.setLineSpacing(ScaleUtil.scale(64));
        this.optionTextSprite.setLineCount(2);
        // updateBaseline measures and wraps using the paint as set above, so it must come after
        // the text size. With wrapping at 420 scaled pixels and 50-size text, a title that
        // overflows gets two lines, drawn at baseline -26 and baseline +38 (-26 + 64).
        this.optionTextSprite.updateBaseline();
        // Assigned to the inherited field so that the groups below add this same sprite.
        textSprite = optionTextSprite;

        //发音
        int[] array = new int[]{R.drawable.study_qa_option_speak_1, R.drawable.study_qa_option_speak_2, R.drawable.study_qa_option_speak_3, R.drawable.study_qa_option_speak_4};
        this.speakSprite = new FrameElement(0, Integer.MAX_VALUE,
                ScaleUtil.scale(201), ScaleUtil.scale(93), array, ScaleUtil.scale(90), ScaleUtil.scale(75), this);

        //通常状态
        this.normalGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(130), 0, 0);
        this.normalGroup.addChild(this.background);
        this.normalGroup.addChild(this.image);
        this.normalGroup.addChild(this.textSprite);
        this.normalGroup.addChild(this.speakSprite);

        //焦点状态
        this.focusGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(130), 0, 0);
        this.focusGroup.addChild(this.background);
        // Only the focused state adds the shadow. It sits between the background and the badge in
        // the child order, and it is larger than the card (552 by 332) and shifted down by a
        // scaled 18.
        this.focusGroup.addChild(this.shadow);
        this.focusGroup.addChild(this.image);
        this.focusGroup.addChild(this.textSprite);
        this.focusGroup.addChild(this.speakSprite);

        //无焦点状态
        this.unfocusGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(130), 0, 0);
        this.unfocusGroup.addChild(this.background);
        this.unfocusGroup.addChild(this.image);
        this.unfocusGroup.addChild(this.textSprite);
        this.unfocusGroup.addChild(this.speakSprite);
    }

    @Override
    protected void createResultSprite(boolean result, boolean isMember) {
        // The wrong-highlighted mark stays only when isMember is false. When isMember is true, the
        // correct group is built and result picks the highlighted or plain correct mark; for
        // example, isMember true with result false gives study_qa_word_correct.
        int res = R.drawable.study_qa_word_wrong_highlighted;
        if (isMember) {
            this.correctGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(130), 0, 0);
            res = result ? R.drawable.study_qa_word_correct_highlighted : R.drawable.study_qa_word_correct;
        } else {
            this.wrongGroup = new GroupElement(0, Integer.MAX_VALUE, ScaleUtil.scale(246), ScaleUtil.scale(130), 0, 0);
        }
        this.resultSprite = new BitmapElement(0, Integer.MAX_VALUE,
                ScaleUtil.scale(90), ScaleUtil.scale(-148), res);
        // Over the first 500 the mark fades from alpha 0 to 1 and scales with an elastic
        // overshoot. From 500 onward a constant 1.0 scale effect holds it at rest.
        this.resultSprite.addEffect(new PaintAlphaEffect(new EaseOutElasticInterpolator(), 0, 500, 0.0F, 1.0F));
        this.resultSprite.addEffect(new ScaleEffect(new EaseOutElasticInterpolator(), 0, 500, 1.0F, 0.0F, 1.0F, 1.0F, 0.0F, ScaleUtil.scale(55)));
        this.resultSprite.addEffect(new ScaleEffect(null, 500, Integer.MAX_VALUE, 1.0F, 1.0F, 1.0F, 1.0F));
    }
}
