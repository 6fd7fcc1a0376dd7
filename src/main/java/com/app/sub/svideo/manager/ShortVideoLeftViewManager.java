package com.app.sub.svideo.manager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.sub.R;
import com.app.sub.base.BasePlayerViewManager;
import com.app.sub.content.SubjectCallbacks;
import com.app.sub.content.SubjectHelper;
import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.telvino.lib.uisdk.widget.FocusTextView;
import com.hm.playsdk.define.PlayData;
import com.hm.playsdk.define.msg.MsgPlayEvent;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.info.base.IPlayInfo;
import com.lib.account.MemberManager;
import com.lib.account.MemberTypes;
import com.lib.ad.subject.SequenceAdItemStruct;
import com.lib.control.PageManager;
import com.lib.router.AppRouterUtil;
import com.lib.router.BasicRouterInfo;
import com.lib.view.widget.NetFocusImageView;
import com.lib.view.widget.toast.ToastWidget;
import com.plugin.res.ResManager;

public class ShortVideoLeftViewManager extends BasePlayerViewManager {

	private FocusRelativeLayout typeLayout;
	private FocusRelativeLayout tipsLayout;
	private NetFocusImageView columnAvatar;
	private FocusImageView avatarBackground;
	private FocusTextView memberTipText;
	private FocusTextView openVipText;
	private FocusTextView errorText;
	private FocusTextView typeText;
	private FocusImageView typeImage;
	private PlayData playData2;
	private SequenceAdItemStruct adItem2;
	/**
	 * True while the current episode plays as a preview. Event 22 sets it; episode switches,
	 * onEpisodeReady, events 20 and 21 and the preview-finished exit clear it. Event 4 reads it.
	 */
	private boolean previewing = false;
	private IPlayInfo playInfo;

