/*
 * Plays the item that PageManager hands over, either live or on demand, and lets remote-control
 * messages and key presses drive that playback. onCreate checks the play parameters, sets liveMode
 * and calls initPlayer, which builds a LivePlayer or a VodPlayer, inflates that player's layout
 * and passes it the view. Every key callback is forwarded to the current player.
 * handleRemoteMessage either reuses the player or rebuilds it through initPlayer when the content
 * switches between live and non-live. onStop tears the player down and finishes the page.
 */
package com.quadarix.kids;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadarix.b.EventMessage;
import com.quadarix.b.PlayCommand;
import com.quadarix.b.PlayParams;
import com.quadarix.baseCtrl.MessageDialog;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.c.a.LivePlayer;
import com.quadarix.c.a.PlayerController;
import com.quadarix.c.a.VodPlayer;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.ScreenAdapter;

public class TVPlayActivity extends BaseActivity {
	
	/**
	 * Set once from PageManager in onCreate; remote command code 0 overwrites its name, link and
	 * type, so a rebuilt player reads the new content from here.
	 */
	private PlayParams playInfo = null;
	
	/**
	 * Null before initPlayer runs, when onCreate rejects the parameters, and after
	 * getDispatchMode; every key handler checks it and returns false when it is null.
	 */
	private PlayerController player = null;
	
	/**
	 * True when the current player was built for type "live"; handleRemoteMessage compares it with
	 * the incoming type to choose between reusing and rebuilding the player.
	 */
	private boolean liveMode = false;
	
	/**
	 * Any existing player is released first so that two players never share the screen; type
	 * "live" selects LivePlayer with the live layout, and every other type, listed or not, ends up
	 * with VodPlayer and the vod layout; playInfo must be non-null here.
	 */
	private void initPlayer(){
		
		int resId=R.layout.activity_vodplay;
		
		if( player!=null ){
			player.release();
			player = null;
		}
		
		if ( playInfo.type.equals( "movie" )||playInfo.type.equals( "tv" )||playInfo.type.equals( "zongyi" )||playInfo.type.equals( "comic" ) 
				||playInfo.type.equals( "kids" )||playInfo.type.equals( "jilu" )
				) {
			player = new VodPlayer();
		}else if( playInfo.type.equals( "live" ) ){
			resId = R.layout.activity_liveplay;
			player = new LivePlayer();
		}else{
			player = new VodPlayer();
		}
		
		
		// With attachToRoot true, inflate returns the new RelativeLayout wrapper rather than the
		// layout's own root, so that wrapper is what gets scaled and set as content.
		View playerView = LayoutInflater.from( getApplicationContext() ).inflate(resId, new RelativeLayout( this ), true);
		ScreenAdapter.getInstance(getApplicationContext()).adapt( playerView, true);
		setContentView( playerView );
		
		// Runs after setContentView, so the player receives a view that is already attached to the
		// window.
		player.init( this , playerView , playInfo , null , false );
	}

	/**
	 * Stops playback before showing the dialog; a null or empty text is replaced by the built-in
	 * default message.
	 */
	public void showError( String text ){
		if( player != null ){
			player.stop();
		}
		Logger.debug( "TVPlayActivity" , "playActivity error exit" );
		MessageDialog dialog = new MessageDialog( this.getApplicationContext() );
		
		if( text == null || text.equals( "" ) ){
			dialog.setContent( "抱歉！播放暂时失效，请稍后再试" , 1 );
		}else{
			dialog.setContent( text , 1 );
		}
		
		dialog.setCallback( new ErrorDialogCallback( this ) );
		
		dialog.show();
	}
	
	@Override
	public void onFocusStateChanged( boolean focusIn ) {
		super.onFocusStateChanged( focusIn );
		if( !focusIn ){
			showError( "网络异常，请稍后重试" );
		}
	}
	
