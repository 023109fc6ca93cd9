/*
 * Builds a vertical form from a JSON array of rules, with a label and a single-line field for each
 * object, keeping rules and fields in two lists indexed alike. Each edit clears the last result
 * and reports either the masked PIN or the named value to the listener. It also updates the submit
 * flag. finishInput checks the fields in order and stops at the first failure. Only when every
 * field passes is the PIN stored through PreferenceUtils, with the session's tn as the result
 * value.
 */
package com.unionpay.mobile.android.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.session.SessionInfo;
import com.unionpay.mobile.android.strings.UiStrings;
import com.unionpay.mobile.android.style.LayoutConstants;
import com.unionpay.mobile.android.style.TextConstants;
import com.unionpay.mobile.android.utils.JsonUtils;
import com.unionpay.mobile.android.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The form of the server's rules, one field a rule ({"type", "name", "label", "placeholder",
 * "regexp", "tip"}). The rule of the PIN's type ("pin" unless a key type is given) takes the
 * 6-digit PIN, which leaves the view only through PreferenceUtils: the result's value is the id
 * it is kept under. The other rules' values go to the request under their "name".
 */
public final class PinInputView extends LinearLayout {

    private final SessionInfo session;
    private final PinInputListener listener;
    private final String pinType;
    /**
     * Parallel to fields: index i of each list describes the same field, which finishInput and
     * getExtraParams rely on, so addField appends to both together.
     */
    private final ArrayList<JSONObject> rules = new ArrayList<JSONObject>();
    private final ArrayList<EditText> fields = new ArrayList<EditText>();
    /**
     * Null until finishInput runs, and set back to null by any edit or by resetInput, so a result
     * describes the text as it was when it was checked.
     */
    private PinInputResult result = null;

    public PinInputView(Context context, JSONArray rules, SessionInfo session, PinInputListener listener, String pinKeyType,
            boolean autoFocus) {
        super(context);
        setOrientation(VERTICAL);
        this.session = session;
        this.listener = listener;
        // A null key type falls back to "pin"; rules whose "type" equals this string get the
        // numeric, masked, six-character field.
        this.pinType = (pinKeyType != null) ? pinKeyType : "pin";
        for (int i = 0; i < rules.length(); i++) {
            // Entries that are not JSON objects are skipped, so there can be fewer fields than
            // array entries.
            if (rules.optJSONObject(i) != null) {
                addField(context, rules.optJSONObject(i));
            }
        }
        // Only the first created field takes focus; an array with no object entries leaves nothing
        // to focus.
        if (autoFocus && (this.fields.size() > 0)) {
            this.fields.get(0).requestFocus();
        }
    }

    private void addField(Context context, final JSONObject rule) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.leftMargin = params.rightMargin = LayoutConstants.defaultMargin;

        TextView label = new TextView(context);
        label.setText(JsonUtils.getString(rule, "label"));
        label.setTextSize(TextConstants.normalSize);
        addView(label, params);

