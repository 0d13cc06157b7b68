/*
 * Singleton that writes each trade, chat and inventory action as one text line to the server. All
 * methods go through send. send uses the writer that GameClient installs on connect and clears on
 * close, so anything sent while disconnected is dropped.
 */
package trade5;

import java.io.PrintWriter;

public final class ActionSender {
    private static ActionSender instance;
    /**
     * Package-private so GameClient can set and clear it; null means not connected.
     */
    PrintWriter out;

    public static ActionSender instance() {
        if (instance == null) {
            instance = new ActionSender();
        }
        return instance;
    }

    public final void send(final String line) {
        // Reads the field once, so a concurrent close cannot null it between the check and
        // println.
        PrintWriter w = out;
        if (w != null) {
            w.println(line);
        }
    }

    /** Nhận lời mời giao dịch của nhân vật này. */
    public final void acceptRequest(final int playerId) {
        send("accept " + playerId);
    }

    public final void declineRequest() {
        send("decline");
    }

    public final void sellItem(final int index, final int quantity) {
        send("sell " + index + " " + quantity);
    }

    public final void sendChat(final String to, final String text) {
        send("chat " + to + " " + text);
    }

    public final void splitItem(final int index, final int quantity) {
        send("split " + index + " " + quantity);
    }

    public final void requestTrade(final int playerId) {
        send("invite " + playerId);
    }

    public final void offerTrade(final int xu, final Item[] items) {
        String indexes = "";
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                indexes += (indexes.equals("") ? "" : ",") + items[i].index;
            }
        }
        // Sends the comma-joined slot indexes of the non-null items, or - when there are none;
        // e.g. xu 0 with one item at index 4 sends lock 0 4.
        send("lock " + xu + " " + (indexes.equals("") ? "-" : indexes));
    }

    public final void cancelTrade() {
        send("cancel");
    }

    /** Xin lại túi đồ. */
    public final void endTrade() {
        send("bag");
    }

    public final void confirmTrade() {
        send("confirm");
    }

    public final void takeFromStorage(final int index) {
        send("take " + index);
    }
}
