/*
 * Owns the server socket and the client-side trade state. connect opens the socket, gives
 * ActionSender an autoflushing UTF-8 writer and starts a daemon reader thread. Each received line
 * goes to apply, which parses space-separated commands into GameState, MapInfo, the player list,
 * the trade fields and the current TradeHandler, so all of that state is written on the reader
 * thread. When the stream ends or fails, the process exits, unless close has already replaced the
 * socket.
 */
package trade5;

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
    public static boolean tradeOpen = false;
    public static Item[] myOffer = new Item[12];
    public static Item[] partnerOffer = new Item[12];
    public static Vector players = new Vector();
    public int myOfferXu;
    public int partnerOfferXu;
    public int myTradeState;
    /**
     * partnerTradeState is 0 after open, 1 after lock and 2 after confirm.
     */
    public int partnerTradeState;
    private Socket socket;

    public static GameClient instance() {
        if (instance == null) {
            instance = new GameClient();
        }
        return instance;
    }

    public final void connect(final String host, final int port) throws IOException {
        final Socket s = new Socket(host, port);
        socket = s;
        // Autoflush makes each println in ActionSender.send go out at once.
        ActionSender.instance().out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        Thread reader = new Thread() {
            public void run() {
                read(s);
            }
        };
        // A daemon thread, so the reader alone does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
    }

    public final void close() {
        Socket s = socket;
        // Clearing the field before closing lets the old reader see socket != s and return without
        // exiting.
        socket = null;
        ActionSender.instance().out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    public final void openPanel(final int panel) {
        ActionSender.instance().send("panel " + panel);
    }

    public final void openMenu(final int a, final int b, final int c) {
        ActionSender.instance().send("menu " + a + " " + b + " " + c);
    }

    private void read(final Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                apply(line);
            }
        } catch (IOException e) {
        }
        // Exits only while this socket is still current; a deliberate close has already swapped it
        // out.
        if (socket == s) {
            System.out.println("Mất kết nối máy chủ");
            System.exit(0);
        }
    }

    private static Item[] items(final String slots) {
        // Fields are separated by ;, and each field is id,quantity,equipped,stackable, or - or
        // empty for an empty slot. For example, 7,2,1,0;-;9,5,0,1 fills slots 0 and 2 and leaves
        // slot 1 null. split drops trailing empty fields, so the array can be shorter than twelve.
        String[] f = slots.split(";");
        Item[] items = new Item[f.length];
        for (int i = 0; i < f.length; i++) {
            if (f[i].equals("-") || f[i].equals("")) {
                continue;
            }
            String[] v = f[i].split(",");
            Item item = new Item();
            item.template = new ItemTemplate();
            item.template.id = Short.parseShort(v[0]);
            item.quantity = Integer.parseInt(v[1]);
            item.equipped = v[2].equals("1");
            item.template.stackable = v[3].equals("1");
            // Keeps the slot's position in the line, which offerTrade sends back.
            item.index = i;
            items[i] = item;
        }
        return items;
    }

    private void apply(final String line) {
        String[] a = line.split(" ");
        // Null until a session is set; only the chat and invite branches check for it.
        TradeHandler bot = (TradeHandler) TradeUtil.session;
        if (a[0].equals("me")) {
            if (GameState.me == null) {
                GameState.me = new GameState();
            }
            GameState me = GameState.me;
            me.playerId = Integer.parseInt(a[1]);
            me.xu = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.x = Integer.parseInt(a[4]);
            me.y = Integer.parseInt(a[5]);
            // The name is everything after the sixth space, so it may contain spaces.
            me.name = line.split(" ", 7)[6];
        } else if (a[0].equals("bag")) {
            GameState.me.bagItems = items(a[1]);
        } else if (a[0].equals("box")) {
            GameState.me.storedItems = items(a[1]);
        } else if (a[0].equals("maps")) {
            MapInfo.mapNames = line.substring(5).split("\\|");
        } else if (a[0].equals("map")) {
            // A map change empties the nearby-player list, and later enter lines fill it again.
            MapInfo.mapId = Integer.parseInt(a[1]);
            MapInfo.zoneId = Integer.parseInt(a[2]);
            players.removeAllElements();
        } else if (a[0].equals("enter")) {
            GameState p = new GameState();
            p.playerId = Integer.parseInt(a[1]);
            p.x = Integer.parseInt(a[2]);
            p.y = Integer.parseInt(a[3]);
            // The name is the rest of the line after the fourth space.
            p.name = line.split(" ", 5)[4];
            players.addElement(p);
        } else if (a[0].equals("leave")) {
            // Walks backwards so that removals do not skip elements; every entry with that id is
            // removed.
            for (int i = players.size() - 1; i >= 0; i--) {
                if (((GameState) players.elementAt(i)).playerId == Integer.parseInt(a[1])) {
                    players.removeElementAt(i);
                }
            }
        } else if (a[0].equals("chat")) {
            if (bot != null) {
                // The sender comes first, and the message is the text after the second space.
                bot.handleMessage(a[1], line.split(" ", 3)[2]);
            }
        } else if (a[0].equals("invite")) {
            if (bot != null) {
                // The line carries the id before the name, while beginTrade takes the name first.
                bot.beginTrade(a[2], Integer.parseInt(a[1]));
            }
        } else if (a[0].equals("trade")) {
            if (a[1].equals("open")) {
                // Opening resets the partner's offer to twelve empty slots, zero xu and state 0.
                partnerTradeState = 0;
                partnerOfferXu = 0;
                partnerOffer = new Item[12];
                tradeOpen = true;
            } else if (a[1].equals("lock")) {
                partnerOfferXu = Integer.parseInt(a[2]);
                partnerOffer = items(a[3]);
                partnerTradeState = 1;
            } else if (a[1].equals("confirm")) {
                partnerTradeState = 2;
            } else if (a[1].equals("cancel")) {
                // Clears the open flag and raises TradeHandler's cancelled flag for the running
                // session.
                tradeOpen = false;
                TradeHandler.tradeCancelled = true;
            } else if (a[1].equals("done")) {
                tradeOpen = false;
            }
        } else if (a[0].equals("pong")) {
            TradeUtil.pong();
        }
    }
}
