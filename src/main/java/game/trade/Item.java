/*
 * An item in one slot: its template, slot index, quantity and bound flag.
 */
package game.trade;

public final class Item {
    public ItemTemplate template;
    public int index;
    public int quantity;
    public boolean bound;
}
