/*
 * One inventory slot: its item template, position, quantity and bound flag.
 */
package trade2;

public final class InventorySlot
{

	public SlotTemplate template;
	public int index;
	public int quantity;
	public boolean bound;
}
