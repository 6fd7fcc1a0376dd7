/*
 * Shows the comment panel of a details page. setDetailData stores the item and starts a comment
 * request through ContentManager, handing it a CommentLoadCallback that holds this fragment. If
 * the data arrives before onCreateView has built the views, pendingLoad defers the load and
 * onCreateView replays it once the views exist. Key events and focus go to the ExhibitionView, and
 * focus is taken only when comments has entries.
 */
package com.quadarix.baseView.detailsPage.douban;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarix.model.DetailData;
import com.quadarix.helper.Logger;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;
import com.quadarix.live.support.ExhibitionView;

import java.util.ArrayList;
import java.util.List;

public class DoubanCommentFragment extends Fragment {
    public View rootView;
    ExhibitionView exhibitionView;
    List         comments;
    TextView     titleView;
    TextView     currentPageView;
    TextView     totalPageView;

    private boolean         pendingLoad = false;
    private DetailData      detailData;
    private List            commentItems = new ArrayList();
    private String          currentTitle;
    TextView pageLabel;

    /**
     * page is zero-based, so page 0 is shown as 1.
     */
    public void setPage(int page){
        this.currentPageView.setText(String.valueOf(page+1));
    }

    public void setDetailData(DetailData detailData){
        this.detailData = detailData;
        loadComments();
    }

    /**
     * Always reports the key as consumed, whatever the ExhibitionView does with it.
     */
    public boolean dispatchKey(KeyEvent keyEvent){
        Logger.debug("DoubanCommentFragment", "event:" + keyEvent.getKeyCode());
        exhibitionView.dispatchKeyEvent(keyEvent);
        return true;
    }

    /**
     * Returns false and leaves focus alone while there are no comments, so the caller can send
     * focus elsewhere.
     */
    public boolean setFocusState(boolean isFocus){
        if(comments != null && !comments.isEmpty()){
            exhibitionView.setState(isFocus);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.douban_comment, null);
        exhibitionView = (ExhibitionView) rootView.findViewById(R.id.dcv);
        titleView = (TextView) rootView.findViewById(R.id.tv_detail_title);
        currentPageView = (TextView) rootView.findViewById(R.id.tv_current_page);
        totalPageView = (TextView) rootView.findViewById(R.id.tv_total_page);

        // Replays a load that setDetailData asked for before the views existed; detailData is
        // already set in that case.
        if(pendingLoad){
            loadComments();
            pendingLoad = false;
        }
        ScreenAdapter adapter = ScreenAdapter.getInstance(getActivity());
        adapter.adaptView(rootView);
        return rootView;
    }

    public void loadComments(){
        // Before onCreateView there are no views to fill, so only the flag is set and the request
        // waits.
        if(rootView == null){
            pendingLoad = true;
            return;
        }
        currentTitle = detailData.title;
        if(titleView != null){
            if(detailData.title == null){
                titleView.setText("");
            }else{
                titleView.setText(detailData.title);
            }
        }
        ContentManager manager = ContentManager.getInstance(getActivity());
        manager.requestDoubanComments(detailData.contentId, new CommentLoadCallback(this, manager));
    }
}
