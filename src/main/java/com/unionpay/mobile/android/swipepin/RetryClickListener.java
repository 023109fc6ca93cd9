/*
 * Click handler for the loading view's indicator, which sends the owner to the reader page through
 * SwipePinView.openReaderPage.
 */
package com.unionpay.mobile.android.swipepin;

import android.view.View;

final class RetryClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  RetryClickListener(SwipePinView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    SwipePinView.openReaderPage(this.owner);
  }
}
