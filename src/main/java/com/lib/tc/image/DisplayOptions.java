/*
 * Configures Universal Image Loader from an ImageSetting and builds display options for each call.
 * init stores the setting in a shared ImageConfig and builds base options from its caching,
 * placeholder and rounding choices. It then initializes the global ImageLoader and sets the
 * UilNoRound flag. Each buildOptions variant starts from the same caching, RGB_565, EXIF and
 * EXACTLY scaling settings read from that stored setting, then adds placeholders and a displayer
 * from its arguments. RoundedDisplayer and RoundedDrawable draw a bitmap clipped to a rectangle
 * with separate corner radii.
 */
package com.lib.tc.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.UilNoRound;

/**
 * 图片设置选项
 */
public class DisplayOptions {
	/**
	 * Shared by every caller of getInstance and created on the first call.
	 */
	private static DisplayOptions instance;

	/**
	 * Created by the first init and reused by later ones; it stays null until init runs.
	 */
	private ImageConfig config;

	/**
	 * Creates the single instance lazily. init must run before the buildOptions methods or
	 * isCircular, because they read config's listener.
	 */
	public static DisplayOptions getInstance() {
		if (instance == null) {
			instance = new DisplayOptions();
		}
		return instance;
	}

	private DisplayOptions() {

	}

	/**
	 * 初始化
	 * @param context 上下文对象
	 * @param listener 图片配置监听器
	 */
	public void init(Context context,  ImageSetting listener) {
		initLoader(context, listener);
	}
	
	/**
	 * 创建图片加载器
	 * @param context 上下文
	 * @param listener 图片设置监听器
	 */
	private void initLoader(Context context, ImageSetting listener) {
		// A second init keeps the same ImageConfig and replaces its listener, builder and options.
		if (config == null) {
			config = new ImageConfig();
		}

		config.setListener(listener);

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(listener.isCacheInMemory())  //设置图片是否在内存中缓存
				.cacheOnDisc(listener.isCacheOnDisc())		//设置图片是否在缓存中缓存
				.bitmapConfig(Bitmap.Config.RGB_565)		//设置图片编码
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY);

		// The builder is stored before the steps below. They reach it through config.getBuilder(),
		// so they modify this same builder before it is built.
		config.setBuilder(builder);

		// A rounded setting gives all four corners the listener's radius; otherwise the bitmap is
		// shown unchanged.
		if (config.getListener().isRounded()) {
			config.getBuilder()
					.displayer(new RoundedDisplayer(listener.getRadius(), listener.getRadius(), listener.getRadius(), listener.getRadius()));
		} else {
			config.getBuilder().displayer(new SimpleBitmapDisplayer());
		}
		// Zero means no placeholder, since 0 is never a valid Android resource id. The same check
		// guards the fail and empty-URI images.
		if (listener.getLoadingResId() != 0) {
			config.getBuilder().showImageOnLoading(listener.getLoadingResId());		//图片加载中的图片
		}
		if (listener.getFailResId() != 0) {
			config.getBuilder().showImageOnFail(listener.getFailResId());			//图片加载失败的图片
		}
		if (listener.getEmptyUriResId() != 0) {
			config.getBuilder().showImageForEmptyUri(listener.getEmptyUriResId());	//图片加载空连接
		}

		// Built only after the displayer and placeholders are set; later changes to the builder
		// would not reach these options.
		config.setOptions(builder.build());

		// The loader's default options come from createBuilder. They carry the caching settings
		// but none of the displayer or placeholders set above.
		ImageLoader.getInstance().init(createLoaderConfig(context));

