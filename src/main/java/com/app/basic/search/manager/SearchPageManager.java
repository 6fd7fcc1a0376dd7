/*
 * Coordinates a search screen made of four child view managers: a keyboard, a hot-word list, an
 * associate-word list and a result list. It shows and hides them as the page moves between three
 * states. Every child reports through the single viewManagerEventListener, which updates shared
 * fields such as keyWords, hotSearchWord, showEmptyResult and currentState, and forwards data to
 * the other children. Network replies arrive in feedbackListener and are fed back through that
 * same listener. Calls must come in a fixed order: addViewManager first, then bindActivity, then
 * initViews; onRevertBundle must run before initViews for the restore path to be taken.
 */
package com.app.basic.search.manager;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.app.basic.R;
import com.app.basic.search.request.SearchRequests;
import com.app.basic.search.statistics.SearchModels;
import com.app.basic.search.statistics.SearchStatistics;
import com.telvino.lib.uisdk.widget.FocusManagerLayout;
import com.telvino.lib.uisdk.widget.FocusRelativeLayout;
import com.lib.baseView.widget.CommonErrorView;
import com.lib.bilog.BiLogHelper;
import com.lib.core.CoreInitializer;
import com.lib.router.AppRouterUtil;
import com.lib.trans.event.EventParams;
import com.lib.trans.page.bus.BasePage;
import com.lib.trans.page.bus.BasePageManager;
import com.plugin.res.ResManager;

public class SearchPageManager extends BasePageManager<BasePage> {

    /**
     * Page states held in currentState; dispatchKeyEvent and the ACTION_FOCUS branch read them to
     * decide where keys and focus go.
     */
    private static final int STATE_ALL_HOT = 7;
    private static final int STATE_ASSOCIATE = 8;
    private static final int STATE_SEARCH_RESULT = 9;

    /**
     * Ids handed to the children in addViewManager; they come back as viewId in handleViewManager
     * to identify which child sent an event.
     */
    public static final int VIEW_ID_ALL_HOT = 2;
    public static final int VIEW_ID_ASSOCIATE = 3;
    public static final int VIEW_ID_RESULT = 4;
    private static final int VIEW_ID_KEYBOARD = 1;
    /**
     * Set only by onRevertBundle; it makes initViews re-issue requests from saved fields instead
     * of reading the route URI.
     */
    private boolean isRestored = false;

    /**
     * Used when the route URI has no contentType or an empty one; on restore it is replaced by the
     * saved value.
     */
    private String contentType = "launcher";
    private String keyWords = "";
    private boolean showResult = false;
    /**
     * True once setAssociateData has run, and cleared when the keyboard reports event 768; it
     * picks the restore request path and the outcome of result event 256.
     */
    private boolean hasAllHotOfResult;
    private String hotSearchWord;
    private int currentState;
    private SearchKeyBoardViewManager keyBoardViewManager;
    private SearchAllHotViewManager allHotViewManager;
    private SearchAssociateWordViewManager associateWordViewManager;
    private SearchResultViewManager resultViewManager;
    private String associateWords;
    /**
     * showEmptyResult is set when keyboard event 512 carries null data or the associate list
     * reports 768; the next result event 256 then shows the empty layout instead of results.
     */
    private boolean isAssociateResult, showEmptyResult;
    /**
     * Toggled by hot-list event 1024 and passed to the associate and result managers as their
     * associate-result flag.
     */
    private boolean associateEnabled = true;
    private FocusManagerLayout focusLayout;
    private FocusRelativeLayout loadingLayout, emptyLayout;
    private CommonErrorView errorView;
    public static final String BUNDLE_KEY_CONTENT_TYPE = "search_page_content_type_key";
    public static final String BUNDLE_KEY_ALL_HOT_OF_RESULT = "search_page_all_hot_of_result";
    public static final String BUNDLE_KEY_SHOW_RESULT = "search_page_show_result";
    public static final String BUNDLE_KEY_SEARCH_HOT_KEY_WORD = "search_page_search_hot_key_word";
    public static final String BUNDLE_KEY_ASSOCIATE_WORDS = "search_page_associate_words";
    public static final String BUNDLE_KEY_IS_ASSOCIATE_RESULT = "search_page_is_associate_result";
    public static final String BUNDLE_KEY_KEY_WORDS = "search_page_key_words";
    /**
     * Negative pseudo view ids, so they can share the listener switch with the positive child ids
     * without colliding.
     */
    static final int ACTION_PROGRESS = -1;
    static final int ACTION_FOCUS = -2;

