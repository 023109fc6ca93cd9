/*
 * Flat record with public fields whose type holds one of the VIEW_TYPE constants 0 to 6. One class
 * carries the fields for every kind of row (address, category name, goods details as text, fee
 * list), so a row can leave the fields other types use unset.
 */
package b2b.wine9.com.wineb2b.model.dao;

import java.util.List;

public class PaymentInfo {
    public final static int VIEW_TYPE_ADDRESS = 0;
    public final static int VIEW_TYPE_ORDER_CATEGORY = 1;
    public final static int VIEW_TYPE_GOODSINFO = 2;
    public final static int VIEW_TYPE_ORDER_COUNT = 3;
    public final static int VIEW_TYPE_PAY_WAY = 4;
    public final static int VIEW_TYPE_INVOICE = 5;
    public final static int VIEW_TYPE_REMARKS = 6;
    //公共的数据
    public int type,goodsIndex;
    //保税仓
    public String categoryName;//保税仓名字
    //订单信息的单独数据供处理
    public List<ReckonItem> fee;
    public String baseTime;
    // 详情的数据
    public String Goods_id,imgUrl,goodsName,freight,clearance,taxation,other,
            service,amount,productAmount,symbol,goodsNumber,PromCode,goodsPrice;
    public int priceLength;
    //收货地址
    public Consignee cAddress;
}
