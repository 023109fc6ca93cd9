package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class RetryClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  RetryClickListener(SwipePinView paramSwipePinView)
  {
    this.owner = paramSwipePinView;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Opens the reader page when the loading indicator is tapped.
    SwipePinView.openReaderPage(this.owner);
  }
}
