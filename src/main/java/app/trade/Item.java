/*
 * An item in one slot: its template, slot index, quantity and locked flag.
 */
package app.trade;

public final class Item {
	
	public ItemTemplate template;
	public int index;
	public int quantity;
	public boolean locked;
}
