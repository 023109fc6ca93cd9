package com.unionpay.mobile.android.swipepin;

import android.view.View;

import com.unionpay.mobile.android.input.PinInputView;
import com.unionpay.mobile.android.strings.UiStrings;
import com.unionpay.mobile.android.device.DeviceManager;

final class SubmitClickListener
  implements View.OnClickListener
{
  final SwipePinView owner;

  SubmitClickListener(SwipePinView paramSwipePinView)
  {
    this.owner = paramSwipePinView;
  }

  @Override
  public final void onClick(View paramView)
  {
    // Does nothing while the owner reports that clicks are blocked.
    if (this.owner.isClickBlocked())
    {
      return;
    }

    this.owner.pinInput.finishInput();
    PinInputView.PinInputResult localPinInputResult = this.owner.pinInput.getResult();

    if (!localPinInputResult.isValid()) {
      this.owner.showError(localPinInputResult.value);
    }
    else if ((owner.checkboxView != null) && (!owner.checkboxView.isAccepted()))
    {
      owner.showError(owner.checkboxView.getUncheckedTip());
    }
    else
    {
      this.owner.dialog.showLoading(UiStrings.current.loadingText);

      // Set before sendCommand so that the reader callback treats the returned data as the PIN.
      this.owner.step = 4;

      DeviceManager reader = this.owner.cardReader;
      // The card field "tm" from the swipe is passed with the PIN.
      reader.sendCommand(localPinInputResult.value, (String)this.owner.cardFields.get("tm"), this.owner.payInfo.pinEncryptParam);
    }
  }
}
