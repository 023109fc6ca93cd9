/*
 * Used as the protocol checkbox's click listener: it ends PIN entry, hides the soft keyboard for
 * the owner's window, then opens the protocol page with the checkbox's title and URL.
 */
package com.unionpay.mobile.android.swipepin;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  HideKeyboardClickListener(SwipePinView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.pinInput.finishInput();
    ((InputMethodManager)this.owner.context.getSystemService("input_method")).hideSoftInputFromWindow(this.owner.getWindowToken(), 0);
    this.owner.openWebPage(this.owner.checkboxView.getProtocolTitle(), this.owner.checkboxView.getProtocolUrl());
  }
}
