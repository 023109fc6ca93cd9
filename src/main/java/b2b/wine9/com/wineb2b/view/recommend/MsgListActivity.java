/*
 * Shows the user's messages in a paged list with pull-to-refresh and loads further pages as the
 * list is scrolled. onStart and onRefresh set page to 1 and call loadMessages, which sends the
 * request and marks loading. MsgCallback clears the list for page 1, appends the results, computes
 * hasMore and hands the list to the adapter. RecyclerScrollListener reads hasMore, loading and the
 * adapter, then raises page and fetches the next one. onStop cancels the latest request.
 */
package b2b.wine9.com.wineb2b.view.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.adapter2.MessageAdapter;
import b2b.wine9.com.wineb2b.model.dao.Message;
import b2b.wine9.com.wineb2b.model.dao.MsglistResult;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.model.net.BaseCallback;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.custom.DividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Retrofit;

public class MsgListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyView;

    /**
     * Created on the first successful page and null until then, which the scroll listener checks
     * before paging.
     */
    MessageAdapter adapter;
    /**
     * One list owned by the activity and wrapped by the adapter, so every update changes it in
     * place rather than replacing it.
     */
    private List<Message> messages;
    /**
     * Only the most recent request is kept, so onStop can cancel just that one.
     */
    private Call<Result<MsglistResult>> call;

    /**
     * True from enqueue until doResponse; while set, the scroll listener will not request another
     * page.
     */
    boolean loading;
    boolean hasMore;
    /**
     * One-based page sent to the server; reset to 1 for a full reload and raised by the scroll
     * listener.
     */
    int page = 1;
    private int pageSize = 20;

    public static void start(Context context) {
        Intent intent = new Intent(context, MsgListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msglist);
        initToolbar();
        initMessageList();
        initViews();
    }

    /**
     * Loading here means every return to the foreground refetches the list from the first page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        page = 1;
        loadMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initMessageList() {
        // Creates the list only when none exists, so a repeated call keeps messages already
        // loaded.
        if (messages == null) {
            messages = new ArrayList<>();
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_activity_msglist);
        refreshLayout.setColorSchemeResources(R.color.main_color);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rlv_activity_msglist);
        emptyView = (RelativeLayout) findViewById(R.id.rl_msglist_null);
        // Hidden until a response arrives, when showEmptyState chooses between it and the list.
        emptyView.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        // Gets this activity and the same layout manager, so it can read visible positions and the
        // paging fields.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this, layoutManager));
    }

    private void initToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    final void loadMessages() {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "getmessagelist");
        params.put("uid", UserStorage.getUserId());
        // Sends the current page with a fixed size of 20, so page 3 asks for the third block of
        // 20.
        params.put("page", page);
        params.put("pageSize", pageSize);

        call = ApiLoader.newAPI().getMsgList(params);
        call.enqueue(new MsgCallback(this));
        // Set right after enqueue so a scroll during the pending request cannot start a second one
        // for the same page.
        loading = true;
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadMessages();
    }

    private class MsgCallback extends BaseCallback<Result<MsglistResult>> {
        private WeakReference<MsgListActivity> activityRef;

        public MsgCallback(MsgListActivity activity) {
            // Held weakly, so a response arriving after the activity is gone is dropped.
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void doResponse() {
            MsgListActivity activity = activityRef.get();
            if (activity != null) {
                // Clears loading so the next page can be requested, and stops the swipe spinner.
                activity.loading = false;
                if (activity.refreshLayout != null) {
                    activity.refreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        protected void success(Result<MsglistResult> response, Retrofit retrofit) {
            MsgListActivity activity = activityRef.get();
            if (activity != null) {
                // An empty result leaves messages untouched, and only the empty-state check runs.
                if (response.getResult().size() > 0) {
                    MsglistResult result = response.getResult().get(0);
                    if (activity.page == 1) {
                        activity.messages.clear();
                    }
                    // drop the trailing type 1 item before appending the next page
                    if(activity.messages.size() > 0){
                        if(activity.messages.get(activity.messages.size() - 1).type == 1){
                            activity.messages.remove(messages.size() - 1);
                        }
                    }
                    activity.messages.addAll(result.getMessage_list());
                    // Once the list exceeds 20 entries, one blank Message of type 1 is appended,
                    // e.g. 25 messages become 26 items; the next page removes it first, so at most
                    // one sits at the end.
                    if(activity.messages.size() > 20) {
                        Message message = new Message();
                        message.type = 1;
                        activity.messages.add(message);
                    }
                    // hasMore compares the pages loaded so far, not the list with its type 1 item,
                    // against the server total.
                    activity.hasMore = activity.page * activity.pageSize < result.getTotal_count();
                    activity.updateAdapter();
                }
                // Shows either the list or the empty view.
                activity.showEmptyState();
            }
        }
    }

    private void updateAdapter() {
        if (adapter == null) {
            adapter = new MessageAdapter(this, messages);
            recyclerView.setAdapter(adapter);
        }
        // Passes hasMore to the adapter on every update, before it is notified of changes.
        adapter.setLoading(hasMore);
        adapter.notifyDataSetChanged();
    }

    private void showEmptyState() {
        // An empty list hides the list view and shows the empty layout instead.
        if (messages == null || messages.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (call != null) {
            call.cancel();
        }
    }
}
