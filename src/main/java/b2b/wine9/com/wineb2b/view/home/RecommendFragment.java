/*
 * Shows recommendations in a RecyclerView inside a pull-to-refresh layout, loading them from the
 * server when the view is created and again on each pull. The list is kept as a header placeholder
 * of type 0, then the server entries marked type 1, then a footer placeholder of type 2. The
 * adapter is built once over this same list object, which is cleared and refilled in place, so
 * notifyDataSetChanged is enough to show a reload. Responses reach the fragment through
 * RecommendCallback, which holds it only weakly, and onDestroy cancels the latest request.
 */
package b2b.wine9.com.wineb2b.view.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter2.RecommendAdapter;
import b2b.wine9.com.wineb2b.model.dao.Recommend;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.model.net.request.MyRequest;
import b2b.wine9.com.wineb2b.session.UserStorage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * 推荐界面
 */
public class RecommendFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * These are the Bundle keys under which newInstance stores its two strings and from which
     * onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstArg;
    private String secondArg;

    private RecyclerView recyclerView;
    private Call<Result<Recommend>> request;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The adapter's backing list: this class creates it once and afterwards only clears and
     * refills it, so the adapter keeps seeing the current data.
     */
    private List<Recommend> recommends;
    private RecommendAdapter adapter;

    public RecommendFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecommendFragment.
     */
    public static RecommendFragment newInstance(String param1, String param2) {
        RecommendFragment fragment = new RecommendFragment();
        // Arguments travel in a Bundle so that the framework can restore them when it recreates
        // the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Reads the arguments passed to newInstance
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for options-menu callbacks, although onCreateOptionsMenu adds nothing.
        setHasOptionsMenu(true);
        // A fragment built with the empty constructor has no arguments, which leaves both fields
        // null.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_PARAM1);
            secondArg = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    // Sets up the refresh layout and the list, then loads the recommendations
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_fragment_recommend);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(this);
        // The spinner shows at once because the first load starts below;
        // RecommendCallback.doResponse turns it off.
        refreshLayout.setRefreshing(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_recommend);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The list is built before the adapter so the adapter receives a non-null list that
        // already holds the two placeholders.
        initPlaceholders();
        adapter = new RecommendAdapter((AppCompatActivity) getActivity(), recommends);
        recyclerView.setAdapter(adapter);
        loadRecommend();
    }

    /**
     * Each call replaces the stored request, so onDestroy cancels only the latest one.
     */
    private void loadRecommend() {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "activity");
        params.put("action", "getactivityinfo");
        // The user id is read each time a request is made, so every reload sends the current
        // value.
        params.put("uid", UserStorage.getUserId());
        this.request = ApiLoader.newAPI().getRecommendPage(params);
        // Each request gets a fresh callback, and that callback refers to the fragment only
        // weakly.
        this.request.enqueue(new RecommendCallback(this));
    }


    /**
     * This is left empty, so the fragment adds no menu items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    // Refreshes the message count
    @Override
    public void onStart() {
        super.onStart();
        // This runs every time the fragment starts, not only when it is first created.
        MyRequest.getMsgNum();
    }

    // Cancels the pending request
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The request is null only if the view was never created, because loadRecommend first runs
        // in onViewCreated.
        if (request != null) {
            request.cancel();
        }
    }


    // Pull to refresh reloads the recommendations
    @Override
    public void onRefresh() {
        loadRecommend();
    }

    /**
     * Resets the list to exactly two placeholders, with type 0 at index 0 and type 2 at index 1.
     * Clearing the list instead of replacing it keeps the adapter's reference valid.
     */
    private void initPlaceholders() {
        if (recommends == null) {
            recommends = new ArrayList<>();
        }
        recommends.clear();
        Recommend headerPlaceholder = new Recommend();
        headerPlaceholder.type = 0;
        recommends.add(headerPlaceholder);
        Recommend footerPlaceholder = new Recommend();
        footerPlaceholder.type = 2;
        recommends.add(footerPlaceholder);
    }

    /**
     * Rebuilds the list from scratch, so each load replaces earlier results instead of adding to
     * them. Every entry is marked type 1 and inserted just before the footer, which keeps server
     * order: entries A and B give [header, footer], then [header, A, footer], then [header, A, B,
     * footer]. The parameter shadows the field, which is why the field is reached through this.
     */
    private void addRecommends(List<Recommend> recommends) {
        initPlaceholders();
        for (Recommend recommend : recommends) {
            recommend.type = 1;
            this.recommends.add(this.recommends.size() - 1, recommend);
        }
    }

    /**
     * The null branch builds an adapter if none exists yet; after onViewCreated one always exists,
     * so only notifyDataSetChanged runs.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new RecommendAdapter((AppCompatActivity) getActivity(), recommends);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Each override first fetches the fragment from the weak reference and does nothing if it has
     * already been collected.
     */
    private class RecommendCallback extends BaseCallback<Result<Recommend>> {

        private WeakReference<RecommendFragment> fragmentRef;

        public RecommendCallback(RecommendFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void success(Result<Recommend> result, Retrofit retrofit) {
            RecommendFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.addRecommends(result.getResult());
                fragment.refreshAdapter();
            }
        }

        @Override
        protected void failed() {
            // On failure the list falls back to just the two placeholders, which drops any results
            // shown before.
            RecommendFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.initPlaceholders();
                fragment.refreshAdapter();
            }
        }

        @Override
        protected void doResponse() {
            RecommendFragment fragment = fragmentRef.get();
            // refreshLayout is checked as well, because it is assigned only in onViewCreated.
            if (fragment != null && fragment.refreshLayout != null) {
                fragment.refreshLayout.setRefreshing(false);
            }
        }
    }

}