        EditText field = new EditText(context);
        field.setHint(JsonUtils.getString(rule, "placeholder"));
        field.setTextSize(TextConstants.normalSize);
        field.setSingleLine(true);
        if (isPin(rule)) {
            field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            // Caps the PIN at six characters, the same length that finishInput requires.
            field.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
        }
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit invalidates an earlier finishInput result, so getResult returns null
                // until the input is checked again.
                result = null;
                if (isPin(rule)) {
                    // only as many stars as digits
                    listener.onTextChanged(s.toString().replaceAll(".", "*"));
                } else {
                    listener.onFieldChanged(JsonUtils.getString(rule, "name"), s.toString());
                }
                // isComplete scans every field, so with two rules where only the PIN is filled,
                // the listener still gets true.
                listener.setSubmitEnabled(!isComplete());
            }
        });
        addView(field, params);

        this.rules.add(rule);
        this.fields.add(field);
    }

    /**
     * A rule counts as a PIN rule when its type equals pinType exactly, so a form can hold
     * several, and each gets the PIN handling.
     */
    private boolean isPin(JSONObject rule) {
        return this.pinType.equals(JsonUtils.getString(rule, "type"));
    }

    private String tip(JSONObject rule, String defaultTip) {
        String tip = JsonUtils.getString(rule, "tip");
        return (tip.length() > 0) ? tip : defaultTip;
    }

    /**
     * Every field filled in.
     */
    public boolean isComplete() {
        // Text that is only whitespace counts as empty, matching the trimming in finishInput and
        // getExtraParams.
        for (EditText field : this.fields) {
            if (field.getText().toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ends the input and checks it: the first field that fails gives the result's text.
     */
    public void finishInput() {
        View focused = findFocus();
        if (focused != null) {
            focused.clearFocus();
        }

        String pin = null;
        this.result = null;
        // The loop runs only while result is null, so the first failing field ends it; with a bad
        // PIN at index 0, the field at index 1 is never checked.
        for (int i = 0; (i < this.fields.size()) && (this.result == null); i++) {
            JSONObject rule = this.rules.get(i);
            String value = this.fields.get(i).getText().toString().trim();
            String regexp = JsonUtils.getString(rule, "regexp");
            if (isPin(rule)) {
                pin = value;
                // The trimmed PIN must be exactly six digits; "12345" or "12a456" fail with the
                // rule's tip or the default PIN tip.
                if (!value.matches("\\d{6}")) {
                    this.result = new PinInputResult(false, tip(rule, UiStrings.current.pinInvalidTip));
                }
            } else if ((value.length() == 0) || ((regexp.length() > 0) && !value.matches(regexp))) {
                this.result = new PinInputResult(false,
                        tip(rule, String.format(UiStrings.current.inputInvalidTip, JsonUtils.getString(rule, "label"))));
            }
        }
        if (this.result == null) {
            // Reached only when every field passed; the PIN read in the loop is stored under the
            // order's tn, using the session's PIN encryption parameter.
            PreferenceUtils.encPrefData(this.session.tn, this.session.payInfo.pinEncryptParam, pin);
            // The result carries tn rather than the PIN, so the caller finds the stored PIN by
            // that id.
            this.result = new PinInputResult(true, this.session.tn);
        }
        // The listener hears every outcome, valid or not, and getResult returns the same object
        // until the next edit.
        this.listener.onInputResult(this.result);
    }

    public PinInputResult getResult() {
        return this.result;
    }

    /**
     * The values of the rules other than the PIN, by name.
     */
    public HashMap<String, String> getExtraParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < this.fields.size(); i++) {
            String name = JsonUtils.getString(this.rules.get(i), "name");
            // PIN rules and rules without a name are left out; if two fields share a name, the
            // later value replaces the earlier one.
            if (!isPin(this.rules.get(i)) && (name.length() > 0)) {
                params.put(name, this.fields.get(i).getText().toString().trim());
            }
        }
        return params;
    }

    public void resetInput() {
        for (EditText field : this.fields) {
            // Each setText fires the watcher, so the listener hears the cleared values and a
            // submit flag of true.
            field.setText("");
        }
        this.result = null;
    }

    public interface PinInputListener {
        void onInputResult(PinInputResult result);

        /** The PIN as stars. */
        void onTextChanged(String text);

        void onFieldChanged(String name, String value);

        /** Called with true while a field is still empty. */
        void setSubmitEnabled(boolean incomplete);
    }

    public static final class PinInputResult {
        /**
         * When false, value is the tip to show; when true, value is the session's tn.
         */
        private final boolean valid;
        /** The error text, or the id the PIN is kept under. */
        public final String value;

        PinInputResult(boolean valid, String value) {
            this.valid = valid;
            this.value = value;
        }

        public boolean isValid() {
            return this.valid;
        }
    }
}
