/*
 * Shop entry loaded by TradeStore. getStock adds up quantity over every bag slot with the same
 * template id; for example, slots of 30 and 20 give 50. It needs GameWorld.me and its bag to be
 * set.
 */
package trade;

public final class TradeItem {
    public ItemTemplate template;
    public String name;
    public int price;
    public int unitSize;
    public boolean enabled;

    public final int getStock() {
        int stock = 0;
        InventoryItem[] bag = GameWorld.getInstance().bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template.id == this.template.id) {
                stock += bag[i].quantity;
            }
        }
        return stock;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
