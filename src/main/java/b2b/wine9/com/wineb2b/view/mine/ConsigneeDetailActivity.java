/*
 * Edits one address held in the address field. onCreate takes the Consignee passed by start, or a
 * new one when none came, fills the form for a stored address, and asks the server for the region
 * list through RegionCallback. The region is never typed in: the picker popup reports a choice
 * through CityPickListener, and selectRegion writes its id and name into address and the label.
 * saveAddress reads the four text fields plus that id and name, checks them, and sends one request
 * whose reply goes to ConsigneeSaveCallback.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Consignee;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.AppConfig;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;
import b2b.wine9.com.wineb2b.view.custom.pickview.popup.RegionPickerPopup;

import java.util.HashMap;

/**
 * 新增或编辑收货地址
 */
public class ConsigneeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both start and onCreate use this key, so the Consignee written by the calling screen is the
     * one read back here.
     */
    private static final String EXTRA_CONSIGNEE = "consignee";

    /**
     * Never null: a new address starts as an empty Consignee with addr_id 0.
     */
    Consignee address;
    private EditText nameEdit, phoneEdit, addressEdit, zipcodeEdit;
    /**
     * The region label is also the click target that opens the picker.
     */
    private TextView regionText;

    /**
     * A null consignee opens the screen for a new address.
     */
    public static void start(Activity context, Consignee consignee) {
        Intent intent = new Intent(context, ConsigneeDetailActivity.class);
        intent.putExtra(EXTRA_CONSIGNEE, consignee);
        context.startActivity(intent);
    }

    /**
     * Takes the picker's text ("省\t市\t区") and the district's region id.
     */
    static void selectRegion(ConsigneeDetailActivity activity, String regionText, int regionId) {
        // saveAddress reads region_id and region_name from address, not from the label, so a pick
        // counts only once it is stored here; a positive id is what lets the region check pass.
        activity.address.setRegion_id(regionId);
        activity.address.setRegion_name(regionText);
        activity.regionText.setText(regionText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consignee_detail);

        address = (Consignee) getIntent().getSerializableExtra(EXTRA_CONSIGNEE);
        if (address == null) {
            address = new Consignee();
            setTitle("新增收货地址");
        } else {
            setTitle("编辑收货地址");
        }
        // initViews runs first so every view is bound before the asynchronous region request is
        // even sent.
        initViews();
        loadRegions();
    }

    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.edit_consignee_name);
        phoneEdit = (EditText) findViewById(R.id.edit_consignee_phone);
        addressEdit = (EditText) findViewById(R.id.edit_consignee_address);
        zipcodeEdit = (EditText) findViewById(R.id.edit_consignee_zipcode);
        regionText = (TextView) findViewById(R.id.txt_consignee_region);
        regionText.setOnClickListener(this);
        findViewById(R.id.btn_consignee_save).setOnClickListener(this);

        // The region text is shown by restoreRegion once the region list has been stored.
        if (address.getAddr_id() > 0) {
            // Only an address with a positive id fills the form; the zipcode is shown too, though
            // saving never requires it.
            nameEdit.setText(address.getConsignee());
            phoneEdit.setText(address.getPhone_mob());
            addressEdit.setText(address.getAddress());
            zipcodeEdit.setText(address.getZipcode());
        }
    }

    private void loadRegions() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("appName", "common");
        params.put("action", "getregion");
        // The reply is handled by RegionCallback, which is given this activity.
        ApiLoader.newAPI().getRegionList(params).enqueue(new RegionCallback(this));
    }

    /**
     * Shows the saved region of the address being edited.
     */
    void restoreRegion() {
        regionText.setText(address.getRegion_name());
    }

    private void saveAddress() {
        // trim makes a field of only spaces count as empty in the checks below; zipcode is sent
        // trimmed and may be empty.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String detail = addressEdit.getText().toString().trim();
        String zipcode = zipcodeEdit.getText().toString().trim();
        // Checks run in form order and stop at the first empty field.
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show("请输入收货人姓名");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtil.show("请输入手机号码");
        } else if (address.getRegion_id() <= 0) {
            ToastUtil.show("请选择区域");
        } else if (TextUtils.isEmpty(detail)) {
            ToastUtil.show("请输入您的详细地址");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("appName", "member");
            params.put("action", "saveaddress");
            params.put(AppConfig.UID, UserStorage.getUserId());
            // Only an existing address sends its id; without one the server adds a new address.
            if (address.getAddr_id() > 0) {
                params.put(AppConfig.ADDR_ID, address.getAddr_id());
            }
            params.put(AppConfig.CONSIGNEE, name);
            params.put(AppConfig.REGION_ID, address.getRegion_id());
            params.put(AppConfig.REGION_NAME, address.getRegion_name());
            params.put(AppConfig.ADDRESS, detail);
            params.put(AppConfig.PHONE_MOB, phone);
            params.put(AppConfig.ZIPCODE, zipcode);
            ApiLoader.newAPI().addOrEditConsignee(params).enqueue(new ConsigneeSaveCallback(this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_consignee_region:
                // A new popup is built on each tap; CityPickListener receives the choice.
                RegionPickerPopup pickerPopup = new RegionPickerPopup(this, new CityPickListener(this));
                pickerPopup.showWithAnimation(this);
                break;
            case R.id.btn_consignee_save:
                saveAddress();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
