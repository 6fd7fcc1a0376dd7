/*
 * Shows a paged grid of titles similar to a details item. setDetailId asks ContentManager for the
 * list with a MovieLoadCallback on this fragment, and setTitle labels the panel by content type.
 * If either is called before onCreateView, it only marks pendingData, and onCreateView replays it
 * after setupLayout. The poster grid gets its data through MoviePosterListener and reports
 * selections through PosterItemHandler, while getPage slices items nine at a time.
 */
package com.quadarix.baseView.detailsPage.resembleMovie;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarix.baseView.ListPosterLayoutView;
import com.quadarix.baseView.OkKeyListener;
import com.quadarix.baseView.PosterListener;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

import java.util.ArrayList;

public class ResembleMovieFragment extends Fragment {
    //相似影片列表数据
    ArrayList       items;
    //相似影片列表布局
    ListPosterLayoutView posterLayout;
    //显示总共多少页
    TextView        totalPageView;
    //显示当前页
    TextView        currentPageView;
    private TextView titleView;
    private String  detailId;
    //当前页
    int             currentPage;
    //没有加载完数据时先保存数据，拿到数据后再更新ui
    private boolean pendingData = false;
    //总共多少页
    int             pageNumber;
    //相似影片类型 电影 电视剧 综艺
    private String  type;
    //相似影片的title
    private String  title;
    ContentManager  contentManager;
    ResembleListener listener;
    private View rootView;
    //相似影片数据源
    private PosterListener posterListener = new MoviePosterListener(this);
    //相似影片选择监听
    private OkKeyListener okKeyListener = new PosterItemHandler(this);

    public ResembleMovieFragment(){

    }
    /**
     * 设置相似影片列表布局
     */
    private void setupLayout(){
        posterLayout.notifyItemChanged(172, 291);
        posterLayout.setPosterStyle(2, 5, 0, "tv");
        posterLayout.setVisibility(View.INVISIBLE);
        // Registers the poster data source and the OK-key handler, both created with this
        // fragment, so the grid can pull items and report choices back.
        posterLayout.setListeners(posterListener, okKeyListener);
    }
    /**
     * Page p starts at p*9, and end is start+9, cut to the item count. For example, page 1 of 30
     * items gives start 9 and end 18, so indices 9..17.
     */
    public ArrayList getPage(int page){
        ArrayList result = new ArrayList();
        int start = page * 9;// 9 代表一页有多少个item;
        int end = start + 9;
        // When start is at or past the end, it is pulled back to the last index, so an
        // out-of-range page returns just the last item. For example, with 10 items, page 2 gives
        // start 18 → 9 and end 27 → 10, which is one item.
        if(start >= items.size()){
            start = items.size() - 1;
        }
        // end is cut to the item count, so the last page may hold fewer than nine items.
        if(end >= items.size()){
            end = items.size();
        }
        for(int i=start; i<end; i++){
            result.add(this.items.get(i));
        }
        return result;
    }

    public void dispatchKey(KeyEvent keyEvent){
        this.posterLayout.dispatchKeyEvent(keyEvent);
    }

    public void setListener(ResembleListener listener){
        this.listener = listener;
    }

    public void setDetailId(String detailId){
        this.detailId = detailId;
        //此视图还没准备好，等视图准备后再获取数据
        if(posterLayout == null){
            pendingData = true;
            return;
        }
        // posterLayout is only set in onCreateView, so by this point the views exist and the
        // request can run.
        contentManager = ContentManager.getInstance(getActivity());
        contentManager.requestResembleMovies(detailId, new MovieLoadCallback(this));
    }
    public void setTitle(String title, String type){
        this.title = title;
        this.type = type;
        // If the views aren't built yet, title and type are kept here and onCreateView applies
        // them.
        if(titleView == null) {
            pendingData = true;
            return;
        }
        // type picks the suffix: "zongyi" gives 相似节目, "tv" gives 相似剧集, and anything else gives
        // 相似影片. A null title shows the suffix alone; otherwise the label is "title-suffix". type
        // must not be null here.
        if(type.equals("zongyi")) {
            if(title == null) {
                this.titleView.setText("相似节目");
            } else {
                this.titleView.setText(title+"-"+"相似节目");
            }
        } else if(type.equals("tv")) {
            if(title == null) {
                this.titleView.setText("相似剧集");
            } else {
                this.titleView.setText(title+"-"+"相似剧集");
            }
        } else {
            if(title == null) {
                this.titleView.setText("相似影片");
            } else {
                this.titleView.setText(title+"-"+"相似影片");
            }
        }
    }

    /**
     * Takes focus only when items has entries, and reports whether it did.
     */
    public boolean setFocusState(boolean hasFocus){
        if(items != null && !items.isEmpty()){
            posterLayout.setFocus(hasFocus);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.detail_resemble_movie, null);
        posterLayout = (ListPosterLayoutView) rootView.findViewById(R.id.lplv);
        //总共多少页
        totalPageView = (TextView) rootView.findViewById(R.id.tv_total_page);
        //当前第几页
        currentPageView = (TextView) rootView.findViewById(R.id.tv_current_page);
        titleView = (TextView) rootView.findViewById(R.id.tv_detail_title);
        setupLayout();
        // Replays calls that arrived before the views existed. setTitle is replayed only when a
        // type was given, since it calls type.equals.
        if(pendingData){
            pendingData = false;
            setDetailId(detailId);
            if(type != null) {
                setTitle(title, type);
            }
        }
        ScreenAdapter.getInstance(getActivity()).adaptView(rootView);
        return rootView;
    }
}
