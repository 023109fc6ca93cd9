package b2b.wine9.com.wineb2b.cart.listener;

import b2b.wine9.com.wineb2b.model.dao.CartProduct;

import java.util.List;

/**
 * Callbacks a cart screen receives as its contents, count, selection or emptiness change.
 */
public interface CartListener {
    void onRefresh();
    void onItemsLoaded(List<CartProduct> cartItems);
    void onCountChanged(int total);
    void onCleared();
    void onSelectAllChanged(boolean allSelected);

}
