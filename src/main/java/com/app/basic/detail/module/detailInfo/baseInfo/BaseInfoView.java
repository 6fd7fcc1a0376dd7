package com.app.basic.detail.module.detailInfo.baseInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.basic.R;
import com.app.basic.detail.DetailConstants;
import com.app.basic.detail.model.ProgramDetailInfo;
import com.app.basic.detail.helper.DetailUtils;
import com.app.basic.detail.helper.StatsReporter;
import com.app.basic.detail.helper.ViewFinder;
import com.app.basic.detail.manager.DetailDataManager;
import com.app.cache.KidsDbManager;
import com.app.kids.program.RecordDb.HistoryRecord;
import com.telvino.lib.uisdk.util.KeyUtils;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.focus.FocusDrawable;
import com.telvino.lib.uisdk.focus.FocusParams;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusScrollLinearLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.BroadcastHelper;
import com.lib.ad.MedusaAdManager;
import com.lib.ad.adInterface.IAdOperation;
import com.lib.ad.adInterface.IAdView;
import com.lib.ad.define.AdDefine;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.account.http.UserDataHttpRequests;
import com.lib.baseView.widget.NetShadowFocusImageView;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.setting.SettingInfo;
import com.lib.share.AppShareManager;
import com.lib.trans.event.EventParams;
import com.lib.util.CollectionUtils;
import com.lib.util.DefaultValues;
import com.lib.util.DeviceInfo;
import com.lib.view.widget.NetFocusImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.plugin.res.ResManager;

import java.util.List;

public class BaseInfoView extends FocusRelativeLayout implements DetailConstants.ActionCode, DetailConstants.DetailState {

    private static final String logTag = "BaseInfoView ";
    private IAdView topAdView;
    private IAdView buttonAdView;

    /**
     * Bundle key under which saveToBundle stores the tag of the focused view, and from which
     * restoreFromBundle reads it back.
     */
    private static final String focusMemoryBtnTagKey = "key_focus_memory_baseinfo_btn_tag";

    /**
     * Shared singleton that supplies the focus layout, the sids and the play info, and forwards
     * page events; many methods here dereference it, so it must be set before any of them run.
     */
    private DetailDataManager detailDataManager;

    private ProgramDetailInfo detailInfo; //影片信息
    /**
     * Copied from detailDataManager.isHighConfig in setData; it decides between the play frame and
     * the poster, the full-screen or play button, and the width used for text layout.
     */
    private boolean fullScreen = false;
    private boolean isFavorite = false;
    private boolean playable = false;
    /**
     * Set on the first non-null setData call, so later calls are ignored and views and buttons are
     * never built twice.
     */
    private boolean dataBound = false;
    /**
     * Checked by the VIP click: while true the purchase flow is skipped and a toast is shown.
     */
    private boolean vipPaid = false;
    /**
     * True after a non-lazy bind; requestFocusIfNeeded acts only while it is set, and a call with
     * dispatchFocus true clears it.
     */
    private boolean needFirstFocus = false;

    private NetFocusImageView appLogo;
    private FocusTextView copyrightPrefix;
    private NetFocusImageView copyrightLogo;

    /**
     * Shown only when detailInfo.stagePhotos is non-empty; otherwise it is GONE.
     */
    private View stagePhotoEntrance; //剧照入口 – 仅内容有剧照时显示.

    //Poster 海报
    private FocusImageView playViewBg; //全屏显示的播放View的背景
    private NetShadowFocusImageView posterImg; //普通海报View

    private FocusTextView titleTv;
    private NetFocusImageView vipImg;

    private FocusImageView doubanImg;
    private FocusTextView doubanScoreTv; //豆瓣评分
    private DetailBaseInfoSubTitleView subTitleView; //基础信息
    private FocusTextView introTv; //简介信息

    private DetailButtonView playButton; //[播放、全屏、暂无节目]
    private DetailButtonView vipButton; //VIP
    private DetailButtonView collectButton; //[收藏、取消收藏]

    private FocusScrollLinearLayout buttonLayout;

    /**
     * initViews runs before the data manager is fetched, and the rights listener is registered
     * here, so every instance must later call unregisterRights to be removed from MemberManager.
     */
    public BaseInfoView(Context context) {
        super(context);
        initViews();
        detailDataManager = DetailDataManager.getInstance();
        MemberManager.getInstance().addRightsListener(rightsListener);
    }

