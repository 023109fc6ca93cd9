/*
 * Tests of the address list and address detail screens against the test server, with the shop
 * reset before each test. User 2 starts with two addresses and user 1's first address is id 1.
 * rows waits for the list's adapter, and tapInRow builds a row through that adapter to press one
 * of its buttons. onServer reads the addresses back from the API, and pickFirstRegion confirms the
 * region picker's first choice. The tests add, edit and delete an address and make two deletions
 * whose replies overlap. They also check an HTTP error and return a picked address to a caller
 * through startForResult.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;

import b2b.wine9.com.wineb2b.BuyerSession;
import b2b.wine9.com.wineb2b.MineTestBase;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.RegionStorage;
import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static b2b.wine9.com.wineb2b.BuyerSession.login;
import static b2b.wine9.com.wineb2b.BuyerSession.params;
import static b2b.wine9.com.wineb2b.BuyerSession.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsigneeListActivityTest extends MineTestBase {

    @Before
    public void resetShop() throws Exception {
        BuyerSession.freshShop();
    }

    /**
     * The adapter is set only after the addresses load, so this waits for it and returns the
     * adapter, whose count is the number of addresses.
     */
    private static ListAdapter rows(Activity list) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.list_consignee);
        idleUntil(() -> view.getAdapter() != null);
        return view.getAdapter();
    }

    /** Taps a button of the list's row, as bound by its adapter. */
    private static void tapInRow(Activity list, int position, int button) throws Exception {
        // getView with a null convertView binds a fresh row for that position, so its buttons
        // carry the adapter's listeners even when the row is not laid out on screen.
        rows(list).getView(position, null, (ListView) list.findViewById(R.id.list_consignee)).findViewById(button).performClick();
    }

    private static List<Consignee> onServer() throws Exception {
        // Reads user 2's addresses from the first element of the API result, in server order.
        return call(ApiLoader.newAPI().getConsigneeList(params("member", "getaddresslist", "uid", 2))).getResult().get(0).getAddrlist();
    }

    private static void pickFirstRegion(ConsigneeDetailActivity detail) throws Exception {
        // The picker needs the region data, so the click waits until RegionStorage has it.
        // Confirming without moving the wheels accepts the first region, which shows as 北京 北京市 朝阳区
        // and is saved with region id 200.
        idleUntil(() -> RegionStorage.loadRegions() != null);
        click(detail, R.id.txt_consignee_region);
        ((RegionPickerPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).confirmButton.performClick();
    }

    @Test
    public void addressesAreAddedEditedAndDeleted() throws Exception {
        login("13800000002");
        ConsigneeListActivity list = open(ConsigneeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsigneeListActivity.class));
        assertEquals(2, rows(list).getCount());

        click(list, R.id.btn_add_consignee);
        ConsigneeDetailActivity add = openStarted(ConsigneeDetailActivity.class);
        type(add, R.id.edit_consignee_name, "王强");
        type(add, R.id.edit_consignee_phone, "13900000008");
        type(add, R.id.edit_consignee_address, "三里屯路8号");
        // Saving before a region is chosen is refused with a toast, and the screen stays open.
        click(add, R.id.btn_consignee_save);
        assertEquals("请选择区域", toast());
        pickFirstRegion(add);
        assertEquals("北京\t北京市\t朝阳区", text(add, R.id.txt_consignee_region));
        click(add, R.id.btn_consignee_save);
        idleUntil(add::isFinishing);
        assertEquals("收货地址添加成功", toast());
        // back on the list, reloaded
        list = reopen(list);
        // The list must now hold 3 addresses, the new one last at index 2.
        assertEquals(3, rows(list).getCount());

        // Editing index 2 opens the detail filled with the saved name and region. Only the street
        // changes, so the server keeps region 200.
        tapInRow(list, 2, R.id.consigness_address_item_update);
        ConsigneeDetailActivity edit = openStarted(ConsigneeDetailActivity.class);
        idleUntil(() -> RegionStorage.loadRegions() != null);
        assertEquals("北京\t北京市\t朝阳区", text(edit, R.id.txt_consignee_region));
        assertEquals("王强", text(edit, R.id.edit_consignee_name));
        type(edit, R.id.edit_consignee_address, "三里屯路9号");
        click(edit, R.id.btn_consignee_save);
        idleUntil(edit::isFinishing);
        assertEquals("三里屯路9号", onServer().get(2).getAddress());
        assertEquals(200, onServer().get(2).getRegion_id());

        // Deleting index 0 asks first. After the positive button the same adapter shrinks to 2,
        // and address 3 becomes the server's first.
        tapInRow(list, 0, R.id.consigness_address_item_delete);
        awaitMaterialDialog("确定要删除该收货地址吗？").getActionButton(DialogAction.POSITIVE).performClick();
        ListAdapter shown = rows(list);
        idleUntil(() -> shown.getCount() == 2);
        assertEquals(2, shown.getCount());
        assertEquals(2, onServer().size());
        assertEquals(3, onServer().get(0).getAddr_id());
    }

    @Test
    public void twoDeletionsBeforeTheRepliesRemoveBothAddresses() throws Exception {
        login("13800000002");
        ConsigneeListActivity list = open(ConsigneeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsigneeListActivity.class));
        ListAdapter shown = rows(list);
        assertEquals(2, shown.getCount());
        ListView view = (ListView) list.findViewById(R.id.list_consignee);
        // The second row's view is built before any deletion, so its delete button stays bound to
        // the second address after the list changes.
        View second = shown.getView(1, null, view);
        tapInRow(list, 0, R.id.consigness_address_item_delete);
        awaitMaterialDialog("确定要删除该收货地址吗？").getActionButton(DialogAction.POSITIVE).performClick();
        // the first reply is on its way, not yet taken in
        for (int i = 0; i < 50 && onServer().size() == 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        second.findViewById(R.id.consigness_address_item_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> shown.getCount() == 0);
        assertEquals(0, shown.getCount());
    }

    @Test
    public void anHttpErrorIsShownAsANetworkError() throws Exception {
        login("13800000002");
        // The error is on before the screen opens, so the first load fails with the network toast.
        // The screen must not be left loading.
        serverAnswersHttpError();
        ConsigneeListActivity list = open(ConsigneeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsigneeListActivity.class));
        idleUntil(() -> "网络异常，请稍后重试".equals(toast()));
        assertEquals("网络异常，请稍后重试", toast());
        assertFalse(list.isLoading());
    }

    @Test
    public void pickingAnAddressReturnsItToTheCheckout() throws Exception {
        login("13800000001");
        ConsigneeListActivity list = open(ConsigneeListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConsigneeListActivity.class));
        // Opened normally, tapping an address only selects it and the list stays open.
        rows(list);
        ((ListView) list.findViewById(R.id.list_consignee)).performItemClick(null, 0, 0);
        assertFalse(list.isFinishing());

        // as PaymentActivity asks for it
        Activity checkout = Robolectric.buildActivity(Activity.class).setup().get();
        // startForResult uses request code 8888. The intent it sends opens the picker, where a tap
        // finishes with RESULT_OK and the Consignee as a serializable extra under
        // ConsigneesAddress.
        ConsigneeListActivity.startForResult(checkout);
        assertEquals(8888, shadowOf(checkout).peekNextStartedActivityForResult().requestCode);
        ConsigneeListActivity picker = open(ConsigneeListActivity.class, shadowOf(checkout).getNextStartedActivityForResult().intent);
        rows(picker);
        ((ListView) picker.findViewById(R.id.list_consignee)).performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Consignee picked = (Consignee) shadowOf(picker).getResultIntent().getSerializableExtra("ConsigneesAddress");
        assertEquals(1, picked.getAddr_id());
        assertEquals("张伟", picked.getConsignee());
    }
}
