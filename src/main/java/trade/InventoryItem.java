/*
 * One occupied slot in a bag, box or trade window, built by DialogManager.items. index is its slot
 * position.
 */
package trade;

public final class InventoryItem {
    public ItemTemplate template;
    public int index;
    public int quantity;
    public boolean equipped;
}
