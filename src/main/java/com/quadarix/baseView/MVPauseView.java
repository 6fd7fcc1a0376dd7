/*
 * Builds a fixed-size pause overlay: a semi-transparent black absolute layout holding a clock, an
 * exhibition view and a focus frame. The exhibition stays idle until startExhibition creates its
 * data and controller and hands the controller to the view as its listener. Until then getCount
 * returns 0 and isExhibitionRunning returns false. Every key event goes straight to the exhibition
 * view.
 */
package com.quadarix.baseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadarix.baseCtrl.ExitPageTimeView;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.ExitPageLayout;
import com.quadarix.helper.TimeViewLayout;
import com.quadarix.helper.ViewLayout;
import com.quadarix.kids.R;
import com.quadarix.live.support.ExhibitionView;

public class MVPauseView extends LinearLayout {
    private ExhibitionView exhibitionView;
    private ExhibitionController exhibitionController;
    private ExhibitionData exhibitionData;
    private ImageView focusImage;

    public MVPauseView(Context context) {
        super(context);

        initViews();
    }

    public MVPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        Context context = getContext();

        AbsoluteLayout layout = new AbsoluteLayout(context);
        // The value is ARGB: black with alpha 0xb2, so the content behind stays partly visible.
        layout.setBackgroundColor(0xb2000000);

        ExitPageTimeView timeView = new ExitPageTimeView(context);
        exhibitionView = new ExhibitionView(context);
        focusImage = new ImageView(context);
        focusImage.setImageResource(R.drawable.rect_focused);
        focusImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Stays hidden until startExhibition shows it and passes it to the controller.
        focusImage.setVisibility(INVISIBLE);

        layout.addView(timeView, new AbsoluteLayout.LayoutParams(
                TimeViewLayout.width, TimeViewLayout.height, ViewLayout.timeX, ViewLayout.timeY));
        layout.addView(exhibitionView, new AbsoluteLayout.LayoutParams(
                ExitPageLayout.width, ViewLayout.exhibitionHeight, 0, ViewLayout.exhibitionY));
        layout.addView(focusImage, new AbsoluteLayout.LayoutParams(ViewLayout.focusWidth,
                ViewLayout.focusHeight, ViewLayout.focusX, ViewLayout.focusY));

        LinearLayout.LayoutParams params = new LayoutParams(
                ExitPageLayout.width, ExitPageLayout.height);

        addView(layout, params);
    }

    /**
     * Each call replaces the data and controller with new ones for currentId and mvOrMvTopic. It
     * rebinds the view's listener before switching the view on with setState(true).
     */
    public void startExhibition(String currentId, TagListener tagListener, String mvOrMvTopic){
        Context context = getContext();
        focusImage.setVisibility(VISIBLE);
        exhibitionData = new ExhibitionData(currentId,
                ContentManager.getInstance(context),mvOrMvTopic);
        exhibitionController = new ExhibitionController(context, exhibitionData, focusImage, tagListener);
        exhibitionView.setExhibitionListener(exhibitionController);
        exhibitionView.setState(true);
        invalidate();
    }

    public boolean isExhibitionRunning() {
        if(exhibitionController != null) {
            return exhibitionController.isRunning();
        }

        return false;
    }
    
    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
    	// Returns only the exhibition view's result and skips normal dispatch, so keys reach no
    	// other child through this path.
    	return exhibitionView.dispatchKeyEvent(event);
    }

    public int getCount(){
    	return exhibitionData != null ? exhibitionData.getCount():0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always reports the ExitPageLayout size.
        setMeasuredDimension(ExitPageLayout.width, ExitPageLayout.height);
    }

}
