/*
 * Turns bot actions into one-line text commands on the writer that GameClient installs at connect
 * and clears at close. Every method routes through send, which silently drops lines while no
 * writer is set. Arguments are joined with single spaces, so chat text containing spaces just
 * continues the line.
 */
package unnamed;

import java.io.PrintWriter;

public final class ActionSender {

    private static ActionSender instance;
    PrintWriter out;

    public static ActionSender getInstance() {
        if (instance == null) {
            instance = new ActionSender();
        }
        return instance;
    }

    public final void send(final String line) {
        // The field is read once into a local, so a concurrent close that nulls it cannot strike
        // between the null check and the write.
        final PrintWriter w = out;
        if (w != null) {
            w.println(line);
        }
    }

    public final void acceptTradeInvite(final int charId) {
        send(new StringBuffer("accept ").append(charId).toString());
    }

    public final void declineTradeInvite() {
        send("decline");
    }

    public final void sellItem(final int index, final int qty) {
        send(new StringBuffer("sell ").append(index).append(" ").append(qty).toString());
    }

    public final void sendChat(final String to, final String text) {
        send(new StringBuffer("chat ").append(to).append(" ").append(text).toString());
    }

    public final void splitItem(final int index, final int qty) {
        send(new StringBuffer("split ").append(index).append(" ").append(qty).toString());
    }

    public final void sendTradeRequest(final int charId) {
        send(new StringBuffer("invite ").append(charId).toString());
    }

    /**
     * Collects the slot index of each non-null entry, comma-separated, and sends "-" when there
     * are none; slots 0 and 4 offered with 120 xu send "lock 120 0,4".
     */
    public final void lockTrade(final int xu, final Item[] items) {
        final StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) {
                if (indexes.length() > 0) indexes.append(",");
                indexes.append(items[i].index);
            }
        }
        send(new StringBuffer("lock ").append(xu).append(" ").append(indexes.length() == 0 ? "-" : indexes.toString()).toString());
    }

    public final void cancelTrade() {
        send("cancel");
    }

    public final void closeTrade() {
        send("bag");
    }

    public final void confirmTrade() {
        send("confirm");
    }

    public final void takeFromBox(final int index) {
        send(new StringBuffer("take ").append(index).toString());
    }
}
