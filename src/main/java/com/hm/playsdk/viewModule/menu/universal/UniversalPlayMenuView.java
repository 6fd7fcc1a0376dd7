/*
 * Shows the universal play menu as a full-size layer: a background image along the bottom with a
 * UniversalMenuListView on top. Menu data comes from a root MenuItem's children. The setSelected
 * and set…Checked methods edit entries in the list view's second-level map, which is keyed by
 * group title, by enabling and selecting matches and clearing the rest. onShow schedules a hide 5
 * seconds later. Each key down cancels that hide and each key up schedules it again, so the menu
 * closes 5 seconds after the last key release. The hide goes through
 * ViewMessageSender.showUniversalMenu(false).
 */
package com.hm.playsdk.viewModule.menu.universal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvino.lib.uisdk.util.ScaleUtil;
import com.telvino.lib.uisdk.widget.FocusImageView;
import com.hm.playsdk.R;
import com.hm.playsdk.define.PlayDefine;
import com.hm.playsdk.info.PlayInfoCenter;
import com.hm.playsdk.util.DefinitionUtil;
import com.hm.playsdk.viewModule.ViewMessageSender;
import com.hm.playsdk.viewModule.base.FocusCallback;
import com.hm.playsdk.viewModule.baseview.AbstractPlayRelativeLayout;
import com.hm.playsdk.viewModule.menu.click.MenuClickHelper;
import com.hm.playsdk.viewModule.menu.model.MenuConstants;
import com.hm.playsdk.viewModule.menu.model.MenuItem;
import com.hm.playsdk.viewModule.menu.universal.view.UniversalMenuListView;
import com.plugin.res.ResManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The type Universal play menu view.
 */
