/*
 * One offer from the offers file: template, name, price, unit amount and enabled flag.
 */
package unnamed;

public final class TradeItem {

    public ItemTemplate template;
    public String name;
    public int price;
    public int unitAmount;
    public boolean enabled;

    /**
     * Sums the quantity of every bag slot with this template id, so stacks of 20 and 3 give 23.
     * Throws if GameState has no instance or no bag.
     */
    public final int getStock() {
        int stock = 0;
        final Item[] bag = GameState.getInstance().bagItems;
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != null && bag[i].template.id == template.id) stock += bag[i].quantity;
        }
        return stock;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
