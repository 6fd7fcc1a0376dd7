/*
 * Shows a timed sequence of logo images over a video view, driven by player events. onPlayerEvent
 * turns each event code into a Message for LogoHandler on a pooled background thread: 1 parses the
 * JSON config through loadLogo, 2 attaches through addLogo, 6 redraws, and 3, 5 and 7 tear down,
 * reset or swap the container. A redraw picks the scenes whose in/out window holds the current
 * position within the loop and sizes them with calculateLayout. It then either paints their
 * bitmaps onto a transparent overlay SurfaceView or places LogoView children that fade in briefly.
 * A 500 ms Timer asks for redraws near scene boundaries, and fields such as container, currentLogo
 * and state are read and written from the handler thread, the UI thread and timer threads.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.config.ConfigFetcher;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfigBak;
import com.tencent.qqlive.mediaplayer.logic.CaptureSupport;
import com.tencent.qqlive.mediaplayer.utils.CgiCacheManager;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.LogoLoadTask;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.MessageSender;
import com.tencent.qqlive.mediaplayer.utils.ScheduledExecutor;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one parsed logo config per video and URL pair and shows it over the player's view until
 * release.
 */
public class DynamicsLogoMgr implements SubtitleEventListener{
	/**
	 * Carries the video id and config URL from an event-0 message to loadLogo; tag holds the URL.
	 */
	private class LogoTaskInfo{
		private String vid;
		private String tag;
	}
	
	/**
	 * Pixel placement from calculateLayout; offsetX is measured from the container's right edge,
	 * offsetY from its top, and alpha is a percentage drawn as 255*alpha/100.
	 */
	private class LogoLayout{
		private float offsetX = 0.0f;	//坐标
		private float offsetY = 0.0f;
		private float width = 0.0f;		//宽高
		private float height = 0.0f;
		private int alpha = 0;			//透明度
	}
	/**
	 * Fades one LogoView in over two ticks of its own Timer and cancels that Timer on the third
	 * tick.
	 */
	private class LogoFadeTask extends java.util.TimerTask{

		private  ImageView image;
		private int alpha;
		private int step=1;
		private  Timer timer = null;
		
