/*
 * Lays out a TV show's episode picker: an EpisodePageView always, plus an EpisodeGridView to its
 * right when there are more than 30 episodes. setEpisodes builds both views and their layout
 * params. setListener reads pageParams and episodePage, which setEpisodes creates, to expand the
 * page and scroll to the playing episode. Key-down events go to the page or the grid according to
 * pageFocused, and moveFocus keeps the page's focusIndex and scroll position in step with the
 * focused episode.
 */
package com.quadarix.baseView.episode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.AbsoluteLayout;

import com.quadarix.helper.Logger;
import com.quadarix.helper.ScreenAdapter;

public class TVEpisodeView extends AbsoluteLayout {
    EpisodePageView     episodePage;
    EpisodeGridView     episodeGrid;
    AbsoluteLayout.LayoutParams pageParams;
    private AbsoluteLayout.LayoutParams gridParams;
    int                 episodeCount;
    EpisodeSelectListener selectListener;
    boolean             isReversed; //剧集正序还是反序
    boolean             pageFocused = true; //电视剧选集页面的焦点所在
    private int playingEpisode; //正在播放的剧集集数

    public TVEpisodeView(Context context) {
        super(context);
    }

    public TVEpisodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVEpisodeView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    /**
     * Called at the end of setEpisodes, so the panel listeners are bound again each time the
     * episode set changes.
     */
    public void bindListeners(){
        this.episodePage.setListener(new MainPanelListener(this));
        if(episodeGrid != null) this.episodeGrid.setListener(new SecondPanelListener(this));
    }

    public void moveFocus(int currentFocus){
        Log.i("TVEpisodeView", "moveFocus:" + currentFocus + "episodeCont:" + this.episodeCount);

        // When focus crosses from index 14 or below to past 14, the page grows from its fixed
        // scale(260) height to wrap content, and the listener is told it needs to move.
        if(episodePage.focusIndex <= 14 && (currentFocus > 14)){
            if(pageParams.height == ScreenAdapter.scale(260)){
                pageParams.height = -2;
            }
            episodePage.setLayoutParams(pageParams);
            if(selectListener != null){
                selectListener.onNeedMove(true);
            }
            Log.i("TVEpisodeView", " 需要移动：true"  );
        }
        // In reversed order, index counts from the other end. For 20 episodes with focus 3, index
        // is 16, so the page index is asked for episode 20 - 16 = 4.
        int index = this.isReversed ? this.episodeCount - currentFocus-1 : currentFocus;
        int targetPageIndex = episodePage.getPageIndex(this.episodeCount-index);
        Logger.debug("TVEpisodeView", "teg.currentPageIndex:" + episodePage.currentPageIndex + "teg.pageCount:" + episodePage.pageCount + " nextPage:"+targetPageIndex);
        // Scrolls only when the target page is more than one page beyond the current page.
        if(targetPageIndex>episodePage.currentPageIndex+1) {
            if(!this.isReversed)
                episodePage.scrollToEpisode(this.episodeCount - currentFocus);
            else
                episodePage.scrollToEpisode(currentFocus-1);
        }
        // changeFocus needs the old index, so focusIndex is updated only after it.
        episodePage.changeFocus(episodePage.focusIndex, currentFocus);
        episodePage.focusIndex = currentFocus;
    }

    public void setEpisodes(int count, Integer playNum, boolean reversed){
        this.episodeCount = count;
        this.isReversed = reversed;
        if(playNum != null){
            this.playingEpisode = playNum.intValue();
        }else{
            this.playingEpisode = -1;
        }
        // All children are removed and added again, so a second call replaces the previous layout;
        // the page view object itself is reused.
        removeAllViews();
        if(count != 0){
            if(episodePage == null){
                episodePage = new EpisodePageView(getContext());
            }
            episodePage.setEpisodes(count, playNum, reversed);
            // Only lists of more than 30 episodes get the grid; a shorter list drops any grid left
            // from before.
            if(count > 30){
                if(episodeGrid == null){
                    episodeGrid = new EpisodeGridView(getContext());
                }
                episodeGrid.setEpisodes(count, reversed);
            }else if(episodeGrid != null){
                removeView(episodeGrid);
                episodeGrid = null;
            }

            episodePage.setId(66068);

            if(episodePage != null){
                addView(episodePage);
            }
            pageParams = (AbsoluteLayout.LayoutParams) episodePage.getLayoutParams();
            // The page starts collapsed to scale(260) high. -2 is WRAP_CONTENT, used here for the
            // width and later for the expanded height.
            if(pageParams == null){
                pageParams = new AbsoluteLayout.LayoutParams(-2, ScreenAdapter.scale(260), 0, 0);
            }else{
                pageParams.height = ScreenAdapter.scale(260);
            }
            episodePage.setLayoutParams(pageParams);
            if(episodeGrid != null){
                if(gridParams == null){
                    // The grid sits at x = scale(1172 - 507), to the right of the page.
                    gridParams = new AbsoluteLayout.LayoutParams(-2, -2, ScreenAdapter.scale(1172 - 507), 0);
                } else {
                    gridParams.x = ScreenAdapter.scale(1172 - 507);
                }
                addView(episodeGrid, gridParams);
            }
            bindListeners();
        }
    }
    public void showPage(int position){
        this.episodePage.showPage(position);
    }

    public void setDispatchKeyEvent(KeyEvent keyEvent) {

        // Only key-down events are passed on; key-up is dropped.
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (pageFocused) {
                if (episodePage != null)
                    episodePage.dispatchKeyEvent(keyEvent);
            } else {
                if (episodeGrid != null)
                    episodeGrid.dispatchKeyEvent(keyEvent);
            }
        }
    }

    public void setFocus(boolean hasFocus){
        if(this.episodePage != null){
            this.episodePage.setFocus(hasFocus);
        }
    }
    public void setListener(EpisodeSelectListener listener){
        this.selectListener = listener;
        // A playing episode of 15 or more starts with the page already expanded, as moveFocus
        // would expand it.
        if(playingEpisode >= 15){
            if(pageParams.height == ScreenAdapter.scale(260)){
                pageParams.height = -2;
            }
            episodePage.setLayoutParams(pageParams);
            if(selectListener != null){
                selectListener.onNeedMove(true);
            }
        }
        Log.i("TVEpisodeView", "episodeCount:"+ episodeCount + " playEpisode:"+playingEpisode);
        if(playingEpisode != -1){
            // In normal order the stored field itself is decremented, so each later call to
            // setListener lowers it again.
            if(!this.isReversed) playingEpisode--;
            // Scrolls only past 30. For 40 episodes in normal order with episode 35 playing,
            // playingEpisode becomes 34 and both views scroll to 40 - 34 + 2 = 8; in reversed
            // order they scroll to 35 unchanged.
            if(playingEpisode > 5 * 6){
                if(episodeGrid != null){
                    gridParams.height = -2;
                    episodeGrid.setLayoutParams(gridParams);
                }
                if(this.isReversed) {
                    episodePage.scrollToEpisode(playingEpisode);
                    if(episodeGrid != null){
                        episodeGrid.scrollToEpisode(playingEpisode);
                    }
                } else {
                    episodePage.scrollToEpisode(episodeCount-playingEpisode + 2);
                    if(episodeGrid != null){
                        episodeGrid.scrollToEpisode(episodeCount-playingEpisode + 2);
                    }
                }
            }
        }
    }
}
