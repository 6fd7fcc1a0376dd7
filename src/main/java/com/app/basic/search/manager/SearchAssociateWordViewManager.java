/*
 * Drives a list of associate words that sits under a header row holding the typed keywords, and
 * turns focus moves on that list into delayed search requests. Position 0 in the list is the
 * header and stands for a search on the raw keywords. Any position n ≥ 1 stands for words[n-1] and
 * for an associate search on that word. The request callback hands each result back to the shared
 * listener. The chosen index, scroll offset and search mode are saved to a Bundle and restored
 * later; the restoring flag makes the next setData scroll back to the saved row instead of to the
 * top.
 */
package com.app.basic.search.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.app.basic.R;
import com.app.basic.search.adapter.SearchAssociateAdapter;
import com.app.basic.search.request.SearchRequests;
import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.view.associateWordView.SearchAssociateWordView;
import com.app.basic.search.view.item.SearchAssociateHeaderView;
import com.app.basic.search.view.item.SearchAssociateItemView;
import com.telvino.lib.uisdk.util.KeyUtil;
import com.telvino.lib.uisdk.widget.AdapterView;
import com.telvino.lib.uisdk.widget.FocusListView;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.lib.core.CoreInitializer;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;

import java.util.ArrayList;
import java.util.List;

public class SearchAssociateWordViewManager extends BasePage {