	@Override
	public void bindView(View subjectDetailView) {
		super.bindView(subjectDetailView);
		context = subjectDetailView.getContext();
		focusLayout = (FocusManagerLayout) subjectDetailView;

		columnAvatar = (NetFocusImageView) subjectDetailView.findViewById(R.id.subject_column_avatar_img);
		avatarBackground = (FocusImageView) subjectDetailView.findViewById(R.id.subject_avatar_bg);
		avatarBackground.setBackgroundDrawable(ResManager.getInstance().getDrawable(R.drawable.programa_avartar_shadow));

		tipsLayout = (FocusRelativeLayout) subjectDetailView.findViewById(R.id.sub_play_tips_layout);
		typeLayout = (FocusRelativeLayout) subjectDetailView.findViewById(R.id.sub_play_type_layout);
		typeText = (FocusTextView) subjectDetailView.findViewById(R.id.sub_play_type_text);
		memberTipText = (FocusTextView) subjectDetailView.findViewById(R.id.sub_play_member_tip_text);
		openVipText = (FocusTextView) subjectDetailView.findViewById(R.id.sub_play_open_vip_text);

		openVipText.setBackgroundDrawable(new VipButtonDrawable());
		typeImage = (FocusImageView) subjectDetailView.findViewById(R.id.sub_play_type_img);
		typeImage.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.ic_detail_play_view));
		errorText = (FocusTextView) subjectDetailView.findViewById(R.id.sub_play_error_text);
	}

	@Override
	public <T> void setData(T data) {
		super.setData(data);

		// With no subject, or a subject without items, the header is left as inflated and no focus
		// is restored.
		if (subject == null || !SubjectHelper.hasSubjectItems(subject)) {
			return;
		}

		// In portrait the round column avatar is shown and the name is capped at 620 scaled px. In
		// landscape the avatar is INVISIBLE, so it still takes up space. The name is therefore
		// pulled left by the avatar width and allowed 720. For example, a 100 px wide avatar gives
		// a leftMargin of -100.
		if (isPortraitLayout) {
			nameView.setMaxWidth(ScaleUtil.scale(620));
			columnAvatar.displayImageWithRadius(subject.columnLogoUrl, Integer.MAX_VALUE);
			columnAvatar.setVisibility(View.VISIBLE);
			avatarBackground.setVisibility(View.VISIBLE);
		} else {
			columnAvatar.setVisibility(View.INVISIBLE);
			avatarBackground.setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) columnAvatar.getLayoutParams();
			RelativeLayout.LayoutParams namePlay = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
			namePlay.leftMargin = -nameParams.width;
			nameView.setMaxWidth(ScaleUtil.scale(720));

			nameView.setLayoutParams(namePlay);
		}
        nameView.setText(subject.title);

		// Focus is forced only after onRevertBundle, and only for a saved area of 1, 2 or 3. Area
		// 1 goes to the collect button, 2 to the player background and 3 to the watch button.
		if (restoredFromBundle && buildPlayData()) {
			if (1 == adClickState) {
				focusLayout.setFocusedView(collectButton, 0);
			} else if (2 == adClickState) {
				focusLayout.setFocusedView(playBgView, 0);
			} else {
				focusLayout.setFocusedView(watchFilmButton, 0);
			}
		}
	}

	@Override
	public <T> void onSaveBundle(T data) {
		super.onSaveBundle(data);
		if (data instanceof Bundle) {
			Bundle bundle = (Bundle) data;
			// Saved codes are 1 for the collect button, 2 for the player frame, 3 for the watch
			// button and 0 for none.
			int focusArea = 0;
			if (collectButton.hasFocus()) {
				focusArea = 1;
			} else if (playBgView.hasFocus()) {
				focusArea = 2;
			} else if (watchFilmButton.hasFocus()) {
				focusArea = 3;
			} else {
				// When nothing on the left has focus, a previous area of 2 is saved again, so the
				// player frame stays the restore target across repeated saves.
				if (adClickState == 2) {
					focusArea = adClickState;
				}
			}
			bundle.putInt("left_focus_area", focusArea);
		}
	}

	@Override
	public <T> void onRevertBundle(T data) {
		super.onRevertBundle(data);
		if (data instanceof Bundle) {
			Bundle bundle = (Bundle) data;
			// adClickState holds the restored focus area; setData reads it together with
			// restoredFromBundle.
			restoredFromBundle = true;
			adClickState = (Integer) bundle.get("left_focus_area");
		}
	}

	@Override
	protected void onEpisodeReady() {
		super.onEpisodeReady();
		// Clears overlay state left over from the previous episode so a ready episode starts with
		// no prompt.
		tipsLayout.setVisibility(View.INVISIBLE);
		openVipText.setVisibility(View.INVISIBLE);
		previewing = false;
	}

	/**
	 * Handles a list row chosen by index; index must be valid for episodeList.
	 */
	private SubjectCallbacks.PageIndexListener itemClickListener = new SubjectCallbacks.PageIndexListener() {
		@Override
		public void onPageSelected(int index) {
			setProgressVisible(false);
			// For a new index, the row's sequence ad is remembered when it has one, then all
			// overlays and the preview flag are cleared before switchEpisode.
			if (playIndex != index) {
				Object adData = episodeList.get(index).adData;
				if (adData instanceof SequenceAdItemStruct) {
					adItem2 = (SequenceAdItemStruct) adData;
				}
				tipsLayout.setVisibility(View.INVISIBLE);
				openVipText.setVisibility(View.INVISIBLE);
				errorText.setVisibility(View.INVISIBLE);
				previewing = false;
				switchEpisode(index);
			}else {
				// For the playing index, a visible error or open-VIP prompt suppresses the collect
				// toast. Only a non-empty error text is toasted, so the prompt alone does nothing.
				if (openVipText.getVisibility() == View.VISIBLE
						|| errorText.getVisibility() == View.VISIBLE) {
					// 仅弹toast
					if (errorText.getVisibility() == View.VISIBLE) {
						String toastTips = errorText.getText().toString();
						if (!TextUtils.isEmpty(toastTips)) {
							ToastWidget.makeText(PageManager.getInstance().getTopActivity(), toastTips,
									Toast.LENGTH_SHORT).show();
						}
					}
					return;
				}
				showCollectToast();
			}
		}
	};

	public SubjectCallbacks.PageIndexListener getListItemClickListener() {
		return this.itemClickListener;
	}

	@Override
	protected void handlePlayEvent(MsgPlayEvent event) {
		super.handlePlayEvent(event);
		// Event 22 carries a Boolean. Every time, it resets the member tip, the prompt, the
		// overlay background and the error text. True shows the preview label only in small mode;
		// false hides the overlay and the label.
		if (22 == event.getMsgId()) {
			if (event.getObj() instanceof Boolean) {
				previewing = (Boolean) event.getObj();
				if (isSmallModel) {
					setProgressVisible(true);
				}

				memberTipText.setVisibility(View.INVISIBLE);
				openVipText.setVisibility(View.INVISIBLE);
				tipsLayout.setBackgroundDrawable(null);
				errorText.setVisibility(View.GONE);
				if (((Boolean) event.getObj()).booleanValue()) {
					if (isSmallModel) {
						tipsLayout.setVisibility(View.VISIBLE);
						typeLayout.setVisibility(View.VISIBLE);
						typeText.setText(ResManager.getInstance().getString(R.string.sub_play_toseeing));
					}

				} else {
					tipsLayout.setVisibility(View.INVISIBLE);
					typeLayout.setVisibility(View.INVISIBLE);
					typeText.setText("");
				}
			}
		} else if (3 == event.getMsgId()) {
			typeLayout.setVisibility(View.INVISIBLE);
		} else if (4 == event.getMsgId()) {
			if (previewing) {
				tipsLayout.setVisibility(View.VISIBLE);
				typeLayout.setVisibility(View.VISIBLE);
				typeText.setText(ResManager.getInstance().getString(R.string.sub_play_toseeing));
			}

		} else if (20 == event.getMsgId()) {
			previewing = false;
		} else if (21 == event.getMsgId()) {
			previewing = false;
			typeLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void handleExit(String exitReason) {
		super.handleExit(exitReason);
		// One two-color vertical gradient is used as the overlay background by all three exit
		// cases.
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Color.parseColor("#01050d"), Color.parseColor("#000e2e"), });
		if ("playauthfaildexitwithnotosee" == exitReason && isSmallModel) {
			setProgressVisible(false);
			typeLayout.setVisibility(View.INVISIBLE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsLayout.setBackgroundDrawable(gradientDrawable);
			memberTipText.setVisibility(View.VISIBLE);
			memberTipText.setText(ResManager.getInstance().getString(R.string.detail_play_please_openvip));
			openVipText.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
			openVipText.setText(ResManager.getInstance().getString(R.string.sub_play_click_openvip));
		} else if ("playauthfaildexitwithtoseecomplete" == exitReason) {
			previewing = false;
			if (isSmallModel) {
				setProgressVisible(false);
					tipsLayout.setVisibility(View.VISIBLE);
					tipsLayout.setBackgroundDrawable(gradientDrawable);
					typeLayout.setVisibility(View.GONE);

					memberTipText.setVisibility(View.VISIBLE);
					memberTipText.setText(ResManager.getInstance().getString(R.string.sub_play_tosee_over));
					openVipText.setVisibility(View.VISIBLE);
					errorText.setVisibility(View.GONE);
			}
		} else if ("nocopyrightexit" == exitReason) {
			setProgressVisible(false);
			typeLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsLayout.setBackgroundDrawable(gradientDrawable);

			errorText.setVisibility(View.VISIBLE);
			errorText.setText("抱歉，由于版权限制，您所在的地区无法观看该视频");
			memberTipText.setVisibility(View.GONE);
			openVipText.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void refreshCollectButton() {
		// When the prompt and the overlay are both visible, the rights listener is registered
		// before routing to link type 58 with the current product code, so an update that follows
		// the purchase is caught. If only the prompt or the error text is visible, a non-empty
		// error text is toasted. Otherwise the base class handles the button.
		if (openVipText.getVisibility() == View.VISIBLE
				&& tipsLayout.getVisibility() == View.VISIBLE) {
			// 开通会员后重新检查权益
			MemberManager.getInstance().addRightsListener(rightsListener);
			AppRouterUtil.routerTo(context, new BasicRouterInfo.RouterInfoBuilder()
					.setLinkType(58)
					.setLinkValue(PlayInfoCenter.getPlayInfo().getProductCode())
					.build());
		} else if (openVipText.getVisibility() == View.VISIBLE
				|| errorText.getVisibility() == View.VISIBLE) {
			// 仅弹toast
			if (errorText.getVisibility() == View.VISIBLE) {
				String toastTips = errorText.getText().toString();
				if (!TextUtils.isEmpty(toastTips)) {
					ToastWidget.makeText(PageManager.getInstance().getTopActivity(), toastTips,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			super.refreshCollectButton();
		}
	}

	// 恢复的焦点区域是否有效
	private boolean buildPlayData() {
		// Area 0, the no-focus code, makes setData leave focus where it is.
		return adClickState == 1 || adClickState == 2 || adClickState == 3;
	}

	class VipButtonDrawable extends GradientDrawable {
		/**
		 * Fill for the open-VIP text: the sub_open_vip color with a scaled 24 corner radius.
		 */
		public VipButtonDrawable() {
			int roundRadius = ScaleUtil.scale(24);
			setColor(ResManager.getInstance().getColor(R.color.sub_open_vip));
			setCornerRadius(roundRadius);
		}
	}

	private MemberTypes.RightsListener rightsListener = new MemberTypes.RightsListener() {
		@Override
		public void onRightsUpdate(int rightsType) {
			// The listener removes itself on the first update, whatever the rights type, so it
			// fires once per registration. Playback restarts with playData only if the current
			// product's right is now held.
			MemberManager.getInstance().removeRightsListener(rightsListener);
			if (MemberManager.getInstance().hasRight(PlayInfoCenter.getPlayInfo().getProductCode())) {
				playerView.startPlay(playData);
			}
		}
	};
}
