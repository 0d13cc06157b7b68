/*
 * Player record. The static me is the bot's own player, which DialogManager fills from the "me",
 * "bag" and "box" lines. Other players are separate instances kept in PlayerState.players. moveTo
 * updates the local position and sends "move". The bag and box lookups return the first slot with
 * a matching template id.
 */
package trade;

public final class GameWorld {
    /**
     * Null until the first "me" line arrives, and getInstance returns it as is.
     */
    static GameWorld me;
    public static boolean autoReconnect = false;
    public InventoryItem[] bag;
    public InventoryItem[] box;
    public int xu;
    public int hp;
    public int posX;
    public int posY;
    public int charId;
    public String name;

    public static GameWorld getInstance() {
        return GameWorld.me;
    }

    /**
     * The local position changes at once, without waiting for the server to answer.
     */
    public final void moveTo(int x, int y) {
        this.posX = x;
        this.posY = y;
        PacketSender.getInstance().send(new StringBuffer().append("move ").append(x).append(" ").append(y).toString());
    }

    public final InventoryItem findInBag(short id) {
        return GameWorld.find(this.bag, id);
    }

    public final InventoryItem findInBox(short id) {
        return GameWorld.find(this.box, id);
    }

    /**
     * A null array, as before the first "bag" or "box" line, gives null instead of an exception.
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
     * Counts null slots only. Trailing empty slots dropped by DialogManager's split are not in the
     * array, so they are not counted either.
     */
    public final int getFreeSlots() {
        int free = 0;
        for (int i = 0; i < this.bag.length; i++) {
            if (this.bag[i] == null) {
                free++;
            }
        }
        return free;
    }
}
