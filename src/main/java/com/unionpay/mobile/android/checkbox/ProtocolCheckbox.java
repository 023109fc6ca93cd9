/*
 * Builds a horizontal row from a server protocol object: a checkbox labelled by "label", followed
 * by a clickable text showing "title" that passes clicks to the caller's listener. The caller
 * checks isAccepted before going on. If the box is unchecked it can show getUncheckedTip, and it
 * can open the protocol using getProtocolTitle and getProtocolUrl. All getters read the stored
 * JSON object at call time.
 */
package com.unionpay.mobile.android.checkbox;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.strings.UiStrings;
import com.unionpay.mobile.android.style.LayoutConstants;
import com.unionpay.mobile.android.style.TextConstants;
import com.unionpay.mobile.android.utils.JsonUtils;

import org.json.JSONObject;

/**
 * "I agree" box with the protocol's title as a link, from the server's {"label", "title", "href",
 * "checked", "tip"}.
 */
public final class ProtocolCheckbox extends LinearLayout {

    private final JSONObject protocol;
    private final CheckBox checkBox;

    public ProtocolCheckbox(Context context, JSONObject protocol, View.OnClickListener linkListener) {
        super(context);
        this.protocol = protocol;
        setOrientation(HORIZONTAL);
        setPadding(LayoutConstants.defaultMargin, 0, LayoutConstants.defaultMargin, 0);

        this.checkBox = new CheckBox(context);
        this.checkBox.setText(JsonUtils.getString(protocol, "label"));
        this.checkBox.setTextSize(TextConstants.smallSize);
        // Only the string "1" pre-checks the box; any other value, such as "true", leaves it
        // unchecked.
        this.checkBox.setChecked("1".equals(JsonUtils.getString(protocol, "checked")));
        addView(this.checkBox);

        TextView link = new TextView(context);
        link.setText(getProtocolTitle());
        link.setTextSize(TextConstants.smallSize);
        link.setTextColor(0xFF5CA3DA);
        link.setOnClickListener(linkListener);
        addView(link);
    }

    public boolean isAccepted() {
        return this.checkBox.isChecked();
    }

    public String getUncheckedTip() {
        String tip = JsonUtils.getString(this.protocol, "tip");
        // An empty server tip falls back to the shared default protocol text.
        return (tip.length() > 0) ? tip : UiStrings.current.protocolTip;
    }

    public String getProtocolTitle() {
        return JsonUtils.getString(this.protocol, "title");
    }

    public String getProtocolUrl() {
        return JsonUtils.getString(this.protocol, "href");
    }
}