		public LogoFadeTask(ImageView imageView, int logoAlpha, Timer logoTimer) {
	         image = imageView;
	         // Converts the percentage to a 0–250 scale; for logoAlpha 80 this gives 200, so the
	         // ticks set 100, then 200, then cancel.
	         alpha = 250*logoAlpha/100;
	         timer = logoTimer;
		}
		@Override
		public void run() {
			// View alpha is changed on the UI thread, because Timer ticks run on the timer's own
			// thread.
			ScheduledExecutor.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if(step>2&&timer!=null){
						timer.cancel();
						Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logo timer canceld");
					}else{
			        	// setImageAlpha exists only from API 16, so older releases use setAlpha; a
			        	// zero alpha still advances step but leaves the image untouched.
			        	if(Build.VERSION.SDK_INT<16){
				        	if(alpha>0)
				        		image.setAlpha(alpha*step/2);
			            }else{
			            	if(alpha>0)
			            		image.setImageAlpha((alpha*step/2));
			            }				            
			            step++;
					}
				}					
			});
		}		
	}
	
	/**
	 * Runs the logo operations on the pooled handler thread one at a time, in the order messages
	 * arrive.
	 */
	class LogoHandler extends Handler{
		
		public LogoHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
            switch(msg.what){
            case 1://loadLogo
            	loadLogo(((LogoTaskInfo)msg.obj).tag, ((LogoTaskInfo)msg.obj).vid);
            	break;
            case 2://addLogo
            	addLogo(msg.arg1, msg.arg2, (ViewGroup)msg.obj);
            	break;
			case 3:
				release();
				break;
			case 4:
				setRunMode(msg.arg1);
				break;
			// Resets playback state and returns the thread to HandlerThreadPool without touching
			// any views, unlike release, which also detaches them on the UI thread.
			case 5:
				container = null;
				surfaceView = null;
				state = LOGO_INVALID;
				switchingDefn = false;
				loopIndex = 0;
				startTime = 0;
				HandlerThreadPool.getInstance().recycle(handlerThread, logoHandler);
				cancelTimer();
				break;
			case 6://redraw
				// The surface path is taken when capture support is off and the player renders
				// into a SurfaceView; otherwise logos become real child views placed on the UI
				// thread.
				if(!CaptureSupport.enabled&&(container!=null)&& ((IVideoViewBase) container).getCurrentDisplayView() instanceof SurfaceView){
					DynamicsLogo currentLogo = DynamicsLogoMgr.this.currentLogo;
					// If the overlay surface or the config isn't usable yet, the draw is deferred
					// through pendingShow, which frameListener uses to retry after a bitmap loads.
					if(!surfaceReady||state==LOGO_RELEASED||state ==LOGO_INVALID||surfaceView==null||currentLogo==null){ 
						pendingShow  = true;
					}else{
						ArrayList<DynamicsLogo.Scenes> logos = null;
						logos =currentLogo.getScenes();
						if(logos==null||logos.size()<=0){
							
						}else{
	
						try{
							long time = 0;
							int defer = 0;
							if(player!=null){
								long position;
								// Config run mode 2 measures the loop against wall-clock time
								// since startTime (set on event 103); other modes follow the
								// player's position.
								if(DynamicsLogoMgr.this.currentLogo.getRunMode()!=2){
									position = player.getCurrentPostion();
								}else{
									position = System.currentTimeMillis() - startTime;
								}
								// Once the config's repeat count is used up, the scene views are
								// removed from the container; a repeat of 0 loops forever.
								if(DynamicsLogoMgr.this.currentLogo.getRepeatCount()!=0&&position>DynamicsLogoMgr.this.currentLogo.getDuration()*DynamicsLogoMgr.this.currentLogo.getRepeatCount()){
									for (int i = 0; i < logos.size(); i++) {								
										container.removeView(logos.get(i).getView());	
									   }
								}
								// Example: duration 10000 and position 23500 give time 3500 in
								// loop 2, so a scene with in 1000, out 5000, start 1 and end 3 is
								// drawn. A duration of 0 throws here, and the catch below skips
								// the frame.
								time = position % DynamicsLogoMgr.this.currentLogo.getDuration();
								loopIndex = (int)position/DynamicsLogoMgr.this.currentLogo.getDuration();
							}							    							   
							// The whole overlay is cleared with CLEAR each frame so scenes that
							// left their window vanish before visible bitmaps are painted.
							Canvas canvas = surfaceView.getHolder().lockCanvas();
							if (null != canvas) {							
							Paint paint = new Paint();
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
							canvas.drawPaint(paint);
							paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
							   for (int i = 0; i < logos.size(); i++) {
									// in and out are exclusive bounds: a scene with in 1000 is not
									// drawn at exactly time 1000. An end of 0 makes a scene show
									// in every loop.
									if(logos.get(i).getIn()<time&&logos.get(i).getOut()>time){											
										int defered = logos.get(i).getOut()-(int)time;
										if(defered>0&&(defered<defer||defer==0)){
											defer = defered;
										}
										if((loopIndex>=logos.get(i).getStart()&&loopIndex<logos.get(i).getEnd())||logos.get(i).getEnd()==0){	
											LogoLayout Layout = calculateLayout(logos.get(i).getLogo(), currentLogo.getScale());	
											Bitmap bitmap = logos.get(i).getView().getBitmap();
											if(bitmap!=null){
												Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
												// dst is anchored from the right: its right edge
												// sits offsetX pixels inside the container's right
												// edge and it extends width pixels leftward.
												Rect dst = new Rect((int)(container.getWidth()-Layout.offsetX-Layout.width),(int)Layout.offsetY,(int)(container.getWidth()-Layout.offsetX),(int)(Layout.offsetY+Layout.height)); 
												Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logoW="+(int)(container.getWidth()-Layout.offsetX-Layout.width)+"::"+"logoH"+(int)Layout.offsetY+"HH="+(int)(container.getWidth()-Layout.offsetX)+"ww="+(int)(Layout.offsetY+Layout.height));
												Paint pp = new Paint();
												// Example: a scene alpha of 60 becomes paint alpha
												// 153.
												pp.setAlpha(255*Layout.alpha/100);
												pp.setFilterBitmap(true);
												canvas.drawBitmap(logos.get(i).getView().getBitmap(), src,dst,pp);	
											}
										}
									}
							   }   
							   surfaceView.getHolder().unlockCanvasAndPost(canvas);
							   // Cleared after each posted frame; release and case 7 remove the
							   // overlay from the container only while this is false.
							   surfaceAttached = false;
							 }	
						}catch(Throwable e){	
							Logger.log(LOG_FILE, 0, 40, LOG_TAG, e.toString());
						   }
						}
					}
					// Both the drawn and the deferred branch mark the logo shown and record the
					// container size, which addLogo compares to skip repeated requests.
					state  = LOGO_SHOW;
					ready = true;
					Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logoShowSurface, done ");
					if(container!=null){
					    viewWidth = container.getWidth();
					    viewHeight = container.getHeight();
					}
			    }else{
			    	// Path for capture mode or a non-SurfaceView display: scenes are LogoView
			    	// children of the container, so every view change runs on the UI thread.
			    	ScheduledExecutor.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							DynamicsLogo currentLogo = DynamicsLogoMgr.this.currentLogo;
							if(currentLogo!=null){
								ArrayList<DynamicsLogo.Scenes> logos = null;
								logos =currentLogo.getScenes();
								if(logos==null||logos.size()<=0){

								}else{
				
								try{
									long time = 0;
									int defer = 0;
									if(player!=null){
										long position;
										if(DynamicsLogoMgr.this.currentLogo.getRunMode()!=2){
											position = player.getCurrentPostion();
										}else{
											position = System.currentTimeMillis() - startTime;
										}									
										if(DynamicsLogoMgr.this.currentLogo.getRepeatCount()!=0&&position>DynamicsLogoMgr.this.currentLogo.getDuration()*DynamicsLogoMgr.this.currentLogo.getRepeatCount()){
											for (int i = 0; i < logos.size(); i++) {								
												container.removeView(logos.get(i).getView());	
											   }
										}
										time = position % DynamicsLogoMgr.this.currentLogo.getDuration();
										loopIndex = (int)position/DynamicsLogoMgr.this.currentLogo.getDuration();
									}							    							   
								 for (int i = 0; i < logos.size(); i++) {	
										if(logos.get(i).getIn()<time&&logos.get(i).getOut()>time){											
											int defered = logos.get(i).getOut()-(int)time;
											if(defered>0&&(defered<defer||defer==0)){
												defer = defered;
											}
											if((loopIndex>=logos.get(i).getStart()&&loopIndex<logos.get(i).getEnd())||logos.get(i).getEnd()==0){		
												LogoLayout Layout = calculateLayout(logos.get(i).getLogo(), currentLogo.getScale());	
												// Mirrors the surface path's right-anchored rect:
												// TOP|RIGHT gravity, with offsetY as the top margin
												// and offsetX as the right margin.
												android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams((int)Layout.width, (int)Layout.height);
												params.setMargins(0, (int)Layout.offsetY, (int)Layout.offsetX, 0);
												params.gravity = Gravity.TOP|Gravity.RIGHT;
												//每个logo用单独的定时器渐显
												Timer fadeTimer = new Timer();
												fadeTimer.scheduleAtFixedRate(new LogoFadeTask(logos.get(i).getView(), Layout.alpha, fadeTimer), 0, 20);
												Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logoW="+Layout.width+"::"+"logoH"+Layout.height+"x="+Layout.offsetX+"y="+Layout.offsetY);
												// A view that already has a parent only gets new
												// params; one without a parent is added with them.
												if(logos.get(i).getView().getParent()!=null){
													logos.get(i).getView().setLayoutParams(params);
												}else{							    					
													container.removeView(logos.get(i).getView());										    					
													container.addView(logos.get(i).getView(), params);
												}
											}else{
												// Scenes outside their loop range or time window are
												// removed, so the children match the current frame.
												container.removeView(logos.get(i).getView());
											}
										}else{
											Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logo remove");									
											container.removeView(logos.get(i).getView());
										}
								   }				    
									}catch(Exception e){
									}catch(OutOfMemoryError e){
									}
								}
							}
							state  = LOGO_SHOW;
							ready = true;
							Logger.log(LOG_FILE, 0, 40, LOG_TAG, "logoShowImageView, done ");
							if(container!=null){
							viewWidth = container.getWidth();
							viewHeight = container.getHeight();
							}	
						}					    	
			    	});	
			    }	
                break;
			case 7://当container有改变，更新
				// A null obj means the view is going away: the overlay or scene views are removed,
				// the refresh timer stops, and started is cleared so the next addLogo rebuilds the
				// overlay and timer. A non-null obj only swaps the container reference.
				if(msg.obj==null){
					ScheduledExecutor.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							if(container!=null){
								 if(!CaptureSupport.enabled&& ((IVideoViewBase) container).getCurrentDisplayView() instanceof SurfaceView){
								 	 if(!surfaceAttached)
								       container.removeView(surfaceView);
								 }else{
								    	if(currentLogo!=null&&currentLogo.getScenes()!=null){
								    		for(int i=0;i<currentLogo.getScenes().size();i++){
							    					if(container!=null)
							    						container.removeView(currentLogo.getScenes().get(i).getView());
							    			}		
								    	}
								 }
								container = null;
								if(timer!=null){
								timer.cancel();
								timer=null;
								}
								viewWidth = 0;
								viewHeight = 0;	
							}
						started = false;
						}catch(Exception e){}
					}				
					});
				    
				}else{
					try{	
					container = (ViewGroup)msg.obj;				
					}catch(Exception e){}
				}
			    break;
            }
		}
		
	}
	static String LOG_TAG = "Mediaplayermgr";
	static String LOG_FILE = "DynamicsLogoMgr.java";
	private final static int LOGO_UNINIT = 1;	//刚初始化
	private final static int LOGO_DATA_READY = 2;	//等待绘制
	private final static int LOGO_SHOW = 3;		//已经展示
	private final static int LOGO_RELEASED = 4;	//已释放
	private final static int LOGO_INVALID = 5;	//已重置，不可用
	/**
	 * Used to build the overlay SurfaceView and the LogoViews and to get the CGI cache manager.
	 */
	Context context;
	boolean ready= false;	//是否可用，初始化完成，有logo并且展示
	ViewGroup container;
	int state = LOGO_UNINIT;	//状态
	private int videoWidth;		//视频真实宽度
	private int videoHeight;	//视频真实高度
	private int runMode;		//运行模式，与画面尺寸相关
	int viewWidth ;				//实际窗口宽度
	int viewHeight;	            //窗口高度
	TVK_IMediaPlayer player;	//播放
	SurfaceView surfaceView = null;  
	boolean surfaceReady = false;//surfaceView是否可用
	private boolean started = false;				//已经开始，addlogo之后为true
	private boolean surfaceAttached = false;
	/**
	 * Keyed by vid plus MessageSender.hash of the config URL; entries are never removed, so
	 * returning to a video reuses its parsed scenes.
	 */
	private HashMap<String, DynamicsLogo> logoCache = new HashMap<String,DynamicsLogo>();			//logo的缓存
	private boolean switchingDefn = false;		   //是否正在切换清晰度
	/**
	 * Count of whole config durations already played, compared with each scene's start and end.
	 */
	int loopIndex = 0;
	/**
	 * Wall-clock base for config run mode 2; set on event 103 and zeroed by reset and release.
	 */
	long startTime = 0;
	/**
	 * The 500 ms refresh Timer; null while stopped, which is how startTimer avoids starting a
	 * second one.
	 */
	private Timer timer = null;	

	/**
	 * Set when a surface redraw had to be deferred; frameListener consumes it once a bitmap has
	 * loaded and the surface is ready.
	 */
	boolean pendingShow = false;
	/**
	 * Only stores references; the handler thread is obtained on the first event 0 that carries
	 * logos, and events before that are dropped.
	 */
	public DynamicsLogoMgr(Context context, TVK_IMediaPlayer player){
		this.context = context;
		this.player = player;
	}
	
	/**
	 * Config in use; replaced by loadLogo and read from the handler, UI and timer threads.
	 */
	DynamicsLogo currentLogo;
	
	/**
	 * Runs on the handler thread for message 1, so any config fetch happens off the UI thread.
	 */
	public void loadLogo(String url, String vid){
		// The cache key is vid plus the hash of the URL. A config already cached for that key is
		// never reparsed; currentLogo is switched back to it instead.
		if(!TextUtils.isEmpty(url)&&logoCache!=null&&logoCache.containsKey(vid+MessageSender.hash(url))){
			currentLogo = logoCache.get(vid+MessageSender.hash(url));
		}
		// An empty url skips both branches and leaves currentLogo as it was.
		if(!TextUtils.isEmpty(url)&&(logoCache==null||!logoCache.containsKey(vid+MessageSender.hash(url)))){
			String content =null;		           
			try{
				 CgiCacheManager cacheManager = CgiCacheManager.getInstance(context);		        	     
				 // The config text is read from the CGI cache first; only a miss fetches it with
				 // ConfigFetcher and stores it back. Without a cache manager, content stays null
				 // and nothing is parsed.
				 if (cacheManager != null){
					 content = cacheManager.get(vid+MessageSender.hash(url));
					 if (TextUtils.isEmpty(content)){      
			                content = ConfigFetcher.fetch(url); 
					        cacheManager.put(vid+MessageSender.hash(url), content);		               
					 }	        	            
				 }			
				if(content!=null){
					JSONObject jsonContent = new JSONObject(content);
					if(jsonContent!=null){						
						DynamicsLogo logo  = new DynamicsLogo();
						if(jsonContent.has("runmod"))
							logo.setRunMode(jsonContent.optInt("runmod"));
						if(jsonContent.has("duration"))
							logo.setDuration(jsonContent.optInt("duration",0));//整个logo的时长，单位毫秒
						if(jsonContent.has("start"))
							logo.setStart(jsonContent.optInt("start", 0));
						if(jsonContent.has("rw"))
							logo.setRw(jsonContent.optInt("rw", 0));
						if(jsonContent.has("repeat"))
							logo.setRepeat(jsonContent.optInt("repeat", 0));
						// getJSONArray throws when scenes is missing, so such a config is only
						// logged by the catch and is neither cached nor made current.
						JSONArray scenes = jsonContent.getJSONArray("scenes");
						if(scenes!=null){
							for(int j=0;j<scenes.length();j++){
								DynamicsLogo.Scenes scene = new DynamicsLogo.Scenes();
								if(scenes.getJSONObject(j).has("in"))
								scene.setIn(scenes.getJSONObject(j).optInt("in",0));
								if(scenes.getJSONObject(j).has("out"))
								scene.setOut(scenes.getJSONObject(j).optInt("out",0));
								if(scenes.getJSONObject(j).has("start"))
								scene.setStart(scenes.getJSONObject(j).optInt("start"));
								if(scenes.getJSONObject(j).has("end"))
								scene.setEnd(scenes.getJSONObject(j).optInt("end"));
								// All entries of wi write into one Logo, so with several entries
								// each field keeps the value of the last entry that has it.
								if(scenes.getJSONObject(j).has("wi")){
									JSONArray wi = scenes.getJSONObject(j).getJSONArray("wi");
									Logo sceneLogo = new Logo();
									for(int i=0;i<wi.length();i++){
										if(wi.getJSONObject(i).has("id"))
										sceneLogo.setId(wi.getJSONObject(i).optInt("di",0));
										if(wi.getJSONObject(i).has("x"))
										sceneLogo.setX(wi.getJSONObject(i).optInt("x",0));
										if(wi.getJSONObject(i).has("y"))
										sceneLogo.setY(wi.getJSONObject(i).optInt("y",0));//logo的上坐标
										if(wi.getJSONObject(i).has("w"))
										sceneLogo.setWidth(wi.getJSONObject(i).optInt("w",0));//logo的宽
										if(wi.getJSONObject(i).has("h"))
										sceneLogo.setHeight(wi.getJSONObject(i).optInt("h",0));//logo的高
										if(wi.getJSONObject(i).has("a"))
										sceneLogo.setAlpha(wi.getJSONObject(i).optInt("a",0)); 									
										if(wi.getJSONObject(i).has("md5"))
										sceneLogo.setMd5(wi.getJSONObject(i).getString("md5"));									//logo图片的md5
										if(wi.getJSONObject(i).has("url"))
										sceneLogo.setUrl(wi.getJSONObject(i).getString("url"));//logo图片的url
									}
									scene.setLogo(sceneLogo);
									// Each scene with wi gets its own LogoView, which LogoLoadTask
									// fills with the image; frameListener is passed to that task.
									LogoView loader = new LogoView(context);
									scene.setView(loader);
									new LogoLoadTask(context, frameListener, loader).execute(
											sceneLogo.getUrl(), sceneLogo.getMd5(),sceneLogo.getFileName(), String.valueOf(sceneLogo.getId()));
								}
								logo.addScene(scene);
							}
							
						}
						// currentLogo is set here the first time a key is cached.
						if(logoCache!=null&&!logoCache.containsKey(vid+MessageSender.hash(url))){
							logoCache.put(vid+MessageSender.hash(url), logo);	
						    currentLogo  = logo;
						}
					}							
				
				}
			}catch (Exception e) {
				Logger.log(LOG_FILE, 0, 40, LOG_TAG, "download logo ex:" + e.toString());	          
			}	         
		}
		
	}
	
	/**
	 * Runs on the handler thread for message 2 and records the video size and container that
	 * calculateLayout scales against.
	 */
	public void addLogo(int vWidth, int vHeight, ViewGroup viewGroup) {
		if(viewGroup==null||vWidth<=0||vHeight<=0||viewGroup.getHeight()<=0||viewGroup.getWidth()<=0){
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, size invalid debug"+", viewGroup:"+(viewGroup==null?"true":"false")
					+", videoW:"+vWidth+", videoH"+vHeight+", viewGroup.getHeight():"+(viewGroup!=null?viewGroup.getHeight():-1)+", viewGroup.getWidth():"+(viewGroup!=null?viewGroup.getWidth():-1));
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, size invalid");
		}else if(ready&&viewGroup.getWidth()== viewWidth&&viewGroup.getHeight()==viewHeight&&vWidth == videoWidth&&vHeight == videoHeight&&container== viewGroup){
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, size invalid, not equal");
		}else if(state==LOGO_DATA_READY||state==LOGO_RELEASED){
			Logger.log(LOG_FILE, 0, 10, LOG_TAG, "addLogo, state error: "+state);
		}else{
			videoWidth = vWidth;
			videoHeight = vHeight;
			container = viewGroup;
			// The first call after start or detach creates the overlay and the timer; later calls
			// only re-lay out.
			if(!started){
				//初始化，添加surfaceview
				 if(!CaptureSupport.enabled&& ((IVideoViewBase) container).getCurrentDisplayView() instanceof SurfaceView){
					 final Context con = context;
					ScheduledExecutor.runOnUiThread(new Runnable(){	
						@Override
						public void run() {
							try{
								surfaceView = new SurfaceView(con);
								surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
								surfaceView.getHolder().addCallback(new SurfaceHolderCallbackImpl());
								Logger.log(LOG_FILE, 0, 40, LOG_TAG, "initview ");
								android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT,android.widget.FrameLayout.LayoutParams.MATCH_PARENT);		    
								if(container!=null){
									container.removeView(surfaceView);	
								    // Zeroing the recorded size makes the next addLogo with the
								    // same sizes pass the duplicate check.
								    viewWidth = 0;
								    viewHeight = 0;
								}
								container.addView(surfaceView,params);
								surfaceView.setZOrderMediaOverlay(true);
						    }catch(Exception e){		
						    }		               				
				 }});    
				}
				startTimer();
				started = true;
				
			}
			this.state  = LOGO_DATA_READY;
			// The redraw waits 300 ms so the UI-thread runnable above can create the overlay; if
			// the surface still isn't ready, case 6 defers through pendingShow.
			logoHandler.sendEmptyMessageDelayed(6,300);
		}
	}
	
    /**
     * Tracks the overlay surface: surfaceReady gates drawing in case 6, and each size change
     * replaces queued redraws with one 300 ms later.
     */
    class SurfaceHolderCallbackImpl implements SurfaceHolder.Callback{

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if(logoHandler!=null){
				logoHandler.removeMessages(6);
				logoHandler.sendEmptyMessageDelayed(6,300);
				state = LOGO_DATA_READY;
			}
			
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {	
			surfaceReady = true;
	        // pendingShow is cleared without drawing here; the surfaceChanged call that follows
	        // creation queues the redraw.
	        if(pendingShow ){
	        	pendingShow =false;
	        }
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
           surfaceReady = false;
		}
    	
    }
	
    private HandlerThread handlerThread = null;
    
	LogoHandler logoHandler;
		
	 /**
	  * Codes without a mapping leave what at 0, which LogoHandler's switch ignores; the message is
	  * sent only once logoHandler exists.
	  */
	 @Override
	 public void onPlayerEvent(int event, int arg1, int arg2, String info, Object param){
    	Message msg =  new Message();
    	switch(event){
		case 0:
			// Only a VideoInfo with a non-empty logo list starts loading, and this is where the
			// handler thread is first obtained.
			if(param!=null&&param instanceof VideoInfo&&((VideoInfo)param).getLogoList()!=null&&((VideoInfo)param).getLogoList().size()>0){
				try{
					if(handlerThread == null){
						handlerThread = HandlerThreadPool.getInstance().obtain("TVK_Dynamics_logo");
						logoHandler = new LogoHandler(handlerThread.getLooper());
					}			
				}catch(OutOfMemoryError e){}
				msg.what = 1;
				LogoTaskInfo task = new LogoTaskInfo();
				task.vid = ((VideoInfo)param).getVid();
				task.tag = ((VideoInfo)param).getDynamicLogoUrl();
				msg.obj =task;; 
			}	
			break;
		// During a definition switch the loop clock is kept, so the logo continues where it was.
		// The add message here carries no sizes or view group, so addLogo only logs; event 3000
		// carries both.
		case 103:
			if(!switchingDefn){
			    loopIndex = 0;
				msg.what = 2;
				startTime = System.currentTimeMillis();
			}
		    break;
		case 510: 
			msg.what = 3;
			break;
		case 2001:
			msg.what = 3;
			// A release after a definition switch (flagged by event 107) is skipped once, keeping
			// the logo on screen, unless the reset_del_view option is on.
			if(switchingDefn&&!MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue()){
			    switchingDefn = false;
			    return;
			}
			msg.obj = param;
			break;
		case 2002:
			msg.what = 3;
			msg.obj = param;
			break;
		case 110:
			msg.what = 6;
			break;
		case 1000:
			msg.what = 5;
			break;
		case 3002:
			msg.obj = param;
			msg.what = 7;
			break;
		case 3000:
			msg.what = 2;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = param;
			break;
		case 107:
			// Marks a definition switch when param's switchDefn entry is "true"; the flag affects
			// events 103 and 2001, and no message is sent.
			if(param!=null&&!MediaPlayerConfigBak.PlayerConfig.reset_del_view.getValue()){
				String changeDefiniton = (String)(((Map) param).get("switchDefn"));
				if(!TextUtils.isEmpty(changeDefiniton))
					if(changeDefiniton.equals("true")){
						switchingDefn = true;
						return;
					}
			}
			break;
		case 3001:
			msg.what = 4;
			msg.arg1 = arg1;
			break;
		case 901:
			// The timer restarts only while a config is loaded and not released or reset; event
			// 900 stops it.
			if(state!=LOGO_UNINIT&&state!=LOGO_RELEASED&&state!=LOGO_INVALID)
			startTimer();
		     break;
		case 900:
			cancelTimer();
			break;
   	    }	
    	Logger.log(LOG_FILE, 0, 40, LOG_TAG, "DynamicsLogoMgr, id="+event+", params:"+(param!=null?param.toString():"null"));
        if(logoHandler!=null)
   	    	logoHandler.sendMessage(msg);
    }
    
	/**
	 * Retries a deferred surface draw when a logo bitmap finishes loading, provided the surface is
	 * ready by then.
	 */
	private LogoManager.LogoLoadListener frameListener = new LogoManager.LogoLoadListener()
   { 
		@Override
		public void onBitmapLoaded(Bitmap bitmap) {
			if ((!CaptureSupport.enabled) && container != null) 
			{
				if(((IVideoViewBase) container).getCurrentDisplayView() instanceof SurfaceView)
				{
					if (pendingShow && surfaceReady) 
					{
						pendingShow = false;
						if(logoHandler!=null){
							logoHandler.sendEmptyMessageDelayed(6,300);
							state = LOGO_DATA_READY;		
						}
					}
				}
			}
		}

		@Override
		public void onLoadProgress(int code) {
			
		}
   } ;	
    /**
     * Polls every 500 ms on the Timer's own thread, starting at once; does nothing if a timer is
     * already running.
     */
    private void startTimer(){
    	try{
    	if(timer==null){
    	timer = new Timer();
    	timer.schedule(new TimerTask(){
			@Override
			public void run() {
				try{ 
					long time = 0;
					if(currentLogo.getRunMode()!=2){
						time = player.getCurrentPostion();
					}else{
						time = System.currentTimeMillis() - startTime;
					}
					// Stop condition: no player or config, or repeats used up by more than 10 ms.
					// Queued redraws are dropped and scene views removed on the UI thread, but the
					// timer keeps ticking.
					if(player==null||logoCache==null||logoCache.size()<0||currentLogo==null||(currentLogo.getRepeatCount()!=0&&time-currentLogo.getDuration()*currentLogo.getRepeatCount()>10))
					{
						logoHandler.removeMessages(6);
						ScheduledExecutor.runOnUiThread(new Runnable(){
							@Override
							public void run() {
			
				    				DynamicsLogo logo;
				    				logo=currentLogo;
				    				if(logo!=null){
				    				ArrayList<DynamicsLogo.Scenes> logos = null;
				    				logos =logo.getScenes();
				    				if((logos!=null)&&(logos.size()>0)){
				    					try{
					    				    for(int i=0;i<logos.size();i++){
				    					    	container.removeView(logos.get(i).getView());
				    					    }   					    
				    				    }catch(Exception e){
				    				    }catch(OutOfMemoryError e){
				    				    }
								    }
								}				        
							}});												
						return;
					}
					// A redraw is needed only near a boundary: within 500 ms after a scene's in or
					// out. Example: with in 3000, a tick at 3200 sees 200 and redraws, and a tick
					// at 3700 does not.
					boolean sceneChanged = false;
					time%=currentLogo.getDuration();
					for (int i = 0; i < DynamicsLogoMgr.this.currentLogo.getScenes().size(); i++) {
						//Scenes start
						if((DynamicsLogoMgr.this.currentLogo.getScenes().get(i).getIn()<=time&&(time-DynamicsLogoMgr.this.currentLogo.getScenes().get(i).getIn())<500)||(time-DynamicsLogoMgr.this.currentLogo.getScenes().get(i).getOut())>=0&&(time-DynamicsLogoMgr.this.currentLogo.getScenes().get(i).getOut())<500){
							sceneChanged = true;
							break;//只要有一个场景视频时间发生变化，就整体刷新dynamics logo
					    }
					}
					if(sceneChanged){
						// Any queued redraw is replaced, so one immediate draw runs.
						logoHandler.removeMessages(6);
						logoHandler.sendEmptyMessage(6);
					}
				}catch(Exception e){
				}
			}		
		},0,500);//每隔500ms刷新一次
    	}
    	}catch(OutOfMemoryError e){
    	}catch(Exception e){
    	}	
    }
    
    /**
     * Nulls the field so startTimer can create a new Timer later, since a cancelled Timer can't be
     * scheduled again.
     */
    private void cancelTimer(){
    	if(timer!=null){
    		timer.cancel();  
    		timer=null;	
    	}
    }
    /**
     * Converts a scene logo's config coordinates into container pixels, treating the video's
     * shorter side as scale units, so logicalScale is that side divided by scale. Returns null for
     * a null logo and an all-zero layout while the video size is unknown.
     */
    private LogoLayout calculateLayout(Logo sceneLogo, int scale){
    	float offsetX = 0.0f;
    	float offsetY = 0.0f;
    	float width = 0.0f;	//logo显示的高和宽
    	float height = 0.0f;
    	int alpha = 0;
    	float logicalScale =1.0f;
    	LogoLayout layout = new LogoLayout();
    	if(sceneLogo==null){
    		return null;
    	}
    	if(videoHeight>0&&videoWidth>0&&sceneLogo!=null){
    	   float ratioW = container.getWidth()/(float)videoWidth;
    	   float ratioH = container.getHeight()/(float)videoHeight;
    	   if(videoHeight>videoWidth){
				logicalScale = videoWidth/(float)scale;
			}else{
				logicalScale = videoHeight/(float)scale;
			}
    	   // ratioW above ratioH means the container is relatively wider than the video. This
    	   // branch sizes by height and adds half the side gap (container width minus scaled video
    	   // width) to offsetX, which as a right-edge offset skips the right-hand bar.
    	   if((ratioW-ratioH)>0.001){
    		   alpha = sceneLogo.getAlpha();	
		       // runMode here comes from setRunMode, not from the config. Mode 6's scaled
		       // simplifies to videoHeight/videoWidth, for example 0.5625 for 1280x720.
		       if(runMode == 6){
		    	   float scaled = container.getHeight()/(videoWidth/(float)videoHeight*container.getHeight());
		    	   width = sceneLogo.getWidth()*ratioH*logicalScale*scaled;
		    	   height = sceneLogo.getHeight()*ratioH*logicalScale*scaled;
				   offsetX = (container.getWidth()-videoWidth*ratioH*scaled)/2+sceneLogo.getX()*ratioH*logicalScale*scaled;
				   offsetY = (ratioH*sceneLogo.getY())*logicalScale*scaled;
		       }else{
		    	   // Run mode 2 sizes by width even here, with no bar offset.
		    	   if(runMode == 2){
						width = sceneLogo.getWidth()*ratioW*logicalScale;
						height = sceneLogo.getHeight()*ratioW*logicalScale;
						offsetX = sceneLogo.getX()*ratioW*logicalScale;;
						offsetY =ratioW*sceneLogo.getY()*logicalScale;
		    	   }else{
		    		    width = sceneLogo.getWidth()*ratioH*logicalScale;
						height = sceneLogo.getHeight()*ratioH*logicalScale;
						offsetX = (container.getWidth()-videoWidth*ratioH)/2+sceneLogo.getX()*ratioH*logicalScale;
						offsetY = sceneLogo.getY()*ratioH*logicalScale;
		    	   }
		    	
		       }
           }else{
		          // Example: a 1280x720 video in a 1920x1200 container gives ratioW 1.5 and ratioH
		          // about 1.67, so this branch. With scale 720, logicalScale is 1, a logo w of 100
		          // becomes 150 px, and y 20 becomes 20*1.5 + (1200-1080)/2 = 90 px from the top.
		          width = sceneLogo.getWidth()*ratioW*logicalScale;
				  height = sceneLogo.getHeight()*ratioW*logicalScale;
				  alpha = sceneLogo.getAlpha();
				  offsetX = sceneLogo.getX()*ratioW*logicalScale;
				  offsetY = sceneLogo.getY()*ratioW*logicalScale+(container.getHeight()-videoHeight*ratioW)/2;;
           }
      }    	
    	layout.alpha = alpha;
    	layout.height = height;
    	layout.width = width;
    	layout.offsetX = offsetX;
    	layout.offsetY = offsetY;	
		return layout;
    	
    }
    /**
     * Runs on the handler thread for message 3. The flags change at once, so a surface redraw or
     * addLogo arriving before the UI-thread step sees RELEASED; view removal and the move to
     * LOGO_INVALID happen later on the UI thread.
     */
    public void release(){
    	ready = false;
    	state = LOGO_RELEASED;	
    	pendingShow =false;
    	runMode = 0;	
    	if(timer!=null){
    		timer.cancel();
    		timer=null;
    	}
            ScheduledExecutor.runOnUiThread(new Runnable(){
				@Override
		        public void run() {
					try{
						if(container!=null){
					    	if(!CaptureSupport.enabled&& ((IVideoViewBase) container).getCurrentDisplayView() instanceof SurfaceView){
					    	  	    if(!surfaceAttached)
					    	  	    	container.removeView(surfaceView);
					    	  	}else{
					    		        if(currentLogo!=null&&currentLogo.getScenes()!=null)
					    				  for(int i=0;i<currentLogo.getScenes().size();i++){
					    					if(container!=null)
					    					  container.removeView(currentLogo.getScenes().get(i).getView()); 
					    				  }	
					    	       }
					    	
					    	viewWidth = 0;
					    	viewHeight = 0;
						}
					    	container = null;
						    surfaceView = null;
					    	state = LOGO_INVALID;
					    	switchingDefn = false;
							loopIndex = 0;
							startTime = 0;
					    	logoHandler.removeCallbacks(null);
					   	    cancelTimer();
					   	    
		    		}catch(Exception e){
				    	container = null;
					    surfaceView = null;
				    	state = LOGO_INVALID;
				    	switchingDefn = false;
						loopIndex = 0;
						startTime = 0;
						logoHandler.removeCallbacks(null);  	    			
	            	    cancelTimer();
				    }
				    // Lets the next addLogo rebuild the overlay and the timer.
				    started = false;
							    	
				}
            });
        		    		
    }

	/**
	 * Layout mode read by calculateLayout, set by event 3001 and returned to 0 by release; the
	 * config's own runmod separately decides the time base.
	 */
	public void setRunMode(int mode) {
		runMode = mode;
	}


}
