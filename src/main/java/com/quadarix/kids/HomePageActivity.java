/*
 * Builds the home screen when cached home data has items; otherwise it hands off to the start
 * page. It then keeps weather, city weather and phone-user info fresh with three repeating timers.
 * Arrow, OK and Back keys go only to whichever of homeView or navBar focusedView holds. The two
 * views claim focus by posting themselves to mainHandler, and the key methods move it between them
 * when one view does not consume a key. onPause clears isResumed so the weather timer parks its
 * load in pendingWeatherLoad, and onResume replays parked loads through applyPendingRefresh.
 */
package com.quadarix.kids;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.baseCtrl.EventListener;
import com.quadarix.baseCtrl.ImageLoadView;
import com.quadarix.baseCtrl.MessageDialog;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.HomeMainView;
import com.quadarix.baseView.HomeNavBar;
import com.quadarix.baseView.WeatherView;
import com.quadarix.helper.AppConfig;
import com.quadarix.helper.ChannelValidator;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.DataCallback;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SkipListener;
import com.quadarix.middleware.Core;
import com.quadarix.model.ChosenHolder;
import com.quadarix.model.ChosenListener;
import com.quadarix.model.EventData;
import com.quadarix.model.HomeData;
import com.quadarix.model.WeatherInfo;
import com.nineoldandroids.view.ViewHelper;

@SuppressLint("HandlerLeak")
public class HomePageActivity extends BaseActivity{
    
    /**
     * Timer periods in milliseconds: 30 * 60 * 1000 = 1,800,000 ms (30 minutes) for phone info,
     * one hour for city weather and five minutes for weather.
     */
    private static int phoneRefreshInterval = 30 * 60 * 1000;
    private static int hourRefreshInterval = 60 * 60 * 1000;
    private static int weatherRefreshInterval = 5 * 60 * 1000;
    
    public static boolean isHomeVisible = true;
    HomeMainView homeView; //主页面
    private HomeNavBar navBar; // 底部菜单栏
    /**
     * Always holds homeView, navBar or null; when it matches neither view, the key methods
     * dispatch nothing.
     */
    private View focusedView; //当前具有焦点的view，只有在主页面显示时，才找到具体view进行消息分发
    WeatherView weatherView; //天气
    private ChosenHolder weatherTimer; // 天气定时器
    private ChosenHolder phoneTimer; //同步手机用户信息定时器
    private ChosenHolder hourTimer;
    private ScreenAdapter screenAdapter;
    /**
     * Starts true and is cleared in onPause; the weather timer and the weather skip check both
     * read it.
     */
    boolean isResumed = true;
    /**
     * A set flag makes applyPendingRefresh run the matching loads on the next onResume and then
     * clears it.
     */
    boolean pendingNetRefresh = false;
    boolean pendingDataRefresh = false;
    boolean pendingWeatherLoad = false;
    /**
     * Settings snapshot taken in onCreate; onResume reloads weather only when the current snapshot
     * no longer equals it, and then stores the new one.
     */
    private String lastSettings;
    private ImageView logoView = null;
    private RelativeLayout phoneLayout = null;
    private ImageLoadView phoneIcon = null;
    private TextView phoneTitle = null;
    private MessageDialog exitDialog = null;
    
    /**
     * Views given mainHandler post a message whose obj is the view itself. A message from homeView
     * also clears navBar's focus highlight, while one from navBar only records it; any other obj
     * is ignored.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.obj == homeView){
                focusedView = homeView;
                navBar.setFocus(false);
            }else if(msg.obj == navBar){
                focusedView = navBar;
            }
        }
    };
    
    /**
     * Given to the exit dialog: a true state finishes the activity, and false leaves it open.
     */
    private EventListener phoneUserListener = new EventListener() {
        @Override
        public void onEventReceived(boolean state, EventData data) {
            if(state)
                finish();
        }
    };
    
