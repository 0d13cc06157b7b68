/*
 * Turns outgoing commands into single text lines of the form "<word> <args>" and writes them
 * through the writer that DialogManager.connect installs. send silently drops lines while out is
 * null, which is the case before connect and after close. Every helper here builds its line and
 * passes it to send.
 */
package trade;

import java.io.PrintWriter;

public final class PacketSender {
    private static PacketSender instance;
    /**
     * Package-private so that DialogManager can set it on connect and clear it on close.
     */
    PrintWriter out;

    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    public final void send(String line) {
        // Copied to a local first, so a close on another thread between the null check and println
        // cannot cause a null dereference.
        PrintWriter w = this.out;
        if (w != null) {
            w.println(line);
        }
    }

    public final void acceptInvite(int charId) {
        this.send(new StringBuffer().append("accept ").append(charId).toString());
    }

    public final void declineInvite() {
        this.send("decline");
    }

    public final void sellItem(int index, int qty) {
        this.send(new StringBuffer().append("sell ").append(index).append(" ").append(qty).toString());
    }

    public final void sendPrivateMessage(String name, String text) {
        this.send(new StringBuffer().append("chat ").append(name).append(" ").append(text).toString());
    }

    public final void splitItem(int index, int qty) {
        this.send(new StringBuffer().append("split ").append(index).append(" ").append(qty).toString());
    }

    public final void requestTrade(int charId) {
        this.send(new StringBuffer().append("invite ").append(charId).toString());
    }

    /**
     * Joins the slot indexes of the non-null entries with commas, or sends "-" when there are
     * none. For example, 100 xu with items at slots 2 and 5 gives "lock 100 2,5", and no items
     * gives "lock 100 -".
     */
    public final void sendOffer(int xu, InventoryItem[] items) {
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                if (indexes.length() > 0) {
                    indexes.append(",");
                }
                indexes.append(items[i].index);
            }
        }
        this.send(new StringBuffer().append("lock ").append(xu).append(" ").append(indexes.length() == 0 ? "-" : indexes.toString()).toString());
    }

    public final void cancelTrade() {
        this.send("cancel");
    }

    public final void refreshInventory() {
        this.send("bag");
    }

    public final void confirmTrade() {
        this.send("confirm");
    }

    public final void takeFromBox(int index) {
        this.send(new StringBuffer().append("take ").append(index).toString());
    }
}
