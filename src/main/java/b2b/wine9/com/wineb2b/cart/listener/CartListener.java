/*
 * Callbacks from a cart list: refresh, selection and count changes, clearing, and select-all
 * toggling.
 */
package b2b.wine9.com.wineb2b.cart.listener;

import b2b.wine9.com.wineb2b.model.dao.CartProduct;

import java.util.List;

public interface CartListener {
    void onRefresh();
    void onSelectionChanged(List<CartProduct> selected);
    void onCountChanged(int position);
    void onCleared();
    void onSelectAllChanged(boolean allSelected);

}
