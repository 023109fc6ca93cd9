/*
 * Static helpers: short toasts through the application context, string-to-number parsing with -1
 * for empty input, main-thread checks, and a mobile number pattern. runOnUiThread runs a task at
 * once on the main thread and otherwise hands it through post to a new Handler on the main looper.
 */
package b2b.wine9.com.wineb2b.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import b2b.wine9.com.wineb2b.B2BApp;

import java.util.regex.Pattern;

/**
 * Toast工具
 */
public class ToastUtil {
    /**
     * 显示提示消息
     */
    public static void show(String pStr){
        Toast.makeText(B2BApp.getContext(),pStr,Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取整形数据
     */
    public static int parseInt(String str){
        // Null or empty gives -1, the same as a parsed "-1"; other non-numeric text throws
        // NumberFormatException, unlike parseDouble.
        return TextUtils.isEmpty(str) ? -1 : Integer.parseInt(str);
    }

    /**
     * Boolean 型
     */
    public static boolean parseBoolean(String str){
        return (str == null || str.equals("") ) ? false : Boolean.parseBoolean(str);
    }

    /**
     * Double 型
     */
    public static double parseDouble(String str){
        // Also stays -1 for text that fails to parse, since the exception is caught and dropped.
        double result = -1;
        if(str != null && !str.equals("")){
            try {
                result = Double.parseDouble(str);
            } catch (NumberFormatException e) {
            }
        }
        return result ;
    }
    /**
     * Long 型
     */
    public static long parseLong(String str){
        return (str == null || str.equals("") ) ?-1 : Long.parseLong(str);
    }

    /**
     * 获取线程id
     */
    public static long getThreadId(){
        return android.os.Process.myTid();
    }

    /**
     * 是否是UI主线程
     * @return 返回true，则是UI主线程，返回false，则不是UI主线程
     */
    public static boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 执行线程
     */
    public static void runOnUiThread(Runnable runnable){
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
    /**
     * 发送线程
     */
    public static boolean post(Runnable run){
        return createHandler().post(run);
    }
    /**
     * 获取线程对象
     */
    public static Handler createHandler(){
        // Each call builds a new Handler bound to the main looper, so posted work runs on the UI
        // thread whichever thread calls.
        return new Handler(Looper.getMainLooper());
    }

    // 验证手机号码是否合法
    public static boolean isPhoneNumber(String mobiles) {
        // Exactly 11 digits: a 1, then 3, 4, 5 or 8, then nine more digits; a number starting 17
        // fails.
        String telRegex = "^[1][3,4,5,8][0-9]{9}$";
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }
}