    /**
     * The two layouts are exclusive: a valid user shows icon and name in phoneLayout and hides the
     * logo; otherwise only the logo shows. iconUrl and username are not read when isValid is
     * false.
     */
    private void showPhoneInfo(boolean isValid, String iconUrl, String username) {
        if (isValid) {
            phoneIcon.loadImage(iconUrl, R.drawable.paul_user_big_icon);
            phoneTitle.setText(username);
            logoView.setVisibility(View.INVISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
        }
        else {
            phoneLayout.setVisibility(View.INVISIBLE);
            logoView.setVisibility(View.VISIBLE);

        }
    }

    
    /**
     * The result is ignored in both callbacks.
     */
    final void getDispatchMode(){
        ContentManager.getInstance(getApplicationContext()).requestDispatchMode(new DataCallback() {
            
            @Override
            public void onSuccess(Object result) {
                
            }
            
            @Override
            public void onFail(Object result) {
            }
        });
    }
    
    private void bindViews() {
        this.logoView = (ImageView)this.findViewById(R.id.home_logo);
        this.phoneLayout = (RelativeLayout)this.findViewById(R.id.home_phoneLayout);
        this.phoneIcon = (ImageLoadView)this.findViewById(R.id.home_phoneIcon);
        this.phoneTitle = (TextView)this.findViewById(R.id.home_phoneTitle);
    }

    private void loadPhoneInfo() {
        // A null or empty string from Core counts as no user. A non-empty one is wrapped in
        // EventData and sent through onEventReceived, which reads its iconUrl and userName.
        String phoneInfoString = Core.getMobileInfo();
        if (phoneInfoString != null && phoneInfoString.length() > 0){
            Logger.debug("HomePageActivity", "phoneInfoString:"+phoneInfoString);
            this.onEventReceived(true, new EventData(phoneInfoString));
        }else{
            this.onEventReceived(false, null);
        }
    }

    final void loadWeather(){
        ContentManager.getInstance(getApplicationContext()).loadWeather(new DataCallback() {
            
            @Override
            public void onSuccess(Object result) {
                // The result is cast to WeatherInfo, so weatherView must be set before loadWeather
                // is first called.
                weatherView.updateWeatherData((WeatherInfo)result);
            }
            
            @Override
            public void onFail(Object result) {
            }
        }, new SkipListener() {

            public boolean isEnable() {
                // True only when the page is resumed and weatherView already holds data; the log
                // text treats true as the signal to drop the remaining weather requests.
                boolean flag = isResumed && weatherView.getData() != null;
                
                if (flag)
                    Logger.debug("HomePageActivity", "天气信息加载成功，取消后面的天气加载请求");
                else
                    Logger.debug("HomePageActivity", "天气信息未加载成功，继续天气加载请求");
                
                return flag;
            }
        });
      
    }
    
    final void loadWeatherForCity(){
        String cityName = ContentManager.getInstance(getApplicationContext()).getCityName();
        // Nothing is requested when no city name is stored, and the result is ignored either way.
        if(cityName != null){
            ContentManager.getInstance(getApplicationContext()).loadCityWeather(cityName, new DataCallback() {
                
                @Override
                public void onSuccess(Object result) {
                }
                
                @Override
                public void onFail(Object result) {
                }
            });
            
        }
    }
    
    final void loadNotices(){
        ContentManager.getInstance(getApplicationContext()).loadNotices(new DataCallback() {
            
            @Override
            public void onSuccess(Object result) {
            }
            
            @Override
            public void onFail(Object result) {
            }
        });
        
    }

    final void loadRecommendations(){
        ContentManager.getInstance(getApplicationContext()).loadRecommendations(new DataCallback() {
            
            @Override
            public void onSuccess(Object result) {
            }
            
            @Override
            public void onFail(Object result) {
                
            }
        });

    }
    

    /**
     * Each deferred group runs once and its flag is cleared, so repeated resumes do not reload it.
     * The order is fixed: dispatch mode and recommendations, then city weather and notices, then
     * weather.
     */
    private void applyPendingRefresh(){
        if(pendingNetRefresh){
            getDispatchMode();
            loadRecommendations();
            pendingNetRefresh = false;
        }
        
        if(pendingDataRefresh){
            loadWeatherForCity();
            loadNotices();
            pendingDataRefresh = false;
        }
        
        if(pendingWeatherLoad){
            loadWeather();
            pendingWeatherLoad = false;
        }
    }
    
    @Override
    public void onEventReceived(boolean isValid, EventData loadedData) {
        Logger.debug("HomePageActivity", "phoneSyncUserInfo:" +isValid);
        if (isValid)
            showPhoneInfo(true, loadedData.iconUrl, loadedData.userName);
        else        
            showPhoneInfo(false, "", "");
    }
    
    @Override
    public boolean onKeyLeft(KeyEvent event) {
        // Left and right never move focus between the views; they only reach the view named by
        // focusedView and return false when it names neither.
        boolean handled = false;
        if(focusedView == homeView)
            handled = homeView.dispatchKeyEvent(event);
        else if(focusedView == navBar)
            handled = navBar.dispatchKeyEvent(event);
        return handled;
    }
    
    @Override
    public boolean onKeyRight(KeyEvent event) {
        boolean handled = false;
        if(focusedView == homeView)
            handled = homeView.dispatchKeyEvent(event);
        else if(focusedView == navBar)
            handled = navBar.dispatchKeyEvent(event);
        return handled;
    }

    @Override
    public boolean onKeyUpDirection(KeyEvent event) {
        boolean handled = false;
        if(focusedView == homeView)
            handled = homeView.dispatchKeyEvent(event);
        else if(focusedView == navBar){
            // navBar did not consume Up, so focus goes back to homeView from below and the key
            // counts as handled.
            if(!navBar.dispatchKeyEvent(event)){
                homeView.requestFocus(View.FOCUS_UP);
                navBar.setFocus(false);
                focusedView = homeView;
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyDownDirection(KeyEvent event) {
        boolean handled = true;
        // homeView.dispatchKeyEvent runs only once, inside this condition; when homeView does not
        // consume Down, focus moves to navBar and the method returns true.
        if(focusedView == homeView && !homeView.dispatchKeyEvent(event)){
            homeView.clearFocus();
            navBar.setFocus(true);
            focusedView = navBar;
        }else{
            handled = focusedView == navBar ? navBar.dispatchKeyEvent(event) : false;
        }
        return handled;
    }

    @Override
    public boolean onKeyOk(KeyEvent event) {
        // handled starts true, so when focusedView names neither view the OK key is still reported
        // as handled.
        boolean handled = true;
        if(focusedView == homeView)
            handled = homeView.dispatchKeyEvent(event);
        else if(focusedView == navBar)
            handled = navBar.dispatchKeyEvent(event);
        return handled;
    }

    /**
     * 返回键事件处理
     */
    @Override
    public boolean onKeyBack(KeyEvent event) {
        // On homeView, Back opens the exit confirmation, which is created once and then reused; on
        // navBar it returns focus to homeView. Back is consumed either way, so the default back
        // handling never runs here.
        if(focusedView == homeView){
            if(exitDialog == null)
                exitDialog = new MessageDialog(getApplicationContext());
            exitDialog.setMessage("是否退出应用？", 5);
            exitDialog.setListener(phoneUserListener);
            exitDialog.show();
        }else{
            homeView.requestFocus(View.FOCUS_UP);
            navBar.setFocus(false);
            focusedView = homeView;
        }
            
        return true;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before any view is built so that onResume has a value to compare against.
        lastSettings = AppConfig.getInstance().getCurrentSettings();
        screenAdapter = ScreenAdapter.getInstance(getApplicationContext());
        
        ViewGroup rootView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_page_layout, null);
        setContentView(rootView);
        contentView = rootView.findViewById(R.id.home_page_activity_layout);
        
        HomeData data = ContentManager.getInstance(getApplicationContext()).getHomeData();
        // A null or empty item list skips the whole else branch: no views, timers or keyHandled
        // are set, and onDestroy finds all three timers null.
        if(data==null || data.items==null || data.items.size()==0)
            PageManager.getInstance().openStartPage(HomePageActivity.this);  //数据不全
        else{
            // 填充天气数据  立刻
            weatherView = (WeatherView) findViewById(R.id.home_page_weather);
            // weatherView is assigned first because the callback and the skip check of loadWeather
            // both read it.
            loadWeather();
        	// Calls loadWeatherForCity every hour whatever isResumed holds, unlike the weather
        	// timer below.
        	hourTimer = new ChosenHolder();
        	hourTimer.startRepeating(hourRefreshInterval, new ChosenListener() {
				@Override
				public void onTimer() {
					loadWeatherForCity();
				}
			});
            // The same live flag goes to HomeMainView and HomeNavBar, each before its instance is
            // constructed.
            boolean hasLivePermission = ChannelValidator.isLiveSupported();
            HomeMainView.setIsSupportLive(hasLivePermission);
            // 填充主页面 立刻
            homeView = new HomeMainView(getApplicationContext());
            homeView.setFocusable(false);
            homeView.setClipChildren(false);
            // homeView is 3000 x 600 at x 0, y 83, and navBar is full width and 132 tall at y 533;
            // these values are given before adapt runs.
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(3000, 600, 0, 83);
            rootView.addView(homeView, params);         
            homeView.setMainHandler(mainHandler);
            // homeView starts with key focus, and focusedView must match it or no key reaches
            // either view.
            homeView.requestFocus();
            focusedView = homeView;
            
            //填充底部菜单栏
            HomeNavBar.setIsSupportLive(hasLivePermission);
            navBar = new HomeNavBar(getApplicationContext());
            AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 132, 0, 533);
            rootView.addView(navBar, params2);
            navBar.setMainHandler(mainHandler);
            // navBar is drawn at half opacity, whatever focus state setFocus gives it.
            ViewHelper.setAlpha(navBar, 0.5f);

            loadWeatherForCity();
            loadRecommendations();
          	bindViews();
          	
          	weatherTimer = new ChosenHolder();
          	weatherTimer.startRepeating(weatherRefreshInterval, new ChosenListener() {
                @Override
                public void onTimer() {
                    // While paused, a tick does not load but sets pendingWeatherLoad, so onResume
                    // makes at most one catch-up load however many ticks were missed.
                    if(isResumed)
                        loadWeather();
                    else {
                        pendingWeatherLoad = true;
                        Logger.debug("HomePageActivity","---当前页面暂停，挂起天气刷新事件---");
                    }
                }
            });
          	
          	phoneTimer = new ChosenHolder();
            phoneTimer.startRepeating(phoneRefreshInterval, new ChosenListener() {
                @Override
                public void onTimer() {
                    loadPhoneInfo();
                }
            });
            
            // Called after homeView and navBar are added, so both are in the tree passed to adapt.
            screenAdapter.adapt(rootView, true);
            // keyHandled gates onResume and stays false when onCreate redirects to the start page.
            keyHandled = true;
            
        }
    }
	
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.e("HOMEPAGE", "onDestroy");
        // Each timer is still null when onCreate took the start-page path, hence the checks.
        if(phoneTimer != null) {
            phoneTimer.cancel();
        }
        if(weatherTimer != null){
            weatherTimer.cancel();
        }
        if(hourTimer != null){
            hourTimer.cancel();
        }
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        isResumed = false;
    }
	
	@Override
	protected void onResume(){
	    // Nothing below runs unless onCreate finished the full build; loadPhoneInfo and navBar
	    // would otherwise reach views that were never bound.
	    if(keyHandled){
	        String currentSettings = AppConfig.getInstance().getCurrentSettings();
            if (!currentSettings.equals(lastSettings)) {
                lastSettings = currentSettings;
                loadWeather();
            }
            // Phone info is reloaded on every resume, as well as by the 30-minute timer.
            loadPhoneInfo();
            if(navBar != null) {
                navBar.refresh();
            }
            // isResumed is set before applyPendingRefresh, so the skip check of a replayed
            // loadWeather sees the page as resumed.
            isResumed = true;
            applyPendingRefresh();
            super.onResume();
        }
	}

}
