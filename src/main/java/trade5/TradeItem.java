/*
 * An entry from the sale list. stock adds up the quantities of every bag slot with the same
 * template id; e.g. stacks of 10 and 4 give 14.
 */
package trade5;

public final class TradeItem {
    public ItemTemplate template;
    public String name;
    public int price;
    public int unitCount;
    public boolean enabled;

    public final int stock() {
        int stock = 0;
        Item[] bag = GameState.current().bagItems;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template.id == template.id) {
                stock += bag[i].quantity;
            }
        }
        return stock;
    }

    public final boolean isAvailable() {
        return enabled;
    }
}
