package com.unionpay.mobile.android.swipepin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.checkbox.ProtocolCheckbox;
import com.unionpay.mobile.android.input.PinInputView;
import com.unionpay.mobile.android.nocard.utils.ResponseParser;
import com.unionpay.mobile.android.nocard.views.BaseView;
import com.unionpay.mobile.android.nocard.views.RequestBuilder;
import com.unionpay.mobile.android.session.SessionInfo;
import com.unionpay.mobile.android.strings.UiStrings;
import com.unionpay.mobile.android.style.LayoutConstants;
import com.unionpay.mobile.android.style.TextConstants;
import com.unionpay.mobile.android.device.DeviceManager;
import com.unionpay.mobile.android.device.callback.ReaderDataCallback;
import com.unionpay.mobile.android.device.swiper.SwiperReader;
import com.unionpay.mobile.android.utils.AppLog;
import com.unionpay.mobile.android.utils.DensityUtils;
import com.unionpay.mobile.android.utils.JsonUtils;
import com.unionpay.mobile.android.utils.StringUtils;
import com.unionpay.mobile.android.widgets.LoadingView;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment screen driven by a card-swipe reader: it reads the card, requests PIN rules, encrypts
 * the PIN on the reader, submits and then polls for the result. The field step records which
 * reader or network reply is awaited.
 */
public final class SwipePinView extends BaseView implements ReaderDataCallback, PinInputView.PinInputListener {
  // reader field name -> request parameter name
  private static HashMap<String, String> fieldNames = new HashMap<String, String>();
  HashMap<String, String> cardFields;
  private String pin;
  private LoadingView loadingView;
  ProtocolCheckbox checkboxView;
  PinInputView pinInput;
  JSONObject serviceCheckbox;
  String timeoutMsg;
  String title;
  JSONObject rulesButton;
  JSONObject f55Json;
  JSONArray rules;
  String pinKeyType;
  private final String defaultTip = UiStrings.current.detectReaderTip;
  /**
   * These tips are built during construction from payInfo.readerInfo, so readerInfo must already
   * be set when the view is created.
   */
  private final String readyTip = String.format(UiStrings.current.connectReaderTip, new Object[] {
    JsonUtils.getString(payInfo.readerInfo, "label") });
  private final String swipeTip = String.format(UiStrings.current.swipeCardTip, new Object[] {
    JsonUtils.getString(payInfo.readerInfo, "label") });
  private final String queryTip = String.format(UiStrings.current.connectReaderTip, new Object[] {
    JsonUtils.getString(payInfo.readerInfo, "label") });
  private final String errorTip = UiStrings.current.swipeFailTip;
  private boolean deviceReady = false;
  DeviceManager cardReader = null;
  /**
   * Values used: 0 idle, 1 starting reader, 2 reading card, 3 waiting for rules, 4 encrypting PIN,
   * 5 waiting for submit reply, 6 polling status.
   */
  int step = 0;
  /**
   * Counts down once per status query; the submit reply sets it to 20, so at most 20 polls are
   * sent before timeout handling.
   */
  private int retryCount = 0;

  /**
   * The step that started polling, kept so that repeated queries pass the same value.
   */
  private int pendingType = 0;

  private TipView tipView = null;
  private LinearLayout bodyLayout = null;
  private TextView submitButton = null;
  private final View.OnClickListener submitListener = new SubmitClickListener(this);
  private final View.OnClickListener checkboxListener = new HideKeyboardClickListener(this);

  static
  {
    fieldNames.put("tm", "submit_time");
    fieldNames.put("randomNumber", "dynamic_key_data");
    fieldNames.put("expiryDate", "expiryDate");
    fieldNames.put("encTrack3", "track3_data");
    fieldNames.put("encTrack2", "track2_data");
    fieldNames.put("maskedPAN", "pan");
  }

  public SwipePinView(Context paramContext, SessionInfo paramSessionInfo) {
    super(paramContext, paramSessionInfo);
    this.pageId = 15;
    setBackgroundColor(-1052684);

    initLayout();

    this.tipView.setTipText(this.defaultTip);
    this.loadingView.setIndicatorVisibility(8);
    setTipVisibility(true);
    this.cardReader = DeviceManager.getInstance();

    AppLog.debug("uppay", " UPViewColorful0 :" + toString());
  }

  static void openReaderPage(SwipePinView paramSwipePinView) {
    paramSwipePinView.gotoPage(16);
  }

