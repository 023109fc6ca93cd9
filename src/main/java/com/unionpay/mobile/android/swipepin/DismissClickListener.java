package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class DismissClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  DismissClickListener(SwipePinView paramSwipePinView)
  {
    this.owner = paramSwipePinView;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Only closes the alert after a bad PIN block; the step is not changed.
    this.owner.dialog.dismiss();
  }
}
