/*
 * Gathers string keys and numeric values, the request parameter names, an on-device cache folder
 * and a date format. The cache folder sits under external storage and is created on first request
 * through getCacheDir, which ImageLoaderHolder uses for its disk cache.
 */
package b2b.wine9.com.wineb2b.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class AppConfig {

    /**
     * Each key's value is the literal text it carries, so changing a string changes the name sent
     * or stored under it.
     */
    public final static String REGION_ID = "regionId";
    public final static String REGION_NAME = "regionName";
    public final static String ADDRESS = "address";
    public final static String PHONE_MOB = "phoneMob";
    public final static String ZIPCODE = "zipcode";
    public final static String ORDER_SN = "orderSn";
    public final static String ORDER_STATUS = "orderStatus";
    public final static String NAME = "name";
    public final static String VCODE = "vcode";
    public final static String MOBILE = "mobile";
    public final static String CODE = "code";
    public final static String LEVEL = "level";
    public final static String OLD_PASSWORD = "oldpassword";
    public final static String NEW_PASSWORD = "newpassword";
    public final static String CONTENT = "content";
    public final static String SYSTEM = "system";
    public final static String INV_CODE = "invCode";
    public final static String INVITE_CODE = "inviteCode";
    /**
     * Each VALUE constant holds exactly the number in its name, with VALUE_ZERO as 0 and
     * VALUE_FOUR as 4.
     */
    public static final int VALUE_FOUR = 4;
    public static final int VALUE_200 = 200;
    public static final String ACTIVITY_ID = "activity_id";


    public static final int VALUE_ZERO = 0;
    public static final int VALUE_11 = 11;
    public static final int VALUE_20 = 20;
    public static final int VALUE_30 = 30;
    /**
     * Matches the package these classes are declared in.
     */
    public static final String PACKAGE_NAME = "b2b.wine9.com.wineb2b";
    public static final int VALUE_40 = 40;
    public static final int VALUE_50 = 50;

    public static final String APP_INFO_PREF = "dss_appinfo";

    //------------   REQUEST KEY --------------
    public static final String APP_NAME = "appName";
    public static final String ACTION = "action";
    public static final String GOODS_TYPE = "gtype";
    public static final String CAT_ID = "catId";
    public static final String USER_ID = "userId";
    public static final String ATTR_VALUE = "attrvalue";
    public static final String KEYWORD = "keyword";
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pageSize";
    public static final String CATE_ID = "cateId";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String GID = "gid";
    public static final String NUM = "num";
    public static final String NUMS = "nums";
    public static final String SESSION_ID = "sessionId";
    public static final String SHOP_NAME = "shopname";
    public static final String UID = "uid";
    public static final String CID = "cid";
    public static final String STORE_ID = "store_id";
    public static final String ORDER_ID = "orderId";
    public static final String ADDR_ID = "addrId";
    public static final String CONSIGNEE = "consignee";
    public static final String AREA = "area";
    //------------   REQUEST KEY --------------
    private static File DATA_DIR = new File(Environment.getExternalStorageDirectory() + "/DianShengSheng");
    /**
     * The leading dot makes .cache a hidden folder inside the app's data folder under external
     * storage.
     */
    public static File CACHE_DIR = new File(DATA_DIR, "/.cache");
    /**
     * Creates the folder tree on a call where it is missing and returns the same File each time.
     */
    public static File getCacheDir(){
        if (!CACHE_DIR.exists()){
            CACHE_DIR.mkdirs();
        }
        return CACHE_DIR;
    }


    /**
     * Formats to minute precision on a 24-hour clock, so 2 pm shows as 14:00.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

}