    private void initViews() {
        // Inflates the layout with this view as parent and attaches it, so every findViewById
        // below searches the inflated children.
        View layoutView = ResManager.getInstance().inflate(R.layout.detail_base_info_view, this, true);

        appLogo = (NetFocusImageView) layoutView.findViewById(R.id.detail_base_info_moretv_logo);

        copyrightPrefix = (FocusTextView) layoutView.findViewById(R.id.detail_base_info_copyright_prefix);
        copyrightPrefix.setVisibility(View.INVISIBLE);
        copyrightLogo = (NetFocusImageView) layoutView.findViewById(R.id.detail_base_info_copyright_logo);

        stagePhotoEntrance = layoutView.findViewById(R.id.detail_base_info_stage_photo_entrance_view);

        posterImg = (NetShadowFocusImageView) layoutView.findViewById(R.id.detail_base_info_poster_img);

        titleTv = (FocusTextView) layoutView.findViewById(R.id.detail_base_info_title_tv);
        vipImg = (NetFocusImageView) layoutView.findViewById(R.id.detail_base_info_vip_img);
        RelativeLayout.LayoutParams vipParams = (RelativeLayout.LayoutParams) vipImg.getLayoutParams();
        // Places the member badge to the right of the title; setupTitle then pulls it back with a
        // negative left margin.
        vipParams.addRule(RelativeLayout.RIGHT_OF, R.id.detail_base_info_title_tv);
        vipImg.setLayoutParams(vipParams);

        doubanImg = (FocusImageView) layoutView.findViewById(R.id.detail_base_info_douban_img);
        doubanScoreTv = (FocusTextView) layoutView.findViewById(R.id.detail_base_info_douban_score_tv);
        Typeface typeface = DeviceInfo.createTypeface(32, "");
        doubanScoreTv.setTypeface(typeface); // 设置字体

        subTitleView = (DetailBaseInfoSubTitleView) layoutView.findViewById(R.id.detail_base_info_sub_title_view);
        introTv = (FocusTextView) layoutView.findViewById(R.id.detail_base_info_intro_tv);
        introTv.setFocusable(true);
        // Gives the intro text a focus frame without scaling (1.0 on both axes), drawn behind the
        // text as set on the next line.
        DefaultValues.FocusEffectBuilder.create()
                .setFocusDrawable(R.drawable.btn_video_detial_focused)
                .setScale(1.0F, 1.0F)
                .setPadding(16, 6, 12, 32)
                .applyTo(introTv);
        introTv.setDrawFocusAboveContent(false);
        introTv.setLineSpacing(ScaleUtil.scale(11), 1.0F);

        buttonLayout = (FocusScrollLinearLayout) layoutView.findViewById(R.id.detail_base_info_button_ll);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setScrollIngoreEdge(true);
        // The button row scrolls as focus moves, and previews 35 scaled pixels of the neighbouring
        // edge on each side.
        buttonLayout.setScrollMode(3);
        buttonLayout.setPreviewRightLength(ScaleUtil.scale(35));
        buttonLayout.setPreviewLeftLength(ScaleUtil.scale(35));

        // The container itself takes no clicks; only the children handle them. Unclipped children
        // let focus frames and shadows draw past the bounds.
        setClickable(false);
        setClipChildren(false);
    }

    /**
     * True if the play frame or any view in the button row holds focus; the play frame exists only
     * in full-screen mode, so otherwise only the row counts.
     */
    public boolean hasFocusInside() {
        boolean hasFocus = false;
        if (playViewBg != null) {
            hasFocus = playViewBg.hasFocus();
        }
        if (buttonLayout != null) {
            hasFocus = hasFocus || buttonLayout.hasFocus();
        }
        return hasFocus;
    }

