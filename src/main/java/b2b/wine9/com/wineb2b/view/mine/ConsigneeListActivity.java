/*
 * Lists the user's addresses in two modes picked by the caller: start only browses, while
 * startForResult sets the select-mode flag and a request code so the caller gets a result back.
 * Each onResume fetches the list through ConsigneeListCallback. The helper classes for callbacks,
 * clicks and messages receive this activity and work on its package-private fields, and
 * refreshList binds addressList to a fresh adapter.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ListView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.consignee.ConsigneeAdapter;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收货地址列表；选择模式下点选一条地址即返回给调用者
 */
public class ConsigneeListActivity extends BaseActivity {

    /**
     * PaymentActivity reads the picked address under this request code.
     */
    public static final int REQUEST_CODE_SELECT = 8888;
    private static final String EXTRA_SELECT_MODE = "select_mode";

    /**
     * Defaults to false when the extra is absent, so start opens browse mode.
     */
    boolean selectMode;
    List<Consignee> addressList = new ArrayList<>();
    /**
     * Handler's no-argument constructor binds to the looper of the thread creating the activity,
     * which is the main thread.
     */
    Handler handler = new ConsigneeListHandler(this);
    private ListView listView;

    public static void start(Activity context) {
        Intent intent = new Intent(context, ConsigneeListActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context) {
        Intent intent = new Intent(context, ConsigneeListActivity.class);
        intent.putExtra(EXTRA_SELECT_MODE, true);
        // The caller's onActivityResult matches this code to know the result came from this
        // screen.
        context.startActivityForResult(intent, REQUEST_CODE_SELECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignee_list);
        setTitle("收货地址");
        selectMode = getIntent().getBooleanExtra(EXTRA_SELECT_MODE, false);
        listView = (ListView) findViewById(R.id.list_consignee);
        listView.setOnItemClickListener(new ConsigneeItemClickListener(this));
        findViewById(R.id.btn_add_consignee).setOnClickListener(new AddConsigneeClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so an address added or edited on the detail screen shows up.
        loadAddressList();
    }

    private void loadAddressList() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "getaddresslist");
        // The list is fetched for the signed-in user id taken from the session.
        params.put("uid", UserStorage.getUserId());
        ApiLoader.newAPI().getConsigneeList(params).enqueue(new ConsigneeListCallback(this));
    }

    /**
     * A new adapter on the current list; the adapter removes deleted rows from that same list.
     */
    void refreshList() {
        listView.setAdapter(new ConsigneeAdapter(addressList, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen, returning to whichever screen started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
