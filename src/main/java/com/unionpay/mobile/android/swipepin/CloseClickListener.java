/*
 * Dismisses the owner's dialog on click; used for the PIN error alert raised by a reader error
 * code.
 */
package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class CloseClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  CloseClickListener(SwipePinView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dialog.dismiss();
  }
}
