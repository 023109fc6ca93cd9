/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a Call once
 * ApiLoader.newAPI creates the proxy. Every method POSTs to the same relative path, so only the
 * request body tells the server which operation is wanted; a map from Params.Builder supplies this
 * through appName and action. Most methods send form-encoded fields, while applyBigAuth and
 * feedback send multipart bodies built from RequestBody values. Gson parses each reply into a
 * Result envelope, typed with a payload class where one is expected, and BaseCallback then routes
 * it by the envelope's status.
 */
package b2b.wine9.com.wineb2b.model.net;

import b2b.wine9.com.wineb2b.model.dao.CartAmount;
import b2b.wine9.com.wineb2b.model.dao.Category;
import b2b.wine9.com.wineb2b.model.dao.CollectList;
import b2b.wine9.com.wineb2b.model.dao.ConsigneeList;
import b2b.wine9.com.wineb2b.model.dao.FilterAttr;
import b2b.wine9.com.wineb2b.model.dao.MsgNum;
import b2b.wine9.com.wineb2b.model.dao.MsglistResult;
import b2b.wine9.com.wineb2b.model.dao.Order;
import b2b.wine9.com.wineb2b.model.dao.OrderList;
import b2b.wine9.com.wineb2b.model.dao.OrderPreview;
import b2b.wine9.com.wineb2b.model.dao.PayListInfo;
import b2b.wine9.com.wineb2b.model.dao.PaymentOrder;
import b2b.wine9.com.wineb2b.model.dao.Product;
import b2b.wine9.com.wineb2b.model.dao.ProductList;
import b2b.wine9.com.wineb2b.model.dao.PromotionList;
import b2b.wine9.com.wineb2b.model.dao.Reckon;
import b2b.wine9.com.wineb2b.model.dao.Recommend;
import b2b.wine9.com.wineb2b.model.dao.Region;
import b2b.wine9.com.wineb2b.model.dao.Result;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.dao.WXPrepay;

import com.squareup.okhttp.RequestBody;

import java.util.Map;

import retrofit.Call;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PartMap;

/**
 * Method names only label the Java side. Because path and encoding are shared, two methods of the
 * same shape, such as modifyCart and addCart, send identical requests when given the same map, and
 * the action value decides what happens. Each FieldMap entry becomes one URL-encoded form field
 * named by its key, so the Integer values from Params.getOrderById go out as text. Each returned
 * Call runs once, through execute or enqueue; clone it to repeat a request. A body Gson cannot
 * read as the declared type reaches onFailure rather than onResponse, so BaseCallback treats it as
 * a plain failure.
 */
public interface OkAPIs {

    /**
     * Starts with a slash, so Retrofit resolves it against the host root of ApiLoader's base URL
     * and ignores any path there. The fixed query app=api goes out on every call, with the
     * operation's own fields in the body. For the two multipart methods, each map key becomes a
     * part name and each RequestBody supplies its own content type. Changing this constant moves
     * every endpoint at once.
     */
    public final static String API_PHP_APP_API = "/api.php?app=api";

    /**
     * 获取验证码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> sendVerifyCode(@FieldMap Map<String, Object> params);

    /**
     * 微信支付获取 prepayid
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<WXPrepay>> getWXPrepayId(@FieldMap Map<String, Object> params);

    /**
     * 下单/结算
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<OrderPreview>> orderPreview(@FieldMap Map<String, Object> params);

    /**
     * 下单/生成订单
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<PaymentOrder>> orderSubmit(@FieldMap Map<String, Object> params);

    /**
     * 申请成为购买商
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> applySmallAuth(@FieldMap Map<String, Object> params);

    /**
     * 申请成为购买商（with images）
     *
     * @param params
     * @return
     */
    @Multipart
    @POST(API_PHP_APP_API)
    Call<Result> applyBigAuth(@PartMap Map<String, RequestBody> params);

