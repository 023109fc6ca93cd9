/*
 * Drives a swipe-and-PIN payment page in stages. A card reader delivers card fields, the server
 * returns PIN input rules, and the user enters a PIN that the reader turns into a PIN block. The
 * result is then submitted and polled until a final status. The integer step records which stage a
 * callback belongs to, and onDataReceived, onJsonReceived, onErrorCode and onFailure branch on it.
 * deviceReady gates server replies and errors, and the tip view and body layout are shown one at a
 * time: the tip while waiting on the reader, the body once rules arrive.
 */
package com.unionpay.mobile.android.swipepin;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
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

import org.json.JSONArray;
import org.json.JSONObject;

public final class SwipePinView extends BaseView implements ReaderDataCallback, PinInputView.PinInputListener {
  // reader field name -> request parameter name
  private static HashMap<String, String> fieldNames = new HashMap<String, String>();
  /**
   * Card data from the last complete read in step 2; its tm value goes to the reader with the PIN,
   * and its mapped entries go into the submit body.
   */
  HashMap<String, String> cardFields;
  /**
   * PIN block from the reader, with its trailing status removed.
   */
  private String pin;
  private LoadingView loadingView;
  ProtocolCheckbox checkboxView;
  /**
   * Created when rules arrive in step 3 and null until then; the submit and checkbox listeners are
   * attached only after it exists.
   */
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
   * These initializers run after the BaseView constructor returns, so payInfo must already hold
   * readerInfo; the reader label is formatted into each tip once, at construction.
   */
  private final String readyTip = String.format(UiStrings.current.connectReaderTip, new Object[] {
    JsonUtils.getString(payInfo.readerInfo, "label") });
  private final String swipeTip = String.format(UiStrings.current.swipeCardTip, new Object[] {
    JsonUtils.getString(payInfo.readerInfo, "label") });
  private final String queryTip = String.format(UiStrings.current.connectReaderTip, new Object[] {
    JsonUtils.getString(payInfo.readerInfo, "label") });
  private final String errorTip = UiStrings.current.swipeFailTip;
  /**
   * Set by onReady and cleared by onPlugged and onFailure; while false, server replies are dropped
   * and errors are only logged.
   */
  private boolean deviceReady = false;
  DeviceManager cardReader = null;
  /**
   * Stage marker: 1 waiting for the reader after startSwipe, 2 reading a card, 3 waiting for
   * rules, 4 waiting for the PIN block, 5 waiting for the submit reply, 6 polling status, 0 idle.
   */
  int step = 0;
  /**
   * Polls left; set to 20 when the submit reply arrives and lowered by one per query.
   */
  private int retryCount = 0;

  /**
   * Stage handed to queryStatus, repeated for each follow-up poll.
   */
  private int pendingType = 0;

  private TipView tipView = null;
  private LinearLayout bodyLayout = null;
  private TextView submitButton = null;
  /**
   * Built once, so the same listeners are reused each time a rules reply rebuilds the body.
   */
  private final View.OnClickListener submitListener = new SubmitClickListener(this);
  private final View.OnClickListener checkboxListener = new HideKeyboardClickListener(this);

  /**
   * Only reader keys listed here are copied from cardFields into the submit body, and the request
   * names on the right also block extra input parameters of the same name.
   */
  static
  {
    fieldNames.put("tm", "submit_time");
    fieldNames.put("randomNumber", "dynamic_key_data");
    fieldNames.put("expiryDate", "expiryDate");
    fieldNames.put("encTrack3", "track3_data");
    fieldNames.put("encTrack2", "track2_data");
    fieldNames.put("maskedPAN", "pan");
  }

  /**
   * Sets the page id, builds the layout and shows the default tip, keeping the retry indicator
   * hidden until onReady; tipView and loadingView are used right after initLayout, so it must have
   * created them.
   */
  public SwipePinView(Context context, SessionInfo session) {
    super(context, session);
    this.pageId = 15;
    setBackgroundColor(-1052684);

    initLayout();

    this.tipView.setTipText(this.defaultTip);
    this.loadingView.setIndicatorVisibility(View.GONE);
    setTipVisibility(true);
    // Only obtains the reader; its callback is registered later by startSwipe when the view is
    // attached.
    this.cardReader = DeviceManager.getInstance();

    AppLog.debug("uppay", " UPViewColorful0 :" + toString());
  }

