/*
 * Character data: the static me is the bot's own character, filled by ClientCore from "me", "bag"
 * and "box" lines, while other instances describe nearby players. Lookups find the first slot with
 * a given template id, and freeBagSlots counts empty bag slots.
 */
package trade6;

public final class GameState {
    static GameState me;
    public static boolean autoReconnect = false;
    public InventoryItem[] bag;
    public InventoryItem[] box;
    public int xu;
    public int hp;
    public int x;
    public int y;
    public int charId;
    public String name;

    public static GameState getInstance() {
        return me;
    }

    /**
     * The local position changes before any server confirmation; only then is the move line sent.
     */
    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        PacketSender.getInstance().send("move " + x + " " + y);
    }

    public final InventoryItem findBagItem(short id) {
        return find(bag, id);
    }

    public final InventoryItem findBoxItem(short id) {
        return find(box, id);
    }

    /**
     * Returns the first non-null slot with that id, or null when the list hasn't arrived yet or
     * holds no match.
     */
    private static InventoryItem find(InventoryItem[] items, short id) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].template.id == id) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Counts null slots as free; reads bag.length, so the bag must have been received.
     */
    public final int freeBagSlots() {
        int free = 0;
        for (int i = 0; i < bag.length; i++) {
            if (bag[i] == null) {
                free++;
            }
        }
        return free;
    }
}
