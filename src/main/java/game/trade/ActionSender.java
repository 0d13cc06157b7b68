/*
 * Builds one space-separated text command for each game action and prints it to the server writer.
 * BotController sets the writer when it connects and clears it on close, and while it is null send
 * drops the line without error. out is package-private, so only classes in this package can set
 * it.
 */
package game.trade;

import java.io.PrintWriter;

public final class ActionSender {
    private static ActionSender instance;
    PrintWriter out;

    public static ActionSender instance() {
        if (ActionSender.instance == null) {
            ActionSender.instance = new ActionSender();
        }
        return ActionSender.instance;
    }

    public final void send(String line) {
        // Reading the field once into a local means a close on another thread between the null
        // check and println can't make it print to null.
        PrintWriter w = this.out;
        if (w != null) {
            w.println(line);
        }
    }

    public final void acceptTrade(int id) {
        this.send(new StringBuffer().append("accept ").append(id).toString());
    }

    public final void declineTrade() {
        this.send("decline");
    }

    public final void sellItem(int index, int qty) {
        this.send(new StringBuffer().append("sell ").append(index).append(" ").append(qty).toString());
    }

    public final void chat(String to, String text) {
        this.send(new StringBuffer().append("chat ").append(to).append(" ").append(text).toString());
    }

    public final void splitItem(int index, int qty) {
        this.send(new StringBuffer().append("split ").append(index).append(" ").append(qty).toString());
    }

    public final void requestTrade(int id) {
        this.send(new StringBuffer().append("invite ").append(id).toString());
    }

    public final void offer(int coins, Item[] items) {
        // Indexes of filled slots are comma-separated, and an offer with no items is sent as "-".
        // Coins 0 with only slot 4 gives "lock 0 4", and with no items gives "lock 0 -".
        StringBuffer indexes = new StringBuffer();
        for (int i = 0; i < items.length; ++i) {
            if (items[i] == null) continue;
            if (indexes.length() > 0) {
                indexes.append(",");
            }
            indexes.append(items[i].index);
        }
        this.send(new StringBuffer().append("lock ").append(coins).append(" ").append(indexes.length() == 0 ? "-" : indexes.toString()).toString());
    }

    // cancels the open trade
    public final void cancelTrade() {
        this.send("cancel");
    }

    // asks the server for the bag again
    public final void closeTrade() {
        this.send("bag");
    }

    public final void confirmTrade() {
        this.send("confirm");
    }

    public final void takeFromBox(int index) {
        this.send(new StringBuffer().append("take ").append(index).toString());
    }
}
