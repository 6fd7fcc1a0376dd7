/*
 * An ImageView that loads images into itself by calling com.b.a.b.f.a(), using one options object
 * that initOptions creates. Each load method calls a, b and c on that object with its own values,
 * either a default drawable or 0, then calls a() to get the d_2 it passes to the loader.
 * loadCachedImage first looks for a file under the app's cache directory. loadImageWithCallback
 * stores a callback before starting its load.
 */
package com.quadarix.baseCtrl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.quadarix.kids.R;

import java.io.File;

public class ImageLoadView extends ImageView {

    /**
     * Created once per construction and reused by every load method; each method sets its drawable
     * values again before calling a().
     */
    private e_2 options;
    ImageLoadCallback callback = null;

    public ImageLoadView(Context context) {
        super(context);
        initOptions();
    }

    public ImageLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initOptions();
    }

    public ImageLoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOptions();
    }

    /**
     * Public, and called from each constructor.
     */
    public void initOptions() {
        options = new e_2().a(true)
                .b(true).a(R.drawable.paul_poster_show_defalut)
                .a(Bitmap.Config.RGB_565).a(com.b.a.b.a.e.EXACTLY)
                .c(R.drawable.paul_poster_show_defalut)
                .b(R.drawable.paul_poster_show_defalut);
    }

    public void loadImage(String url, int defaultImage) {
        // The same defaultImage is passed to a, c and b.
        d_2 option = options.a(defaultImage)
                .c(defaultImage).b(defaultImage)
                .a();
        com.b.a.b.f.a().a(url, this, option);
    }

    // 优先使用缓存目录中已保存的图片，否则下载并写入该文件
    public void loadCachedImage(String url, int defaultImage, String cacheDir) {
        d_2 option = options.a(defaultImage)
                .c(defaultImage).b(defaultImage)
                .a();
        // cacheDir names a subdirectory of the app's cache directory, which is created if it does
        // not exist.
        File imageFile = new File(getContext().getCacheDir(),
                cacheDir);
        if (!imageFile.exists())
            imageFile.mkdirs();
        // The file name is derived from the URL by com.b.a.a.a.b.c().a, so the same URL maps to
        // the same file.
        File cacheFile = new File(imageFile, new com.b.a.a.a.b.c().a(url));
        if (cacheFile.exists()) {
            // An existing file is decoded straight from its path, and the loader is not called.
            setImageDrawable(Drawable.createFromPath(cacheFile
                    .getAbsolutePath()));
        } else {
            com.b.a.b.f.a().a(url, this, option, new CacheLoadListener(this, cacheFile));
        }
    }

    public void loadImageWithCallback(String url, ImageLoadCallback callback) {
        // The callback is stored before the load starts, so it is in place when loadListener is
        // invoked.
        this.callback = callback;
        com.b.a.b.f.a().a(url, this,
                options.a(0)
                        .b(0)
                        .c(0)
                        .a(com.b.a.b.a.e.EXACTLY).b(true)
                        .a(Bitmap.Config.RGB_565).a(), loadListener);

    }

    public void setSrc(String path) {
        // Calls the loader with just the path and this view, without this class's options or a
        // listener.
        com.b.a.b.f.a()
                .a(path, this);
    }

    public void setSrcNoDefault(String path) {
        // Uses the same option calls as loadImageWithCallback, but passes no listener.
        com.b.a.b.f.a().a(path, this, options.a(0)
                .b(0)
                .c(0)
                .a(com.b.a.b.a.e.EXACTLY).b(true)
                .a(Bitmap.Config.RGB_565).a());
    }

    // 把加载结果转发给 callback
    private com.b.a.b.a.d loadListener = new CallbackLoadingListener(this);
}
