/*
 * Drives the cart's edit action mode. It inflates the completion menu, ends the mode when any item
 * is tapped, and on teardown switches the fragment back to payment mode and recomputes its total.
 * The fragment is held weakly, so each step first checks that it still exists.
 */
package b2b.wine9.com.wineb2b.view.cart;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import b2b.wine9.com.wineb2b.R;

import java.lang.ref.WeakReference;

public class CartActionModeCallback implements ActionMode.Callback {
    private final WeakReference<CartFragment> fragmentRef;

    public CartActionModeCallback(CartFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (getFragment() != null) {
            MenuInflater inflater = getFragment().getActivity().getMenuInflater();
            inflater.inflate(R.menu.menu_cart_complete, menu);
            return true;
        }
        // Returning false stops the action mode from starting when the fragment is gone.
        return false;
    }

    private CartFragment getFragment() {
        return fragmentRef.get();
    }

    @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Any item ends the mode; the actual reset happens in onDestroyActionMode.
        mode.finish();
        return false;
    }

    @Override public void onDestroyActionMode(ActionMode mode) {
        if (getFragment() != null) {
            getFragment().setEditMode(false);
            getFragment().refresh();
        }
    }
}
