/*
 * An ImageView that loads one image from a path by calling com.b.a.b.f.a(). Each call passes
 * displayOptions, built in initOptions, together with loadListener. A FullscreenLoadCallback can
 * be registered with setFullscreenImageloaderListener.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.quadarix.helper.Logger;
import com.quadarix.kids.R;

public class FullscreenImageLoadView extends ImageView {
    private d_2 displayOptions = null;
    /**
     * Stays null until setFullscreenImageloaderListener is called.
     */
    FullscreenLoadCallback listener;

    public FullscreenImageLoadView(Context context) {
        super(context);
        initOptions();
    }

    public FullscreenImageLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initOptions();
    }

    public FullscreenImageLoadView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        initOptions();
    }

    /**
     * Builds displayOptions once per construction, and every later setSrc call reuses them.
     */
    private void initOptions() {
        displayOptions = new e_2().a(true)
                .b(true).a(R.drawable.paul_poster_show_defalut)
                .a(Bitmap.Config.RGB_565).a(com.b.a.b.a.e.EXACTLY)
                .c(R.drawable.paul_poster_show_defalut)
                .b(R.drawable.paul_poster_show_defalut)
                .a();
    }

    public void setFullscreenImageloaderListener(
            FullscreenLoadCallback listener) {
        this.listener = listener;
    }

    public void setSrc(String path) {
        // Appending "" turns a null path into the text "null" for the log, so logging a null path
        // does not fail.
        Logger.debug("FullscreenImageLoadView", path + "");

        if (displayOptions != null) {
            // A null or empty path becomes "", so the loader is never handed null.
            if ((path == null || path.length() <= 0)) {
                path = "";
            }

            com.b.a.b.f.a().a(path, this, displayOptions, loadListener);
        }
    }

    // 把加载结果转发给 listener
    private com.b.a.b.a.d loadListener = new FullscreenLoadListener(this);
}
