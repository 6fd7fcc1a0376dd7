/*
 * Drives a star detail page: it shows the star's intro, a grid of posters, stage photos and a
 * follow button. bindView looks up the views and attaches listeners. setData then fills them from
 * a StarDetailData, picks a background, asks for the follow state and applies any scroll position
 * restored from a bundle. The selection listener records the focused grid position, which
 * dispatchKeyEvent reads to decide when left opens the stage photos and when right is swallowed.
 * Key-ups toggle the guide arrow and background mask. onSaveBundle and onRevertBundle carry the
 * selection across page recreation, and a pending restore runs on the next setData that has data.
 */
package com.app.basic.star.home.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.star.home.analytics.StarDetailInfo;
import com.app.basic.star.home.analytics.StarStatistics;
import com.app.basic.star.home.view.stagePhotoView.StagePhotoView;
import com.app.basic.star.home.view.starDetailIntroduceView.StarDetailIntroduceView;
import com.app.basic.star.home.view.starDetailView.StarDetailView;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.FavoriteItem;
import com.telvino.lib.uisdk.widget.AbsListView;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.app.model.AppConstants;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.util.PaletteHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StarInfoViewManager extends BasePage {
    private static final String TAG = "StarInfoViewManager";

    private FocusManagerLayout focusLayout;
    private StarDetailView detailView;
    private Context context;
    private ItemClickListener itemClickListener;
    private ClickHandler clickHandler;
    private ItemSelectListener itemSelectListener;
    private GridScrollListener scrollListener;
    /**
     * Set by ItemSelectListener when the selected grid item starts a row; dispatchKeyEvent reads
     * it to let the left key open the stage photos from there.
     */
    private boolean isItemFocusedAtStart;

    /**
     * Hidden as the first step of setData, whether or not the data is usable.
     */
    public FocusRelativeLayout loadingBar;

    /**
     * Both stay null until setData receives a detail and a video list that are both non-null;
     * ClickHandler, ItemClickListener and toggleFollow read them.
     */
    private StarDetailInfo.Detail starInfo;
    private List<AppConstants.RouterInfo> starItems;

    private StagePhotoView stagePhotoView;


    /**
     * Bundle keys written by onSaveBundle and read by onRevertBundle, so both sides must use the
     * same names.
     */
    private static final String KEY_ITEM_INDEX = "star_bundle_item_index_key";
    private static final String KEY_ITEM_TOP_INDEX = "star_bundle_item_top_index";
    private static final String KEY_LEFT_GUIDE_ARROW_SHOW = "star_bundle_left_guide_arrow_show";

    /**
     * Set by onRevertBundle and cleared by the first later setData call with usable data, so the
     * saved scroll is applied once.
     */
    private boolean needRestoreScroll = false;
    private int savedItemIndex;
    private int savedItemTop;
    /**
     * True only when bgImageUrl was used; dispatchKeyEvent shows the mask only in that case.
     */
    private boolean hasBackground = false;
    /**
     * Mirrors whether the still button was last shown or hidden by dispatchKeyEvent, and is saved
     * and restored with the bundle.
     */
    private boolean leftGuideArrowShow = true;
    /**
     * Gates the left-key entry into the stage photo view.
     */
    private boolean hasStagePhotos = false;
    /**
     * Set by attentionFeedback and flipped by toggleFollow.
     */
    private boolean isFollowed = false;

    /**
     * Last selected grid position, where 0 is the intro header; saved under KEY_ITEM_INDEX and
     * used by the right-key edge check.
     */
    private int currentPosition = 0;

    // 关注状态查询结果：有数据即视为已关注
    private EventParams.Feedback attentionFeedback = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int eventCode, String message, boolean result, T data) {
            if (data != null) {
                isFollowed = true;
            } else {
                isFollowed = false;
            }
            // The second argument is false here, while toggleFollow passes true when the user
            // changes the state.
            detailView.setFollowState(isFollowed, false);
        }
    };

    /**
     * Pauses image loading while the poster grid scrolls and resumes it when scrolling stops.
     */
    public class GridScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // State 0 resumes loading, 1 and 2 pause it, and any other value resumes it, so an
            // unexpected state never leaves loading paused.
            switch (scrollState) {
                case 0:
                    ImageLoader.getInstance().resume();
                    break;
                case 1:
                    ImageLoader.getInstance().pause();
                    break;
                case 2:
                    ImageLoader.getInstance().pause();
                    break;
                default:
                    ImageLoader.getInstance().resume();
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    }

    /**
     * Tells apart the intro text and the follow button by comparing view identity with the fields
     * of detailView.introduceView.
     */
    public class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == detailView.introduceView.starIntroduceView) {
                // With an empty summary the click does nothing and no click is reported.
                if (!TextUtils.isEmpty(starInfo.summary)) {
                    detailView.setFullScreen(focusLayout, true);
                    StarStatistics.reportPageLocationClick("", "", "简介", "");
                }
            } else if (view == detailView.introduceView.followButton) {
                toggleFollow();
            }
        }
    }

    public class ItemSelectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stored first so the right-key check and onSaveBundle see the newest position even
            // when the branches below change nothing.
            currentPosition = position;
            // Grid items sit in rows of six after position 0, so positions 1, 7, 13 start a row;
            // these enable the left-key stage-photo entry.
            if (position % 6 == 1) {
                isItemFocusedAtStart = true;
            } else {
                isItemFocusedAtStart = false;
            }
            // Only the first row (positions 1 to 6) gets its focus link from the intro view
            // updated.
            if (position > 0 && position < 7) {
                detailView.setIntroViewNextFocusId(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d("StarViewManager", "onFooterItemClick position = " + position);
            // Clicks on position 0, the intro header, are ignored.
            if (position > 0) {
                // Position 0 is the intro header, so grid position p maps to starItems index p -
                // 1; position 3 reads item 2.
                AppConstants.RouterInfo item = starItems.get(position - 1);
                StarStatistics.reportPageLocationClick("", item.linkType + "", item.linkValue, position +"");

                routeToItem(item);
            }
        }
    }

    public interface Callback {
        void onDone();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public <T> void setData(T t) {
        loadingBar.setVisibility(View.INVISIBLE);

        // Casts without a check, so t must be a StarDetailData; the loading bar is hidden before
        // the cast either way.
        StarDetailInfo.Detail detail = ((StarDetailInfo.StarDetailData) t).detail;
        ArrayList<AppConstants.RouterInfo> items = ((StarDetailInfo.StarDetailData) t).videos;

        // If either part is null, the earlier starInfo and starItems stay, no follow lookup is
        // made, and a pending scroll restore waits for a later call.
        if (detail != null && items != null) {
            starInfo = detail;
            starItems = items;

            detailView.setData(focusLayout, starInfo, starItems);
            // 展示 剧照
            if (detail.stagePhotos != null && detail.stagePhotos.size() > 0) {
                hasStagePhotos = true;
                stagePhotoView.setData(detail.stagePhotos);
            } else {
                hasStagePhotos = false;
            }

            // Background priority: bgImageUrl, then still image, then poster; only the first sets
            // hasBackground, which later enables the mask when the grid scrolls past the intro.
            if (!TextUtils.isEmpty(detail.bgImageUrl)) {
                hasBackground = true;
                detailView.setDefaultBackground(detail.bgImageUrl);
            } else if (!TextUtils.isEmpty(detail.stillImageUrl)) {
                // Still and poster images go through the asynchronous palette load and leave
                // hasBackground false, so the mask is never shown for them.
                setBackgroundImg(detail.stillImageUrl);
            } else if (!TextUtils.isEmpty(detail.posterUrl)) {
                setBackgroundImg(detail.posterUrl);
            }
            // Follow state is looked up by title, not sid, and arrives through attentionFeedback.
            KidsDbManager.getInstance().getStarAttention(detail.name, attentionFeedback);

            // Scroll restore runs once per restored bundle and is posted so the grid has laid out
            // the new data before selection is applied.
            if (needRestoreScroll) {
                needRestoreScroll = false;
                // Handler() uses the calling thread's looper; the 1 ms delay only pushes the
                // selection to a later message.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        detailView.getGridView().setSelectionFromTop(savedItemIndex, savedItemTop);
                    }
                }, 1);
            }
        }

    }


    /**
     * Passes the count straight to detailView; this class keeps no copy.
     */
    public void setFollowNum(int followNum) {
        detailView.setFollowNum(followNum);
    }

    @Override
    public void bindView(View view) {
        // The view must be a FocusManagerLayout; setData, dispatchKeyEvent, onSaveBundle and the
        // listeners all use views looked up here, so bindView has to run before them.
        super.bindView(view);

        context = view.getContext();
        focusLayout = (FocusManagerLayout) view;
        focusLayout.setFindFirstFocusEnable(false);

        detailView = (StarDetailView) focusLayout.findViewById(R.id.star_detail_view);
        stagePhotoView = (StagePhotoView) focusLayout.findViewById(R.id.stage_photo_view_pager);
        loadingBar = (FocusRelativeLayout) focusLayout.findViewById(R.id.star_loading_bar);
        itemClickListener = new ItemClickListener();
        clickHandler = new ClickHandler();
        itemSelectListener = new ItemSelectListener();
        scrollListener = new GridScrollListener();

        // Each bindView call makes new listener instances and hands them to detailView, which
        // reports grid and click events back into this class.
        detailView.setItemClickListener(itemClickListener);
        detailView.setClickListener(clickHandler);
        detailView.setOnItemSelectListener(itemSelectListener);
        detailView.setOnScrollListener(scrollListener);
    }

    private void routeToItem(AppConstants.RouterInfo item) {
        // Link type is always 1 and only contentType and sid come from the item; its linkType and
        // linkValue are used only in the click report.
        AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder().setLinkType(1).setContentType(item.contentType).setSid(item.sid).build());
    }

    private void toggleFollow() {
        // The view is switched to the new state before isFollowed flips, so the local save and the
        // network call below use !isFollowed for the target state.
        detailView.setFollowState(!isFollowed, true);

        FavoriteItem favoriteItem = new FavoriteItem();
        // sid and title fall back to empty strings when starInfo is null. The image falls back
        // from still to poster to avatar, and stays at the FavoriteItem default when all three are
        // empty.
        favoriteItem.sid = starInfo != null ? starInfo.sid : "";
        favoriteItem.title = starInfo != null ? starInfo.name : "";
        if (!TextUtils.isEmpty(starInfo.stillImageUrl)) {
            favoriteItem.imageUrl = starInfo.stillImageUrl;
        } else if (!TextUtils.isEmpty(starInfo.posterUrl)) {
            favoriteItem.imageUrl = starInfo.posterUrl;
        } else if (!TextUtils.isEmpty(starInfo.avatarUrl)) {
            favoriteItem.imageUrl = starInfo.avatarUrl;
        }

        // Local state is saved first, then the flag flips, then the matching add or delete request
        // is sent.
        KidsDbManager.getInstance().saveStarAttention(favoriteItem, !isFollowed);
        isFollowed = !isFollowed;
        if (isFollowed) {
            // The avatar URL is sent apart from the chosen image, so the request can get the same
            // URL twice when only the avatar exists.
            UserDataHttpRequests.requestAddStar(favoriteItem.sid, starInfo.avatarUrl, favoriteItem.imageUrl, favoriteItem.title, null);
        } else {
            UserDataHttpRequests.requestDeleteStar(favoriteItem.sid, favoriteItem.title, null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // True means the key was consumed here and does not reach the base page.
        boolean pollValue = false;

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)) {
                // While stage photos show, a left key-down is consumed here without being
                // forwarded to the photo view.
                if (isStagePhotoShown()) {
                    pollValue = true;
                } else if (hasStagePhotos && (isItemFocusedAtStart || detailView.isIntroFocused()) && detailView.getStillButtonVisibility() == View.VISIBLE) {
                    stagePhotoView.setStagePhotoViewInAnimaror();
                    pollValue = true;
                } else if(detailView.isIntroFocused()) {
                    pollValue = true;
                }
            } else if(!isStagePhotoShown() && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)){
                // Right is swallowed at a row's right end: with six or more posters, positions 6,
                // 12 and so on; with fewer, the last poster.
                if((detailView.getPosterCount() >= 6 && currentPosition % 6 == 0) || (detailView.getPosterCount() < 6 && currentPosition == detailView.getPosterCount())) {
                    pollValue = true;
                }
            }else if (isStagePhotoShown()) {
                // While stage photos are shown, other key-downs go only to the photo view and skip
                // the page.
                return stagePhotoView.dispatchKeyEvent(event);
            }
        }else{
            // Non-down events, such as key-ups, arrive after focus has moved, so the guide arrow
            // and mask follow the new focus.
            int keyCode = event.getKeyCode();
            if (detailView.getVisibility() == View.VISIBLE && !isStagePhotoShown()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    View firstGroup = detailView.getGridView().getFocusedChild();

                    // Coming back to the intro shows the still button and drops the mask, but only
                    // if the button was hidden.
                    if (firstGroup != null && firstGroup instanceof StarDetailIntroduceView) {
                        if (detailView.getStillButtonVisibility() != View.VISIBLE) {
                            detailView.setStillButtonVisibility(View.VISIBLE);
                            leftGuideArrowShow = true;
                            detailView.setIsShowMask(false);
                        }
                    } else {
                        // Needs more than six posters, so with exactly six the arrow stays
                        // visible. The mask also needs hasBackground.
                        if (detailView.getPosterCount() > 6) {
                            if (detailView.getStillButtonVisibility() != View.INVISIBLE) {
                                detailView.setStillButtonVisibility(View.INVISIBLE);
                                leftGuideArrowShow = false;
                                if (hasBackground) {
                                    detailView.setIsShowMask(true);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Keys not consumed here fall through to the base page handling.
        if(!pollValue) {
            pollValue = super.dispatchKeyEvent(event);
        }
        return pollValue;
    }

    /**
     * The palette is loaded asynchronously; a null drawable or a failure leaves the current
     * background unchanged.
     */
    public void setBackgroundImg(String imgUrl) {
        PaletteHelper paletteHelper = new PaletteHelper();
        paletteHelper.loadFromUrl(imgUrl, new PaletteHelper.PaletteCallback() {
            @Override
            public void onSuccess(Drawable drawable) {
                if (drawable != null) {
                    detailView.setBackgroundImg(drawable);
                }
            }

            @Override
            public void onFailure() {
            }
        });

    }

    @Override
    public <T> void onSaveBundle(T data) {
        super.onSaveBundle(data);

        // Data that is not a Bundle is ignored after the base class has saved its part.
        if (data != null && data instanceof Bundle) {
            ((Bundle) data).putBoolean(KEY_LEFT_GUIDE_ARROW_SHOW, leftGuideArrowShow);
            ((Bundle) data).putInt(KEY_ITEM_INDEX, currentPosition);

            // The selected view's top offset is saved so the grid returns to the same scroll
            // position; 0 when nothing is selected.
            View v = detailView.getGridView().getSelectedView();
            int index = 0;
            if (v != null) {
                try {
                    // Any exception from getTop is swallowed, and 0 is saved.
                    index = v.getTop();
                } catch (Exception e) {
                }
            }
            ((Bundle) data).putInt(KEY_ITEM_TOP_INDEX, index);
        }
    }

    @Override
    public <T> void onRevertBundle(T data) {
        super.onRevertBundle(data);

        // Non-Bundle data leaves needRestoreScroll false, so no restore happens.
        if (data != null && data instanceof Bundle) {
            // Restored values are applied in setData once data arrives, not here.
            needRestoreScroll = true;

            // Missing keys read as 0 and false by Bundle defaults, which restores to position 0
            // with the guide arrow hidden.
            savedItemIndex = ((Bundle) data).getInt(KEY_ITEM_INDEX);
            savedItemTop = ((Bundle) data).getInt(KEY_ITEM_TOP_INDEX);
            leftGuideArrowShow = ((Bundle) data).getBoolean(KEY_LEFT_GUIDE_ARROW_SHOW);
        }
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both send keys through the normal page
     * handling.
     */
    public boolean isStagePhotoShown() {
        return stagePhotoView.getVisibility() == View.VISIBLE;
    }
}
