/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package b2b.wine9.com.wineb2b.model.event;

public class AddToCartEvent{
    public AddToCartEvent() {
    }
}
