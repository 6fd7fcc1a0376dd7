/*
 * Stacks four full-size panels (category, channel, program, info) and a mode bar inside an
 * AbsoluteLayout, and moves them as one unit between modes 0 to 5. setMode switches each panel's
 * content visibility and active state, then slides each panel to the x offset stored for that mode
 * in the offsets table. Keys go to the focused panel first; if it declines, OK, left and right
 * fall through to the LivePresenter that setData creates. The public query methods pass through to
 * that presenter and swallow any exception, returning false, null or 0. A Handler schedules the
 * 8-second hide task and the auto-switch task.
 */
package com.quadarix.live.horizontal;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import com.quadarix.b.ChannelInfo;
import com.quadarix.live.LiveDataSet;
import com.quadarix.live.support.NowPlaying;

import java.util.List;

/**
 * @Desc 整个直播列表界面的容器
 */
public class LiveView extends AbsoluteLayout{
	
	/**
	 * autoSwitchTask is posted only from setMode; hideTask is re-posted 8000 ms after each key
	 * press or show request.
	 */
	private Runnable autoSwitchTask;
	private Runnable hideTask;
	/**
	 * Created after the first setMode(0); that call never touches the handler because only mode 2
	 * posts to it.
	 */
	private Handler handler;
	
	private int[] offsets0;
	private int[] offsets1;
	private int[] offsets2;
	private int[] offsets3;
	private int[] offsets4;
	private int[] offsets5;
	/**
	 * Indexed as offsets[mode][panel]. Row 0 puts every panel at -Dimens.width, fully off screen
	 * to the left, and rows 1 to 5 are filled from OffsetTable.
	 */
	private int[][] offsets;
	
	private int centerOffsetY;
	/**
	 * One reused LayoutParams per panel; setMode reads the current x from it as the animation's
	 * starting point before overwriting it.
	 */
	private LayoutParams[] layoutParams;
	
	/**
	 * Index 0 holds the category panel, 1 the channel panel, 2 the program panel and 3 the info
	 * panel, matching the column order of offsets.
	 */
	private View[] panels;
	
	InfoPanel infoPanel;
	private ModeBar modeBar;
	ProgramPanel programPanel;
	ChannelPanel channelPanel;
	CategoryPanel categoryPanel;
	
	LiveDataSet liveData;
	
	private LivePresenter presenter;
	
	public LiveView(Context context) {
		super(context);
		initI();
		initPanels();
	}