    public final static String CONTENT_TYPE_KEY = "search_associate_content_type_key";
    public final static String WORDS_KEY = "search_associate_words";
    public final static String KEY_WORDS_KEY = "search_associate_key_words";
    public final static String CURRENT_INDEX_KEY = "search_associate_current_index";
    public static final String VIEW_TO_TOP_KEY = "search_associate_current_view_to_top";
    public static final String REQUEST_STATUS_KEY = "search_associate_search_request_status";
    // UI对象
    private SearchAssociateWordView wordView;
    private FocusListView listView;
    private SearchAssociateAdapter adapter;
    private SearchAssociateHeaderView headerView;
    //数据对象
    private Context context;
    /**
     * Last associate payload given to setData; its alg and biz values are kept for getAssociateAlg
     * and getAssociateBiz.
     */
    private SearchModels.AssociateResult result;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<SearchModels.AssociateResult.AssociateItem> words = new ArrayList<SearchModels.AssociateResult.AssociateItem>();
    private String associateAlg;
    private String associateBiz;
    //其他标志
    public boolean focused;
    private boolean isAssociateResult;
    /**
     * Stays false until the header or an item really gains focus. Selection changes caused by
     * resets (setRequestHotData, setAllDataResult) therefore send no request.
     */
    private boolean canFocusItems;
    /**
     * Set by onRevertBundle and cleared on first use, so only the first setData after a restore
     * scrolls back to the saved row.
     */
    private boolean restoring;
    private boolean rightMove = false;
    private boolean isAllData;
    //保存恢复数据
    private String selectedWords;  //保存联想词或所有内容
    private String keyWords;
    private String contentType;
    //保存恢复界面位置
    private int currentIndex = 0;
    private View currentView = null;
    /**
     * Word count plus one for the header row, so an empty result gives 1.
     */
    private int itemCount = 1;
    /**
     * Y of the selected row when it was chosen; restoreScrollPosition uses it to put that row back
     * at the same height.
     */
    private int scrollTop = 0;
    /**
     * 接口回调数据处理
     */
    private final EventParams.Feedback requestCallback = new EventParams.Feedback() {
        // Only completed requests are forwarded: a null payload sends code 256 with no data, and
        // any other payload sends code 512 with the payload.
        @Override
        public <T> void processFeedback(int requestId, String tag, boolean requested, T param) {
            if (requested) {
                if (param == null) {
                    listener.handleViewManager(getViewManagerId(), 256, null);
                } else {
                    listener.handleViewManager(getViewManagerId(), 512, param);
                }
            }
        }
    };
    /**
     * 延迟发起搜索请求
     */
    private Handler handler = new Handler() {
        // Runs 200 ms after the last selection change, because onItemSelected removes any pending
        // message 0 before posting a new one. Quick scrolling therefore requests only the row it
        // ends on. Index 0 starts a keyword search; index 3, for example, starts an associate
        // search for words.get(2).title.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listener.handleViewManager(SearchPageManager.ACTION_PROGRESS, 0, null);
            if (currentIndex == 0) {
                // The position is stored as a string in memory storage; "0" marks the header.
                CoreInitializer.getStorageManager().saveMemoryData(SearchModels.associateWordPositionKey, "0");
                isAssociateResult = false;
                selectedWords = keyWords;
                SearchRequests.requestSearchResult(keyWords, contentType, requestCallback);
            } else {
                CoreInitializer.getStorageManager().saveMemoryData(SearchModels.associateWordPositionKey, currentIndex
                        + "");
                isAssociateResult = true;
                selectedWords = words.get(currentIndex - 1).title;
                SearchRequests.requestAssociateResult(selectedWords, contentType, requestCallback);
            }
        }
    };

    @Override
    public void bindView(View view) {
        super.bindView(view);
        wordView = (SearchAssociateWordView) view;
        context = wordView.getContext();
        headerView = new SearchAssociateHeaderView(context);
        headerView.setAssociateHeaderViewFocusChangeListener(new AssociateHeaderFocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                focused = hasFocus;
                if (hasFocus) {
                    currentView = headerView;
                    canFocusItems = true;
                }
            }
        });
        // The header is added before the adapter is set, so adapter row i shows up as list
        // position i+1.
        listView = (FocusListView) view.findViewById(R.id.search_associate_listview);
        listView.setTag(R.id.find_focus_view, 1);
        listView.addHeaderView(headerView);
        listView.setHasChildOverlappingRendering(true);
        listView.setDisableParentFocusSearch(true);
        listView.setClipChildren(false);
        listView.setPreviewTopLength(371);
        listView.setPreviewBottomLength(310);
        adapter = new SearchAssociateAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change of position counts, and only once something in the list has
                // had focus. Reselecting the same row sends no second request.
                if (currentIndex != position) {
                    if (canFocusItems) {
                        if (view != null) {
                            // The row's Y position is saved so a later restore can scroll back to
                            // it; 0 is used when no view is supplied.
                            scrollTop = (int) view.getY();
                        } else {
                            scrollTop = 0;
                        }
                        currentView = view;
                        currentIndex = position;
                        restoring = false;
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 200);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        adapter.setItemFocusListener(new AssociateItemFocusListener() {
            @Override
            public void onItemFocusChanged(View view, boolean hasFocus, int position) {
                focused = hasFocus;
                if (hasFocus) {
                    currentView = view;
                    canFocusItems = true;
                    if (currentIndex == 0) {
                        findFocusLayout().setFocusedView(headerView.getFocusView(), 0);
                        // After 5 ms the item's data colour is reset with setDataColor(false,
                        // false).
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((SearchAssociateItemView) view).setDataColor(false, false);
                            }
                        }, 5);
                    }
                }
            }
        });
    }

    @Override
    public <T> void setData(T data) {
        // The header is refreshed and any pending all-data request is fired before the payload is
        // read. This means setIsRequestAllData must be called before setData.
        headerView.setData(keyWords, false);
        setAllDataResult(isAllData);
        if (data instanceof SearchModels.AssociateResult) {
            result = (SearchModels.AssociateResult) data;
            if (result != null) {
                associateAlg = result.alg;
                associateBiz = result.biz;
            }
            // A non-empty result fills the list. Five words, for example, give itemCount 6. A
            // payload that is empty, or of another type, sends code 768, empties the list and
            // scrolls to the top.
            if (result.results != null && result.results.size() > 0) {
                listener.handleViewManager(getViewManagerId(), 1024, null);
                itemCount = result.results.size() + 1;
                words.clear();
                words.addAll(result.results);
                adapter.setWords(words);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                restoreScrollPosition();
            } else {
                listener.handleViewManager(getViewManagerId(), 768, null);
                itemCount = 1;
                words.clear();
                adapter.notifyDataSetChanged();
                listView.setSelectionFromTop(0, 0);
            }
        } else {
            listener.handleViewManager(getViewManagerId(), 768, null);
            itemCount = 1;
            words.clear();
            adapter.notifyDataSetChanged();
            listView.setSelectionFromTop(0, 0);
        }
        refreshSelectStatus();
    }

    /**
     * 恢复后滚动对应位置
     */
    private void restoreScrollPosition() {
        // The saved row is brought back with an offset of scrollTop minus 48, and selectedWords is
        // taken from the fresh word list. A saved header position (0) leaves the list where it is.
        if (restoring) {
            restoring = false;
            if (currentIndex != 0) {
                listView.setSelectionFromTop(currentIndex, scrollTop - 48);
                currentView = listView.getChildAt(currentIndex);
                listener.handleViewManager(SearchPageManager.ACTION_PROGRESS, 0, null);
                isAssociateResult = true;
                try {
                    // This guards against a restored index that points past the end of the new,
                    // shorter word list.
                    if (itemCount > 1 && currentIndex - 1 < words.size()) {
                        selectedWords = words.get(currentIndex - 1).title;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            listView.setSelectionFromTop(0, 0);
        }
    }

    /**
     * 更新联想词状态
     */
    public void setRequestHotData(String words, boolean isAssociateResult) {
        // Puts the view back on the header showing the given words, empties the list, and turns
        // off item-driven requests until something gains focus again.
        this.isAssociateResult = isAssociateResult;
        currentIndex = 0;
        restoring = false;
        canFocusItems = false;
        selectedWords = words;
        headerView.setData(words, true);
        itemCount = 1;
        this.words.clear();
        adapter.notifyDataSetChanged();
        listView.setSelectionFromTop(0, 0);
        refreshSelectStatus();
    }

    /**
     * While a restore is pending, all-data mode is forced off, so the next setData does not
     * replace the restored associate search with a full keyword search. If refreshData is true,
     * the pending restore is dropped first.
     */
    public void setIsRequestAllData(boolean isConvert, boolean refreshData) {
        if (refreshData) {
            restoring = false;
        }
        if (!restoring) {
            isAllData = isConvert;
        } else {
            isAllData = false;
        }
    }

    /**
     * Puts the selection back on the header, shows progress and sends the keyword search at once,
     * without the 200 ms delay. It also stores position "0".
     */
    public void setAllDataResult(boolean isConveterd) {
        if (isConveterd) {
            canFocusItems = false;
            currentIndex = 0;
            isAssociateResult = false;
            selectedWords = keyWords;
            listener.handleViewManager(SearchPageManager.ACTION_PROGRESS, 0, null);
            SearchRequests.requestSearchResult(keyWords, contentType, requestCallback);
            CoreInitializer.getStorageManager().saveMemoryData(SearchModels.associateWordPositionKey, "0");
        }
    }

    /**
     * 获取当前搜索状态
     *
     * @return true搜索联想结果 false请求所输的文字搜索
     */
    public boolean getIsAssociateResult() {
        return isAssociateResult;
    }

    public String getSelectedAssociateWords() {
        return selectedWords;
    }

    public String getAssociateAlg() {
        return associateAlg;
    }

    public String getAssociateBiz() {
        return associateBiz;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setViewVisibility(boolean show) {
        if (show) {
            wordView.setVisibility(View.VISIBLE);
        } else {
            wordView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Focuses the header when index 0 is current. Otherwise it focuses the remembered row view, or
     * the list's selected view if none is remembered. Each of these is reached through the
     * FocusManagerLayout above the list.
     */
    public void setMFocus() {
        if (currentIndex == 0) {
            findFocusLayout().setFocusedView(headerView.getFocusView(), 0);
        } else {
            if (currentView != null) {
                if (currentView instanceof SearchAssociateItemView) {
                    findFocusLayout().setFocusedView(((SearchAssociateItemView) currentView).getFocusView(), 0);
                } else if (currentView instanceof SearchAssociateHeaderView) {
                    findFocusLayout().setFocusedView(((SearchAssociateHeaderView) currentView).getFocusView(), 0);
                }
            } else {
                if (listView.getSelectedView() instanceof SearchAssociateItemView) {
                    findFocusLayout().setFocusedView(((SearchAssociateItemView) listView.getSelectedView()).getFocusView(), 0);
                } else if (listView.getSelectedView() instanceof SearchAssociateHeaderView) {
                    findFocusLayout().setFocusedView(((SearchAssociateHeaderView) listView.getSelectedView()).getFocusView(), 0);
                }
            }
        }
    }

    //界面跳转保存恢复
    @Override
    public <T> void onSaveBundle(T saveBundle) {
        super.onSaveBundle(saveBundle);
        // Only Bundle arguments are written. Any other type is passed to the superclass only.
        if (saveBundle != null && saveBundle instanceof Bundle) {
            Bundle bundle = (Bundle) saveBundle;
            bundle.putString(CONTENT_TYPE_KEY, contentType);
            bundle.putString(WORDS_KEY, selectedWords);
            bundle.putString(KEY_WORDS_KEY, keyWords);
            bundle.putInt(CURRENT_INDEX_KEY, currentIndex);
            bundle.putInt(VIEW_TO_TOP_KEY, scrollTop);
            bundle.putBoolean(REQUEST_STATUS_KEY, isAssociateResult);
        }
    }

    @Override
    public <T> void onRevertBundle(T t) {
        super.onRevertBundle(t);
        // Only a Bundle argument sets the restoring flag, so other types do not trigger a scroll
        // restore in the next setData.
        if (t != null && t instanceof Bundle) {
            restoring = true;
            Bundle bundle = (Bundle) t;
            contentType = bundle.getString(CONTENT_TYPE_KEY);
            selectedWords = bundle.getString(WORDS_KEY);
            keyWords = bundle.getString(KEY_WORDS_KEY);
            currentIndex = bundle.getInt(CURRENT_INDEX_KEY);
            scrollTop = bundle.getInt(VIEW_TO_TOP_KEY);
            isAssociateResult = bundle.getBoolean(REQUEST_STATUS_KEY);
        }
    }

    public void setIsRightMove(boolean canRightMove) {
        rightMove = canRightMove;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean intercept = false;
        // Only key-down events are handled here, and only while the word view is shown; all others
        // go to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN && wordView.isShown()) {
            if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_LEFT || KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (KeyUtil.getKeyCode(event) == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right is always consumed. Code 1280 is sent only when setIsRightMove has
                    // allowed it.
                    if (rightMove) {
                        listener.handleViewManager(getViewManagerId(), 1280, null);
                        refreshSelectStatus();
                    }
                    return true;
                } else {
                    refreshSelectStatus();
                }
            }
            // Left and every other key go to the list after any status refresh, so the list moves
            // its own selection.
            intercept = listView.dispatchKeyEvent(event);
        } else {
            intercept = super.dispatchKeyEvent(event);
        }
        return intercept;
    }

    private void refreshSelectStatus() {
        // Runs after 100 ms on the list's message queue. It marks the header when index 0 is
        // current; otherwise it marks the remembered row, or the list's selected view as a
        // fallback.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentIndex == 0) {
                    headerView.setSelectStatus();
                } else {
                    if (currentView != null) {
                        if (currentView instanceof SearchAssociateItemView) {
                            ((SearchAssociateItemView) currentView).setSelectStatus();
                        } else if (currentView instanceof SearchAssociateHeaderView) {
                            ((SearchAssociateHeaderView) currentView).setSelectStatus();
                        }
                    } else {
                        if (listView.getSelectedView() != null) {
                            if (listView.getSelectedView() instanceof SearchAssociateItemView) {
                                ((SearchAssociateItemView) listView.getSelectedView()).setSelectStatus();
                            } else if (listView.getSelectedView() instanceof SearchAssociateHeaderView) {
                                ((SearchAssociateHeaderView) listView.getSelectedView()).setSelectStatus();
                            }
                        }
                    }
                }
            }
        }, 100);
    }

    private FocusManagerLayout findFocusLayout() {
        // Walks up the parents of the list to the nearest FocusManagerLayout, and returns null if
        // the root is reached without finding one.
        ViewParent vp = listView.getParent();
        while (true) {
            if (vp instanceof FocusManagerLayout) {
                break;
            } else if (vp == null) {
                return null;
            } else {
                vp = vp.getParent();
                continue;
            }
        }
        if (vp instanceof FocusManagerLayout) {
            return (FocusManagerLayout) vp;
        } else {
            return null;
        }
    }

    /**
     * Set on the adapter; gives the focused row view and its position.
     */
    public interface AssociateItemFocusListener {
        void onItemFocusChanged(View view, boolean hasFocus, int position);
    }

    /**
     * Set on the header; reports when the header gains or loses focus.
     */
    public interface AssociateHeaderFocusListener {
        void onFocusChanged(boolean hasFocus);
    }
}