		if (config.getListener().isRounded()) {
			UilNoRound.isNoRound = false;
		} else {
			UilNoRound.isNoRound = true;
		}
	}

	/**
	 * 图形显示是否圆形
	 * @return
	 */
	public boolean isCircular(){
		// Reads the listener, not ImageConfig's circular field. This fails if init has not run
		// yet.
		return this.config.getListener().isCircular();
	}

	/**
	 * 构建单张图片设置
	 *
	 * @param defaultResId 图片加载中的默认图片
	 * @param failResId 图片加载失败时的默认图片
	 * @param emptyUriResId 图片加载空连接的默认图片
	 * @param radius 设置的图片圆角弧度 传入 Integer.MAX_VALUE 时总是使用圆角显示
	 * @return
	 */
	public DisplayImageOptions buildOptions(int defaultResId, int failResId, int emptyUriResId, int radius) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(this.config.getListener().isCacheInMemory())
				.cacheOnDisc(this.config.getListener().isCacheOnDisc())
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY);
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId);
		}
		if (failResId != 0) {
			builder.showImageOnFail(failResId);
		}
		if (emptyUriResId != 0) {
			builder.showImageForEmptyUri(emptyUriResId);
		}

		// Integer.MAX_VALUE forces rounding whatever the setting says. Any other radius rounds
		// only when the setting is rounded. For example, radius 8 with isRounded false sets no
		// displayer, and the library's default displayer applies.
		if (radius == Integer.MAX_VALUE) {
			builder.displayer(new RoundedDisplayer(radius, radius, radius, radius));
		}else{
			if (this.config.getListener().isRounded()) {
				builder.displayer(new RoundedDisplayer(radius, radius, radius, radius));
			}
		}

		return builder.build();
	}

	/**
	 * 构建单张图片设置
	 *
	 * @param defaultResId 图片加载中的默认图片
	 * @param failResId 图片加载失败时的默认图片
	 * @param emptyUriResId 图片加载空连接的默认图片
	 * @param displayer 设置图片显示器
	 * @return
	 */
	public DisplayImageOptions buildOptions(int defaultResId, int failResId, int emptyUriResId, BitmapDisplayer displayer) {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(this.config.getListener().isCacheInMemory())
				.cacheOnDisc(this.config.getListener().isCacheOnDisc())
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY);
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId);
		}
		if (failResId != 0) {
			builder.showImageOnFail(failResId);
		}
		if (emptyUriResId != 0) {
			builder.showImageForEmptyUri(emptyUriResId);
		}
		// A null displayer leaves the library default in place.
		if(displayer != null){
			builder.displayer(displayer);
		}
		return builder.build();
	}

	/**
	 * 构建单张图片设置
	 *
	 * @param defaultDrawable 图片加载中的默认图片Drawable
	 * @param failDrawable 图片加载失败时的默认图片Drawable
	 * @param emptyUriDrawable 图片加载空连接的默认图片Drawable
	 * @param displayer 设置图片显示器
	 * @return
	 */
	public DisplayImageOptions buildOptions(Drawable defaultDrawable, Drawable failDrawable, Drawable emptyUriDrawable, BitmapDisplayer displayer) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(this.config.getListener().isCacheInMemory())
				.cacheOnDisc(this.config.getListener().isCacheOnDisc())
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY);
		// Each null drawable is skipped, so no image is set for that state.
		if(defaultDrawable != null){
			builder.showImageOnLoading(defaultDrawable);
		}
		if( failDrawable != null){
			builder.showImageOnFail( failDrawable );
		}
		if( emptyUriDrawable != null ){
			builder.showImageForEmptyUri( emptyUriDrawable );
		}
		if(displayer != null){
			builder.displayer(displayer);
		}
		return builder.build();
	}

	/**
	 *
	 * @param defaultDrawable 图片加载中的默认图片Drawable
	 * @param failDrawable 图片加载失败时的默认图片Drawable
	 * @param emptyUriDrawable 图片加载空连接的默认图片Drawable
	 * @param radius 设置的图片圆角弧度
	 * @return
	 */
	public DisplayImageOptions buildOptions( Drawable defaultDrawable, Drawable failDrawable, Drawable emptyUriDrawable, int radius){
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(this.config.getListener().isCacheInMemory())
				.cacheOnDisc(this.config.getListener().isCacheOnDisc())
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY);
		if(defaultDrawable != null){
			builder.showImageOnLoading(defaultDrawable);
		}
		if( failDrawable != null){
			builder.showImageOnFail( failDrawable );
		}
		if( emptyUriDrawable != null ){
			builder.showImageForEmptyUri( emptyUriDrawable );
		}
		// Same rule as the resource-id variant: Integer.MAX_VALUE always rounds, and other radii
		// round only when the setting is rounded.
		if (radius == Integer.MAX_VALUE) {
			builder.displayer(new RoundedDisplayer(radius, radius, radius, radius));
		}else{
			if (this.config.getListener().isRounded()) {
				builder.displayer(new RoundedDisplayer(radius, radius, radius, radius));
			}
		}
		return builder.build();
	}

	/**
	 * 创建默认图片
	 * @return 默认图片设置
	 */
	public DisplayImageOptions buildDefaultOptions() {
		return createBuilder().build();
	}

	/**
	 * 创建图片设置构建
	 * @return 图片设置构建
	 */
	private DisplayImageOptions.Builder createBuilder() {
		DisplayImageOptions.Builder builder;
		// Falls back to memory and disk caching when no setting is stored.
		if (this.config.getListener() == null) {
			builder = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.EXACTLY);
		} else {
			builder = new DisplayImageOptions.Builder() //对图片的设置
					.cacheInMemory(this.config.getListener().isCacheInMemory()) 	//设置图片是否在内存中缓存
					.cacheOnDisc(this.config.getListener().isCacheOnDisc()) 		//设置图片是否在缓存中缓存
					.bitmapConfig(Bitmap.Config.RGB_565) 	//设置图片编码
					.considerExifParams(true)	// 默认
					.imageScaleType(ImageScaleType.EXACTLY); 	// 默认
		}
		return builder;
	}

	/**
	 * 创建图片加载配置
	 * @param context 上下文
	 * @return 图片加载配置
	 */
	private ImageLoaderConfiguration createLoaderConfig(Context context) {
		// denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in the memory
		// cache. Both cache sizes come from the setting.
		return new ImageLoaderConfiguration.Builder(context)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(this.config.getListener().getMemoryCacheSize())
				.defaultDisplayImageOptions(createBuilder().build())
				.discCacheSize(this.config.getListener().getDiscCacheSize())
				.build();
	}

	//圆角图片工具方法
	private Bitmap roundBitmap( Bitmap bitmap, float rx ) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		canvas.drawRoundRect(rectF, rx, rx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		bitmap.recycle();

		return output;
	}

	/**
	 * Shows a loaded bitmap as a RoundedDrawable with four independent corner radii and an
	 * optional inset margin.
	 */
	static class RoundedDisplayer implements BitmapDisplayer {
		private int radiusTopLeft;
		private int radiusTopRight;
		private int radiusBottomRight;
		private int radiusBottomLeft;

		private int margin;

		// 默认无边矩
		public RoundedDisplayer( int rtl, int rtr, int rbr, int rbl ) {
			this( rtl, rtr, rbr, rbl, 0 );
		}

		// 指定边矩
		public RoundedDisplayer( int rtl, int rtr, int rbr, int rbl, int margin ) {
			this.radiusTopLeft = rtl;
			this.radiusTopRight = rtr;
			this.radiusBottomRight = rbr;
			this.radiusBottomLeft = rbl;

			this.margin = margin;
		}

		@Override
		public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
			// Only ImageView targets are accepted; any other ImageAware throws
			// IllegalArgumentException.
			if (!(imageAware instanceof ImageViewAware)) {
				throw new IllegalArgumentException(
						"ImageAware should wrap ImageView. ImageViewAware is expected.");
			}

			imageAware.setImageDrawable(new RoundedDrawable(bitmap,
					this.radiusTopLeft, this.radiusTopRight,
					this.radiusBottomRight, this.radiusBottomLeft, this.margin));
		}

		/**
		 * Paints the bitmap through a clamped shader that fills a rounded-rectangle path.
		 */
		static public class RoundedDrawable extends Drawable {
			private int radiusTopLeft;
			private int radiusTopRight;
			private int radiusBottomRight;
			private int radiusBottomLeft;

			private final BitmapShader shader;
			private final RectF imageRect;
			private final RectF bounds = new RectF();
			private final Paint paint;

			private int margin;

			public RoundedDrawable( Bitmap bitmap, int rtl, int rtr, int rbr, int rbl, int margin ) {
				this.radiusTopLeft = rtl;
				this.radiusTopRight = rtr;
				this.radiusBottomRight = rbr;
				this.radiusBottomLeft = rbl;
				this.margin = margin;

				this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
				// The source area is the bitmap shrunk by margin on each side. For example, a 200
				// x 100 bitmap with margin 10 gives the rectangle 10,10 to 190,90.
				this.imageRect = new RectF(this.margin, this.margin,
						bitmap.getWidth() - this.margin, bitmap.getHeight()
						- this.margin);

				this.paint = new Paint();
				this.paint.setAntiAlias(true);
				this.paint.setShader(this.shader);
			}

			@Override
			protected void onBoundsChange( Rect bounds ) {
				super.onBoundsChange(bounds);

				// The target area is the drawable's width and height, inset by margin on each
				// side.
				this.bounds.set(this.margin, this.margin, bounds.width()
						- this.margin, bounds.height() - this.margin);

				Matrix matrix = new Matrix();
				// FILL scales each axis on its own, so the image can stretch: 200 x 100 into 100 x
				// 100 scales x by 0.5 and y by 1.
				matrix.setRectToRect(imageRect, this.bounds, Matrix.ScaleToFit.FILL );
				this.shader.setLocalMatrix(matrix);
			}

			@Override
			public void draw( Canvas canvas ) {
				// Path.addRoundRect takes an x and a y radius per corner, in the order top-left,
				// top-right, bottom-right, bottom-left, so each value appears twice.
				float[] radii = { this.radiusTopLeft, this.radiusTopLeft,
						this.radiusTopRight, this.radiusTopRight,
						this.radiusBottomRight, this.radiusBottomRight,
						this.radiusBottomLeft, this.radiusBottomLeft };
				Path path = new Path();
				path.addRoundRect(this.bounds, radii, Path.Direction.CW);

				// Until onBoundsChange runs, bounds is empty and nothing is drawn.
				canvas.drawPath(path, this.paint);
			}

			@Override
			public int getOpacity() {
				// Translucent because the rounded corners leave transparent pixels.
				return PixelFormat.TRANSLUCENT;
			}

			@Override
			public void setAlpha( int alpha ) {
				this.paint.setAlpha(alpha);
			}

			@Override
			public void setColorFilter( ColorFilter cf ) {
				this.paint.setColorFilter(cf);
			}

		}
	}

	/** Options whose corners are all rounded by the radius. */
	public DisplayImageOptions buildRoundedOptions(int defaultResId, int failResId, int emptyUriResId, int radius) {
		// Follows the same radius rules as buildOptions: when the setting is not rounded, only
		// Integer.MAX_VALUE rounds.
		return buildOptions(defaultResId, failResId, emptyUriResId, radius);
	}

	public DisplayImageOptions buildDisplayerOptions(int defaultResId, int failResId, int emptyUriResId, BitmapDisplayer displayer) {
		return buildOptions(defaultResId, failResId, emptyUriResId, displayer);
	}

	public DisplayImageOptions getDefaultOptions() {
		return buildDefaultOptions();
	}
}