	public LiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initI();
		initPanels();
	}

	public LiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initI();
		initPanels();
	}
	
	/**
	 * Only allocates the arrays; initPanels, which runs right after, fills them, so the
	 * constructors must keep this order.
	 */
	private void initI(){
		autoSwitchTask = new SwitchTask( this );
		hideTask = new HideTask( this );
		
		offsets0 = new int[4];
		offsets1 = new int[4];
		offsets2 = new int[4];
		offsets3 = new int[4];
		offsets4 = new int[4];
		offsets5 = new int[4];
		
		offsets = new int[6][];
		
		layoutParams = new LayoutParams[4];
		panels = new View[4];
		
		presenter = null;
	}
	//设置偏移量
	private void initOffsets(){
		for(int i=0;i<4;i++){
			offsets0[i] = - Dimens.width;
		}
		
		offsets[0] = offsets0;
		offsets[1] = offsets1;
		offsets[2] = offsets2;
		offsets[3] = offsets3;
		offsets[4] = offsets4;
		offsets[5] = offsets5;
		//整体x轴移动距离
		for(int i=0;i<5;i++){
			for(int j=0;j<4;j++){
				// Panel j in mode i+1 is placed so that startX + panelX[i][j] pixels of it show at
				// the left edge. For example, with width 1280 and startX + panelX = 300, x is
				// -980, and the panel's rightmost 300 pixels are on screen.
				offsets[i+1][j] = OffsetTable.startX + OffsetTable.panelX[i][j] - Dimens.width;
			}
		}
		
		// Centres the mode bar vertically; a height of 720 with a bar height of 80 would give 320.
		centerOffsetY = ( Dimens.height - ItemSize.barHeight) / 2;
				
	}

	private void initPanels(){
		initOffsets();
		Context context = getContext();
		infoPanel = new InfoPanel( context );
		panels[3] = infoPanel;
		programPanel = new ProgramPanel( context );
		panels[2] = programPanel;
		channelPanel = new ChannelPanel( context );

		panels[1] = channelPanel;
		categoryPanel = new CategoryPanel( context );
		panels[0] = categoryPanel;
		// Added from index 3 down to 0, so the category panel is added last and draws above the
		// others.
		for(int i=panels.length-1;i>=0;i--){
			layoutParams[i] = new LayoutParams( Dimens.width, Dimens.height, 0 ,0 );
			addView(panels[i],layoutParams[i]);	
		}
		modeBar = new ModeBar( context );
		LayoutParams barLayoutParams = new LayoutParams( 0, ItemSize.barHeight, 0 ,centerOffsetY);
		addView( modeBar, barLayoutParams);
		//default mode
		focusedView = categoryPanel;
		// -1 makes sure the following setMode(0) is not skipped by the same-mode check.
		mode = -1;
		setMode(0);

		handler = new Handler();
	}
	
	int mode;
	
	boolean expanded;
	
	/**
	 * Each case sets content visibility, the active panel and the mode-bar index; modes 3 and 5
	 * choose between program and info from focusedView, which setMode never changes. Each panel
	 * then jumps to its new x while a TranslateAnimation starts at old minus new and ends at 0.
	 * For example, moving from -1280 to -980 animates from -300 to 0, which looks like a slide.
	 * Only panels that are visible animate.
	 */
	void setMode(int nextMode){
		if(nextMode==this.mode){
			return;
		}		
		
		this.mode = nextMode;
		switch(nextMode){
			case 0:
				infoPanel.setContentVisible( false );
				programPanel.showContent(false, false);
				channelPanel.setContentVisible( false );
				categoryPanel.setContentVisible( false );
				
				infoPanel.setState( false );
				programPanel.setState( false );
				channelPanel.setState( false );
				categoryPanel.setState( false );
				
				modeBar.setMode( 4 );
				break;
			case 1:
				infoPanel.setContentVisible( false );
				programPanel.showContent(false, false);
				channelPanel.setContentVisible( true );
				categoryPanel.setContentVisible( true );
				
				infoPanel.setState( false );
				programPanel.setState( false );
				channelPanel.setState( false );
				categoryPanel.setState( true );
				
				modeBar.setMode( 0 );
				break;
			case 2:
				infoPanel.setContentVisible( false );
				programPanel.showContent(true, true);
				channelPanel.setContentVisible( true );
				categoryPanel.setContentVisible( true );
				
				infoPanel.setState( false );
				programPanel.setState( false );
				channelPanel.setState( true );
				categoryPanel.setState( false );
				
				modeBar.setMode( 1 );
				break;
			case 3:
				infoPanel.setContentVisible( true );
				programPanel.showContent(true, false);
				channelPanel.setContentVisible( true );
				categoryPanel.setContentVisible( true );
				
				if( focusedView == programPanel ){
					infoPanel.setState( false );
					programPanel.setState( true );
    				modeBar.setMode( 2 );
				}else{
					infoPanel.setState( true );
					programPanel.setState( false );

					modeBar.setMode( 3 );
				}
				channelPanel.setState( false );
				categoryPanel.setState( false );
				break;
			// Unlike mode 2, mode 4 hides the program content and schedules no auto switch.
			case 4:
				infoPanel.setContentVisible( false );
				programPanel.showContent(false, false);
				channelPanel.setContentVisible( true );
				categoryPanel.setContentVisible( true );
				
				infoPanel.setState( false );
				programPanel.setState( false );
				channelPanel.setState( true );
				categoryPanel.setState( false );
				
				modeBar.setMode( 1 );
				break;
			case 5:
				infoPanel.setContentVisible( false );
				programPanel.showContent(true, false);
				channelPanel.setContentVisible( true );
				categoryPanel.setContentVisible( true );
				
				if( focusedView == programPanel ){
					infoPanel.setState( false );
					programPanel.setState( true );
    				modeBar.setMode( 2 );
				}else{
					infoPanel.setState( true );
					programPanel.setState( false );

					modeBar.setMode( 3 );
				}
				channelPanel.setState( false );
				categoryPanel.setState( false );
				break;
		}
		for(int i=panels.length-1; i>=0;i--){
			TranslateAnimation anim = new TranslateAnimation(
				 	layoutParams[i].x - offsets[nextMode][i], 0, 0, 0
            );  
			anim.setDuration( Dimens.animDuration );
			layoutParams[i].x = offsets[nextMode][i];  
            panels[i].setLayoutParams( layoutParams[i] );
			if( panels[i].getVisibility() == View.VISIBLE ){
				panels[i].startAnimation( anim );  			
			}
		}
		//自动切换到Program焦点的特殊规则
		if(2==this.mode && focusedView==channelPanel ){
			handler.postDelayed( autoSwitchTask ,  Dimens.animDuration*3);
		}
	}
	
	@Override
	public int getVisibility(){
		return mode != 0 ? View.VISIBLE : View.INVISIBLE;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // The parent's measure specs are ignored; the size is always Dimens.width by
	    // Dimens.height.
	    setMeasuredDimension( Dimens.width , Dimens.height );
	}

	@Override
	public void setVisibility( int visibility ){
		// Before a ready presenter exists, any request forces INVISIBLE. After that the view flag
		// is always VISIBLE, and the argument only restarts or cancels the hide timer and notifies
		// the presenter.
		if( presenter==null || !presenter.isReady() ){
			super.setVisibility( View.INVISIBLE );
		}else{
			super.setVisibility( View.VISIBLE );
			switch(visibility){
				case View.VISIBLE:
					handler.removeCallbacks( hideTask);
					handler.postDelayed( hideTask ,  8000);
					presenter.onVisibilityChanged( true );
					break;
				case View.INVISIBLE:
				case View.GONE:
					handler.removeCallbacks( hideTask);
					presenter.onVisibilityChanged( false );
					break;
			}
		}
	}
	
	View focusedView;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Every key event, down or up, pushes the hide timer back to 8000 ms.
		handler.removeCallbacks( hideTask);
		handler.postDelayed( hideTask ,  8000);
		if( focusedView != null ){
			// The presenter sees OK, left and right only when the focused panel did not consume
			// them; every other key returns false.
			if( focusedView.dispatchKeyEvent( event ) ){
				ret = true;
			}
			else{
				int action = event.getAction();
				switch( event.getKeyCode() ){
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						ret = presenter.onOkKey( action );
					break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						ret = presenter.onLeftKey( action );
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						ret = presenter.onRightKey( action );
						break;
				}
				
			}
		}
		
		return ret;
	}
	
	public void setData(LiveDataSet liveData, List<ChannelInfo> validChannels ){
		this.liveData = liveData;
		
		// Each call replaces the presenter; until the first call the wrappers below return their
		// defaults.
		presenter = new LivePresenter( getContext(), liveData, validChannels, this );
	}
	
	public boolean isPlaying(){
		boolean ret = false;
		// Any exception, a null presenter included, is swallowed here and the result stays false;
		// the other wrappers below follow the same pattern.
		try{
			ret = presenter.isPlaying();
		}catch(Exception e){
		}
		return ret;
	}
	
	public boolean selectByCode(String channelCode){
		boolean ret = false;
		try{
			ret = presenter.select( SelectType.BY_CODE, channelCode);
		}catch(Exception e){
		}
		return ret;
	}
	
	public boolean selectBySid(String sid){
		boolean ret = false;
		try{
			ret = presenter.select( SelectType.BY_SID, sid);
		}catch(Exception e){
		}
		return ret;
	}
	
	public boolean selectByNum(int channelNum){
		boolean ret = false;
		try{
			ret = presenter.select( SelectType.BY_NUM, channelNum);
		}catch(Exception e){
		}
		return ret;
	}
	
	public boolean moveSelection( boolean isNext, boolean changeCat ){
		boolean ret = false;
		try{
			if( isNext ){
				// isNext picks BY_NEXT or BY_PREV; changeCat is passed to the presenter unchanged.
				ret = presenter.select( SelectType.BY_NEXT, changeCat);
			}else{
				ret = presenter.select( SelectType.BY_PREV, changeCat);
			}
		}catch(Exception e){
		}
		return ret;
	}
	
	public void updateList( List<ChannelInfo> validChannels ){
		try{
			presenter.updateList( validChannels );
		}catch(Exception e){
		}
	}
	
	//一些对外的基本数据方法
	public ChannelInfo getChannelInfo(){
		ChannelInfo ret = null;
		try{
			// Looks up the playing channel with a null key, since BY_PLAYING needs no value.
			ret = presenter.findChannel( SelectType.BY_PLAYING, null );
		}catch(Exception e){
		}
		return ret;
	}
	
	public NowPlaying getPlayingInfo(){
		NowPlaying ret = null;
		try{
			ret = presenter.getPlayingInfo();
		}catch(Exception e){
		}
		return ret;
	}
	
	public long getVirtualSkip(){
		long ret = 0;
		try{
			ret = presenter.getVirtualSkip();
		}catch(Exception e){
		}
		return ret;
	}
}