    /**
     * Hides the three content panes but leaves the keyboard as it is; the next setPageState call
     * hides the empty layout again.
     */
    private void showEmptyLayout() {
        emptyLayout.setVisibility(View.VISIBLE);
        allHotViewManager.setViewVisibility(false);
        associateWordViewManager.setViewVisibility(false);
        resultViewManager.setViewVisibility(false);
    }

    /**
     * Expects at least four managers in the order keyboard, hot list, associate list, result list:
     * a different order fails the casts, and fewer entries overrun the array. All four share one
     * listener, so every child event passes through the same switch.
     */
    @Override
    public void addViewManager(BasePage... viewManager) {
        keyBoardViewManager = (SearchKeyBoardViewManager) viewManager[0];
        allHotViewManager = (SearchAllHotViewManager) viewManager[1];
        associateWordViewManager = (SearchAssociateWordViewManager) viewManager[2];
        resultViewManager = (SearchResultViewManager) viewManager[3];
        keyBoardViewManager.setViewManagerId(VIEW_ID_KEYBOARD);
        allHotViewManager.setViewManagerId(VIEW_ID_ALL_HOT);
        associateWordViewManager.setViewManagerId(VIEW_ID_ASSOCIATE);
        resultViewManager.setViewManagerId(VIEW_ID_RESULT);
        keyBoardViewManager.registerEventListener(viewManagerEventListener);
        allHotViewManager.registerEventListener(viewManagerEventListener);
        associateWordViewManager.registerEventListener(viewManagerEventListener);
        resultViewManager.registerEventListener(viewManagerEventListener);
    }

    @Override
    public void bindActivity(Activity activity) {
        // resultViewManager must already be set by addViewManager, since it receives the focus
        // layout at the end of this method.
        focusLayout = (FocusManagerLayout) activity.findViewById(R.id.search_manager_layout);
        loadingLayout = (FocusRelativeLayout) focusLayout.findViewById(R.id.search_pagemanager_loading);
        emptyLayout = (FocusRelativeLayout) focusLayout.findViewById(R.id.search_pagemanager_empty_layoutview);
        errorView = (CommonErrorView) focusLayout.findViewById(R.id.search_pagemanager_empty_commonerror_view);
        errorView.setData(3,
                ResManager.getInstance().getString(R.string.search_result_normal_keyword_content),
                ResManager.getInstance().getString(R.string.search_result_normal_keyword_tip));
        resultViewManager.setFocusManagerLayoutView(focusLayout);
    }

