/*
 * Owns the one socket to the game server. connect opens it, gives PacketSender a UTF-8 autoflush
 * writer, starts a daemon thread that reads one text line at a time, and sends the login; apply
 * turns each line into updates of the shared static state (GameState.me, MapState, PlayerState) or
 * hands chat and invites to the controller in TradeUtil.session. close detaches the writer and
 * socket before closing, so the old reader thread ends quietly, while a connection lost on its own
 * ends the process. reconnect repeats connect with the stored host, port and name, then waits for
 * a pong before resetting the trade.
 */
package trade6;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class ClientCore {
    private static ClientCore instance;
    private String host;
    private int port;
    private Socket socket;

    public static ClientCore getInstance() {
        if (instance == null) {
            instance = new ClientCore();
        }
        return instance;
    }

    /**
     * Host, port and name are kept so reconnect can repeat this call; the name lives in
     * TradeUtil.str, which reconnect reads back.
     */
    public final void connect(String host, int port, String name) throws IOException {
        this.host = host;
        this.port = port;
        TradeUtil.str = name;
        // Every call makes a fresh socket that the reader thread captures; the identity check in
        // read depends on that capture.
        final Socket s = new Socket(host, port);
        socket = s;
        PacketSender.getInstance().out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        Thread reader = new Thread() {
            public void run() {
                read(s);
            }
        };
        // A daemon thread never keeps the JVM running on its own.
        reader.setDaemon(true);
        reader.start();
        // Sent only after the writer is installed; with autoflush on, the login line leaves at
        // once.
        PacketSender.getInstance().send("login " + name);
    }

    public final void close() {
        // Clearing socket before closing makes the old reader's check in read fail, so a
        // deliberate close does not end the process; with out nulled, later sends are silently
        // dropped.
        Socket s = socket;
        socket = null;
        PacketSender.getInstance().out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    public final void stop() {
        // With session null, main's loop stops on its next check and the process exits.
        TradeUtil.session = null;
        close();
    }

    public final void reconnect() {
        close();
        try {
            // If the new connection fails, the process exits with status 1, so the lines below run
            // only on success.
            connect(host, port, TradeUtil.str);
        } catch (IOException e) {
            System.out.println("Không kết nối được: " + e.getMessage());
            System.exit(1);
        }
        // Waiting for a pong gives the login replies time to arrive before the controller held in
        // TradeUtil.session resets its trade.
        TradeUtil.waitIdle();
        ((TradeController)TradeUtil.session).resetTrade();
    }

    /**
     * Runs on the reader thread; an IOException, including the one that close triggers, ends the
     * loop the same way end of stream does.
     */
    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                apply(line);
            }
        } catch (IOException e) {
        }
        // Only the still-current connection ends the process; after close or reconnect, socket is
        // null or a newer socket, so the old thread simply returns.
        if (socket == s) {
            System.out.println("Mất kết nối máy chủ");
            System.exit(0);
        }
    }

    /**
     * Parses a ';'-separated slot list into one array entry per field: "-" or empty leaves null,
     * otherwise the fields are id, quantity, locked, stackable, and index records the slot
     * position. "12,5,0,1;-;;7,1,1,0" gives length 4 with items at 0 and 3, while "1,1,0,0;;"
     * gives length 1 because split drops trailing empty strings.
     */
    private static InventoryItem[] items(String slots) {
        String[] f = slots.split(";");
        InventoryItem[] items = new InventoryItem[f.length];
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("-") || f[i].equals("")) {
                continue;
            }
            String[] v = f[i].split(",");
            InventoryItem item = new InventoryItem();
            item.template = new ItemTemplate();
            item.template.id = Short.parseShort(v[0]);
            item.quantity = Integer.parseInt(v[1]);
            item.locked = v[2].equals("1");
            item.template.stackable = v[3].equals("1");
            item.index = i;
            items[i] = item;
        }
        return items;
    }

    /**
     * Dispatches one server line on its first space-separated word and ignores unknown words;
     * numeric fields come from single-space splitting, while names and chat text use a limited
     * split so they keep their spaces.
     */
    private void apply(String line) {
        String[] a = line.split(" ");
        // The session is read once per line; chat and invite lines are dropped while it is null.
        TradeController bot = (TradeController)TradeUtil.session;
        if (a[0].equals("me")) {
            if (GameState.me == null) {
                GameState.me = new GameState();
            }
            GameState me = GameState.me;
            me.charId = Integer.parseInt(a[1]);
            me.xu = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.x = Integer.parseInt(a[4]);
            me.y = Integer.parseInt(a[5]);
            // Limit 7 keeps everything after the sixth space as the name, so "me 5 100 50 3 4 Big
            // Bob" gives name "Big Bob".
            me.name = line.split(" ", 7)[6];
        } else if (a[0].equals("bag")) {
            // "bag" and "box" write into GameState.me, so a "me" line must have arrived first.
            GameState.me.bag = items(a[1]);
        } else if (a[0].equals("box")) {
            GameState.me.box = items(a[1]);
        } else if (a[0].equals("maps")) {
            // substring(5) skips "maps " and the rest is split on a literal '|', escaped because
            // split takes a regex.
            MapState.mapNames = line.substring(5).split("\\|");
        } else if (a[0].equals("map")) {
            MapState.mapId = Integer.parseInt(a[1]);
            MapState.zoneId = Integer.parseInt(a[2]);
            // A map change empties the nearby-player list, and later "enter" lines rebuild it.
            PlayerState.players.removeAllElements();
        } else if (a[0].equals("enter")) {
            GameState p = new GameState();
            p.charId = Integer.parseInt(a[1]);
            p.x = Integer.parseInt(a[2]);
            p.y = Integer.parseInt(a[3]);
            p.name = line.split(" ", 5)[4];
            PlayerState.players.addElement(p);
        } else if (a[0].equals("leave")) {
            // Walking backwards keeps removals from shifting entries not yet visited, so every
            // entry with that id goes.
            for (int i = PlayerState.players.size() - 1; i >= 0; i--) {
                if (((GameState)PlayerState.players.elementAt(i)).charId == Integer.parseInt(a[1])) {
                    PlayerState.players.removeElementAt(i);
                }
            }
        } else if (a[0].equals("chat")) {
            if (bot != null) {
                // a[1] is the sender, and the message is everything after the second space.
                bot.handleCommand(a[1], line.split(" ", 3)[2]);
            }
        } else if (a[0].equals("invite")) {
            if (bot != null) {
                // The invite line carries the inviter's id before the name, while startTrade takes
                // the name first.
                bot.startTrade(a[2], Integer.parseInt(a[1]));
            }
        } else if (a[0].equals("trade")) {
            PlayerState state = PlayerState.getInstance();
            // Partner progress: 0 after open, 1 after lock, 2 after confirm; open also resets the
            // partner's offer to 12 empty slots and 0 xu.
            if (a[1].equals("open")) {
                state.partnerTradeState = 0;
                state.partnerXu = 0;
                PlayerState.partnerTradeItems = new InventoryItem[12];
                PlayerState.tradeOpen = true;
            } else if (a[1].equals("lock")) {
                state.partnerXu = Integer.parseInt(a[2]);
                // The partner's slots are replaced by the parsed list, whose length follows the
                // message rather than staying 12.
                PlayerState.partnerTradeItems = items(a[3]);
                state.partnerTradeState = 1;
            } else if (a[1].equals("confirm")) {
                state.partnerTradeState = 2;
            } else if (a[1].equals("cancel")) {
                PlayerState.tradeOpen = false;
                // Cancel both closes the trade and sets TradeController.stopped, whereas "done"
                // only closes it.
                TradeController.stopped = true;
            } else if (a[1].equals("done")) {
                PlayerState.tradeOpen = false;
            }
        } else if (a[0].equals("pong")) {
            // Wakes any thread blocked in TradeUtil.waitIdle.
            TradeUtil.pong();
        }
    }
}
