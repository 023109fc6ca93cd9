/*
 * Dismisses the owner's dialog on click; used for the alert shown when the reader returns a bad
 * PIN block.
 */
package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  DismissClickListener(SwipePinView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dialog.dismiss();
  }
}