	@Override
	public void handleRemoteMessage( EventMessage message ){
		// Only messages with type 1 and action 3 are handled, and only while a player exists;
		// anything else is ignored.
		if( message.type == 1 && message.action == 3 && player != null ){
			PlayCommand playCommand = message.playCommand;
			switch ( playCommand.command ) {
				case 0:
					// The same link that has already started only resumes playback through
					// setPlayState(true, false), with no reload.
					if( player.currentLink.equals( playCommand.link ) && player.started ){//如果播放的内容是一样的，并且已经开始播放
						player.setPlayState( true , false );
						break;
					}else{
						playInfo.name = playCommand.name;
						playInfo.link = playCommand.link;
						playInfo.type = playCommand.type;
						playInfo.fromRemote = true;
						// The player is reused only when the new content's liveness matches
						// liveMode. For example, with liveMode false and an incoming type "live",
						// the branch is skipped, liveMode becomes true, and initPlayer swaps in a
						// LivePlayer.
						if(
						( "live".equals( playInfo.type )&&liveMode
						||
						( !"live".equals( playInfo.type )&&!liveMode ) )
						){
							player.currentLink = playInfo.link;
							if( "live".equals( playInfo.type ) ){
								player.playLive();
							}else{
								player.currentName = playInfo.name;
								player.play( playInfo.link );
							}
						}else{
							if( "live".equals( playInfo.type ) ){
								liveMode = true;
							}else{
								liveMode = false;
							}
							
							initPlayer();
						}
					}
					break;
				case 1:
					player.setPlayState( true , false );
					break;
				case 2:
					player.setPlayState( false , true );
					break;
				case 3:
					Logger.debug( "TVPlayActivity" , "seek值：" + playCommand.value );
					// The value is parsed as an int and multiplied by 1000, so "90" becomes 90000;
					// a value that is not numeric throws NumberFormatException, and nothing here
					// catches it.
					player.seekTo( (long)(Integer.parseInt( playCommand.value )*1000) );
					break;
				case 4:
					Logger.debug( "TVPlayActivity" , "音量值：" + playCommand.value );
					player.setVolume(Integer.parseInt(playCommand.value) );
					break;
				case 5:
					player.exit();
					break;
			}
		}
	}
	
	@Override
	public boolean onKeyUp( KeyEvent event ){
		if( player != null ){
			return player.onKeyUp( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onKeyLeft( KeyEvent event ) {
		if( player != null ){
			return player.onKeyLeft( event );
		}
		else{
			return false;
		}
	}
	
	/**
	 * Stops, destroys and drops the player before finishing the page through PageManager; onStop
	 * calls it.
	 */
	public void getDispatchMode(){
		if( player != null ){
			player.stopPlayback();
			player.destroy();
			player = null;
		}
		PageManager.getInstance().finishPage( this );
	}
	
	@Override
	public boolean onKeyRight( KeyEvent event ) {
		if( player != null ){
			return player.onKeyRight( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onKeyUpDirection( KeyEvent event ) {
		if( player != null ){
			return player.onKeyUpDirection( event);
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onKeyDownDirection( KeyEvent event ) {
		if( player != null ){
			return player.onKeyDownDirection( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onKeyOk( KeyEvent event ) {
		if( player != null ){
			return player.onKeyOk( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onKeyBack( KeyEvent event ) {
		if( player != null ){
			return player.onKeyBack( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onKeyMenu( KeyEvent event ) {
		if( player != null ){
			return player.onKeyMenu( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public boolean onNumberKey( KeyEvent event ){
		if( player != null ){
			return player.onNumberKey( event );
		}
		else{
			return false;
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		playInfo = PageManager.getInstance().getPlayParams();
		
		Logger.getInstance().setLevel( 0 );
		
		// The parameters pass if the type is "live", or detail is set, or the link is non-empty.
		// For example, type "movie" with a null detail and an empty link shows the default error
		// and returns, leaving player null.
		if( playInfo == null || 
			!( "live".equals( playInfo.type )||playInfo.detail != null ||( playInfo.link != null && playInfo.link.length() != 0 ) ) ){
			showError( null );
			return;
		}else{
			if( "live".equals( playInfo.type  ) ){
				liveMode = true;
			}
		}
		
		initPlayer();
	}

	@Override
	protected void onPause(){
		super.onPause();
		Logger.debug( "TVPlayActivity" , "onPause" );
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if( player != null ){
			// Clears the flag that onStop sets on the player.
			player.inBackground = false;
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Teardown runs only when a player and its mediaPlayer both exist; in that case the
		// activity does not survive being stopped, because getDispatchMode finishes the page.
		if( player != null && player.mediaPlayer != null ){
			player.inBackground = true;
			getDispatchMode();
		}
	}
}
