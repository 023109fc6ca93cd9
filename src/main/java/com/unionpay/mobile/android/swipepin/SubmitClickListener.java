/*
 * Handles the submit button by checking the PIN input and then the protocol checkbox. Only when
 * both pass does it send the PIN to the card reader, whose reply comes back to
 * SwipePinView.onDataReceived in step 4.
 */
package com.unionpay.mobile.android.swipepin;

import android.view.View;

import com.unionpay.mobile.android.input.PinInputView;
import com.unionpay.mobile.android.strings.UiStrings;

final class SubmitClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  SubmitClickListener(SwipePinView owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    if (this.owner.isClickBlocked())
    {
      return;
    }

    this.owner.pinInput.finishInput();
    PinInputView.PinInputResult result = this.owner.pinInput.getResult();

    if (!result.isValid()) {
      // An invalid result carries its error text in value.
      this.owner.showError(result.value);
    }
    else if ((owner.checkboxView != null) && (!owner.checkboxView.isAccepted()))
    {
      // Reached only when a checkbox exists and is unchecked; with no checkbox this check passes.
      owner.showError(owner.checkboxView.getUncheckedTip());
    }
    else
    {
      this.owner.dialog.showLoading(UiStrings.current.loadingText);

      // Set before sendCommand so that the reader callback treats the returned data as the PIN.
      this.owner.step = 4;

      // Sends the PIN with the card's tm field and the encryption parameter from payInfo.
      this.owner.cardReader.sendCommand(result.value, this.owner.cardFields.get("tm"), this.owner.payInfo.pinEncryptParam);
    }
  }
}