    @Override
    public void initViews() {
        // Fresh entry: contentType and a preset keyword come from the current route URI, entrance
        // statistics are reported, and hot words are requested; a reply of interface type 2 then
        // switches the page to STATE_ALL_HOT.
        if (!isRestored) {
            Uri uri = AppRouterUtil.getCurrPageRouteUri();
            if (uri != null) {
                contentType = uri.getQueryParameter("contentType");
                if (TextUtils.isEmpty(contentType)) {
                    contentType = "launcher";
                }
                keyBoardViewManager.setRouteSearchKeyword(uri.getQueryParameter("keyword"));
            }
            keyBoardViewManager.setViewVisibility(true);
            SearchStatistics.reportPageEntrance(BiLogHelper.getInstance().getCurrentSource(), contentType);
            allHotViewManager.setContentType(contentType);
            SearchRequests.requestHotSearch(contentType, feedbackListener);
        } else {
            // Restore path: the keyboard stays hidden until a later page state shows it. If
            // results were showing, a saved hot word re-requests results for that word. Otherwise
            // association is re-requested for the saved keyWords and results for the saved
            // associateWords. If results were not showing, the hot list is requested again.
            keyBoardViewManager.setViewVisibility(false);
            if (showResult) {
                if (hasAllHotOfResult) {
                    requestSearchData(hotSearchWord);
                    associateWordViewManager.setRequestHotData(hotSearchWord, isAssociateResult);
                } else {
                    SearchRequests.requestAssociate(keyWords, contentType, feedbackListener);
                    requestSearchData(associateWords);
                }
            } else {
                allHotViewManager.setContentType(contentType);
                associateWordViewManager.setIsRequestAllData(false, true);
                SearchRequests.requestHotSearch(contentType, feedbackListener);
            }
        }
        // Runs on both paths, after contentType has its final value for this page.
        keyBoardViewManager.setData(contentType);
    }

    /**
     * isAssociateResult is assigned only in onRevertBundle, and this method is only called on the
     * restore path, so the endpoint follows the saved associate-result flag.
     */
    private void requestSearchData(String requestWord) {
        if (isAssociateResult) {
            SearchRequests.requestAssociateResult(requestWord, contentType, feedbackListener);
        } else {
            SearchRequests.requestSearchResult(requestWord, contentType, feedbackListener);
        }
    }

    /**
     * Hiding emptyLayout first means any state change clears the view shown by showEmptyLayout.
     * showResult is kept here for onSaveBundle. STATE_ASSOCIATE and STATE_SEARCH_RESULT show the
     * same panes and differ only in the recorded currentState.
     */
    private void setPageState(int pageState) {
        emptyLayout.setVisibility(View.INVISIBLE);
        switch (pageState) {
            case STATE_ALL_HOT:
                showResult = false;
                keyBoardViewManager.setViewVisibility(true);
                allHotViewManager.setViewVisibility(true);
                resultViewManager.setViewVisibility(false);
                associateWordViewManager.setViewVisibility(false);
                break;
            case STATE_ASSOCIATE:
                showResult = true;
                allHotViewManager.setViewVisibility(false);
                associateWordViewManager.setViewVisibility(true);
                resultViewManager.setViewVisibility(true);
                keyBoardViewManager.setViewVisibility(true);
                break;
            case STATE_SEARCH_RESULT:
                showResult = true;
                allHotViewManager.setViewVisibility(false);
                associateWordViewManager.setViewVisibility(true);
                resultViewManager.setViewVisibility(true);
                keyBoardViewManager.setViewVisibility(true);
                break;
        }
        currentState = pageState;
    }

    /**
     * Records the result keyword and sets hasAllHotOfResult, so a later save and restore
     * re-requests results for this word rather than re-running association.
     */
    public void setAssociateData(SearchModels.SearchResult result) {
        hasAllHotOfResult = true;
        hotSearchWord = result.keyword;
        associateWordViewManager.setRequestHotData(result.keyword, associateEnabled);
    }

