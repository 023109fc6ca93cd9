package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class ResetClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  ResetClickListener(SwipePinView paramSwipePinView)
  {
    this.owner = paramSwipePinView;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Closes the alert and reads the card again after a non-critical rules error.
    this.owner.dialog.dismiss();
    this.owner.resetReader();
  }
}
