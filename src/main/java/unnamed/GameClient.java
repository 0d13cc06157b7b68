/*
 * Holds the server socket and the trade state. connect opens the socket, gives ActionSender a
 * UTF-8 autoflush writer, starts a daemon reader and sends the login; apply turns each received
 * line into updates of GameState.me, MapInfo, the nearby-player list and the partner's trade
 * fields, or passes chat and invites to the current TradeBot. In a trade, partnerState goes 0 on
 * open, 1 on lock, 2 on confirm, and inTrade drops on cancel or done. close detaches writer and
 * socket so the old reader ends quietly.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public final class GameClient {

    private static GameClient instance;
    public static boolean inTrade = false;
    public static Item[] myItems = new Item[12];
    public static Item[] partnerItems = new Item[12];
    public static Vector players = new Vector();
    public int myXu;
    public int partnerXu;
    public int myState;
    public int partnerState;
    /**
     * Package-visible so BotController.restart can reconnect to the same server.
     */
    String host;
    int port;
    private Socket socket;

    public static GameClient getInstance() {
        if (instance == null) {
            instance = new GameClient();
        }
        return instance;
    }

    public final void requestData(final int panel) {
        ActionSender.getInstance().send(new StringBuffer("panel ").append(panel).toString());
    }

    public final void openMenu(final int a, final int b, final int c) {
        ActionSender.getInstance().send(new StringBuffer("menu ").append(a).append(" ").append(b).append(" ").append(c).toString());
    }

    public final void connect(final String host, final int port, final String name) throws IOException {
        this.host = host;
        this.port = port;
        TradeUtil.str = name;
        final Socket s = new Socket(host, port);
        socket = s;
        // Installed before login is sent; autoflush pushes each line out at once.
        ActionSender.getInstance().out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        final Thread reader = new Thread() {
            public void run() {
                read(s);
            }
        };
        // A daemon thread never keeps the JVM running by itself.
        reader.setDaemon(true);
        reader.start();
        ActionSender.getInstance().send(new StringBuffer("login ").append(name).toString());
    }

    public final void close() {
        // Clearing socket first makes the old reader's identity check fail, so a deliberate close
        // doesn't end the process; later sends are dropped.
        final Socket s = socket;
        socket = null;
        ActionSender.getInstance().out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private void read(final Socket s) {
        try {
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                apply(line);
            }
        } catch (IOException e) {
        }
        // Only the still-current connection exits the process; after close or restart, the old
        // thread just returns.
        if (socket == s) {
            System.out.println("M\u1ea5t k\u1ebft n\u1ed1i m\u00e1y ch\u1ee7");
            System.exit(0);
        }
    }

    /**
     * One array entry per ';' field: "-" or empty stays null, otherwise id, quantity, locked,
     * stackable, with index set to the position. "3,2,0,1;-;9,1,1,0" gives items at 0 and 2 and a
     * null at 1, and trailing empty fields are dropped by split, so "3,2,0,1;;" has length 1.
     */
    private static Item[] items(final String slots) {
        final String[] f = slots.split(";");
        final Item[] items = new Item[f.length];
        for (int i = 0; i < f.length; ++i) {
            if (f[i].equals("-") || f[i].equals("")) continue;
            final String[] v = f[i].split(",");
            final Item item = new Item();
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
     * Dispatches on the first space-separated word and ignores unknown words; names and chat text
     * come from a limited split so they keep their spaces.
     */
    private void apply(final String line) {
        final String[] a = line.split(" ");
        // Read once per line; chat and invites are ignored while no bot is set.
        final TradeBot bot = (TradeBot) TradeUtil.currentBot;
        if (a[0].equals("me")) {
            if (GameState.me == null) {
                GameState.me = new GameState();
            }
            final GameState me = GameState.me;
            me.charId = Integer.parseInt(a[1]);
            me.xu = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.x = Integer.parseInt(a[4]);
            me.y = Integer.parseInt(a[5]);
            // Limit 7 makes everything after the sixth space the name, so "me 5 100 50 3 4 Big
            // Bob" gives "Big Bob".
            me.name = line.split(" ", 7)[6];
        } else if (a[0].equals("bag")) {
            // Writes into GameState.me, so a "me" line must have arrived first.
            GameState.me.bagItems = items(a[1]);
        } else if (a[0].equals("box")) {
            GameState.me.boxItems = items(a[1]);
        } else if (a[0].equals("maps")) {
            // substring(5) drops "maps " and the names are split on a literal '|'.
            MapInfo.mapNames = line.substring(5).split("\\|");
        } else if (a[0].equals("map")) {
            MapInfo.mapId = Integer.parseInt(a[1]);
            MapInfo.zoneId = Integer.parseInt(a[2]);
            // Entering a new map forgets nearby players, and later "enter" lines rebuild the list.
            players.removeAllElements();
        } else if (a[0].equals("enter")) {
            final GameState p = new GameState();
            p.charId = Integer.parseInt(a[1]);
            p.x = Integer.parseInt(a[2]);
            p.y = Integer.parseInt(a[3]);
            p.name = line.split(" ", 5)[4];
            players.addElement(p);
        } else if (a[0].equals("leave")) {
            // Going backwards keeps removals from skipping entries, so every entry with that id
            // goes.
            for (int i = players.size() - 1; i >= 0; --i) {
                if (((GameState) players.elementAt(i)).charId == Integer.parseInt(a[1])) players.removeElementAt(i);
            }
        } else if (a[0].equals("chat")) {
            if (bot != null) bot.onMessage(a[1], line.split(" ", 3)[2]);
        } else if (a[0].equals("invite")) {
            // The invite line gives the inviter's id before the name, while beginTrade takes the
            // name first.
            if (bot != null) bot.beginTrade(a[2], Integer.parseInt(a[1]));
        } else if (a[0].equals("trade")) {
            if (a[1].equals("open")) {
                partnerState = 0;
                partnerXu = 0;
                // Open resets the partner's offer to 12 empty slots and 0 xu.
                partnerItems = new Item[12];
                inTrade = true;
            } else if (a[1].equals("lock")) {
                partnerXu = Integer.parseInt(a[2]);
                // The slot array's length follows the message rather than staying 12.
                partnerItems = items(a[3]);
                partnerState = 1;
            } else if (a[1].equals("confirm")) {
                partnerState = 2;
            } else if (a[1].equals("cancel")) {
                inTrade = false;
                // Only cancel raises TradeBot.cancelRequested; "done" just closes the trade.
                TradeBot.cancelRequested = true;
            } else if (a[1].equals("done")) {
                inTrade = false;
            }
        } else if (a[0].equals("pong")) {
            TradeUtil.pong();
        }
    }
}
