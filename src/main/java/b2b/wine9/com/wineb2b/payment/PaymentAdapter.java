/*
 * Drives the checkout list, where each row comes from one PaymentInfo whose type field selects one
 * of seven layouts: consignee, category title, goods, fee summary, payment method, invoice and
 * remarks. The row holders attach package-level listener classes. These listeners read and write
 * adapter fields such as payments, popupWindow, selectedName and selectedCode, and pass user
 * actions to a PaymentListener set by the host. The payment-method row opens a popup built by
 * showPayNamePopup, and that popup's item listener writes the choice back into the adapter and
 * into the row's TextView. Invoice settings are kept in private fields with getters and setters,
 * and InvoiceCheckListener writes the invoice type.
 */
package b2b.wine9.com.wineb2b.payment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.common.ImageLoaderHolder;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.dao.PaymentInfo;
import b2b.wine9.com.wineb2b.model.dao.ReckonItem;
import b2b.wine9.com.wineb2b.view.payment.PaymentActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The listener classes also read this field; showPayNamePopup casts it to PaymentActivity and
     * GoodsClickListener casts it to Activity, so it must be that activity.
     */
    final Context context;
    private String invoiceContent; // 发票内容
    private String invoiceRemark;  // 发票备注
    /**
     * Used as the invoice type until a radio button in the invoice row is checked, at which point
     * InvoiceCheckListener replaces it with that button's label.
     */
    private String invoiceType = "公司"; // 发票类型
    private boolean invoiceOpen; // 开发票

    /**
     * Package-visible so GoodsClickListener can look up the tapped row; the list size is the item
     * count and each element's type is its view type.
     */
    List<PaymentInfo> payments; // 支付数据集
    /**
     * Source of the names in the payment-method popup; when it is empty, the payment row is
     * hidden.
     */
    private final List<PayListInfo> payLists; // 支付方式列表

    /**
     * A new popup is created on each showPayNamePopup call; PaymentInfoClickListener shows it and
     * PopupItemClickListener dismisses it.
     */
    PopupWindow popupWindow;
    /**
     * Null until bindPaymentInfo defaults it to the first method's name or a popup pick sets it.
     */
    String selectedName;    // 选中的支付方式名称
    /**
     * Only a popup pick sets this value; the default name chosen in bindPaymentInfo leaves it
     * null.
     */
    String selectedCode;    // 选中的支付方式代码
    /**
     * Decides whether the note text under each fee summary row is visible.
     */
    private final boolean showNote;
    private final int mode;

    public PaymentAdapter(Context context, List<PaymentInfo> payments,
                          List<PayListInfo> payLists, boolean showNote, int mode) {
        this.context = context;
        this.payments = payments;
        this.payLists = payLists;
        this.showNote = showNote;
        this.mode = mode;
    }

    /**
     * Optional; every shown caller checks it for null before calling it.
     */
    PaymentListener listener;

    public interface PaymentListener {

        /** 支付方式已选择 */
        void onPaymentSelected(String code, String name);

        /**
         * Called by ConsigneeClickListener when the address area of the consignee row is tapped.
         */
        void onConsigneeClick();

        void onTimeClick(View view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0:
                /** 收件人信息 */
                View viewConsignee = LayoutInflater.from(context)
                        .inflate(R.layout.payment_consignee_fragment, parent, false);
                holder = new ConsigneeViewHolder(viewConsignee);
                break;
            case 1:
                /** 仓库类别名称 */
                View viewCategory = LayoutInflater.from(context)
                        .inflate(R.layout.item_payment_order_category_title, parent, false);
                holder = new CategoryTitleViewHolder(viewCategory);
                break;
            case 2:
                /** 商品信息 */
                View viewGoods = LayoutInflater.from(context)
                        .inflate(R.layout.item_payment_goodsinfo, parent, false);
                holder = new GoodsViewHolder(viewGoods);
                break;
            case 3:
                /** 价格统计 */
                View viewReckon = LayoutInflater.from(context)
                        .inflate(R.layout.item_payment_order_category_count, parent, false);
                holder = new ReckonListViewHolder(viewReckon);
                break;
            case 4:
                /** 支付方式 */
                View viewPayment = LayoutInflater.from(context)
                        .inflate(R.layout.payment_payment_fragment, parent, false);
                holder = new PaymentInfoViewHolder(viewPayment);
                break;
            case 5:
                /** 发票 */
                View viewInvoice = LayoutInflater.from(context)
                        .inflate(R.layout.payment_invoice_fragment, parent, false);
                holder = new InvoiceViewHolder(viewInvoice);
                break;
            case 6:
                /** 订单备注 */
                View viewRemarks = LayoutInflater.from(context)
                        .inflate(R.layout.item_payment_remarks, parent, false);
                holder = new RemarksViewHolder(viewRemarks);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindConsignee((ConsigneeViewHolder) holder, position);
        } else if (viewType == 1) {
            bindCategoryTitle((CategoryTitleViewHolder) holder, position);
        } else if (viewType == 2) {
            bindGoods((GoodsViewHolder) holder, position);
        } else if (viewType == 3) {
            bindReckonList((ReckonListViewHolder) holder, position);
        } else if (viewType == 4) {
            bindPaymentInfo((PaymentInfoViewHolder) holder, position);
        }
    }

    /**
     * Hides the whole row when there are no payment methods; otherwise it shows selectedName and
     * falls back to the first method's name when none has been chosen.
     */
    private void bindPaymentInfo(PaymentInfoViewHolder holder, int position) {
        if (payLists.size() == 0) {
            // 如果没有支付方式，隐藏
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            // Applies only the first time or while nothing is picked, so a later rebind keeps a
            // name chosen from the popup.
            if (TextUtils.isEmpty(selectedName)) {
                selectedName = payLists.get(0).getName();
            }
            holder.infoText.setText(selectedName);
        }
    }

    /**
     * Gives the nested fee list a fixed height of 24dp per fee entry, then gives it a new
     * PaymentReckonAdapter that uses this row's priceLength as the pad width.
     */
    private void bindReckonList(ReckonListViewHolder holder, int position) {
        PaymentInfo payinfo = payments.get(position);
        if (showNote) {
            holder.noteText.setVisibility(View.VISIBLE);
        } else {
            holder.noteText.setVisibility(View.GONE);
        }
        List<ReckonItem> reckonItems = payinfo.fee;
        ViewGroup.LayoutParams layoutParams = holder.reckonList.getLayoutParams();
        // Example: 3 fee entries give 3 × 24 = 72dp, converted to pixels for this context's screen
        // density.
        layoutParams.height = (int) com.mikepenz.materialize.util.UIUtils.convertDpToPixel((reckonItems.size() * 24), context);
        holder.reckonList.setLayoutParams(layoutParams);
        // A new adapter is built on every bind, so a recycled holder always shows the fees of its
        // current position.
        PaymentReckonAdapter adapter = new PaymentReckonAdapter(context, reckonItems, payinfo.priceLength);
        holder.reckonList.setAdapter(adapter);
    }

    /**
     * Shows the divider only when goodsIndex is above 0, so an item with index 0 gets none; the
     * price text is the symbol followed by goodsPrice exactly as stored.
     */
    private void bindGoods(GoodsViewHolder holder, int position) {
        PaymentInfo payinfo = payments.get(position);
        if (payinfo.goodsIndex > 0) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        holder.goodsName.setText(payinfo.goodsName);
        String number = "x " + payinfo.goodsNumber;
        holder.goodsNumber.setText(number);
        holder.goodsPrice.setText(payinfo.symbol + payinfo.goodsPrice);
        ImageLoaderHolder.getImageLoader().displayImage(payinfo.imgUrl, holder.goodsImage);
    }

    /**
     * Wraps the category name in parentheses; for example, a categoryName of A is displayed as
     * (A).
     */
    private void bindCategoryTitle(CategoryTitleViewHolder holder, int position) {
        PaymentInfo payinfo = payments.get(position);
        String categoryTitle = "(" + payinfo.categoryName + ")";
        holder.warehouseText.setText(categoryTitle);
    }

    /**
     * A null cAddress switches the row to the choose prompt with its arrow; otherwise the row
     * shows consignee, phone and full address. INVISIBLE keeps the hidden views' space, so the
     * row's height does not change between the two states.
     */
    private void bindConsignee(ConsigneeViewHolder holder, int position) {
        PaymentInfo payinfo = payments.get(position);
        if (payinfo.cAddress == null) {
            holder.chooseText.setVisibility(View.VISIBLE);
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.consigneeAddress.setVisibility(View.INVISIBLE);
            holder.consigneeInfo.setVisibility(View.INVISIBLE);
            holder.consigneePhone.setVisibility(View.INVISIBLE);
        } else {
            holder.rightArrow.setVisibility(View.INVISIBLE);
            holder.chooseText.setVisibility(View.INVISIBLE);
            holder.consigneeAddress.setVisibility(View.VISIBLE);
            holder.consigneeInfo.setVisibility(View.VISIBLE);
            holder.consigneePhone.setVisibility(View.VISIBLE);
            holder.consigneeInfo.setText("收货人：" + payinfo.cAddress.getConsignee());
            holder.consigneePhone.setText(payinfo.cAddress.getPhone_mob());
            // The region name and street address are joined directly, with no separator between
            // them.
            String address = "收货地址：" + payinfo.cAddress.getRegion_name()
                    + payinfo.cAddress.getAddress();
            holder.consigneeAddress.setText(address);
        }
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's layout comes from its own PaymentInfo.type, so the list can mix any row kinds
        // in any order.
        return payments.get(position).type;
    }

    class ConsigneeViewHolder extends RecyclerView.ViewHolder {

        private final TextView consigneeInfo;
        private final TextView consigneePhone;
        private final TextView consigneeAddress;
        private final RelativeLayout addressLayout;
        private final TextView chooseText;
        private final ImageView rightArrow;

        public ConsigneeViewHolder(View itemView) {
            super(itemView);
            consigneeInfo = (TextView) itemView.findViewById(R.id.txt_payment_consignee_info);
            consigneePhone = (TextView) itemView.findViewById(R.id.txt_payment_consignee_phone);
            consigneeAddress = (TextView) itemView.findViewById(R.id.txt_payment_consignee_address);
            addressLayout = (RelativeLayout) itemView.findViewById(R.id.payment_consignee_address);
            chooseText = (TextView) itemView.findViewById(R.id.txt_payment_consignee_choose);
            rightArrow = (ImageView) itemView.findViewById(R.id.img_payment_consignee_right);
            // Only the address layout is clickable, and a tap reaches the host through
            // ConsigneeClickListener.
            addressLayout.setOnClickListener(new ConsigneeClickListener(this, PaymentAdapter.this));
        }
    }

    private class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        private final TextView warehouseText;

        public CategoryTitleViewHolder(View itemView) {
            super(itemView);
            warehouseText = (TextView) itemView.findViewById(R.id.txt_payment_info_warehouse);
        }
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        private final ImageView goodsImage;
        private final TextView goodsName;
        private final TextView goodsPrice;
        private final TextView goodsNumber;
        private final View divider;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodsImage = (ImageView) itemView.findViewById(R.id.img_item_goodsinfo);
            goodsName = (TextView) itemView.findViewById(R.id.txt_item_goodsinfo_name);
            goodsPrice = (TextView) itemView.findViewById(R.id.txt_item_goodsinfo_price);
            goodsNumber = (TextView) itemView.findViewById(R.id.txt_item_goodsinfo_number);
            divider = itemView.findViewById(R.id.line_item_goodsinfo);
            // The whole goods row is clickable and opens that product's detail screen.
            itemView.setOnClickListener(new GoodsClickListener(this, PaymentAdapter.this));
        }
    }

    private class ReckonListViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView reckonList;
        private final TextView noteText;

        public ReckonListViewHolder(View itemView) {
            super(itemView);
            reckonList = (RecyclerView) itemView.findViewById(R.id.rv_payment_reckon);
            noteText = (TextView) itemView.findViewById(R.id.txt_payment_note);
            // Every fee summary holder gets its own vertical layout manager, which a RecyclerView
            // needs before it can lay out items.
            reckonList.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    class PaymentInfoViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout infoLayout;
        /**
         * Package-visible so PaymentInfoClickListener can hand it to the popup, which writes the
         * chosen method name into it.
         */
        final TextView infoText;

        public PaymentInfoViewHolder(View view) {
            super(view);
            infoLayout = (RelativeLayout) view.findViewById(R.id.payment_info_layout);
            infoText = (TextView) view.findViewById(R.id.payment_info_text);
            infoLayout.setOnClickListener(new PaymentInfoClickListener(this, PaymentAdapter.this));
        }
    }

    public void setInvoiceOpen(boolean invoiceOpen) {
        this.invoiceOpen = invoiceOpen;
    }
    public void setInvoiceHeader(String invoiceHeader) {
        this.invoiceHeader = invoiceHeader;
    }
    public void setInvoiceTaxNumber(String invoiceTaxNumber) {
        this.invoiceTaxNumber = invoiceTaxNumber;
    }
    public String getInvoiceContent() {
        return invoiceContent;
    }

    public void setInvoiceContent(String invoiceContent) {
        this.invoiceContent = invoiceContent;
    }

    public String getInvoiceRemark() {
        return invoiceRemark;
    }

    public void setInvoiceRemark(String invoiceRemark) {
        this.invoiceRemark = invoiceRemark;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    private String invoiceHeader;
    private String invoiceTaxNumber;

    public class InvoiceViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout openButton;
        private final EditText invoiceContentEdit;
        /**
         * Package-visible because InvoiceToggleListener flips this panel's visibility.
         */
        final RelativeLayout openContent;
        private final RadioGroup invoiceTypeGroup;

        public InvoiceViewHolder(View view) {
            super(view);
            openButton = (RelativeLayout) view.findViewById(R.id.rl_open_btn);
            invoiceContentEdit = (EditText) view.findViewById(R.id.payment_invoice_content);
            openContent = (RelativeLayout) view.findViewById(R.id.rl_open_content);
            invoiceTypeGroup = (RadioGroup) view.findViewById(R.id.rg_invoice_type);
            openButton.setOnClickListener(new InvoiceToggleListener(this, PaymentAdapter.this));
            invoiceContentEdit.addTextChangedListener(new InvoiceContentWatcher(this, PaymentAdapter.this));
            invoiceTypeGroup.setOnCheckedChangeListener(new InvoiceCheckListener(this, PaymentAdapter.this));
        }

        public String getContentText() {
            // The text is trimmed, so input made only of whitespace returns an empty string.
            return invoiceContentEdit.getText().toString().trim();
        }
    }

    public class RemarksViewHolder extends RecyclerView.ViewHolder {

        private final EditText remarkEdit;

        public RemarksViewHolder(View view) {
            super(view);
            remarkEdit = (EditText) view.findViewById(R.id.payment_remarks);
            remarkEdit.addTextChangedListener(new RemarksWatcher(this, PaymentAdapter.this));
        }

        public String getRemarkText() {
            // The text is trimmed, so input made only of whitespace returns an empty string.
            return remarkEdit.getText().toString().trim();
        }
    }
    /**
     * Builds a new popup on each call but does not show it; the caller must show it after this
     * method returns, as PaymentInfoClickListener does with showAsDropDown.
     */
    public void showPayNamePopup(TextView nameView) {
        View view = ((PaymentActivity) context).getLayoutInflater().
                inflate(R.layout.logistics_edittext_list, null);
        ListView payNameList = (ListView) view.findViewById(R.id.logistics_edittext_listview);
        List<String> payNames = new ArrayList<>();
        // Skips null or empty names, so popup positions index payNames rather than payLists; for
        // example, names A, empty and B become positions 0 and 1 for A and B.
        for (PayListInfo payInfo : payLists) {
            String name = payInfo.getName();
            if (!TextUtils.isEmpty(name)) {
                payNames.add(name);
            }
        }
        payNameList.setAdapter(new PayNameAdapter(context, payNames));
        payNameList.setOnItemClickListener(new PopupItemClickListener(this, payNames, nameView));

        // Passing true makes the popup focusable so its list receives touches and the back key
        // closes it.
        popupWindow = new PopupWindow(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        // A transparent background drawable combined with outside-touchable lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void setPaymentListener(PaymentListener listener) {
        this.listener = listener;
    }
}
