/*
 * Holds one int menu id, fixed at construction and exposed read-only.
 */
package b2b.wine9.com.wineb2b.model.event;

public class BottomMenuEvent{
    private int menuId;

    public BottomMenuEvent(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuId() {
        return menuId;
    }
}