    /**
     * Only the first non-null detailInfo is bound. isLazyLoad false schedules a first-focus
     * attempt 500 ms later; the flag stays set so requestFirstFocus can still move focus if that
     * attempt found focus already taken.
     */
    public void setData(ProgramDetailInfo detailInfo, boolean isLazyLoad) {
        if (detailInfo != null && !dataBound) {
            fullScreen = detailDataManager.isHighConfig;
            dataBound = true;
            this.detailInfo = detailInfo;
            // An empty or missing stagePhotos list hides the entrance.
            stagePhotoEntrance.setVisibility(CollectionUtils.isEmpty(this.detailInfo.stagePhotos) ? GONE : VISIBLE);

            loadImages();

            setupPosterOrPlayView();
            setupTitle();
            setupScore();
            setupIntro();
            // Buttons are built here, so the up-link assignment below must come after this call.
            setupButtons();

            needFirstFocus = !isLazyLoad;
            if (needFirstFocus) {
                // Called with dispatchFocus false, so needFirstFocus survives and a later
                // requestFirstFocus can still act.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestFocusIfNeeded(false);
                    }
                }, 500);
            }

            // Pressing up from the first button goes to the intro text.
            if (buttonLayout.getChildCount() > 0) {
                buttonLayout.getChildAt(0).setNextFocusUpId(introTv.getId());
            }
        }
    }

    /**
     * 图片加载
     */
    private void loadImages() {
        // 加载应用 Logo
        SettingInfo settingInfo = AppShareManager.getInstance().getTableConfig();
        // The app logo URL comes from the shared table config; if it is missing or the image fails
        // to load, the bundled logo drawable is used.
        if (settingInfo != null && !TextUtils.isEmpty(settingInfo.moretvBrandUrl)) {
            appLogo.displayImageWithListener(settingInfo.moretvBrandUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    appLogo.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.detail_moretv_logo));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Sizes the logo to the scaled bitmap size, so a 200x60 image takes
                    // ScaleUtil.scale(200) by ScaleUtil.scale(60).
                    if (loadedImage != null) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) appLogo.getLayoutParams();
                        lp.width = ScaleUtil.scale(loadedImage.getWidth());
                        lp.height = ScaleUtil.scale(loadedImage.getHeight());
                        appLogo.setLayoutParams(lp);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            appLogo.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.detail_moretv_logo));
        }

        // 加载Copyright Logo
        String copyRightLogo = AppShareManager.getInstance().getConfigValue(detailInfo.copyrightCode);
        if (!TextUtils.isEmpty(copyRightLogo)) {
            copyrightLogo.displayImageWithListener(copyRightLogo, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) copyrightLogo.getLayoutParams();
                        lp.width = ScaleUtil.scale(loadedImage.getWidth());
                        lp.height = ScaleUtil.scale(loadedImage.getHeight());
                        copyrightLogo.setLayoutParams(lp);
                    }
                    // The prefix becomes visible only after the logo finishes loading; on failure
                    // or cancel it stays INVISIBLE, keeping its space.
                    copyrightPrefix.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        } else {
            copyrightPrefix.setVisibility(GONE);
            copyrightLogo.setVisibility(View.GONE);
        }
    }

    /**
     * 设置播放背景图和海报图
     */
    private void setupPosterOrPlayView() {
        // In full-screen mode the poster is hidden and the play frame is set up only if the data
        // manager already has a focus layout; otherwise neither is shown.
        if (fullScreen) {
            if (detailDataManager.getFocusLayout() != null) {
                playViewBg = (FocusImageView) findViewById(R.id.detail_base_info_play_view_bg);
                // The frame gets a shadow focus drawable drawn above its content, with asymmetric
                // padding so the shadow extends further below the frame.
                FocusParams focusParams = new FocusParams(1, 1, 0, 1);
                focusParams.setFocusDrawable(new FocusDrawable(ResManager.getInstance().getDrawable(R.drawable.video_screen_focused_shadow)));
                playViewBg.setFocusParams(focusParams);
                playViewBg.setFocusPadding(49, 17, 49, 91);
                playViewBg.setFocusable(true);
                playViewBg.setDrawFocusAboveContent(true);
                playViewBg.setVisibility(VISIBLE);
                // Tag 9 lets saveToBundle record the play frame as the focused view.
                playViewBg.setTag(9);
                playViewBg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks and focus changes on the play frame go to the page manager as
                        // events 20 and 21, the latter carrying the new focus state.
                        notifyBaseEvent(20, null);
                    }
                });
                playViewBg.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        notifyBaseEvent(21, Boolean.valueOf(hasFocus));
                    }
                });
            }
            posterImg.setVisibility(GONE);
        } else {
            Drawable placeholder = ResManager.getInstance().getDrawable(R.drawable.detail_common_poster_img);
            // Non-full-screen mode shows the vertical poster; the same placeholder drawable fills
            // each placeholder slot.
            posterImg.displayImageWithPlaceholders(detailInfo.verticalIcon, DetailConstants.STATUS_BAR_HEIGHT, placeholder, placeholder, placeholder);
        }
    }

    private void setupTitle() {
        titleTv.setText(detailInfo.title.replace("", "(").replace("", ")")); //标题

        // vip icon
        String vipImg = AppShareManager.getInstance().getConfigValueOr(detailInfo.memberMarkCode, "detail_title");
        DetailUtils.removeDetailInfo(logTag, "vip tag : " + detailInfo.memberMarkCode + " => " + vipImg);
        if (!TextUtils.isEmpty(vipImg)) {
            this.vipImg.setVisibility(VISIBLE);
            // The size is parsed from the badge value itself; index 0 is width and index 1 is
            // height.
            int[] vipImgWH = DetailUtils.parseSmallIconSize(vipImg);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.vipImg.getLayoutParams();
            lp.width = ScaleUtil.scale(vipImgWH[0]);
            lp.height = ScaleUtil.scale(vipImgWH[1]);
            // With RIGHT_OF the badge starts at the title's right edge plus its right margin; the
            // title reserves scale(w + 15) and the badge shifts back by scale(w). For w = 60 that
            // leaves a gap of about scale(15) after the text, and long titles stop before the
            // badge.
            lp.leftMargin = -lp.width;
            this.vipImg.setLayoutParams(lp);
            this.vipImg.displayImageOrClear(vipImg);
            //给 tag 留出宽度
            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            textViewParams.rightMargin = ScaleUtil.scale(vipImgWH[0] + 15);
            titleTv.setLayoutParams(textViewParams);
        } else {
            this.vipImg.setVisibility(GONE);
            //没有 tag 就不需要留角标的宽度了
            RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            textViewParams.rightMargin = 0;
            titleTv.setLayoutParams(textViewParams);
        }

    }

    private void setupScore() {
        // The score must parse as a float; a value of zero or below, or an empty value, hides both
        // the score text and its icon.
        if (!TextUtils.isEmpty(detailInfo.doubanScore) && Float.valueOf(detailInfo.doubanScore) > 0) { //豆瓣评分
            doubanScoreTv.setText(detailInfo.doubanScore);
            doubanScoreTv.setVisibility(VISIBLE);
            doubanImg.setVisibility(VISIBLE);
        } else {
            doubanScoreTv.setVisibility(GONE);
            doubanImg.setVisibility(GONE);
        }

        //基本信息
        int maxWidth = getBaseInfoMaxWidth();
        if (doubanImg.getVisibility() == VISIBLE) {
            maxWidth -= ScaleUtil.scale(75) + ScaleUtil.scale(18);
        }
        subTitleView.setData(detailInfo, true, false, maxWidth);
    }

    /**
     * Normal mode uses scale(1920 - 60 - 578) = scale(1282) and full-screen mode uses scale(741);
     * both then lose scale(28), giving scale(1254) or scale(713). The intro actor line uses the
     * same width.
     */
    private int getBaseInfoMaxWidth() {
        int oriFullW = ScaleUtil.scale(1920 - 60 - 578);
        int oriGapW = fullScreen ? ScaleUtil.scale(741) : oriFullW;
        return oriGapW - ScaleUtil.scale(28);
    }

    private void setupIntro() {
        if (detailInfo != null) {
            // Tag 6 routes the click through onButtonClick to case 6, which forwards event 2 to
            // the page manager.
            introTv.setTag(6);
            introTv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClick(view);
                }
            });
            introTv.setMaxLines(3);

            // An empty intro is replaced with a default string, written back into the shared
            // detailInfo.
            if (TextUtils.isEmpty(detailInfo.information)) {
                detailInfo.information = ResManager.getInstance().getString(R.string.star_info_null);
            }
            List<String> actors = detailInfo.actorNames;
            String staring = detailInfo.information;
            // Builds the first line of the intro from the actor names, joined with " / ", and puts
            // it before the intro text with a newline.
            if (!CollectionUtils.isEmpty(actors)) {
                StringBuilder sb = new StringBuilder();
                sb.append("").append(actors.get(0));
                int size = actors.size();
                if (size > 1) {
                    int maxWidth = getBaseInfoMaxWidth();
                    TextPaint paint = introTv.getPaint();
                    float currentWidth = paint.measureText(sb.toString());
                    String add;
                    for (int i = 1; i < size; i++) {
                        add = " / " + actors.get(i);
                        float w = paint.measureText(add);
                        // Each name is added only if the line stays under maxWidth; a name that
                        // doesn't fit is skipped, but later shorter names may still be added. For
                        // first width 400, max 713 and parts of 200 and 150, the first is added
                        // (600) and the second is skipped (750).
                        if (currentWidth + w < maxWidth) {
                            currentWidth += w;
                            sb.append(add);
                        }
                    }
                }
                sb.append("\n");
                staring = sb.toString() + staring;
            }

            introTv.setText(staring);

            // The text is full white while focused and 70% white otherwise.
            introTv.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        introTv.setTextColor(ResManager.getInstance().getColor(R.color.white));
                    } else {
                        introTv.setTextColor(ResManager.getInstance().getColor(R.color.white_70));
                    }
                }
            });
        }
    }

    /**
     * Order decides left-to-right layout: play first, VIP only when vipType is 1, then favorite.
     */
    private void setupButtons() {
        buttonLayout.removeAllViews();
        setupPlayButton();

        if (1 == detailInfo.vipType) {
            setupVipButton();
        }

        setupCollectButton();
    }

    private void setupPlayButton() {
        // Content with no episodes gets a greyed, non-focusable button with tag 2; tag 2 has no
        // click case, and first focus skips this button.
        playable = DetailUtils.hasEpisodes(detailInfo);
        if (playable) {
            if (fullScreen) {
                playButton = new DetailButtonView(getContext());
                playButton.setBtnIcons(R.drawable.ic_full_screen_normal, R.drawable.ic_full_screen_focused);
                playButton.setBtnText(ResManager.getInstance().getString(R.string.detail_full_screen));
                // Tag 10 makes a click send event 23; in normal mode tag 1 makes a click start
                // playback through jumpToPlay.
                addButton(playButton, 10);
            } else {
                playButton = new DetailButtonView(getContext());
                playButton.setBtnIcons(R.drawable.icon_detail_play_normal, R.drawable.icon_detail_play_focused);
                playButton.setBtnText(ResManager.getInstance().getString(R.string.detail_play));
                addButton(playButton, 1);
            }
        } else {
            playButton = new DetailButtonView(getContext());
            playButton.setBtnIcons(R.drawable.icon_detail_not_play, R.drawable.icon_detail_not_play);
            playButton.setBtnText(ResManager.getInstance().getString(R.string.detail_not_program),
                    ResManager.getInstance().getColor(R.color.white_30), ResManager.getInstance().getColor(R.color.white_30));
            playButton.setFocusable(false);
            addButton(playButton, 2);
        }
    }

    private void setupVipButton() {
        // Label choice: without a support item for the member code it is the open label; with one
        // it is the repurchase label if the user is supported, otherwise the purchase label.
        MemberTypes.SupportItem supportItem = MemberManager.getInstance().findSupport(detailInfo.memberMarkCode, false);
        int btnTextRes = R.string.detail_open_vip;
        if (supportItem != null) {
            btnTextRes = MemberManager.getInstance().isSupported(detailInfo.memberMarkCode) ? R.string.detail_repurchase_vip : R.string.detail_purchase_vip;
        }

        // The button is created and added only once; on later calls, such as from the rights
        // listener, only its text changes.
        if (vipButton == null) {
            vipButton = new DetailButtonView(getContext());
            vipButton.setBtnText(ResManager.getInstance().getString(btnTextRes));
            vipButton.setBtnIcons(R.drawable.ic_detail_vip_normal, R.drawable.ic_detail_vip_focused);
            addButton(vipButton, 4);
        } else {
            vipButton.setBtnText(ResManager.getInstance().getString(btnTextRes));
        }

        vipPaid = R.string.detail_repurchase_complete == btnTextRes; //已复购的情况
    }

    private void addAdViews() {
        IAdOperation adOperation = MedusaAdManager.getInstance().createAdOperationByAdType(getContext(), AdDefine.AdType.DETAIL_HOME_AD);
        if (adOperation != null && detailInfo.topBannerAd != null) {
            topAdView = adOperation.createAdViewByAdInfo(detailInfo.topBannerAd);
            addView((View) topAdView);
            ((View) topAdView).setTag(11);
            ((View) topAdView).setId(11);
            detailDataManager.addAdView(topAdView); //统一管理广告条
        }
        if (adOperation != null && detailInfo.memberRecommendAd != null) {
            buttonAdView = adOperation.createAdViewByAdInfo(detailInfo.memberRecommendAd);
            buttonLayout.addView((View) buttonAdView);
            ((View) buttonAdView).setTag(12);
            ((View) buttonAdView).setId(12);
            detailDataManager.addAdView(buttonAdView); //统一管理广告条
        }
    }

    /**
     * The tag and id are both set to btnType; clicks branch on the tag, next-focus links use the
     * id, and focus restore matches the tag.
     */
    private void addButton(DetailButtonView button, int btnType) {
        button.setTag(btnType);
        button.setId(btnType);
        // Every button is scale(174) square with a scale(15) gap to its right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScaleUtil.scale(174), ScaleUtil.scale(174));
        params.setMargins(0, 0, ScaleUtil.scale(15), 0);
        buttonLayout.addView(button, params);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClick(view);
            }
        });
    }

    private void setupCollectButton() {
        // The button is added with no text or icons; they appear when collectFeedbackListener gets
        // the stored favorite record and calls refreshCollectButton.
        collectButton = new DetailButtonView(getContext());
        addButton(collectButton, 3);
        KidsDbManager.getInstance().getCollectRecord(detailInfo.sid, 0, collectFeedbackListener);
    }

    /**
     * Picks text and both icon states from isFavorite; it must follow every change to that flag.
     */
    private void refreshCollectButton() {
        int textId = isFavorite ? R.string.detail_collected : R.string.detail_collect;
        DetailUtils.removeDetailInfo(logTag, "changeCollectBtnStatus mIsFavorite:" + isFavorite);
        int drawIdNormal, drawIdFocused;
        drawIdNormal = isFavorite ? R.drawable.ic_favorited_normal : R.drawable.ic_favorit_normal;
        drawIdFocused = isFavorite ? R.drawable.ic_favorited_focused : R.drawable.ic_favorit_focused;
        collectButton.setBtnText(ResManager.getInstance().getString(textId));
        collectButton.setBtnIcons(drawIdNormal, drawIdFocused);
    }

    private void onButtonClick(View view) {
        if (null != view || !(view.getTag() instanceof Integer)) {
            String btnName = "";
            // Only DetailButtonView has a label; for the intro text btnName stays empty.
            if (view instanceof DetailButtonView) {
                btnName = ((DetailButtonView) view).getBtnText();
            }

            switch ((Integer) view.getTag()) {
                case 1:
                    //播放按钮
                    StatsReporter.reportLinkValue(btnName);
                    jumpToPlay();
                    break;
                case 3:
                    //收藏按钮的点击事件
                    isFavorite = !isFavorite;
                    HistoryRecord historyRecord = DetailUtils.toVideoInfo(detailInfo, "");
                    KidsDbManager.getInstance().saveCollectRecord(historyRecord, isFavorite);
                    //同步到云端
                    String sid = detailDataManager.getSid();
                    // The remote request uses the data manager's sid and passes no callback, so
                    // its result is not applied here.
                    UserDataHttpRequests.requestCollectOperation(isFavorite, sid, detailInfo.validEpisode, null);
                    refreshCollectButton();
                    DefaultValues.showToast(isFavorite ? R.string.detail_collect_success_toast : R.string.detail_cancel_collect_toast);
                    StatsReporter.reportLinkValue(btnName);
                    //收藏、取消收藏广播
                    BroadcastHelper.getInstance().sendCollectBroadcast(isFavorite, detailInfo.sid, detailInfo.title, detailInfo.verticalIcon, detailInfo.contentType);
                    break;
                case 4:
                    //VIP 按钮
                    StatsReporter.reportPurchase();
                    StatsReporter.reportLinkValue(btnName);
                    // Starts a member purchase for this program's member code, with "button" as
                    // the entrance.
                    if (!vipPaid) {
                        MemberTypes.ChargeParams chargeParam = new MemberTypes.ChargeParams();
                        chargeParam.memberCode = detailInfo.memberMarkCode;
                        chargeParam.sid = detailInfo.sid;
                        chargeParam.sidTitle = detailInfo.title;
                        chargeParam.entrance = "button";
                        MemberManager.getInstance().charge(chargeParam);
                    } else {
                        DefaultValues.showToast(R.string.detail_charge_payed_toast);
                    }
                    break;
                case 6:
                    //简介
                    notifyBaseEvent(2, null);
                    break;
                case 10:
                    //全屏播放
                    StatsReporter.reportLinkValue(btnName);
                    notifyBaseEvent(23, null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 通知详情页管理器
     */
    private void notifyBaseEvent(int type, Object obj) {
        detailDataManager.notifyPageManager(type, obj);
    }

    /**
     * Stores the play info, builds PlayData, and routes to the player with the play data encoded
     * as a URI.
     */
    private void jumpToPlay() {
        PlayInfoCenter.setDetailInfo(detailDataManager.getPlayInfo(), true);

        PlayData.Builder builder = new PlayData.Builder();
        String contentType = detailDataManager.getContentType();
        // Movies play by the detail sid; other content plays the sid in
        // detailDataManager.playingSid, while pid stays the detail sid in both cases.
        if (TextUtils.equals("movie", contentType)) {
            builder.sid(detailDataManager.getSid());
        } else {
            builder.sid(detailDataManager.playingSid);
        }
        builder.pid(detailDataManager.getSid());
        builder.contentType(contentType);
        builder.isShortListType(false);
        builder.jumpType(0);
        builder.listTitle(detailDataManager.getDetailInfo().title);

        BasicRouterInfo.RouterInfoBuilder builderBasic = new BasicRouterInfo.RouterInfoBuilder();
        builderBasic.setLinkType(100033);
        builderBasic.setPlayDataInfo(PlayData.UrlParser.toUri(builder.create()));
        builderBasic.setAlg(detailDataManager.alg);
        builderBasic.setBiz(detailDataManager.biz);
        AppRouterUtil.routerTo(getContext(), builderBasic.build());
    }

    /**
     * Forces one focus attempt and clears needFirstFocus, so it happens at most once after a
     * non-lazy bind.
     */
    public void requestFirstFocus() {
        DetailUtils.removeDetailInfo(logTag, "requestFirstFocusView isNeedFirstFocus : " + needFirstFocus);
        requestFocusIfNeeded(true);
    }

    public void requestFocusIfNeeded(boolean dispatchFocus) {
        if (needFirstFocus) {
            if (dispatchFocus) {
                needFirstFocus = false;
            }
            // Focus is moved only if the focus layout exists and nothing is focused yet; the first
            // focusable button in the row gets it.
            if (detailDataManager.getFocusLayout() != null && detailDataManager.getFocusLayout().getFocusedView() == null) {
                int size = buttonLayout.getChildCount();
                View view;
                for (int i = 0; i < size; i++) {
                    view = buttonLayout.getChildAt(i);
                    if (view instanceof DetailButtonView && view.isFocusable()) {
                        detailDataManager.requestFocusAt(view, FOCUS_DOWN);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //处理方向键
        int direction = KeyUtils.keyCodeToDirection(event.getKeyCode());
        int keyCode = event.getKeyCode();
        View focusView = null;
        // Before the event is dispatched, next-focus ids are set from the current focus, so the
        // later move returns to the view it came from.
        if (detailDataManager.getFocusLayout() != null) {
            focusView = detailDataManager.getFocusLayout().getFocusedView();
        }
        if (focusView != null) {
            if (KeyEvent.ACTION_DOWN == event.getAction()) {
                if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                    // When left leaves a button or the intro for the play frame, pressing right on
                    // the frame later returns to that same view.
                    if ((playViewBg != null) && (focusView instanceof DetailButtonView
                            || focusView == introTv)) {
                        playViewBg.setNextFocusRightId(focusView.getId());
                    }
                } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                    // When up leaves a button or the button ad's focus view, pressing down on the
                    // intro later returns to it.
                    if (focusView instanceof DetailButtonView) {
                        introTv.setNextFocusDownId(focusView.getId());
                    } else if (buttonAdView != null && focusView == buttonAdView.getFocusView()) {
                        introTv.setNextFocusDownId(focusView.getId());
                    }
                }
            }
        }

        boolean result = super.dispatchKeyEvent(event);
        // Only directional keys the children did not handle reach this point; KeyUtils gives -1
        // for other keys.
        if (!result && direction != -1) {
            View nextFocusView = findNextFocusView(direction);//查找下一个可以聚焦的View。
            // No focusable view further left or right inside this view: key-down left sends event
            // 6 to the page manager, and both left and right events are marked handled so focus
            // stays in place.
            if (null == nextFocusView && (KeyEvent.KEYCODE_DPAD_LEFT == keyCode || KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)) {
                //左键进入左侧列表, 右键到最右侧时拦截
                if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode && KeyEvent.ACTION_DOWN == event.getAction()) {
                    notifyBaseEvent(6, null);
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Searches only when the focused view is inside a view of this class; otherwise it returns
     * null, which dispatchKeyEvent treats as an edge.
     */
    private View findNextFocusView(int tag) {
        View result = null;
        if (tag != -1) {
            View focusedView = KeyUtils.findFocusedView(this);
            if (ViewFinder.findAncestorOfClass(focusedView, getClass()) != null) {
                result = FocusFinder.getInstance().findNextFocus(this, focusedView, tag);
            }
        }
        return result;
    }

    @Override
    public void saveToBundle(Bundle savedInstanceState) {
        // The focused view's tag must be an Integer, as set by addButton or the setTag calls
        // above; no tag means nothing is stored.
        View focusedView = detailDataManager.getFocusLayout().getFocusedView();
        if (focusedView.getTag() != null) {
            int tag = (Integer) focusedView.getTag();
            savedInstanceState.putInt(focusMemoryBtnTagKey, tag);
        }
    }

    @Override
    public void restoreFromBundle(Bundle savedInstanceState) {
        if (null != detailDataManager.getFocusLayout()) {
            String keyFocusMemoryTag = savedInstanceState.getString("key_focus_memory_tag", "");
            // Restores only when the saved memory tag equals "base_info", the value from
            // getFocusMemoryTag.
            if (getFocusMemoryTag().equals(keyFocusMemoryTag)) {
                final int tag = savedInstanceState.getInt(focusMemoryBtnTagKey, -1);
                int size = buttonLayout.getChildCount();
                View view;
                for (int i = 0; i < size; i++) {
                    view = buttonLayout.getChildAt(i);
                    // Each row child needs an Integer tag; the first child with the saved tag gets
                    // focus, and with the default -1 no button matches.
                    if (tag == ((Integer) view.getTag()).intValue() && null != detailDataManager.getFocusLayout()) {
                        // Ad views are focused through their inner focus view instead of the
                        // container.
                        if (view instanceof IAdView) {
                            // ADVIEW
                            detailDataManager.getFocusLayout().setFocusedView(((IAdView) view).getFocusView(), 0);
                        } else {
                            detailDataManager.getFocusLayout().setFocusedView(view, 0);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String getFocusMemoryTag() {
        return "base_info";
    }

    /**
     * Must be called when the view is discarded, since the constructor registers the listener with
     * MemberManager.
     */
    public void unregisterRights() {
        MemberManager.getInstance().removeRightsListener(rightsListener);
    }

    private EventParams.Feedback collectFeedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int requestCode, String msg, boolean success, T data) {
            // Any non-null record means the program is a favorite; success and msg are not
            // checked.
            isFavorite = data != null; // 有收藏信息则不为空，否则是空
            refreshCollectButton();
        }
    };

    private MemberTypes.RightsListener rightsListener = new MemberTypes.RightsListener() {
        @Override
        public void onRightsUpdate(int memberCode) {
            // The memberCode argument is ignored; only the current support for this program's
            // member code counts. If supported, the VIP label is refreshed and event 25 is sent;
            // otherwise nothing changes.
            boolean userSupported = detailInfo != null && MemberManager.getInstance().isSupported(detailInfo.memberMarkCode);
            if (userSupported) {
                setupVipButton();
                DetailDataManager.getInstance().notifyPageManager(25, null);
            }
        }
    };

}
