/*
 * Character state: bag and box item arrays, coins, hit points, position, id and name. player is
 * created and filled by GameClient on the first "me" line, so getPlayer is null before that.
 * Lookups return the first item whose template id matches.
 */
package trade3;

public final class GameState {
    static GameState player;
    public static boolean autoReconnect = false;
    public Item[] bag;
    public Item[] box;
    public int xu;
    public int hp;
    public int x;
    public int y;
    public int charId;
    public String name;

    public static GameState getPlayer() {
        return player;
    }

    /**
     * Local coordinates change before the move line is sent.
     */
    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        ActionSender.getInstance().send("move " + x + " " + y);
    }

    public final Item findBagItem(short id) {
        return find(this.bag, id);
    }

    public final Item findBoxItem(short id) {
        return find(this.box, id);
    }

    /**
     * A null array yields null. The first match wins.
     */
    private static Item find(Item[] items, short id) {
        if (items == null)
            return null;
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null && items[i].template.id == id)
                return items[i];
        }

        return null;
    }

    /**
     * Counts empty (null) bag slots. bag must already be loaded.
     */
    public final int getFreeSlots() {
        int free = 0;
        for (int i = 0; i < this.bag.length; ++i) {
            if (this.bag[i] == null)
                ++free;
        }

        return free;
    }
}
