/*
 * Confirm action of the step 3 error alert: dismisses the dialog, then puts the owner back in step
 * 2 and restarts card reading.
 */
package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class ResetClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  ResetClickListener(SwipePinView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.dialog.dismiss();
    this.owner.resetReader();
  }
}