  /**
   * Builds one quoted JSON member, e.g. jsonField("pan", 123) gives "pan":"123". Values are always
   * quoted as strings, and a null value becomes "null".
   */
  private static String jsonField(String name, Object value) {
    return JSONObject.quote(String.valueOf(name)) + ":" + JSONObject.quote(String.valueOf(value));
  }

  /**
   * The tip and the body are shown alternately: true shows the tip and hides the body, false does
   * the opposite.
   */
  private void setTipVisibility(boolean paramBoolean) {
    if (paramBoolean) {
      if ((this.tipView != null) && (this.tipView.getVisibility() == 8))
        this.tipView.setVisibility(0);
      if ((this.bodyLayout != null) && (this.bodyLayout.getVisibility() == 0))
        this.bodyLayout.setVisibility(8);
    }
    else {
      if ((this.tipView != null) && (this.tipView.getVisibility() == 0))
        this.tipView.setVisibility(8);
      if ((this.bodyLayout != null) && (this.bodyLayout.getVisibility() == 8))
        this.bodyLayout.setVisibility(0);
    }
  }

  /**
   * Moves to polling (step 6) and uses up one retry per query sent.
   */
  private void queryStatus(int paramInt)
  {
    this.step = 6;
    this.pendingType = paramInt;
    int previousCount = this.retryCount;
    this.requestHelper.startQuery("query", this.payInfo.queryId, 3);
    this.retryCount = (previousCount - 1);
  }

  private void startSwipe() {
    this.step = 1;
    this.cardReader.setCallback(this);
  }

  final void resetReader() {
    this.step = 2;
    this.cardReader.startReader();
  }

  @Override
  protected final void addContent() {
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(
            -1, -2);
    String str = "";
    if (this.payInfo.readerInfo != null)
      str = JsonUtils.getString(this.payInfo.readerInfo, "label");
    this.loadingView = new LoadingView(getContext(), str, this.payInfo.readerHint, this);
    localLayoutParams.addRule(13, -1);
    this.titleLayout.addView(this.loadingView, localLayoutParams);
    this.loadingView.setOnIndicatorClickListener(new RetryClickListener(this));
  }

  @Override
  public final void onInputResult(PinInputView.PinInputResult paramPinInputResult)
  {
  }

  @Override
  public final void onTextChanged(String paramString)
  {
  }

  @Override
  public final void onFieldChanged(String paramString1, String paramString2)
  {
  }