    /**
     * Writes this manager's fields first, then lets each child write into the same bundle. The
     * associate words and the associate-result flag are read from the associate manager, and the
     * keyword from the keyboard, at save time.
     */
    @Override
    public <E> void onSaveBundle(E outState) {
        super.onSaveBundle(outState);
        Bundle outBundle = (Bundle) outState;
        outBundle.putString(BUNDLE_KEY_CONTENT_TYPE, contentType);
        outBundle.putBoolean(BUNDLE_KEY_ALL_HOT_OF_RESULT, hasAllHotOfResult);
        outBundle.putBoolean(BUNDLE_KEY_SHOW_RESULT, showResult);
        outBundle.putString(BUNDLE_KEY_SEARCH_HOT_KEY_WORD, hotSearchWord);
        outBundle.putString(BUNDLE_KEY_ASSOCIATE_WORDS, associateWordViewManager.getSelectedAssociateWords());
        outBundle.putBoolean(BUNDLE_KEY_IS_ASSOCIATE_RESULT, associateWordViewManager.getIsAssociateResult());
        outBundle.putString(BUNDLE_KEY_KEY_WORDS, keyBoardViewManager.getCurrentKeyWord());
        keyBoardViewManager.onSaveBundle(outState);
        allHotViewManager.onSaveBundle(outState);
        associateWordViewManager.onSaveBundle(outState);
        resultViewManager.onSaveBundle(outState);
    }

    /**
     * Reads back the keys written by onSaveBundle, using the Bundle defaults of null or false for
     * missing keys. Setting isRestored sends the next initViews down the restore path.
     */
    @Override
    public <E> void onRevertBundle(E outState) {
        super.onRevertBundle(outState);
        isRestored = true;
        Bundle bundle = (Bundle) outState;
        contentType = bundle.getString(BUNDLE_KEY_CONTENT_TYPE);
        hasAllHotOfResult = bundle.getBoolean(BUNDLE_KEY_ALL_HOT_OF_RESULT);
        showResult = bundle.getBoolean(BUNDLE_KEY_SHOW_RESULT);
        hotSearchWord = bundle.getString(BUNDLE_KEY_SEARCH_HOT_KEY_WORD);
        associateWords = bundle.getString(BUNDLE_KEY_ASSOCIATE_WORDS);
        isAssociateResult = bundle.getBoolean(BUNDLE_KEY_IS_ASSOCIATE_RESULT);
        keyWords = bundle.getString(BUNDLE_KEY_KEY_WORDS);
        keyBoardViewManager.onRevertBundle(outState);
        allHotViewManager.onRevertBundle(outState);
        associateWordViewManager.onRevertBundle(outState);
        resultViewManager.onRevertBundle(outState);
    }

