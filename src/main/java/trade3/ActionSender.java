/*
 * A lazily created singleton that turns each action into one text line written through out.
 * GameClient.connect sets out and close clears it, so sends made before connecting or after
 * closing are dropped.
 */
package trade3;

public final class ActionSender {
    private static ActionSender instance;
    java.io.PrintWriter out;

    public static ActionSender getInstance() {
        if (instance == null)
            instance = new ActionSender();
        return instance;
    }

    public final void send(String line) {
        // The field is read once, so the check and the write see the same writer even if close()
        // nulls it in between.
        java.io.PrintWriter writer = this.out;
        if (writer != null)
            writer.println(line);
    }

    public final void acceptInvite(int charId) {
        this.send("accept " + charId);
    }

    public final void declineInvite() {
        this.send("decline");
    }

    public final void sellItem(int index, int amount) {
        this.send("sell " + index + " " + amount);
    }

    public final void sendChat(String to, String text) {
        this.send("chat " + to + " " + text);
    }

    public final void splitItem(int index, int amount) {
        this.send("split " + index + " " + amount);
    }

    public final void requestTrade(int charId) {
        this.send("invite " + charId);
    }

    /**
     * Items at indexes 2 and 5 with 100 coins send "lock 100 2,5". With no items the list part is
     * "-".
     */
    public final void offerTrade(int xu, Item[] items) {
        String indexes = "";
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null)
                indexes += (indexes.equals("") ? "" : ",") + items[i].index;
        }

        this.send("lock " + xu + " " + (indexes.equals("") ? "-" : indexes));
    }

    public final void cancelTrade() {
        this.send("cancel");
    }

    /**
     * Sends the same "bag" line that trade2's requestInventory sends.
     */
    public final void closeTrade() {
        this.send("bag");
    }

    public final void confirmTrade() {
        this.send("confirm");
    }

    public final void takeFromBox(int index) {
        this.send("take " + index);
    }
}
