/*
 * One offer from data/offers.txt, with price and unit as loaded. getCount adds up the quantities
 * of every bag slot whose template id matches, so stacks of 3 and 4 give 7, and it needs the bag
 * to have been received. isAvailable reports only the enabled flag.
 */
package trade6;

public final class TradeItem {
    public ItemTemplate template;
    public String name;
    public int price;
    public int unit;
    public boolean enabled;

    public final int getCount() {
        int count = 0;
        InventoryItem[] bag = GameState.getInstance().bag;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] != null && bag[i].template.id == template.id) {
                count += bag[i].quantity;
            }
        }
        return count;
    }

    public final boolean isAvailable() {
        return enabled;
    }
}
