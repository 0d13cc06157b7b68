/*
 * One character record: the own character in the static me, and others that BotController adds to
 * GameClient.players. bag and box hold items by slot and are filled from server lines. find
 * returns the first slot with a matching template id, or null when the array is unset or nothing
 * matches. moveTo changes the local position before sending the move. freeSlots counts null bag
 * slots and needs the bag to be set.
 */
package game.trade;

public final class GameState {
    static GameState me;
    public static boolean autoLogin = false;
    public Item[] bag;
    public Item[] box;
    public int coins;
    public int hp;
    public int x;
    public int y;
    public int id;
    public String name;

    public static GameState self() {
        return GameState.me;
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
        ActionSender.instance().send(new StringBuffer().append("move ").append(x).append(" ").append(y).toString());
    }

    public final Item findItem(short id) {
        return GameState.find(this.bag, id);
    }

    public final Item findBoxItem(short id) {
        return GameState.find(this.box, id);
    }

    private static Item find(Item[] items, short id) {
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null || items[i].template.id != id) continue;
            return items[i];
        }
        return null;
    }

    public final int freeSlots() {
        int free = 0;
        for (int i = 0; i < this.bag.length; ++i) {
            if (this.bag[i] != null) continue;
            ++free;
        }
        return free;
    }
}
