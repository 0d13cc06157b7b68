/*
 * An entry from the sale list. getStock adds up the quantities of every bag slot that has the same
 * template id; e.g. stacks of 5 and 3 give 8.
 */
package trade4;

public final class TradeItem
{

    public final int getStock()
    {
        int stock = 0;
        InventorySlot[] bag = GameState.getInstance().bag;
        for(int i = 0; i < bag.length; i++)
        {
            if(bag[i] != null && bag[i].template.id == template.id)
                stock += bag[i].quantity;
        }
        return stock;
    }

    public final boolean isAvailable()
    {
        return enabled;
    }

    public ItemTemplate template;
    public String name;
    public int price;
    public int unit;
    public boolean enabled;
}