    /**
     * Only key-down events are routed here; key-up always goes to super. Keyboard focus is checked
     * first. In the result or associate states the keyboard consumes the key. In other states it
     * does so only when its status is "fullKeyButton" and the hot list is showing history records;
     * otherwise the key falls through to super. Associate focus is checked next, then result-item
     * focus.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyBoardViewManager != null && keyBoardViewManager.hasMFocus()) {
                if (currentState == STATE_SEARCH_RESULT || currentState == STATE_ASSOCIATE) {
                    return keyBoardViewManager.dispatchKeyEvent(keyEvent);
                }
                if ("fullKeyButton".equals(keyBoardViewManager.getKeyBoardStatus())) {
                    if (allHotViewManager.getAllHotViewIsHistoryRecord()) {
                        keyBoardViewManager.setAllHotViewShow(true);
                        return keyBoardViewManager.dispatchKeyEvent(keyEvent);
                    }
                }
            } else if (associateWordViewManager != null && associateWordViewManager.focused) {
                return associateWordViewManager.dispatchKeyEvent(keyEvent);
            } else if (resultViewManager != null && resultViewManager.isItemFocused) {
                return resultViewManager.dispatchKeyEvent(keyEvent);
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    // Routes events from the child view managers by view id and event type.
    private BasePageManager.ViewManagerListener viewManagerEventListener = new BasePageManager.ViewManagerListener() {
        @Override
        public <T> void handleViewManager(int viewId, int eventType, T data) {
            switch (viewId) {
                case VIEW_ID_KEYBOARD: {
                    // Also reached from feedbackListener for interface type 3. Null data sets
                    // showEmptyResult, so the result pane's next event 256 shows the empty layout.
                    // The keyWords passed on is the value stored by the last event 768.
                    if (eventType == 512) {
                        if (data == null) {
                            showEmptyResult = true;
                        } else {
                            showEmptyResult = false;
                        }
                        associateWordViewManager.setContentType(contentType);
                        associateWordViewManager.setKeyWords(keyWords);
                        associateWordViewManager.setIsRequestAllData(true, false);
                        associateWordViewManager.setData(data);
                    } else if (eventType == 768) {
                        // Stores the typed keyword and clears hasAllHotOfResult. A later result
                        // event 256 then keeps the current state and focus, and a restore re-runs
                        // association for keyWords.
                        keyWords = (String) data;
                        hasAllHotOfResult = false;
                        if (!TextUtils.isEmpty(keyWords)) {
                            allHotViewManager.setDataInit();
                        }
                    } else if (eventType == 256) {
                        // Re-requests hot words; the reply resets the page to STATE_ALL_HOT
                        // through feedbackListener.
                        allHotViewManager.setContentType(contentType);
                        allHotViewManager.setCleanResume(true);
                        SearchRequests.requestHotSearch(contentType, feedbackListener);
                    }
                }
                break;
                case VIEW_ID_ALL_HOT: {
                    // Any event from the hot list clears the empty flag and, after its branch,
                    // moves the page to STATE_SEARCH_RESULT.
                    showEmptyResult = false;
                    if (eventType == 256) {
                        if (data != null) {
                            associateWordViewManager.setRequestHotData((String) data, associateEnabled);
                        }
                        keyBoardViewManager.setMFocus();
                        associateWordViewManager.setIsRequestAllData(false, false);
                        resultViewManager.setData(null);
                    } else if (eventType == 512) {
                        // setAssociateData runs first so hotSearchWord is stored before the result
                        // pane gets the same data with focus enabled.
                        setAssociateData((SearchModels.SearchResult) data);
                        resultViewManager.setResultShowFocused(true);
                        resultViewManager.setIsAssociateResult(associateEnabled, allHotViewManager.getSelectedAssociateWords());
                        resultViewManager.setData(data);
                    } else if (eventType == 768) {
                        resultViewManager.setAssociateInitials((String) data, false);
                        keyBoardViewManager.setHotTextInfo((String) data);
                        associateWordViewManager.setKeyWords((String) data);
                    } else if (eventType == 1024) {
                        // Only the exact string "false" disables association; any other value,
                        // including null, enables it.
                        if ("false".equals((String) data)) {
                            associateEnabled = false;
                        } else {
                            associateEnabled = true;
                        }
                    }
                    setPageState(STATE_SEARCH_RESULT);
                }
                break;
                case VIEW_ID_ASSOCIATE: {
                    // For every event type from the associate list, the result pane's initials are
                    // reset to the current keyWords.
                    resultViewManager.setAssociateInitials(keyWords, true);
                    if (eventType == 256) {
                        resultViewManager.setData(null);
                    } else if (eventType == 512) {
                        resultViewManager.setResultShowFocused(false);
                        resultViewManager.setIsAssociateResult(associateWordViewManager.getIsAssociateResult(), associateWordViewManager.getSelectedAssociateWords());
                        resultViewManager.setData(data);
                    } else if (eventType == 768) {
                        showEmptyResult = true;
                    } else if (eventType == 1024) {
                        // Marks the page as associate state and tells the keyboard it may move
                        // right.
                        setPageState(STATE_ASSOCIATE);
                        keyBoardViewManager.setIsKeyBoardRightMove(true);
                    } else if (eventType == 1280) {
                        // Statistics use the associate words and result item fields as they stand
                        // at the moment of this event.
                        resultViewManager.setResetFocusedView();
                        SearchStatistics.reportSearchRight(
                                "match_to_result",
                                keyWords,
                                associateWordViewManager.getSelectedAssociateWords(),
                                resultViewManager.getResultItemAlg(),
                                resultViewManager.getResultItemBiz());
                    }
                }
                break;
                case VIEW_ID_RESULT: {
                    // Three outcomes. If keyboard event 512 delivered null, showEmptyResult is
                    // true: both right-move flags are cleared and the empty layout shown. If
                    // results came from the hot list, the page switches to STATE_SEARCH_RESULT and
                    // focus returns to the keyboard. Otherwise only the right-move flags change.
                    if (eventType == 256) {
                        if (showEmptyResult) {
                            keyBoardViewManager.setIsKeyBoardRightMove(false);
                            associateWordViewManager.setIsRightMove(false);
                            showEmptyLayout();
                        } else {
                            if (hasAllHotOfResult) {
                                keyBoardViewManager.setIsKeyBoardRightMove(true);
                                associateWordViewManager.setIsRightMove(false);
                                setPageState(STATE_SEARCH_RESULT);
                                keyBoardViewManager.setMFocus();
                            } else {
                                keyBoardViewManager.setIsKeyBoardRightMove(true);
                                associateWordViewManager.setIsRightMove(false);
                            }
                        }
                    } else if (eventType == 512) {
                        // Unlike event 256, this always sets the result state and lets both the
                        // keyboard and the associate list move right.
                        keyBoardViewManager.setIsKeyBoardRightMove(true);
                        setPageState(STATE_SEARCH_RESULT);
                        associateWordViewManager.setIsRightMove(true);
                    }
                }
                break;
                case ACTION_PROGRESS: {
                    // Sent under the pseudo id ACTION_PROGRESS; it only asks the result pane to
                    // show its progress indicator.
                    resultViewManager.setProgressShow();
                }
                break;
                case ACTION_FOCUS: {
                    // data is turned into text with toString. In the result or associate states,
                    // focus moves to the associate list, and event 256 also reports statistics. In
                    // other states, event 256 with the text "fullKeyButton" marks the hot list's
                    // button as focused.
                    String hotText = null;
                    if (data != null) {
                        hotText = data.toString();
                    }
                    if (currentState == STATE_SEARCH_RESULT || currentState == STATE_ASSOCIATE) {
                        associateWordViewManager.setMFocus();
                        if (eventType == 256) {
                            SearchStatistics.reportSearchRight("input_to_match", "", "", associateWordViewManager.getAssociateAlg(), associateWordViewManager.getAssociateBiz());
                        }
                    } else {
                        if (eventType == 256 && !TextUtils.isEmpty(hotText) && "fullKeyButton".equals(hotText)) {
                            allHotViewManager.setIsButtonFocused(true);
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Failed replies are ignored, so the loading layout stays visible. Success hides it. Interface
     * type 2 fills the hot list and sets STATE_ALL_HOT. Types 3 and 4 are re-dispatched as event
     * 512 from the keyboard and from the associate list. Any other type only hides the loading
     * layout.
     */
    private EventParams.Feedback feedbackListener = new EventParams.Feedback() {
        @Override
        public <T> void processFeedback(int interfaceType, String requestParam, boolean isSuccess, T data) {
            if (isSuccess) {
                loadingLayout.setVisibility(View.INVISIBLE);
                if (interfaceType == 2) {
                    setPageState(STATE_ALL_HOT);
                    currentState = STATE_ALL_HOT;
                    allHotViewManager.setData(data);
                } else if (interfaceType == 3) {
                    viewManagerEventListener.handleViewManager(VIEW_ID_KEYBOARD, 512, data);
                } else if (interfaceType == 4) {
                    viewManagerEventListener.handleViewManager(VIEW_ID_ASSOCIATE, 512, data);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, removes these in-memory storage entries so their data is not
        // left behind once the page is gone.
        CoreInitializer.getStorageManager().deleteMemoryData("key_play_index");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_HOT_SEARCH_RECOMMEND");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_ASSOCIATE_RESULT");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_SEARCH_ASSOCIATE_RESULT");
        CoreInitializer.getStorageManager().deleteMemoryData("KEY_SEARCH_RESULT");
    }
}
