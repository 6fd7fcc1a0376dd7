/*
 * Chooses between an ActorRelevanceView and an empty-result text for one actor id. setActor either
 * queues the id until onStart, when the view does not exist yet, or clears the panel and asks
 * ContentManager for the actor, passing an ActorLoadCallback that holds this fragment.
 * loadActorOnce then reads the info for actorId and binds it; key and focus calls are forwarded
 * only after that first load.
 */
package com.quadarix.baseView.detailsPage.actor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadarix.data.ActorAlbumInfo;
import com.quadarix.helper.ContentManager;
import com.quadarix.helper.ScreenAdapter;
import com.quadarix.kids.R;

public class ActorDetailFragment extends Fragment {

    ActorRelevanceView relevanceView = null;             //演员关联信息
    /**
     * Counts loadActorOnce calls since the last setActor; only the value 1 means the relevance
     * view is bound and may take keys and focus.
     */
    private int loadCount = 0;
    private View rootView = null;
    private ActorListener listener = null;
    /**
     * Actor id queued by setActor before onCreateView; an empty string means nothing is queued.
     */
    private String pendingActorId = "";
    private String actorId = "";

    TextView emptyView = null;

    final void loadActorOnce() {
        loadCount++;
        // Only the first call after setActor binds; later calls just raise the counter.
        if (loadCount == 1) {
            ActorAlbumInfo info = ContentManager.getInstance(getActivity()).getActorInfo(actorId);

            if (info != null) {
                relevanceView.bindData(info, null,listener);
                relevanceView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearView() {

        relevanceView.reset();

    }

    public void onKeyEvent(KeyEvent event) {

        if (loadCount == 1) {
            relevanceView.dispatchKeyEvent(event);
        }
    }

    public void setActor(String actorId, ActorListener listener) {

        //视图尚未创建时先保存参数，在onStart中再加载
        if (rootView == null) {

            this.listener = listener;
            pendingActorId = actorId;

        } else {

            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.INVISIBLE);
            }

            // Clear the old actor and reopen the one-time load gate before issuing the new
            // request.
            relevanceView.reset();
            loadCount = 0;
            this.listener = listener;

            ContentManager cm = ContentManager.getInstance(getActivity());

            this.actorId = actorId;

            cm.requestActorInfo(actorId, new ActorLoadCallback(this));
        }
    }

    public boolean setFocus(boolean expand) {

        boolean valid = true;
        // Returns false, leaving focus untouched, when nothing is loaded or the actor has no long
        // works.
        if (loadCount == 1 && relevanceView.getDatasReady()) {
            relevanceView.setFocus(expand);
        } else {
            valid = false;
        }

        return valid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.detail_actorcast, null);
        rootView = root;

        ScreenAdapter.getInstance(getActivity()).adaptView(root);


        relevanceView = (ActorRelevanceView) root.findViewById(R.id.detail_actorRelevance);
        // Both result views start invisible; loadActorOnce shows one of them.
        relevanceView.setVisibility(View.INVISIBLE);

        emptyView = (TextView) root.findViewById(R.id.detail_actorRelevance_result);
        emptyView.setVisibility(View.INVISIBLE);

        return root;
    }


    @Override
    public void onStart() {

        // Replays a setActor call that came before the view existed, then clears the queue so a
        // later restart does not reload it.
        if (pendingActorId.length() > 0) {
            setActor(pendingActorId, listener);
        }
        pendingActorId = "";
        super.onStart();
    }
}
