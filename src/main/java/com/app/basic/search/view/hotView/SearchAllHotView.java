/*
 * Hosts the hot-recommendation area by inflating search_all_hot_view into itself from every
 * constructor. It also provides a lookup that walks up the parent chain to the nearest enclosing
 * FocusManagerLayout.
 */
package com.app.basic.search.view.hotView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.app.basic.R;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.plugin.res.ResManager;

/**
 * 描述：热播推荐的所有子View<br>
 */
public class SearchAllHotView extends FocusRelativeLayout {

    public SearchAllHotView(Context context) {
        super(context);
        initView(context);
    }

    public SearchAllHotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchAllHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        ResManager.getInstance().inflate(R.layout.search_all_hot_view, this, true);
    }

    /**
     * 查找FocusManagerLayout
     */
    public FocusManagerLayout findFocusManagerLayout(){
        ViewParent temp = getParent();
        FocusManagerLayout focusManagerLayout = null;
        // Climbs one parent at a time. A null parent means no ancestor is a FocusManagerLayout, so
        // null is returned.
        while (!(temp instanceof FocusManagerLayout)){
            if(temp == null){
                return focusManagerLayout;
            }
            temp = temp.getParent();
        }
        // The loop only ends here once temp is a FocusManagerLayout, so the cast that follows is
        // reached on that path.
        if(temp instanceof FocusManagerLayout){
            focusManagerLayout = (FocusManagerLayout) temp;
        }
        return focusManagerLayout;
    }

}
