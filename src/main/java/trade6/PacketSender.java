/*
 * Formats outgoing commands as single text lines on the writer that ClientCore installs. Every
 * method goes through send, which does nothing while no connection is open. Arguments are joined
 * with single spaces, so chat text with spaces simply continues the line.
 */
package trade6;

import java.io.PrintWriter;

public final class PacketSender {
    private static PacketSender instance;
    PrintWriter out;

    public static PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /**
     * The field is read once into a local, so a concurrent close that nulls it cannot strike
     * between the check and the write.
     */
    public final void send(String line) {
        PrintWriter w = out;
        if (w != null) {
            w.println(line);
        }
    }

    public final void acceptTrade(int charId) {
        send("accept " + charId);
    }

    public final void rejectTrade() {
        send("decline");
    }

    public final void sellItem(int index, int qty) {
        send("sell " + index + " " + qty);
    }

    public final void sendChat(String to, String text) {
        send("chat " + to + " " + text);
    }

    public final void splitStack(int index, int qty) {
        send("split " + index + " " + qty);
    }

    public final void inviteTrade(int charId) {
        send("invite " + charId);
    }

    public final void offerTrade(int xu, InventoryItem[] items) {
        String indexes = "";
        // Only non-null slots contribute, each by its slot index, comma-separated, and an empty
        // offer sends "-"; slots 2 and 5 with 300 xu send "lock 300 2,5".
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                indexes += (indexes.equals("") ? "" : ",") + items[i].index;
            }
        }
        send("lock " + xu + " " + (indexes.equals("") ? "-" : indexes));
    }

    public final void cancelTrade() {
        send("cancel");
    }

    // xin lại hành trang
    public final void closeDialogs() {
        send("bag");
    }

    public final void confirmTrade() {
        send("confirm");
    }

    public final void takeFromBox(int index) {
        send("take " + index);
    }
}