  /**
   * Reader data callback. At step 4 the map holds the encrypted PIN under key "2". At step 2 it
   * holds the swiped card fields.
   */
  @Override
  public final void onDataReceived(HashMap<String, String> paramHashMap) {
    if (4 == this.step) {
      this.pin = paramHashMap.get("2");
      if ((this.pin != null) && (this.pin.length() <= 4)) {
      }
      // A missing PIN under key "2" counts as a bad PIN block.
      boolean pinOk;
      // a trailing "9000" marks a successful PIN block
      if ((this.pin != null) && this.pin.endsWith("9000")) {
        // Removes the 4-character status suffix, e.g. "ABCD9000" becomes "ABCD".
        this.pin = this.pin.substring(0, this.pin.length() - 4);
        pinOk = true;
      } else {
        pinOk = false;
      }

      if (!pinOk) {
        this.dialog.setListeners(new DismissClickListener(this), null);
        this.dialog.showAlert(UiStrings.current.alertTitle, String.format(UiStrings.current.pinErrorMessage, new Object[] { JsonUtils.getString(this.payInfo.readerInfo, "label") }), UiStrings.current.confirmText);
      }
      else {
        if (!this.dialog.isShowing())
          this.dialog.showLoading(UiStrings.current.loadingText);
        this.step = 5;
        StringBuffer localStringBuffer = new StringBuffer();
        // Only members are built here, with no enclosing braces; requestHelper.send receives this
        // text as the request body.
        localStringBuffer.append("\"pay_type\":\"2\",\"pay_mode\":\"1\",");

        for (Map.Entry<String, String> localEntry1 : this.cardFields.entrySet()) {
          String str1 = fieldNames.get(localEntry1.getKey());
          if (str1 != null) {
            localStringBuffer.append(jsonField(str1, localEntry1.getValue())).append(",");
          }
        }

        localStringBuffer.append(jsonField("pin", this.pin)).append(",");

        localStringBuffer.append(jsonField("carrier_tp", Integer.valueOf(3))).append(",");

        localStringBuffer.append(jsonField("csn", this.cardReader.getTrimmedValue())).append(",");

        localStringBuffer.append(jsonField("sp_id", "8889")).append(",");

        HashMap localHashMap = this.pinInput.getExtraParams();
        if ((localHashMap != null) && (localHashMap.keySet() != null) && (localHashMap.keySet().size() > 0)) {
          // Extra parameters from the PIN input are skipped when their name is already used for a
          // mapped card field, so a name is never sent twice.
          for (String str2 : (Set<String>) localHashMap.keySet()) {
            if ((fieldNames.values() != null) &&
              (fieldNames.values().contains(str2)))
              continue;
            localStringBuffer.append(jsonField(str2, localHashMap.get(str2))).append(",");
          }
        }

        // Added last without a trailing comma, so the member list ends cleanly.
        localStringBuffer.append(jsonField("carrier_app_tp", Integer.valueOf(1)));

        String action = RequestBuilder.getAction(this.rulesButton);
        this.requestHelper.send(action, localStringBuffer.toString());
      }
    }
    else if (2 == this.step)
    {
      boolean allValid = true;
      // A card read is accepted only when every field is non-blank; otherwise the tip shows an
      // error and the card is read again.
      for (Map.Entry<String, String> localEntry1 : paramHashMap.entrySet())
      {
        if ((localEntry1.getValue() == null) || (localEntry1.getValue().trim().length() <= 0)) {
          allValid = false;
        }
      }

      if (!allValid) {
        AppLog.error("uppay", "SWIPPER_TASK error!!!");
        this.tipView.setTipText(this.errorTip);
        resetReader();
      }
      else {
        this.cardFields = paramHashMap;
        String str1 = paramHashMap.get("maskedPAN");

        AppLog.debug("uppay", "  startReq4Rule +++");

        // If the reader is not ready, the card data is stored but no rules request is sent.
        if (!this.deviceReady) {
          this.tipView.setTipText(this.queryTip);
        } else {
          this.dialog.showLoading(UiStrings.current.loadingText);

          this.step = 3;

          String str3 = jsonField("pan", str1);
          String str4 = RequestBuilder.buildParams("0", str3, "2", "1");
          this.requestHelper.send("rules", str4);

          AppLog.debug("uppay", "  startReq4Rule ---");
        }
      }
    }
  }

  /**
   * Server replies are ignored while the reader is not ready; the step chooses how each reply is
   * handled.
   */
  @Override
  public final void onJsonReceived(JSONObject paramJSONObject)
  {
    if (!this.deviceReady)
    {
      AppLog.debug("uppay", "parserParamJsonObj --- dev not ready!!!");
    }
    else
      switch (this.step) {
      case 3:
        this.dialog.dismiss();
        this.rules = JsonUtils.getArray(paramJSONObject, "rules");
        this.f55Json = JsonUtils.getObject(paramJSONObject, "f55");
        this.rulesButton = JsonUtils.getObject(paramJSONObject, "rules_button");
        this.title = JsonUtils.getString(paramJSONObject, "title");
        this.timeoutMsg = JsonUtils.getString(paramJSONObject, "timeout_msg");
        this.serviceCheckbox = JsonUtils.getObject(paramJSONObject, "service_checkbox");

        boolean hasRules = true;

        // Both rules and rules_button are needed to build the PIN form. If either is missing, the
        // card is read again and an error is shown.
        if ((this.rulesButton == null) || (this.rules == null)) {
          hasRules = false;
        }

        if (!hasRules) {
          resetReader();
          showError(getErrorMessage(2));
        }
        else {
          setTipVisibility(false);
          this.bodyLayout.removeAllViews();

          this.pinInput = new PinInputView(this.context, this.rules, this.requestHelper.getSession(), this, this.pinKeyType, false);
          LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-1, -2);
          localLayoutParams1.topMargin = LayoutConstants.defaultMargin;
          this.bodyLayout.addView(this.pinInput, localLayoutParams1);

          if (this.serviceCheckbox != null) {
            this.checkboxView = new ProtocolCheckbox(this.context, this.serviceCheckbox, this.checkboxListener);
            this.bodyLayout.addView(this.checkboxView);
          }

          this.submitButton = new TextView(this.context);
          this.submitButton.setText(JsonUtils.getString(this.rulesButton, "label"));
          this.submitButton.setTextSize(TextConstants.normalSize);
          this.submitButton.setOnClickListener(this.submitListener);
          this.submitButton.setTextColor(getButtonTextColor());
          this.submitButton.setGravity(17);
          // The button is enabled only when there is no PIN input or its input is already
          // complete.
          this.submitButton.setEnabled((this.pinInput == null) || (this.pinInput.isComplete()));

          int buttonHeight = LayoutConstants.buttonHeight;

          Drawable localDrawable = this.drawableLoader.getDrawable(2008);
          this.submitButton.setBackgroundDrawable(localDrawable);

          LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, buttonHeight);
          localLayoutParams2.topMargin = LayoutConstants.defaultMargin;
          localLayoutParams2.leftMargin = (localLayoutParams2.rightMargin = DensityUtils.dp2px(this.context, 10.0F));
          this.bodyLayout.addView(this.submitButton, localLayoutParams2);

          // Back to idle so that stray reader callbacks are ignored until submit moves to step 4.
          this.step = 0;
        }

