/*
 * Runs a remote-control-driven settings screen: ten menu icons in two rows of five sit over a
 * canvas, and each chosen icon opens its own panel on that canvas. onCreate inflates the layout,
 * and initViews fills menuIcons in the order that the selectedIndex cases of onKeyOk and onKeyBack
 * depend on. While focusOnMenu is true, direction and OK keys go first to whichever panel is
 * visible, and only with none open do they move the highlight or open the panel for selectedIndex.
 * Panels are created lazily, added once through addPanelView, and after that only toggled between
 * visible and invisible. Back closes the open panel for the current index, and with nothing open
 * it finishes the page.
 */
package com.quadarix.kids;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadarix.baseCtrl.SettingIconTitle;
import com.quadarix.baseView.BaseActivity;
import com.quadarix.baseView.BaiduCloudCallback;
import com.quadarix.baseView.BaiduCloudView;
import com.quadarix.baseView.NetworkAccelerateView;
import com.quadarix.baseView.RemoteControlView;
import com.quadarix.baseView.SettingListView;
import com.quadarix.baseView.WallpaperView;
import com.quadarix.baseView.WeatherSettingView;
import com.quadarix.helper.AppConfig;
import com.quadarix.helper.ChannelValidator;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.CoreCallbacks;
import com.quadarix.helper.LoginRouter;
import com.quadarix.helper.Logger;
import com.quadarix.helper.PageManager;
import com.quadarix.helper.PhoneHelperListener;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.helper.SystemUtil;
import com.quadarix.middleware.Core;

import java.util.ArrayList;

/**
 * Keeps one selectedIndex that arrow keys cannot change while a panel is open, because they are
 * handed to the panel, so onKeyBack can tell from it which panel to close.
 */
public class SettingActivity extends BaseActivity {

	// 标题
	SettingIconTitle iconTitle;
	// 菜单控件列表
	private ArrayList menuIcons = new ArrayList();

	// 菜单页
	AbsoluteLayout settingLayout;
	// 空白画布层
	private AbsoluteLayout activityLayout;
	// 播放设置面板
	private SettingListView playSettingPanel;

	// 遥控器面板
	private RemoteControlView remoteControlPanel;

	// 天气设置面板
	private WeatherSettingView weatherPanel;

	// 壁纸设置面板
	private WallpaperView wallpaperPanel;

	// 网络加速面板
	private NetworkAccelerateView networkPanel;

	//百度云面板
    private BaiduCloudView baiduCloudPanel;
    /**
     * Given to baiduCloudPanel each time that panel is opened from onKeyOk case 9.
     */
    private BaiduCloudCallback baiduCloudCallback = new BaiduCloudListener(this);

    // PIN码显示控件
	TextView pinText;
	/**
	 * Shows SystemUtil.getMac() on the helper page; it is shown and hidden together with pinText.
	 */
	TextView macText;
	// 助手页面
	View phoneHelperView;
	Handler handler = new Handler();

	/**
	 * Registered with CoreCallbacks when the helper page at index 2 opens.
	 */
	PhoneHelperListener phoneHelperCallback = new PhoneHelperKeyListener(this);
	/**
	 * Set to true in onKeyOk when the helper page is opened.
	 */
	boolean phoneHelperOpened = false;

	// 关于面板
	private View aboutView;
	/**
	 * Holds the two-coloured version line that the about case of onKeyOk builds.
	 */
	private TextView versionText;
	
	// 百度云菜单图标
	private ImageView baiduCloudIcon = null;
	
	/**
	 * Created on first use and then shared by every panel passed through addPanelView.
	 */
	private RelativeLayout.LayoutParams iconLayoutParams = null;
	/**
	 * Prepares a panel for the shared canvas with full-size params and screen adaptation, then
	 * adds it hidden so it appears only when its menu case makes it visible. Each call site checks
	 * for null first, so each panel is added only once.
	 */
	private void addPanelView(View v) {
		if (iconLayoutParams == null) {
			iconLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
		}
		v.setLayoutParams(iconLayoutParams);
		ScreenAdapter.getInstance(getApplicationContext()).adapt(v);
		v.setVisibility(View.INVISIBLE);
		activityLayout.addView(v);
	}

