/*
 * Holds one parsed bag, box or trade-offer slot with its template, position, quantity and bound
 * flag.
 */
package trade4;

public final class InventorySlot
{

    public ItemTemplate template;
    public int index;
    public int quantity;
    public boolean bound;
}