        break;
      case 5:
        String str = paramJSONObject.toString();
        this.payInfo.queryId = StringUtils.extractQueryId(str);

        if ((this.payInfo.queryId == null) || (this.payInfo.queryId.length() <= 0))
        {
          onError(2);
        }
        else {
          // Polling starts with 20 attempts; queryStatus lowers the count before each reply
          // arrives.
          this.retryCount = 20;
          queryStatus(this.step);
        }break;
      case 6:
        String status = JsonUtils.getString(paramJSONObject, "status");

        // Status "01" means pending and polling continues while retries remain. Any other status,
        // or no retries left, ends polling. A missing status reads as "" (JsonUtils), like any
        // other status.
        if ((this.retryCount <= 0) || (!status.equalsIgnoreCase("01"))) {
          this.step = 0;

          if (status.equalsIgnoreCase("00")) {
            int type = this.pendingType;
            finishLoading();
            this.payInfo.resultList = JsonUtils.getArray(paramJSONObject, "result");
            this.payInfo.openUpgradeFlag = JsonUtils.getString(paramJSONObject, "openupgrade_flag");
            this.payInfo.temporaryPayFlag = JsonUtils.getString(paramJSONObject, "temporary_pay_flag");
            this.payInfo.temporaryPayInfo = JsonUtils.getString(paramJSONObject, "temporary_pay_info");
            this.payInfo.frontUrl = JsonUtils.getString(paramJSONObject, "front_url");
            this.payInfo.frontRequest = JsonUtils.getString(paramJSONObject, "front_request");
            this.payInfo.resultTitle = JsonUtils.getString(paramJSONObject, "title");
            this.payInfo.successInfo = JsonUtils.getString(paramJSONObject, "succ_info");

            ResponseParser.parseResultInfo(paramJSONObject, this.payInfo);
            ResponseParser.parseExtraInfo(paramJSONObject, this.payInfo);

            if (this.pinInput != null) {
              this.pinInput.resetInput();
            }
            gotoPage(8);
          } else if (status.equalsIgnoreCase("03"))
          {
            showError("" + JsonUtils.getString(paramJSONObject, "fail_msg"));
          } else {
            // A pending status with no retries left shows the timeout message from the rules
            // reply.
            if (this.retryCount <= 0) {
              showMessage(this.timeoutMsg, true);
            }
          }
        } else { queryStatus(this.pendingType);
        }break;
      default:
        break;
      }
  }

  /**
   * The flag is inverted: true disables the submit button.
   */
  @Override
  public final void setSubmitEnabled(boolean paramBoolean)
  {
    if (this.submitButton != null)
      this.submitButton.setEnabled(!paramBoolean);
  }

  @Override
  protected final void addViews()
  {
    this.tipView = new TipView(this.context);
    // The hash code is used as a view id so bodyLayout can be placed below the tip.
    this.tipView.setId(this.tipView.hashCode());
    RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams1.leftMargin = (localLayoutParams1.rightMargin = LayoutConstants.defaultMargin);
    this.contentLayout.addView(this.tipView, localLayoutParams1);

    this.bodyLayout = new LinearLayout(this.context);
    this.bodyLayout.setOrientation(1);
    RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams2.addRule(3, this.tipView.getId());
    this.contentLayout.addView(this.bodyLayout, localLayoutParams2);
  }

  @Override
  public final void onError(int paramInt)
  {
    AppLog.error("uppay", "doErrHappended +++");

    if (!this.deviceReady)
      AppLog.debug("uppay", "doErrHappended---dev not ready!!!");
    else if ((3 == this.step) && (!isCriticalError(paramInt))) {
      this.dialog.setListeners(new ResetClickListener(this), null);
      this.dialog.showAlert(UiStrings.current.alertTitle, getErrorMessage(paramInt), UiStrings.current.confirmText);

      AppLog.error("uppay", "doErrHappended ---");
    } else {
      super.onError(paramInt);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    this.cardReader.release();
  }

  @Override
  public final void onStatusChanged(int paramInt)
  {
    switch (paramInt)
    {
    case 1:
      this.tipView.setTipText(this.swipeTip);
      break;
    default:
      break;
    }
  }

  @Override
  public final void onErrorCode(int paramInt)
  {
    // Reader errors are handled by step. Code -10 during start shows the connect tip instead of
    // the generic reader error.
    switch (this.step) {
    case 1:
      String str = String.format(UiStrings.current.readerErrorTip, new Object[] { JsonUtils.getString(this.payInfo.readerInfo, "label") });
      if (paramInt == -10)
        str = this.queryTip;
      this.tipView.setTipText(str);
      break;
    case 2:
      this.tipView.setTipText(this.errorTip);

      resetReader();
      break;
    case 4:
      this.dialog.setListeners(new CloseClickListener(this), null);
      this.dialog.showAlert(UiStrings.current.alertTitle, String.format(UiStrings.current.pinErrorMessage, new Object[] { JsonUtils.getString(this.payInfo.readerInfo, "label") }), UiStrings.current.confirmText);
      break;
    default:
      return;
    }
  }

  /**
   * The reader is set up each time the view is attached and stopped when it is detached or paused.
   */
  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.cardReader != null) {
      this.cardReader.addReader(new SwiperReader(this.context, this));
      startSwipe();
    }
  }

  @Override
  protected final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (this.cardReader != null)
      this.cardReader.release();
  }

  /**
   * If the reader drops while a request is in flight (step 3 or 5), the flow is aborted. Otherwise
   * the page returns to the connect tip.
   */
  @Override
  public final void onFailure()
  {
    AppLog.debug("uppay", " UPViewColorful1 :" + toString());

    this.deviceReady = false;
    this.loadingView.setIndicatorVisibility(8);
    if ((this.step == 5) || (this.step == 3)) {
      if (this.dialog.isShowing())
        this.dialog.dismiss();
      abort(2);
      this.cardReader.release();
      this.step = 0;
    }
    else {
      this.tipView.setTipText(this.readyTip);
      setTipVisibility(true);
      if (this.dialog.isShowing())
        this.dialog.dismiss();
    }
  }

  @Override
  public final void onPlugged() {
    this.deviceReady = false;
    this.loadingView.setIndicatorVisibility(8);
    this.tipView.setTipText(this.defaultTip);
    startSwipe();
    if (this.dialog.isShowing())
      this.dialog.dismiss();
  }

  @Override
  public final void onReady() {
    // Reading starts only once the reader reports it is ready.
    this.deviceReady = true;
    this.loadingView.setIndicatorVisibility(0);
    resetReader();
  }

  /**
   * Centered tip text with 30dp vertical margins. The text is parsed as HTML.
   */
  private final class TipView extends RelativeLayout
  {
    private Context context = null;
    private TextView textView = null;

    public TipView(Context paramContext)
    {
      super(paramContext);

      this.context = paramContext;

      Context localContext = this.context;
      TextView localTextView = new TextView(localContext);
      this.textView = localTextView;
      this.textView.setTextSize(TextConstants.normalSize);
      this.textView.setTextColor(-10705958);
      this.textView.setGravity(17);

      RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
      localLayoutParams.addRule(13, -1);
      localLayoutParams.topMargin = DensityUtils.dp2px(localContext, 30.0F);
      localLayoutParams.bottomMargin = localLayoutParams.topMargin;
      addView(this.textView, localLayoutParams);
    }

    public final TipView setTipText(String paramString)
    {
      if (this.textView != null) {
        this.textView.setText(Html.fromHtml(paramString));
      }

      return this;
    }
  }
}
