/*
 * One bag or box slot: its template, slot index, quantity and locked flag.
 */
package unnamed;

public final class Item {

    public ItemTemplate template;
    public int index;
    public int quantity;
    public boolean locked;
}
