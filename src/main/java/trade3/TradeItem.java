/*
 * One catalogue entry. getCount adds up the quantities of every bag item with this template id, so
 * 3 and 7 give 10. It needs GameState.getPlayer() and its bag to be non-null.
 */
package trade3;

public final class TradeItem {
    public ItemTemplate template;
    public String name;
    public int price;
    public int unitAmount;
    public boolean enabled;

    public final int getCount() {
        int count = 0;
        Item[] bag = GameState.getPlayer().bag;
        for (int i = 0; i < bag.length; ++i) {
            if (bag[i] != null && bag[i].template.id == this.template.id)
                count += bag[i].quantity;
        }

        return count;
    }

    public final boolean isAvailable() {
        return this.enabled;
    }
}
