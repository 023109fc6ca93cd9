/*
 * Holds the user-facing texts as final instance fields reached through the static current
 * instance; the tips containing %s are format strings that need the reader's name filled in before
 * display.
 */
package com.unionpay.mobile.android.strings;

/**
 * The plug-in's texts; %s stands for the reader's name.
 */
public final class UiStrings {

    /**
     * A mutable static, so assigning another instance here changes the texts every later lookup
     * through current returns.
     */
    public static UiStrings current = new UiStrings();

    public final String detectReaderTip = "正在检测刷卡器，请稍候…";
    public final String connectReaderTip = "请将%s插入手机耳机孔";
    public final String swipeCardTip = "请在%s上刷卡";
    public final String swipeFailTip = "刷卡失败，请重新刷卡";
    public final String readerErrorTip = "%s连接失败，请拔出后重新插入";
    public final String pinErrorMessage = "%s加密密码失败，请重试";
    public final String alertTitle = "提示";
    public final String confirmText = "确定";
    public final String cancelText = "取消";
    public final String loadingText = "正在处理，请稍候…";
    public final String requestFailTip = "交易失败，请稍后重试";
    public final String orderInvalidTip = "订单已失效，请重新下单";
    public final String pinInvalidTip = "请输入6位数字密码";
    public final String inputInvalidTip = "请正确填写%s";
    public final String protocolTip = "请先阅读并同意服务协议";
    public final String readerHelpText = "刷卡器说明";
}