    /**
     * 修改用户名
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> editUserName(@FieldMap Map<String, Object> params);


    /**
     * 密保手机验证
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> varifyPhone(@FieldMap Map<String, Object> params);

    /**
     * 收货人列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<ConsigneeList>> getConsigneeList(@FieldMap Map<String, Object> params);

    /**
     * 获取省，市，区列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<Region>> getRegionList(@FieldMap Map<String, Object> params);

    /**
     * 商品核算
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<Reckon>> reckonProduct(@FieldMap Map<String, Object> params);


    /**
     * 添加或者编辑地址
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> addOrEditConsignee(@FieldMap Map<String, Object> params);

    /**
     * 登录
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<User>> login(@FieldMap Map<String, Object> params);

    /**
     * 注册
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<User>> regisger(@FieldMap Map<String, Object> params);

    /**
     * 找回密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> findPassword(@FieldMap Map<String, Object> params);

    /**
     * 获取商品详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<Product>> getProductById(@FieldMap Map<String, Object> params);

    /**
     * 商品推荐
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<Recommend>> getRecommendPage(@FieldMap Map<String, Object> params);

    /**
     * 重置密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> reSetPassword(@FieldMap Map<String, Object> params);

    /**
     * 设置会员等级
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> setUserLevel(@FieldMap Map<String, Object> params);

    /**
     * 请求订单列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<OrderList>> getOrderList(@FieldMap Map<String, Object> params);

    /**
     * 编辑密码
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> editPassword(@FieldMap Map<String, Object> params);


    /**
     * 获取二级商品分类列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<Category>> getCategoryList(@FieldMap Map<String, Object> params);

    /**
     * 获取商品筛选属性
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<FilterAttr>> getFilterList(@FieldMap Map<String, Object> params);

    /**
     * 获取商品列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<ProductList>> getProductList(@FieldMap Map<String, Object> params);

    /**
     * 获取购物车列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<CartAmount>> getCartList(@FieldMap Map<String, Object> params);

    /**
     * 购物车加减商品
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> modifyCart(@FieldMap Map<String, Object> params);

    /**
     * 加入购物车
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> addCart(@FieldMap Map<String, Object> params);

    /**
     * 购物车删除商品
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> deleteCart(@FieldMap Map<String, Object> params);

    /**
     * 重新下单
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> reShopping(@FieldMap Map<String, Object> params);

    /**
     * 获取信息列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<MsglistResult>> getMsgList(@FieldMap Map<String, Object> params);

    /**
     * 信息列表更改阅读状态
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> updateMsgStatus(@FieldMap Map<String, Object> params);

    /**
     * 收藏列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<CollectList>> getCollectionList(@FieldMap Map<String, Object> params);

    /**
     * 取消收藏
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> deleteCollection(@FieldMap Map<String, Object> params);

    /**
     * 获取订单支付列表
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<PayListInfo>> getPayList(@FieldMap Map<String, Object> params);

    /**
     * 删除地址
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> deleteConsignee(@FieldMap Map<String, Object> params);

    /**
     * 获取信息数量
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<MsgNum>> getMsgNum(@FieldMap Map<String, Object> params);

    /**
     * 添加收藏
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> addCollection(@FieldMap Map<String, Object> params);

    /**
     * 重置支付方式
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> modifyOrderPayway(@FieldMap Map<String, Object> params);

    /**
     * 获取订单详情
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<Order>> getOrderById(@FieldMap Map<String, Object> params);

    /**
     * 删除订单信息
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> deleteOrder(@FieldMap Map<String,Object> params);

    /**
     * 获取用户信息
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<User>> getUserInfoById(@FieldMap Map<String, Object> params);

    /**
     * 获取限时抢购商品
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<PromotionList>> getPromotion(@FieldMap Map<String, Object> params);

    /**
     * feedback
     *
     * @param params
     * @return
     */
    @Multipart
    @POST(API_PHP_APP_API)
    Call<Result> feedback(@PartMap Map<String, RequestBody> params);

    /**
     * A form-encoded POST like the rest, answered with an untyped Result, so callers can read
     * status and message but get no typed payload.
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> cancelOrder(@FieldMap Map<String, Object> params);

    /**
     * Same request shape as cancelOrder; what the server does depends solely on the action and
     * other fields in the map, not on this method's name.
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> unmp(@FieldMap Map<String, Object> params);

    /**
     * Shares path and encoding with varifyPhone, so the two differ only in the map they are given.
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> varifyMessage(@FieldMap Map<String, Object> params);

    /**
     * 取消收藏
     *
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result> cancelCollect(@FieldMap Map<String, Object> params);

    /**
     * The payload type is String, so Gson must find a JSON string in that position; the Result
     * envelope and the status check in BaseCallback work as for the other endpoints.
     */
    @FormUrlEncoded
    @POST(API_PHP_APP_API)
    public Call<Result<String>> getSessionId(@FieldMap Map<String, Object> params);



}