  /**
   * Static entry used by RetryClickListener to switch the given view to page 16.
   */
  static void openReaderPage(SwipePinView view) {
    view.gotoPage(16);
  }

  /**
   * Builds one quoted JSON member without braces; both sides go through String.valueOf, so a null
   * value becomes the text null, and jsonField("carrier_tp", 3) yields "carrier_tp":"3".
   */
  private static String jsonField(String name, Object value) {
    return JSONObject.quote(String.valueOf(name)) + ":" + JSONObject.quote(String.valueOf(value));
  }

  /**
   * Shows exactly one of the tip and the body: true shows the tip and hides the body, false the
   * reverse; each view is changed only from the opposite state and skipped while still null.
   */
  private void setTipVisibility(boolean showTip) {
    if (showTip) {
      if ((this.tipView != null) && (this.tipView.getVisibility() == View.GONE))
        this.tipView.setVisibility(View.VISIBLE);
      if ((this.bodyLayout != null) && (this.bodyLayout.getVisibility() == View.VISIBLE))
        this.bodyLayout.setVisibility(View.GONE);
    }
    else {
      if ((this.tipView != null) && (this.tipView.getVisibility() == View.VISIBLE))
        this.tipView.setVisibility(View.GONE);
      if ((this.bodyLayout != null) && (this.bodyLayout.getVisibility() == View.GONE))
        this.bodyLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Starts one status poll: step 6 routes the reply to the polling branch of onJsonReceived, and
   * each call uses up one retry.
   */
  private void queryStatus(int type)
  {
    this.step = 6;
    this.pendingType = type;
    int previousCount = this.retryCount;
    this.requestHelper.startQuery("query", this.payInfo.queryId, 3);
    // With retryCount set to 20, the first poll leaves 19; replies of 01 keep polling while the
    // count is above zero, so at most 20 queries are sent.
    this.retryCount = (previousCount - 1);
  }

  /**
   * Enters step 1 and registers this view for reader callbacks; reading itself starts in
   * resetReader once onReady reports the device.
   */
  private void startSwipe() {
    this.step = 1;
    this.cardReader.setCallback(this);
  }

  /**
   * Restarts card reading; step 2 makes the next onDataReceived count as card data, and a reader
   * error in this step restarts it again.
   */
  final void resetReader() {
    this.step = 2;
    this.cardReader.startReader();
  }

  @Override
  protected final void addContent() {
    // Places the loading view centered in the title area with the reader label (empty when
    // readerInfo is null) and hint; a click on its indicator goes to the reader page.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    String label = "";
    if (this.payInfo.readerInfo != null)
      label = JsonUtils.getString(this.payInfo.readerInfo, "label");
    this.loadingView = new LoadingView(getContext(), label, this.payInfo.readerHint, this);
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.titleLayout.addView(this.loadingView, params);
    this.loadingView.setOnIndicatorClickListener(new RetryClickListener(this));
  }

  /**
   * The PIN input callbacks below are left empty; submit enabling goes through setSubmitEnabled
   * instead.
   */
  @Override
  public final void onInputResult(PinInputView.PinInputResult result)
  {
  }

  @Override
  public final void onTextChanged(String text)
  {
  }

  @Override
  public final void onFieldChanged(String name, String value)
  {
  }

  @Override
  public final void onDataReceived(HashMap<String, String> data) {
    // In step 4 the data is the PIN block to submit, in step 2 it is the card fields from a swipe;
    // other steps ignore it.
    if (4 == this.step) {
      // The reader returns the PIN block under key 2.
      this.pin = data.get("2");
      if ((this.pin != null) && (this.pin.length() <= 4)) {
      }
      // A missing PIN under key "2" counts as a bad PIN block.
      boolean pinOk;
      // a trailing "9000" marks a successful PIN block
      if ((this.pin != null) && this.pin.endsWith("9000")) {
        // Strips the four-character status, so a 20-character value ending in 9000 leaves 16
        // characters.
        this.pin = this.pin.substring(0, this.pin.length() - 4);
        pinOk = true;
      } else {
        pinOk = false;
      }

      if (!pinOk) {
        // On a bad PIN block the alert only dismisses and step stays 4, so the user can submit
        // again.
        this.dialog.setListeners(new DismissClickListener(this), null);
        this.dialog.showAlert(UiStrings.current.alertTitle, String.format(UiStrings.current.pinErrorMessage, new Object[] { JsonUtils.getString(this.payInfo.readerInfo, "label") }), UiStrings.current.confirmText);
      }
      else {
        if (!this.dialog.isShowing())
          this.dialog.showLoading(UiStrings.current.loadingText);
        // Step 5 routes the server reply to the query-id branch of onJsonReceived and lets
        // onFailure abort the request.
        this.step = 5;
        // The body is a list of JSON members without outer braces; every member but the last is
        // followed by a comma, so carrier_app_tp must stay last.
        StringBuffer body = new StringBuffer();
        body.append("\"pay_type\":\"2\",\"pay_mode\":\"1\",");

        // Only card fields with a mapped name are sent, for example maskedPAN as pan; unmapped
        // reader keys are dropped, and HashMap order decides member order.
        for (Map.Entry<String, String> entry : this.cardFields.entrySet()) {
          String paramName = fieldNames.get(entry.getKey());
          if (paramName != null) {
            body.append(jsonField(paramName, entry.getValue())).append(",");
          }
        }

        body.append(jsonField("pin", this.pin)).append(",");

        body.append(jsonField("carrier_tp", Integer.valueOf(3))).append(",");

        body.append(jsonField("csn", this.cardReader.getTrimmedValue())).append(",");

        body.append(jsonField("sp_id", "8889")).append(",");

        HashMap<String, String> extraParams = this.pinInput.getExtraParams();
        // Extra input parameters are added unless they reuse a request name already filled from
        // card data, so card values win on a clash.
        if ((extraParams != null) && (extraParams.keySet() != null) && (extraParams.keySet().size() > 0)) {
          for (String name : extraParams.keySet()) {
            if ((fieldNames.values() != null) &&
              (fieldNames.values().contains(name)))
              continue;
            body.append(jsonField(name, extraParams.get(name))).append(",");
          }
        }

        body.append(jsonField("carrier_app_tp", Integer.valueOf(1)));

        // The submit action comes from the rules_button object saved in step 3.
        String action = RequestBuilder.getAction(this.rulesButton);
        this.requestHelper.send(action, body.toString());
      }
    }
    else if (2 == this.step)
    {
      boolean allValid = true;
      for (Map.Entry<String, String> entry : data.entrySet())
      {
        // Any entry that is null or only whitespace fails the read, while an empty map passes.
        if ((entry.getValue() == null) || (entry.getValue().trim().length() <= 0)) {
          allValid = false;
        }
      }

      if (!allValid) {
        AppLog.error("uppay", "SWIPPER_TASK error!!!");
        this.tipView.setTipText(this.errorTip);
        // A failed read shows the error tip and starts reading again.
        resetReader();
      }
      else {
        // Card data is kept even when the device is not ready, but rules are requested only when
        // it is.
        this.cardFields = data;
        String pan = data.get("maskedPAN");

        AppLog.debug("uppay", "  startReq4Rule +++");

        if (!this.deviceReady) {
          this.tipView.setTipText(this.queryTip);
        } else {
          this.dialog.showLoading(UiStrings.current.loadingText);

          // Step 3 routes the rules reply to onJsonReceived and makes onError show a reset alert
          // for non-critical errors.
          this.step = 3;

          // Asks the server for PIN input rules using the masked PAN.
          this.requestHelper.send("rules", RequestBuilder.buildParams("0", jsonField("pan", pan), "2", "1"));

          AppLog.debug("uppay", "  startReq4Rule ---");
        }
      }
    }
  }

  @Override
  public final void onJsonReceived(JSONObject json)
  {
    if (!this.deviceReady)
    {
      AppLog.debug("uppay", "parserParamJsonObj --- dev not ready!!!");
    }
    else
      switch (this.step) {
      case 3:
        this.dialog.dismiss();
        this.rules = JsonUtils.getArray(json, "rules");
        this.f55Json = JsonUtils.getObject(json, "f55");
        this.rulesButton = JsonUtils.getObject(json, "rules_button");
        this.title = JsonUtils.getString(json, "title");
        this.timeoutMsg = JsonUtils.getString(json, "timeout_msg");
        this.serviceCheckbox = JsonUtils.getObject(json, "service_checkbox");

        boolean hasRules = true;

        // Both rules and rules_button are required; if either is missing, the reader restarts and
        // a request error shows.
        if ((this.rulesButton == null) || (this.rules == null)) {
          hasRules = false;
        }

        if (!hasRules) {
          resetReader();
          showError(getErrorMessage(ERROR_REQUEST));
        }
        else {
          setTipVisibility(false);
          // The body is rebuilt from scratch on every rules reply, replacing any earlier input,
          // checkbox and button.
          this.bodyLayout.removeAllViews();

          this.pinInput = new PinInputView(this.context, this.rules, this.requestHelper.getSession(), this, this.pinKeyType, false);
          LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          inputParams.topMargin = LayoutConstants.defaultMargin;
          this.bodyLayout.addView(this.pinInput, inputParams);

          if (this.serviceCheckbox != null) {
            // The checkbox is added only when the reply has service_checkbox; SubmitClickListener
            // allows for it being null.
            this.checkboxView = new ProtocolCheckbox(this.context, this.serviceCheckbox, this.checkboxListener);
            this.bodyLayout.addView(this.checkboxView);
          }

          this.submitButton = new TextView(this.context);
          this.submitButton.setText(JsonUtils.getString(this.rulesButton, "label"));
          this.submitButton.setTextSize(TextConstants.normalSize);
          this.submitButton.setOnClickListener(this.submitListener);
          this.submitButton.setTextColor(getButtonTextColor());
          this.submitButton.setGravity(Gravity.CENTER);
          // Submit starts disabled until the PIN input is complete; setSubmitEnabled updates it
          // later.
          this.submitButton.setEnabled((this.pinInput == null) || (this.pinInput.isComplete()));

          this.submitButton.setBackgroundDrawable(this.drawableLoader.getDrawable(2008));

          LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LayoutConstants.buttonHeight);
          buttonParams.topMargin = LayoutConstants.defaultMargin;
          buttonParams.leftMargin = (buttonParams.rightMargin = DensityUtils.dp2px(this.context, 10.0F));
          this.bodyLayout.addView(this.submitButton, buttonParams);

          // Step 0 leaves the form idle until SubmitClickListener sets step 4.
          this.step = 0;
        }

        break;
      case 5:
        this.payInfo.queryId = StringUtils.extractQueryId(json.toString());

        // The reply must carry a non-empty query id, or it is handled as a request error.
        if ((this.payInfo.queryId == null) || (this.payInfo.queryId.length() <= 0))
        {
          onError(ERROR_REQUEST);
        }
        else {
          this.retryCount = 20;
          // Passes 5 as pendingType, which each later poll repeats.
          queryStatus(this.step);
        }break;
      case 6:
        String status = JsonUtils.getString(json, "status");

        // Status "01" means pending and polling continues while retries remain. Any other status,
        // or no retries left, ends polling. A missing status reads as "" (JsonUtils), like any
        // other status.
        if ((this.retryCount <= 0) || (!status.equalsIgnoreCase("01"))) {
          this.step = 0;

          // Status 00 copies the result fields into payInfo, clears the PIN input and moves to
          // page 8.
          if (status.equalsIgnoreCase("00")) {
            finishLoading();
            this.payInfo.resultList = JsonUtils.getArray(json, "result");
            this.payInfo.openUpgradeFlag = JsonUtils.getString(json, "openupgrade_flag");
            this.payInfo.temporaryPayFlag = JsonUtils.getString(json, "temporary_pay_flag");
            this.payInfo.temporaryPayInfo = JsonUtils.getString(json, "temporary_pay_info");
            this.payInfo.frontUrl = JsonUtils.getString(json, "front_url");
            this.payInfo.frontRequest = JsonUtils.getString(json, "front_request");
            this.payInfo.resultTitle = JsonUtils.getString(json, "title");
            this.payInfo.successInfo = JsonUtils.getString(json, "succ_info");

            ResponseParser.parseResultInfo(json, this.payInfo);
            ResponseParser.parseExtraInfo(json, this.payInfo);

            if (this.pinInput != null) {
              this.pinInput.resetInput();
            }
            gotoPage(8);
          } else if (status.equalsIgnoreCase("03"))
          {
            // Status 03 shows the server's fail_msg as an error.
            showError("" + JsonUtils.getString(json, "fail_msg"));
          } else {
            // For any other status, the timeout message shows only when retries are used up; with
            // retries left, polling ends without a message.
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

  @Override
  public final void setSubmitEnabled(boolean incomplete)
  {
    if (this.submitButton != null)
      this.submitButton.setEnabled(!incomplete);
  }

  @Override
  protected final void addViews()
  {
    // The tip gets its hashCode as id so the body's BELOW rule can stack the body under it.
    this.tipView = new TipView(this.context);
    this.tipView.setId(this.tipView.hashCode());
    RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    tipParams.leftMargin = (tipParams.rightMargin = LayoutConstants.defaultMargin);
    this.contentLayout.addView(this.tipView, tipParams);

    this.bodyLayout = new LinearLayout(this.context);
    this.bodyLayout.setOrientation(LinearLayout.VERTICAL);
    RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    bodyParams.addRule(RelativeLayout.BELOW, this.tipView.getId());
    this.contentLayout.addView(this.bodyLayout, bodyParams);
  }

  @Override
  public final void onError(int code)
  {
    // Before the device is ready, errors are only logged; a non-critical error in step 3 shows an
    // alert whose confirm restarts card reading, and all others go to BaseView.
    AppLog.error("uppay", "doErrHappended +++");

    if (!this.deviceReady)
      AppLog.debug("uppay", "doErrHappended---dev not ready!!!");
    else if ((3 == this.step) && (!isCriticalError(code))) {
      this.dialog.setListeners(new ResetClickListener(this), null);
      this.dialog.showAlert(UiStrings.current.alertTitle, getErrorMessage(code), UiStrings.current.confirmText);

      AppLog.error("uppay", "doErrHappended ---");
    } else {
      super.onError(code);
    }
  }

  @Override
  public final void onPause() {
    // Releases the reader when the page pauses; onDetachedFromWindow releases it as well.
    super.onPause();
    this.cardReader.release();
  }

  @Override
  public final void onStatusChanged(int status)
  {
    // Only status 1 changes the tip, to the swipe prompt; other statuses are ignored.
    switch (status)
    {
    case 1:
      this.tipView.setTipText(this.swipeTip);
      break;
    default:
      break;
    }
  }

  @Override
  public final void onErrorCode(int code)
  {
    // Handles reader errors by step: while waiting for the reader a tip shows, while reading the
    // read restarts, and while waiting for the PIN block an alert shows; other steps ignore them.
    switch (this.step) {
    case 1:
      String tip = String.format(UiStrings.current.readerErrorTip, new Object[] { JsonUtils.getString(this.payInfo.readerInfo, "label") });
      // Code -10 shows the connect tip in place of the reader error tip.
      if (code == -10)
        tip = this.queryTip;
      this.tipView.setTipText(tip);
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

  @Override
  protected final void onAttachedToWindow() {
    // Each attach adds a new SwiperReader bound to this view and returns to step 1.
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

  @Override
  public final void onFailure()
  {
    // Marks the device not ready; with a rules or submit request in flight (step 3 or 5), the page
    // aborts with a request error and releases the reader, otherwise it goes back to the connect
    // tip.
    AppLog.debug("uppay", " UPViewColorful1 :" + toString());

    this.deviceReady = false;
    this.loadingView.setIndicatorVisibility(View.GONE);
    if ((this.step == 5) || (this.step == 3)) {
      if (this.dialog.isShowing())
        this.dialog.dismiss();
      abort(ERROR_REQUEST);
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
    // A newly plugged device is not ready yet, so the tip resets and step 1 waits for onReady.
    this.deviceReady = false;
    this.loadingView.setIndicatorVisibility(View.GONE);
    this.tipView.setTipText(this.defaultTip);
    startSwipe();
    if (this.dialog.isShowing())
      this.dialog.dismiss();
  }

  @Override
  public final void onReady() {
    // Only here does deviceReady become true and card reading start.
    this.deviceReady = true;
    this.loadingView.setIndicatorVisibility(View.VISIBLE);
    resetReader();
  }

  /**
   * Centered text block with 30 dp above and below, used for reader status tips.
   */
  private final class TipView extends RelativeLayout
  {
    private Context context = null;
    private TextView textView = null;

    public TipView(Context context)
    {
      super(context);

      this.context = context;

      this.textView = new TextView(this.context);
      this.textView.setTextSize(TextConstants.normalSize);
      this.textView.setTextColor(-10705958);
      this.textView.setGravity(Gravity.CENTER);

      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      params.topMargin = DensityUtils.dp2px(this.context, 30.0F);
      params.bottomMargin = params.topMargin;
      addView(this.textView, params);
    }

    public final TipView setTipText(String text)
    {
      if (this.textView != null) {
        // Renders the text as HTML, so tips may carry markup; returning this allows chained calls.
        this.textView.setText(Html.fromHtml(text));
      }

      return this;
    }
  }
}
