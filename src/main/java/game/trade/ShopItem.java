/*
 * An offer priced per unitSize that can be switched on or off. stock adds up quantity across every
 * bag slot with the same template id, so slots of 5 and 7 give 12. It needs GameState.me and its
 * bag to be set.
 */
package game.trade;

public final class ShopItem {
    public ItemTemplate template;
    public String name;
    public int price;
    public int unitSize;
    public boolean enabled;

    // the quantity of this item in the bag
    public final int stock() {
        int stock = 0;
        Item[] bag = GameState.self().bag;
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] == null || bag[i].template.id != this.template.id) continue;
            stock += bag[i].quantity;
        }
        return stock;
    }

    public final boolean isAvailable() {
        return this.enabled;
    }
}
