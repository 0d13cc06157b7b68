/*
 * Character snapshot filled by GameClient. The static me is the bot's own character, and other
 * instances stand for nearby players. The bag and storage arrays are replaced whole on each bag or
 * box line. find returns the first slot with a matching template id, or null.
 */
package trade5;

public final class GameState {
    static GameState me;
    public static boolean autoReconnect = false;
    public Item[] bagItems;
    public Item[] storedItems;
    public int xu;
    public int hp;
    public int x;
    public int y;
    public int playerId;
    public String name;

    public static GameState current() {
        return me;
    }

    public final void moveTo(final int x, final int y) {
        this.x = x;
        this.y = y;
        // Updates the local coordinates before sending, without waiting for the server.
        ActionSender.instance().send("move " + x + " " + y);
    }

    public final Item findBagItem(final short id) {
        return find(bagItems, id);
    }

    public final Item findStoredItem(final short id) {
        return find(storedItems, id);
    }

    private static Item find(final Item[] items, final short id) {
        // Returns null when no bag or box line has arrived yet.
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
     * Counts null entries; this needs a bag line first, because a null bagItems throws
     * NullPointerException.
     */
    public final int freeBagSlots() {
        int free = 0;
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] == null) {
                free++;
            }
        }
        return free;
    }
}
