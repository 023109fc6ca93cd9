package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class CloseClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  CloseClickListener(SwipePinView paramSwipePinView)
  {
    this.owner = paramSwipePinView;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Only closes the alert after a PIN encryption error.
    this.owner.dialog.dismiss();
  }
}
