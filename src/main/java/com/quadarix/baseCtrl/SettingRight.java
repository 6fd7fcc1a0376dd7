/*
 * Shows up to four labelled options stacked in a column and lets D-pad keys pick one. setData
 * resets the view, fills the labels from the given list and marks the preselected index with its
 * icon. dispatchKeyEvent then moves focusIndex within the filled rows, sliding focusView one row
 * per step. On Enter or center it moves the icon mark to the focused row and passes that row's
 * label text to the operator. setFocus shows or hides the focus image and brightens the focused
 * label, and when prompts are enabled it swaps the prompt text for row 0 or 1.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.model.ChosenHolder;
import com.quadarix.model.ChosenListener;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class SettingRight extends RelativeLayout {
    private Context context;
    private View rootView;
    /**
     * Positioned through AbsoluteLayout params; its y moves by 73 scaled units for each row it
     * steps.
     */
    private ImageView focusView;

    /**
     * 可供选择的按钮Imageview列表arry
     */
    private ArrayList chosenIcons;
    /**
     * 可供选择的按钮lable列表arry
     */
    ArrayList chosenLabels;
    /**
     * 提示
     */
    TextView promptText;
    /**
     * 焦点
     */
    int focusIndex = -1;
    /**
     * Set equal to focusIndex whenever the focus is put back on row 0.
     */
    int lastIndex = -1;

    /**
     * 已选中的index
     */
    private int chosenIndex = -1;
    /**
     * 实际item的lable
     */
    private ArrayList items = new ArrayList<>();
    ChosenHolder chosenHolder;

    /**
     * 选择结果的listener，及操作接口
     */
    private ChosenOperator operator;
    ChosenListener chosenListener = new SettingChosenListener(this);


    /**
     * 是否需要提示
     */
    boolean hasPrompt = false;

    public SettingRight(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SettingRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SettingRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 重置操作
     */
    private void reset() {

        // Every row and the prompt are hidden first; setData re-shows only the rows it fills, so
        // rows from a longer earlier list do not linger.
        promptText.setVisibility(View.INVISIBLE);
        for(int i = 0 ; i < chosenIcons.size() ; i ++){
            ((ImageView)chosenIcons.get(i)).setVisibility(View.INVISIBLE);
            ((TextView)chosenLabels.get(i)).setVisibility(View.INVISIBLE);
        }
        // The focus image returns to row 0's spot at (3, 5) scaled units with any running slide
        // dropped, so later moveFocus offsets start from a known y.
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) focusView.getLayoutParams();
        params.x = ScreenAdapter.scale(3);
        params.y = ScreenAdapter.scale(5);
        focusView.clearAnimation();
        focusView.setLayoutParams(params);
        focusView.setVisibility(View.INVISIBLE);
        focusIndex = 0;
        lastIndex = focusIndex;
        // No row is selected again until setData supplies an index.
        chosenIndex = -1;
        hasPrompt = false;
    }

    private void moveFocus(int oldIndex,int newIndex){
        focusView.clearAnimation();
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) focusView.getLayoutParams();
        // The layout jumps straight to the target row, and the animation then starts at the old
        // row and ends at zero. Example: from row 2 to row 0, y drops by 146 scaled units and the
        // animation starts 146 units lower, where the image was, so it appears to slide up.
        params.y += ScreenAdapter.scale(73)*(newIndex - oldIndex);
        focusView.setLayoutParams(params);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                ScreenAdapter.scale(73) * (oldIndex  - newIndex), 0);
        translateAnimation.setDuration(30);
        translateAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        translateAnimation.setInterpolator(lin);
        translateAnimation.setAnimationListener(new MoveAnimationListener(this));
        focusView.startAnimation(translateAnimation);
    }



    /**
     * Only these keys are handled here; any other key makes dispatchKeyEvent return false so the
     * parent can use it.
     */
    private boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
        }
        return false;
    }

    /**
     * Inflates the layout into this view and starts with focus on row 0; no selection exists until
     * setData runs.
     */
    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.paul_setting_right_layout, this, true);
        findViews();

        focusIndex = 0;
        lastIndex = focusIndex;
        chosenHolder = new ChosenHolder();
    }

    private void findViews() {

        // Views are added in display order, so list index i is row i for the icons, the labels and
        // the focus offset.
        chosenIcons = new ArrayList();
        chosenIcons.add((ImageView) rootView.findViewById(R.id.setting_right_chosen1_iv));
        chosenIcons.add((ImageView) rootView.findViewById(R.id.setting_right_chosen2_iv));
        chosenIcons.add((ImageView) rootView.findViewById(R.id.setting_right_chosen3_iv));
        chosenIcons.add((ImageView) rootView.findViewById(R.id.setting_right_chosen4_iv));

        chosenLabels = new ArrayList();
        chosenLabels.add((TextView) rootView.findViewById(R.id.setting_right_chosen1_tv));
        chosenLabels.add((TextView) rootView.findViewById(R.id.setting_right_chosen2_tv));
        chosenLabels.add((TextView) rootView.findViewById(R.id.setting_right_chosen3_tv));
        chosenLabels.add((TextView) rootView.findViewById(R.id.setting_right_chosen4_tv));
        promptText = (TextView) findViewById(R.id.set_prompt_tv);
        focusView = (ImageView) findViewById(R.id.play_set_right_focus_move);
    }


    /**
     * itemLable may hold at most four strings and index must be 0 to 3, because both address the
     * four fixed rows. isPro enables the row-dependent prompt texts in setFocus.
     */
    public void setData(int iconId, ArrayList itemLable, String promptStr, int index, boolean isPro) {
        reset();
        // items bounds the down key, so focus can go no lower than the last filled row.
        items = itemLable;
        chosenIndex = index;
        hasPrompt = isPro;
        // Labels start dimmed at alpha 0xb3; setFocus raises the focused one to full alpha.
        for (int i = 0; i < itemLable.size(); i++) {
            ((ImageView) chosenIcons.get(i)).setBackgroundResource(iconId);
            ((TextView) chosenLabels.get(i)).setText((CharSequence) itemLable.get(i));
            ((TextView) chosenLabels.get(i)).setTextColor(0xb3efefef);
            ((TextView) chosenLabels.get(i)).setVisibility(View.VISIBLE);
        }
        ((ImageView) chosenIcons.get(index)).setVisibility(View.VISIBLE);

        // The prompt is shown only for a two-item list; with hasPrompt set, setFocus later
        // overwrites its text.
        if (itemLable.size() == 2) {
            promptText.setText(promptStr);
            promptText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Both ACTION_DOWN and ACTION_UP reach this method; only ACTION_DOWN moves the focus or
        // fires onChosen.
        boolean isConsumed = false;

        int keyCode = event.getKeyCode();
        if (isNavigationKey(keyCode)) {
            // Swallowing the key-up keeps the parent from seeing the second half of a press that
            // was handled here.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                // Example with three items: focus goes 0, 1, 2, and further down presses do
                // nothing.
                if (focusIndex < items.size() -1 ) {
                    focusIndex++;
                    moveFocus(focusIndex - 1, focusIndex);

                }
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                if (focusIndex > 0) {
                    focusIndex--;
                    moveFocus(focusIndex + 1, focusIndex);
                }
            } else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode) {

                ((ImageView) chosenIcons.get(chosenIndex)).setVisibility(View.INVISIBLE);
                // The old mark is hidden before chosenIndex changes, so the mark moves instead of
                // being duplicated.
                chosenIndex = focusIndex;
                ((ImageView) chosenIcons.get(chosenIndex)).setVisibility(View.VISIBLE);
                operator.onChosen(((TextView) chosenLabels.get(chosenIndex)).getText().toString());


            }

            // Set for every navigation key, even at the top or bottom edge, so up and down never
            // pass out of this view.
            isConsumed = true;
        }

        return isConsumed;
    }

    public void setFocus(boolean focus) {
        if (focus) {
            // 提示
            if (hasPrompt) {
                // While focused, the prompt follows the focused row; once focus leaves, it shows
                // the text for the chosen row instead. Rows above 1 keep the previous text.
                if(focusIndex == 0){
                    promptText.setText("选择首页默认为热门直播频道推荐");
                }else if(focusIndex == 1){
                    promptText.setText("选择首页默认为热门点播推荐");
                }
            }

            ((TextView) chosenLabels.get(focusIndex)).setTextColor(0xffefefef);
            // Clearing a running slide makes the image appear at its final layout position at
            // once.
            focusView.clearAnimation();
            focusView.setVisibility(VISIBLE);
        } else {
            // 提示
            if (hasPrompt) {
                if(chosenIndex == 0){
                    promptText.setText("选择首页默认为热门直播频道推荐");
                }else if(chosenIndex == 1){
                    promptText.setText("选择首页默认为热门点播推荐");
                }
            }

            focusView.clearAnimation();
            focusView.setVisibility(INVISIBLE);
            ((TextView) chosenLabels.get(focusIndex)).setTextColor(0xb3efefef);
        }
    }

    /**
     * Must be set before the first Enter or center key, because dispatchKeyEvent calls the
     * operator without a null check.
     */
    public void setOperateChosen(ChosenOperator choosenOperator) {
        this.operator = choosenOperator;
    }
}