public class UniversalPlayMenuView extends AbstractPlayRelativeLayout
        implements Handler.Callback, FocusCallback {

    /**
     * Message id for the auto-hide. The delay is 5 × 1000 = 5000 ms.
     */
    private static final int HIDE_MSG = 10013;
    private static final long HIDE_DELAY_MS = 5 * 1000L;

    private UniversalMenuListView menuListView;

    private ArrayList<MenuItem> menuItems;
    private MenuClickHelper.MenuClickListener itemClickListener;

    /**
     * Created lazily in postHideMessage and set to null on hide, on onCreate and after the hide
     * fires, so the next post builds a new one. Handler(this) binds to the looper of the thread
     * that creates it.
     */
    private Handler handler;

    /**
     * Instantiates a new Universal play menu view.
     *
     * @param context the context
     */
    public UniversalPlayMenuView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Instantiates a new Universal play menu view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public UniversalPlayMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Instantiates a new Universal play menu view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public UniversalPlayMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Clipping is off so children may draw outside their bounds. The background is stretched with
     * FIT_XY to a scaled 540 height at the bottom. The list view is added afterwards, so it draws
     * above the background and fills the view.
     */
    private void initViews(Context context) {
        setClipChildren(false);
        LayoutParams rules_wf = new LayoutParams(-1, -1);
        setLayoutParams(rules_wf);

        FocusImageView ivBg = new FocusImageView(context);
        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
        ivBg.setImageDrawable(ResManager.getInstance().getDrawable(R.drawable.playing_info_bg));
        RelativeLayout.LayoutParams params = new LayoutParams(-1, ScaleUtil.scale(540));
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(ivBg, params);


        menuListView = new UniversalMenuListView(context);


        LayoutParams params_wf = new LayoutParams(-1, -1);
        addView(menuListView, params_wf);
    }

    /**
     * 设置菜单数据源
     *
     * @param item 菜单项
     */
    public void setData(MenuItem item) {
        if (item == null) return;
        // getChildren must return an ArrayList, or this cast throws ClassCastException.
        menuItems = (ArrayList<MenuItem>) item.getChildren();
        if (menuListView != null)
            menuListView.setData(menuItems);
    }

    /**
     * 更新菜单数据
     *
     * @param item 菜单项
     */
    public void refreshData(MenuItem item) {
        if (item == null) return;
        // Same source as setData, but the list view's refresh path is used.
        menuItems = (ArrayList<MenuItem>) item.getChildren();
        if (menuListView != null)
            menuListView.refreshData(menuItems);
    }

    /**
     * 设置菜单项的点击包装接口的监听
     *
     * @param listener 菜单项点击监听
     */
    public void setMenuItemClickListener(MenuClickHelper.MenuClickListener listener) {
        itemClickListener = listener;
        // The listener is normally MenuClickHelper's. It is stored and forwarded so the list view
        // can report clicks and previews.
        if (menuListView != null)
            menuListView.setMenuItemClickListener(itemClickListener);
    }

    /**
     * 设置焦点类型
     *
     * @param type 焦点类型
     */
    public void setFocusType(int type) {
        if (menuListView != null)
            menuListView.setFocusType(type);
    }

    /**
     * 设置选集菜单中的选择状态
     *
     * @param position 列表中的索引
     */
    public void setSelectedEpisode(int position) {
        // Negative positions are ignored. For example, position 1 in a three-entry group selects
        // entry 1 and clears entries 0 and 2. A position past the end clears every entry.
        if (position < 0) return;
        if (menuListView != null && menuListView.getSecondMenuMap() != null) {
            Map<String, ArrayList<MenuItem>> map = menuListView.getSecondMenuMap();

            // Acts on the entries listed under VIDEO_SOURCE_TITLE.
            if (map.containsKey(MenuConstants.VIDEO_SOURCE_TITLE)) {
                ArrayList<MenuItem> list = map.get(MenuConstants.VIDEO_SOURCE_TITLE);
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (i == position) {
                                list.get(i).setEnabled(true);
                                list.get(i).setSelected(true);
                            } else {
                                list.get(i).setEnabled(false);
                                list.get(i).setSelected(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置清晰度选中状态
     *
     * @param definition Definition
     */
    public void setSelectedDefinition(String definition) {
        // Empty or null definitions leave the menu unchanged.
        if (TextUtils.isEmpty(definition)) return;
        if (menuListView != null && menuListView.getSecondMenuMap() != null) {
            Map<String, ArrayList<MenuItem>> map = menuListView.getSecondMenuMap();

            if (map.containsKey(MenuConstants.CLARITY_TITLE)) {
                ArrayList<MenuItem> list = map.get(MenuConstants.CLARITY_TITLE);
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Object payload = list.get(i).getPayload();
                            // Entries with other payload types are left untouched. A match also
                            // writes the normalized definition into play params, as the definition
                            // click handler does.
                            if (payload instanceof PlayDefine.PrioritizedItem) {
                                if (TextUtils.equals(definition, ((PlayDefine.PrioritizedItem) payload).url)) {

                                    PlayInfoCenter.getPlayParams().setCurrentId(
                                            DefinitionUtil.normalizeDefinition(definition));

                                    list.get(i).setEnabled(true);
                                    list.get(i).setSelected(true);
                                } else {
                                    list.get(i).setEnabled(false);
                                    list.get(i).setSelected(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置画面尺寸状态
     *
     * @param scale
     */
    public void setSelectedScale(int scale) {
        if (menuListView != null && menuListView.getSecondMenuMap() != null) {
            Map<String, ArrayList<MenuItem>> map = menuListView.getSecondMenuMap();

            if (map.containsKey(MenuConstants.ASPECT_RATIO_TITLE)) {
                ArrayList<MenuItem> list = map.get(MenuConstants.ASPECT_RATIO_TITLE);
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Object payload = list.get(i).getPayload();
                            if (payload instanceof Integer) {
                                // There is no early exit, so every Integer entry equal to scale
                                // ends up selected.
                                if (((Integer) payload).intValue() == scale) {
                                    list.get(i).setEnabled(true);
                                    list.get(i).setSelected(true);
                                } else {
                                    list.get(i).setEnabled(false);
                                    list.get(i).setSelected(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置解码选中状态
     */
    public void setSelectedPlayer(boolean isSoft) {
        if (menuListView != null && menuListView.getSecondMenuMap() != null) {
            Map<String, ArrayList<MenuItem>> map = menuListView.getSecondMenuMap();

            if (map.containsKey(MenuConstants.DECODE_SETTING_TITLE)) {
                ArrayList<MenuItem> list = map.get(MenuConstants.DECODE_SETTING_TITLE);
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            Object payload = list.get(i).getPayload();
                            if (payload instanceof Boolean) {
                                // Entries whose Boolean payload equals isSoft are selected, and
                                // other Boolean entries are cleared.
                                if (((Boolean) payload).booleanValue() == isSoft) {
                                    list.get(i).setEnabled(true);
                                    list.get(i).setSelected(true);
                                } else {
                                    list.get(i).setEnabled(false);
                                    list.get(i).setSelected(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 单集循环状态
     *
     * @param checked 是否循环
     */
    public void setSingleCycleChecked(boolean checked) {
        if (menuListView != null && menuListView.getSecondMenuMap() != null) {
            Map<String, ArrayList<MenuItem>> map = menuListView.getSecondMenuMap();

            if (map.containsKey(MenuConstants.MORE_TITLE)) {
                ArrayList<MenuItem> list = map.get(MenuConstants.MORE_TITLE);
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            MenuItem item = list.get(i);
                            // Only the first SINGLE_CYCLE entry under MORE_TITLE is set, because
                            // of the break.
                            if (item.getCategory() == MenuConstants.ItemCategory.SINGLE_CYCLE) {
                                item.setEnabled(checked);
                                item.setSelected(checked);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 收藏状态
     *
     * @param checked 是否收藏
     */
    public void setCollectChecked(boolean checked) {
        if (menuListView != null && menuListView.getSecondMenuMap() != null) {
            Map<String, ArrayList<MenuItem>> map = menuListView.getSecondMenuMap();

            if (map.containsKey(MenuConstants.MORE_TITLE)) {
                ArrayList<MenuItem> list = map.get(MenuConstants.MORE_TITLE);
                if (list != null) {
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            MenuItem item = list.get(i);
                            if (item.getCategory() == MenuConstants.ItemCategory.COLLECT) {
                                item.setEnabled(checked);
                                item.setSelected(checked);
                                // The title is swapped too, so a collected item shows the cancel
                                // label.
                                item.setTitle(checked ? MenuConstants.CANCEL_COLLECT_TITLE : MenuConstants.COLLECT_TITLE);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onShow() {
        setVisibility(VISIBLE);
        if (menuListView != null)
            menuListView.setMenuVisible(true);
        // Starts the 5-second auto-hide each time the menu is shown.
        postHideMessage(HIDE_MSG, HIDE_DELAY_MS);
    }

    @Override
    public void onHide() {
        setVisibility(INVISIBLE);
        if (menuListView != null)
            menuListView.setMenuVisible(false);
        // Drops any pending hide and the handler, so no hide fires after the menu is gone.
        removeHideMessage(HIDE_MSG);
        handler = null;
    }

    @Override
    public void onCreate() {
        // Releases the list view and clears any pending hide.
        if (menuListView != null)
            menuListView.release();
        removeHideMessage(HIDE_MSG);
        handler = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HIDE_MSG) {
            // Closes through ViewMessageSender instead of calling onHide directly. Returning false
            // lets Handler's own handleMessage run as well.
            ViewMessageSender.showUniversalMenu(false);
            removeHideMessage(HIDE_MSG);
            handler = null;
        }
        return false;
    }

    private void removeHideMessage(int what) {
        if (handler != null)
            handler.removeMessages(what);
    }

    private void postHideMessage(int what, long delay) {
        if (handler == null)
            handler = new Handler(this);
        handler.sendEmptyMessageDelayed(what, delay);
    }

    @Override
    public View getDefaultFocueView() {
        if (menuListView != null)
            return menuListView.getCurrFocusView();
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key up re-arms the 5-second hide and key down cancels it, so holding a key keeps the
        // menu open.
        if (KeyEvent.ACTION_UP == event.getAction()) {
            postHideMessage(HIDE_MSG, HIDE_DELAY_MS);
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            removeHideMessage(HIDE_MSG);
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGetKeyDown(int keyCode, KeyEvent event) {
        // Every key down is consumed here. Key ups go to the list view, or are consumed when there
        // is none.
        return true;
    }

    @Override
    public boolean onGetKeyUp(int keyCode, KeyEvent event) {
        if (menuListView != null)
            return menuListView.onGetKeyUp(keyCode, event);
        return true;
    }
}