	// 条目焦点状态 true(一级菜单)
	private Boolean focusOnMenu = null;
	/**
	 * Index into menuIcons of the highlighted item, 0 to 9 once initViews has run and -1 before
	 * onCreate sets it to 0. The row is index / 5 and the column is index % 5, so 7 is row 1,
	 * column 2.
	 */
	private int selectedIndex = -1;

	// 版本编号
	private String versionName = "";

	// 条目布局文件对应的索引数组
	private ArrayList iconIds = new ArrayList();
	/**
	 * These parallel lists are handed to SettingListView.setData. The two build methods clear and
	 * refill the same list objects, so they hold either the player option set or the system option
	 * set.
	 */
	private ArrayList optionTitles = new ArrayList();
	private ArrayList switchValues = new ArrayList();
	private ArrayList ratioOptions = new ArrayList();
	private ArrayList choiceValues = new ArrayList();
	private ArrayList subOptions = new ArrayList();
	private ArrayList optionDescriptions = new ArrayList();

	// 按键响应
	
	@Override
	public boolean onKeyLeft(android.view.KeyEvent event) {
		// A visible panel gets the key first, checked in a fixed order. Only with no panel open
		// does the highlight step back through menuIcons, which runs as one line, so Left from
		// index 5 lands on 4 at the end of the first row. At index 0 nothing moves and false is
		// returned.
		boolean ret = false;
		// focusOnMenu is false only while the helper or about page is showing; then the key is
		// left unhandled.
		if (focusOnMenu) {
			if (playSettingPanel != null
					&& playSettingPanel.getVisibility() == View.VISIBLE) {
				ret = playSettingPanel.dispatchKeyEvent(event);
			} else if (wallpaperPanel != null
					&& wallpaperPanel.getVisibility() == View.VISIBLE) {
				ret = wallpaperPanel.dispatchKeyEvent(event);
			} else if (weatherPanel != null
					&& weatherPanel.getVisibility() == View.VISIBLE) {
				ret = weatherPanel.dispatchKeyEvent(event);
			} else if (remoteControlPanel != null
					&& remoteControlPanel.getVisibility() == View.VISIBLE) {
				ret = remoteControlPanel.dispatchKeyEvent(event);
			} else if (networkPanel != null
					&& networkPanel.getVisibility() == View.VISIBLE) {
				ret = networkPanel.dispatchKeyEvent(event);
			} else if (baiduCloudPanel != null 
					&& baiduCloudPanel.getVisibility() == View.VISIBLE) {
				ret = baiduCloudPanel.dispatchKeyEvent(event);
			} else if (selectedIndex > 0) {
				// 如果在一级菜单，左方向键不能走出边界
				selectedIndex--;
				((ImageView) menuIcons.get(selectedIndex + 1)).setImageLevel(0);
				((ImageView) menuIcons.get(selectedIndex)).setImageLevel(1);
				ret = true;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onKeyRight(android.view.KeyEvent event) {
		// Mirrors onKeyLeft but stops at menuIcons.size() - 1, which is 9 with the ten icons from
		// initViews. Right from 4 moves to 5, the start of the second row.
		boolean ret = false;
		if (focusOnMenu) {
			if (playSettingPanel != null
					&& playSettingPanel.getVisibility() == View.VISIBLE) {
				ret = playSettingPanel.dispatchKeyEvent(event);
			} else if (wallpaperPanel != null
					&& wallpaperPanel.getVisibility() == View.VISIBLE) {
				ret = wallpaperPanel.dispatchKeyEvent(event);
			} else if (weatherPanel != null
					&& weatherPanel.getVisibility() == View.VISIBLE) {
				ret = weatherPanel.dispatchKeyEvent(event);
			} else if (remoteControlPanel != null
					&& remoteControlPanel.getVisibility() == View.VISIBLE) {
				ret = remoteControlPanel.dispatchKeyEvent(event);
			} else if (networkPanel != null
					&& networkPanel.getVisibility() == View.VISIBLE) {
				ret = networkPanel.dispatchKeyEvent(event);
			} else if (baiduCloudPanel != null 
					&& baiduCloudPanel.getVisibility() == View.VISIBLE) {
				ret = baiduCloudPanel.dispatchKeyEvent(event);
			} else if (selectedIndex < menuIcons.size() - 1) {
				// 如果在一级菜单，右方向键不能走出边界
				selectedIndex++;
				((ImageView) menuIcons.get(selectedIndex - 1))
						.setImageLevel(0);
				((ImageView) menuIcons.get(selectedIndex)).setImageLevel(1);
				ret = true;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	public boolean onKeyUpDirection(android.view.KeyEvent event) {
		// Vertical moves jump five places between the two rows. From the second row, index 7 for
		// example, the highlight goes to 2. On the first row nothing happens and false is
		// returned.
		boolean ret = false;
		if (focusOnMenu) {
			if (playSettingPanel != null
					&& playSettingPanel.getVisibility() == View.VISIBLE) {
				ret = playSettingPanel.dispatchKeyEvent(event);
			} else if (wallpaperPanel != null
					&& wallpaperPanel.getVisibility() == View.VISIBLE) {
				ret = wallpaperPanel.dispatchKeyEvent(event);
			} else if (weatherPanel != null
					&& weatherPanel.getVisibility() == View.VISIBLE) {
				ret = weatherPanel.dispatchKeyEvent(event);
			} else if (remoteControlPanel != null
					&& remoteControlPanel.getVisibility() == View.VISIBLE) {
				ret = remoteControlPanel.dispatchKeyEvent(event);
			} else if (networkPanel != null
					&& networkPanel.getVisibility() == View.VISIBLE) {
				ret = networkPanel.dispatchKeyEvent(event);
			} else if (baiduCloudPanel != null 
					&& baiduCloudPanel.getVisibility() == View.VISIBLE) {
				ret = baiduCloudPanel.dispatchKeyEvent(event);
			} else if (selectedIndex / 5 == 1) {
				// 只有第二行的菜单项可以上移到第一行
				((ImageView) menuIcons.get(selectedIndex)).setImageLevel(0);
				((ImageView) menuIcons.get(selectedIndex - 5)).setImageLevel(1);
				selectedIndex -= 5;
				ret = true;
			}
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	public boolean onKeyDownDirection(android.view.KeyEvent event) {
		// From the first row (0 to 4) the highlight moves to index + 5, so 3 goes to 8; with ten
		// icons that target always exists. Items on the second row return false.
		boolean ret = false;
		if (focusOnMenu) {
			if (playSettingPanel != null
					&& playSettingPanel.getVisibility() == View.VISIBLE) {
				ret = playSettingPanel.dispatchKeyEvent(event);
			} else if (wallpaperPanel != null
					&& wallpaperPanel.getVisibility() == View.VISIBLE) {
				ret = wallpaperPanel.dispatchKeyEvent(event);
			} else if (weatherPanel != null
					&& weatherPanel.getVisibility() == View.VISIBLE) {
				ret = weatherPanel.dispatchKeyEvent(event);
			} else if (remoteControlPanel != null
					&& remoteControlPanel.getVisibility() == View.VISIBLE) {
				ret = remoteControlPanel.dispatchKeyEvent(event);
			} else if (networkPanel != null
					&& networkPanel.getVisibility() == View.VISIBLE) {
				ret = networkPanel.dispatchKeyEvent(event);
			} else if (baiduCloudPanel != null 
					&& baiduCloudPanel.getVisibility() == View.VISIBLE) {
				ret = baiduCloudPanel.dispatchKeyEvent(event);
			} else if (selectedIndex / 5 == 0) {
				// 只有第一行的菜单项可以下移到第二行
				((ImageView) menuIcons.get(selectedIndex)).setImageLevel(0);
				((ImageView) menuIcons.get(selectedIndex + 5)).setImageLevel(1);
				selectedIndex += 5;
				ret = true;
			}
		} else {

			ret = false;
		}

		return ret;
	}

	@Override
	public boolean onKeyOk(android.view.KeyEvent event) {
		// With no panel visible, this opens the page for selectedIndex and reports the key as
		// handled in every case. That includes index 1, which only calls LoginRouter and leaves
		// this screen unchanged, and any index without a case.
		boolean ret = false;
		if (focusOnMenu) {
			if (playSettingPanel != null
					&& playSettingPanel.getVisibility() == View.VISIBLE) {
				ret = playSettingPanel.dispatchKeyEvent(event);
			} else if (wallpaperPanel != null
					&& wallpaperPanel.getVisibility() == View.VISIBLE) {
				ret = wallpaperPanel.dispatchKeyEvent(event);
			} else if (weatherPanel != null
					&& weatherPanel.getVisibility() == View.VISIBLE) {
				ret = weatherPanel.dispatchKeyEvent(event);
			} else if (remoteControlPanel != null
					&& remoteControlPanel.getVisibility() == View.VISIBLE) {
				ret = remoteControlPanel.dispatchKeyEvent(event);
			} else if (networkPanel != null
					&& networkPanel.getVisibility() == View.VISIBLE) {
				ret = networkPanel.dispatchKeyEvent(event);
			} else if (baiduCloudPanel != null 
					&& baiduCloudPanel.getVisibility() == View.VISIBLE) {
				ret = baiduCloudPanel.dispatchKeyEvent(event);
			} else {
				switch (selectedIndex) {
				case 1:
				    // Passes 1 to LoginRouter.open; the menu stays as it is, with no title move or
				    // panel.
				    LoginRouter.getInstance(getApplicationContext()).open(getApplicationContext(), 1);
					break;
				case 0:
					// 进入播放设置界面
					iconTitle.setIconAndTitle(R.drawable.paul_play_set_icon,
							"播放设置");
					moveTitleIcon(false);
					// Refills the shared lists with the player options before setData reads them.
					buildPlayerSettings();
					// Indices 0 and 3 share one SettingListView. The last setData argument, 0 here
					// and 1 for system settings, is the only call argument that differs apart from
					// the refilled lists.
					if (playSettingPanel == null) {
						playSettingPanel = new SettingListView(
								getApplicationContext());
						addPanelView(playSettingPanel);
					}

					playSettingPanel.setData(iconIds, optionTitles,
							switchValues, ratioOptions, choiceValues,
							optionDescriptions, subOptions, 0);

					// 更新布局
					settingLayout.setVisibility(View.INVISIBLE);
					playSettingPanel.setVisibility(View.VISIBLE);

					break;

				case 3:
					// 进入系统设置界面
					iconTitle.setIconAndTitle(R.drawable.paul_sys_set_icon,
							"系统设置");
					moveTitleIcon(false);
					// Uses the same panel as case 0, reloaded with the system option lists.
					buildSystemSettings();
					if (playSettingPanel == null) {
						playSettingPanel = new SettingListView(
								getApplicationContext());
						addPanelView(playSettingPanel);
					}

					playSettingPanel.setData(iconIds, optionTitles,
							switchValues, ratioOptions, choiceValues,
							optionDescriptions, subOptions, 1);

					// 更新布局
					settingLayout.setVisibility(View.INVISIBLE);
					playSettingPanel.setVisibility(View.VISIBLE);

					break;

				case 4:
					// 壁纸界面
					shadowView.setBackgroundResource(R.color.color_themebg_shadow);
					// Switches the shadow and the page background to the wallpaper look by asking
					// AppConfig for background 1; onKeyBack case 4 asks for background 2 and
					// restores the setting shadow.
					Drawable dw = AppConfig.getInstance().getBackground(SettingActivity.this, 1);
					SettingActivity.this.findViewById(R.id.setting_activity_layout)
							.setBackgroundDrawable(dw);
					iconTitle.setIconAndTitle(R.drawable.paul_wallpaper_icon,
							"壁纸设置");
					moveTitleIcon(false);
					settingLayout.setVisibility(View.INVISIBLE);

					if (wallpaperPanel == null) {
						wallpaperPanel = new WallpaperView(this);
						addPanelView(wallpaperPanel);
					}
					wallpaperPanel.setVisibility(View.VISIBLE);

					break;

				case 5:
					// 关于
					iconTitle.setIconAndTitle(R.drawable.paul_setting_about_icon,
							"关于");
					moveTitleIcon(false);
					settingLayout.setVisibility(View.INVISIBLE);
					// The about image is set only when the page opens, and it is cleared to null
					// on back.
					aboutView.setBackgroundResource(R.drawable.paul_setting_about);
					aboutView.setVisibility(View.VISIBLE);
					// The version is read again each time the page opens, and the result is also
					// kept in versionName.
					versionName = SystemUtil.getVersionName(getApplicationContext());
					String v = "版本： " + versionName;
					SpannableString sp = new SpannableString(v);
					// The first span covers indices 0 to 3, the three label characters before the
					// space. The second span covers the space and the version, so a version of n
					// characters ends at 4 + n.
					sp.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.setting_about_version)), 0, 3,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					sp.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.setting_about_version_num)), 3,
							sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					versionText.setText(sp);
					versionText.setVisibility(View.VISIBLE);

					// Arrow and OK keys now return false until onKeyBack case 5 sets focusOnMenu
					// back to true.
					focusOnMenu = false;

					break;

				case 9:
					iconTitle.setIconAndTitle(R.drawable.paul_baidu_cloud_logo,
							"百度云设置");
				    moveTitleIcon(false);
                    settingLayout.setVisibility(View.INVISIBLE);
                    if(baiduCloudPanel == null){
                    	baiduCloudPanel = new BaiduCloudView(getApplicationContext());
                    	addPanelView(baiduCloudPanel);
                    }
                    // The callback and content are set again on every opening, not only when the
                    // panel is first created.
                    baiduCloudPanel.setBaiduCloudCallback(baiduCloudCallback);
                    baiduCloudPanel.refresh();
                    baiduCloudPanel.setVisibility(View.VISIBLE);
					// Opening this entry swaps the icon back to the plain image and clears the
					// AppConfig flag that initViews checks when it picks the icon.
					baiduCloudIcon.setImageResource(R.drawable.setting_baidu_cloud);
					AppConfig.getInstance().setBaiduCloudNew(false);
                    break;
				case 2:
					// The listener is registered with CoreCallbacks before the page is shown.
					phoneHelperOpened = true;
					CoreCallbacks.getInstance().setListener(phoneHelperCallback);
					
					// 助手与微信页面
					iconTitle.setIconAndTitle(
							R.drawable.paul_phone_helper_icon, "助手和微信");
					moveTitleIcon(false);
					settingLayout.setVisibility(View.INVISIBLE);

					phoneHelperView
							.setBackgroundResource(R.drawable.paul_phone_helper);
					phoneHelperView.setVisibility(View.VISIBLE);
					// The MAC and PIN are read each time the page opens. Only a marker line is
					// logged, not the PIN value.
					macText.setText(SystemUtil.getMac());
					macText.setVisibility(View.VISIBLE);
					pinText.setText(Core.getPinCode());
					Logger.debug("SettingActivity", "pinCode shown");
					pinText.setVisibility(View.VISIBLE);
					// As on the about page, focus leaves the menu here; onKeyBack case 2 restores
					// it.
					focusOnMenu = false;
					Logger.getInstance().setHelperPageVisible(true);
					break;



				case 6:
					// 遥控器匹配
					iconTitle.setIconAndTitle(
							R.drawable.paul_remote_control_icon, "遥控器匹配");
					moveTitleIcon(false);
					settingLayout.setVisibility(View.INVISIBLE);
					if (remoteControlPanel == null) {
						remoteControlPanel = new RemoteControlView(
								getApplicationContext());
						addPanelView(remoteControlPanel);
					}

					// The panel state is reset each time the panel opens, including the first
					// time.
					remoteControlPanel.reset();

					remoteControlPanel.setVisibility(View.VISIBLE);
					break;

				case 7:
					// 天气设置
					iconTitle.setIconAndTitle(R.drawable.paul_weather_icon,
							"天气设置");
					moveTitleIcon(false);
					settingLayout.setVisibility(View.INVISIBLE);
					if (weatherPanel == null) {
						weatherPanel = new WeatherSettingView(
								getApplicationContext());
						addPanelView(weatherPanel);
					}
					// The panel is made visible first and then refreshed, on every opening.
					weatherPanel.setVisibility(View.VISIBLE);
					weatherPanel.refresh();
					break;

				case 8:
					// 网络加速
					iconTitle.setIconAndTitle(R.drawable.paul_network_icon,
							"网络播放优化");
					moveTitleIcon(false);
					settingLayout.setVisibility(View.INVISIBLE);
					if (networkPanel == null) {
						networkPanel = new NetworkAccelerateView(this);
						addPanelView(networkPanel);
					}
					// The activity is passed in as context again on every opening, not only when
					// the panel is created.
					networkPanel.setContext(this);
					networkPanel.setVisibility(View.VISIBLE);
					break;

				default:

					break;
				}
				ret = true;
			}
		} else {

			ret = false;
		}
		return ret;
	}

	@Override
	public boolean onKeyBack(android.view.KeyEvent event) {
		// Picks the panel to close from selectedIndex. A case closes its page only when that page
		// is actually open, then puts the title back in menu position and shows the menu. If
		// nothing was closed, the page itself is finished.
		boolean ret = false;
		switch (selectedIndex) {

		case 4: // 壁纸页面
			if (wallpaperPanel != null
					&& wallpaperPanel.getVisibility() == View.VISIBLE) {
				shadowView.setBackgroundResource(R.color.color_settingbg_shadow);
				Drawable dw = AppConfig.getInstance().getBackground(SettingActivity.this, 2);
				SettingActivity.this.findViewById(R.id.setting_activity_layout)
						.setBackgroundDrawable(dw);
				wallpaperPanel.setVisibility(View.INVISIBLE);
				iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
				moveTitleIcon(true);
				// 更新布局
				settingLayout.setVisibility(View.VISIBLE);
				ret = true;
			}
			break;

		case 7: // 天气界面
			if (weatherPanel != null
					&& weatherPanel.getVisibility() == View.VISIBLE) {
				weatherPanel.setVisibility(View.INVISIBLE);
				iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
				moveTitleIcon(true);
				// 更新布局
				settingLayout.setVisibility(View.VISIBLE);
				ret = true;
			}
			break;
		case 2: // 助手界面
		case 5: // 关于界面
			// The helper and about pages are plain views with no panel object, so the hidden menu
			// layer is the sign that one of them is open.
			if (View.INVISIBLE == settingLayout.getVisibility()) {
				if(selectedIndex == 2){
					phoneHelperView.setBackgroundDrawable(null);
					phoneHelperView.setVisibility(View.INVISIBLE);
					macText.setVisibility(View.INVISIBLE);
					pinText.setVisibility(View.INVISIBLE);
					Logger.getInstance().setHelperPageVisible(false);
				}
				
				if(selectedIndex == 5){
					aboutView.setBackgroundDrawable(null);
					aboutView.setVisibility(View.INVISIBLE);
					versionText.setVisibility(View.INVISIBLE);
				}
				
				iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
				moveTitleIcon(true);
				// 更新布局
				settingLayout.setVisibility(View.VISIBLE);
				focusOnMenu = true;
				ret = true;
			}
			break;
		case 0:
		case 3: // 播放设置、系统设置界面
			if (playSettingPanel != null
					&& playSettingPanel.getVisibility() == View.VISIBLE) {
				playSettingPanel.setVisibility(View.INVISIBLE);
				iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
				moveTitleIcon(true);
				// 更新布局
				settingLayout.setVisibility(View.VISIBLE);
				ret = true;
			}
			break;
		case 9://百度云
			if(baiduCloudPanel != null && baiduCloudPanel.getVisibility() == View.VISIBLE){
				// The Baidu cloud panel may consume back itself; only when it returns false is it
				// closed here.
				ret = baiduCloudPanel.dispatchKeyEvent(event);
				if(!ret){
					baiduCloudPanel.setVisibility(View.INVISIBLE);
	                iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
	                moveTitleIcon(true);
	                // 更新布局
	                settingLayout.setVisibility(View.VISIBLE);
	                ret = true;
				}
			}
			break;

		case 6: // 遥控器界面

			if (remoteControlPanel != null
					&& remoteControlPanel.getVisibility() == View.VISIBLE) {
				remoteControlPanel.setVisibility(View.INVISIBLE);
				iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
				moveTitleIcon(true);
				// 更新布局
				settingLayout.setVisibility(View.VISIBLE);
				ret = true;
			}
			break;

		case 8: // 网络加速

			if (networkPanel != null
					&& networkPanel.getVisibility() == View.VISIBLE) {
				// The network panel is stopped before it is hidden.
				networkPanel.stop();
				networkPanel.setVisibility(View.INVISIBLE);
				iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
				moveTitleIcon(true);
				// 更新布局
				settingLayout.setVisibility(View.VISIBLE);
				ret = true;
			}
			break;
		default:
			break;
		}
		// 没有打开的子页面时退出设置页
		if (!ret) {
			// Release runs only if the wallpaper panel was ever created.
			if (wallpaperPanel != null) {
			    wallpaperPanel.release();
			}
            PageManager.getInstance().finish(SettingActivity.this);
			ContentManager.getInstance(this).sendEvent(8);
			// Back on the menu, or at an index whose page is not open, always ends here, so this
			// method never returns false.
			ret = true;
		}

		return ret;
	}

	/**
	 * Empties the seven shared option lists. Each build method calls it first, so entries from a
	 * previous opening do not pile up.
	 */
	private void getDispatchMode() {
		iconIds.clear();
		optionTitles.clear();
		switchValues.clear();
		ratioOptions.clear();
		choiceValues.clear();
		subOptions.clear();
		optionDescriptions.clear();
	}

	/**
	 * Icons come in focus/unfocus pairs, two per title: three titles give six ids, and a valid
	 * channel adds a fourth title with its pair, making eight. switchValues, ratioOptions and
	 * choiceValues hold two, four and four value strings.
	 */
	private void buildPlayerSettings() {
		getDispatchMode();
		iconIds.add(R.drawable.paul_play_skip_focus);
		iconIds.add(R.drawable.paul_play_skip_unfocus);
		iconIds.add(R.drawable.paul_video_proportion_focus);
		iconIds.add(R.drawable.paul_video_proportion_unfocus);
		iconIds.add(R.drawable.paul_sharpness_focus);
		iconIds.add(R.drawable.paul_sharpness_unfocus);

		optionTitles.add("跳过头尾");
		optionTitles.add("视频比例");
		optionTitles.add("清晰度");

		switchValues.add("开");
		switchValues.add("关");

		ratioOptions.add("原始比例");
		ratioOptions.add("宽屏");
		ratioOptions.add("16:9");
		ratioOptions.add("4:3");

		choiceValues.add("蓝光优先");
		choiceValues.add("超清优先");
		choiceValues.add("高清优先");
		choiceValues.add("标清优先");

		// One description per title so far; the second and third are empty strings.
		optionDescriptions.add("跳过电视剧的片头片尾直接播放");
		optionDescriptions.add("");
		optionDescriptions.add("");

		// The fourth title, its icon pair and its two sub-options are added only when
		// ChannelValidator.isValid() is true; otherwise subOptions stays empty.
		if (ChannelValidator.isValid()) {
			iconIds.add(R.drawable.decode_f);
			iconIds.add(R.drawable.decode_n);
			optionTitles.add("播放器");
			subOptions.add("系统播放器");
			subOptions.add("第三方播放器");
			optionDescriptions.add("");
		}
	}

	/**
	 * Reuses the player icon ids and the same list slots for three titles, and each of the three
	 * value lists holds just the pair 开 and 关.
	 */
	private void buildSystemSettings() {
		getDispatchMode();
		iconIds.add(R.drawable.paul_play_skip_focus);
		iconIds.add(R.drawable.paul_play_skip_unfocus);
		iconIds.add(R.drawable.paul_video_proportion_focus);
		iconIds.add(R.drawable.paul_video_proportion_unfocus);
		iconIds.add(R.drawable.paul_sharpness_focus);
		iconIds.add(R.drawable.paul_sharpness_unfocus);

		optionTitles.add("按键音");
		optionTitles.add("消息提醒");
		optionTitles.add("开机自动启动");

		switchValues.add("开");
		switchValues.add("关");

		ratioOptions.add("开");
		ratioOptions.add("关");

		choiceValues.add("开");
		choiceValues.add("关");

		optionDescriptions.add("打开或关闭按键音效果");
		optionDescriptions.add("打开或关闭追剧，升级等提醒消息");
		optionDescriptions.add("打开本功能后，应用将在开机后自动启动");

		// With a valid channel a fourth title with two sub-options is added, and two more
		// descriptions are appended after the three above.
		if (ChannelValidator.isValid()) {
			iconIds.add(R.drawable.paul_default_recommend_focus);
			iconIds.add(R.drawable.paul_default_recommend_unfocus);
			optionTitles.add("首页默认");
			subOptions.add("直播");
			subOptions.add("点播");

			optionDescriptions.add("选择首页默认为热门直播频道推荐");
			optionDescriptions.add("选择首页默认为热门点播推荐");
		}
	}

	/**
	 * The add order below fixes each icon's index, and so which onKeyOk and onKeyBack case it
	 * triggers; reordering these lines remaps the whole menu. The title starts in menu position.
	 */
	private void initViews() {

		iconTitle = (SettingIconTitle) this
				.findViewById(R.id.setting_icon_title);

		iconTitle.setIconAndTitle(R.drawable.paul_setting_icon, "");
		moveTitleIcon(true);

		// 菜单项按顺序排列
		menuIcons.add((ImageView) this.findViewById(R.id.play_set_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.upgrade_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.phone_helper_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.sys_setting_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.wallpaper_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.about_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.remote_control_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.weather_iv));
		menuIcons.add((ImageView) this.findViewById(R.id.network_iv));
		
		// Baidu cloud is added last, at index 9; its icon shows the new variant while
		// AppConfig.isBaiduCloudNew() is true.
		baiduCloudIcon = (ImageView) this.findViewById(R.id.baidu_cloud_iv);
		if(AppConfig.getInstance().isBaiduCloudNew()){
		    baiduCloudIcon.setImageResource(R.drawable.setting_baidu_cloud_new);
		}
		menuIcons.add(baiduCloudIcon);

		// 菜单页
		settingLayout = (AbsoluteLayout) this.findViewById(R.id.setting_al);

		// This is the canvas that addPanelView adds every panel to, and also the view whose
		// background the wallpaper cases swap.
		activityLayout = (AbsoluteLayout) this
				.findViewById(R.id.setting_activity_layout);
		aboutView = this.findViewById(R.id.setting_about);
		phoneHelperView = this.findViewById(R.id.setting_phone_helper);
		pinText = (TextView) this.findViewById(R.id.setting_pin);
		macText = (TextView) this.findViewById(R.id.setting_mac);
		versionText = (TextView) this.findViewById(R.id.setting_version);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Order matters here: menuIcons is empty until initViews runs, so the first highlight must
		// come after it, and focusOnMenu must be set before any key handler reads it.
		super.onCreate(savedInstanceState);

		// Inflated with the application context and no parent, then adapted to the screen before
		// it becomes the content view.
		View root = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.activity_setting_layout, null);
		ScreenAdapter.getInstance(getApplicationContext()).adapt(root);
		setContentView(root);
		contentView = root.findViewById(R.id.setting_activity_layout);
		// The wallpaper open and close steps change this view's background.
		shadowView = root.findViewById(R.id.setting_shadow);
		selectedIndex = 0;

		initViews();

		((ImageView) menuIcons.get(selectedIndex)).setImageLevel(1);
		focusOnMenu = true;
	}

	@Override
	public boolean onAnyKey(KeyEvent event) {
		return false;
	}

	@Override
	public boolean onKeyUp(KeyEvent event) {
		// Every key release is reported as handled.
		return true;
	}

	private View shadowView;

	/**
	 * true puts the title at the menu position, design coordinates (1193, 23), and false puts it
	 * at the panel position (37, 33). Each value goes through ScreenAdapter.scale and is written
	 * back into the title's existing AbsoluteLayout params.
	 */
	private void moveTitleIcon(boolean isMove) {
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) iconTitle
				.getLayoutParams();
		if (isMove) {
			params.x = ScreenAdapter.scale(1193);
			params.y = ScreenAdapter.scale(23);
		} else {
			params.x = ScreenAdapter.scale(37);
			params.y = ScreenAdapter.scale(33);
		}
		iconTitle.setLayoutParams(params);
	}

}
