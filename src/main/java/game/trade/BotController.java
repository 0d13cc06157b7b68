/*
 * Manages the one server connection. connect opens the socket, gives ActionSender a UTF-8
 * autoflush writer, starts a daemon reader thread and sends "login <name>". On that thread apply
 * dispatches each line: the own record goes to GameState.me, map data to MapInfo, and visible
 * players and trade-window state to GameClient. pong lines go to TradeUtil.pong, and chat and
 * invites go to the active TradeSession. restart closes, connects again with the saved host, port
 * and name, calls TradeUtil.pause, then calls restoreMap.
 */
package game.trade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class BotController {
    private static BotController instance;
    private String host;
    private int port;
    private Socket socket;

    public static BotController instance() {
        if (BotController.instance == null) {
            BotController.instance = new BotController();
        }
        return BotController.instance;
    }

    public final void connect(String host, int port, String name) throws IOException {
        this.host = host;
        this.port = port;
        TradeUtil.str = name;
        final Socket s = new Socket(host, port);
        // The socket is stored before the reader starts, so read's identity check treats it as
        // current.
        this.socket = s;
        ActionSender.instance().out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        Thread reader = new Thread() {
            public void run() {
                BotController.this.read(s);
            }
        };
        reader.setDaemon(true);
        reader.start();
        ActionSender.instance().send(new StringBuffer().append("login ").append(name).toString());
    }

    public final void close() {
        Socket s = this.socket;
        // Nulling the field before closing makes the reader's final check fail, so a deliberate
        // close ends only that thread and not the process. Clearing out stops further sends.
        this.socket = null;
        ActionSender.instance().out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ex) {
            }
        }
    }

    public final void stop() {
        TradeUtil.activeBot = null;
        this.close();
    }

    public final void restart() {
        this.close();
        try {
            // Reuses the name that connect saved in TradeUtil.str. If connecting fails, the
            // process exits with status 1.
            this.connect(this.host, this.port, TradeUtil.str);
        } catch (IOException ex) {
            System.out.println(new StringBuffer().append("Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c: ").append(ex.getMessage()).toString());
            System.exit(1);
        }
        TradeUtil.pause();
        ((TradeSession)TradeUtil.activeBot).restoreMap();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                this.apply(line);
            }
        } catch (IOException ex) {
        }
        // Reached at end of stream or on an I/O error. The process exits only while this socket is
        // still current, so after close or restart the old reader ends silently.
        if (this.socket == s) {
            System.out.println("M\u1ea5t k\u1ebft n\u1ed1i m\u00e1y ch\u1ee7");
            System.exit(0);
        }
    }

    /**
     * Builds an array indexed by slot from a ';'-separated list. "-" or an empty field is an empty
     * slot; any other field is id,quantity,bound,stackable, where a flag is true only for "1".
     * "3,10,0,1;-;" gives a stackable id 3 with quantity 10 at index 0 and null at 1. Its length
     * is 2, because split drops the trailing empty field.
     */
    private static Item[] items(String slots) {
        String[] f = slots.split(";");
        Item[] items = new Item[f.length];
        for (int i = 0; i < f.length; ++i) {
            if (f[i].equals("-") || f[i].equals("")) continue;
            String[] v = f[i].split(",");
            Item item = new Item();
            item.template = new ItemTemplate();
            item.template.id = Short.parseShort(v[0]);
            item.quantity = Integer.parseInt(v[1]);
            item.bound = v[2].equals("1");
            item.template.stackable = v[3].equals("1");
            item.index = i;
            items[i] = item;
        }
        return items;
    }

    private void apply(String line) {
        // The command word comes first. Fields that can hold spaces, such as names and chat text,
        // are split again with a limit so the rest of the line stays whole.
        String[] a = line.split(" ");
        TradeSession bot = (TradeSession)TradeUtil.activeBot;
        if (a[0].equals("me")) {
            if (GameState.me == null) {
                GameState.me = new GameState();
            }
            GameState me = GameState.me;
            me.id = Integer.parseInt(a[1]);
            me.coins = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.x = Integer.parseInt(a[4]);
            me.y = Integer.parseInt(a[5]);
            // A limit of 7 keeps everything after the sixth space as the name, spaces included.
            me.name = line.split(" ", 7)[6];
        } else if (a[0].equals("bag")) {
            GameState.me.bag = BotController.items(a[1]);
        } else if (a[0].equals("box")) {
            GameState.me.box = BotController.items(a[1]);
        } else if (a[0].equals("maps")) {
            MapInfo.mapNames = line.substring(5).split("\\|");
        } else if (a[0].equals("map")) {
            MapInfo.mapId = Integer.parseInt(a[1]);
            MapInfo.zone = Integer.parseInt(a[2]);
            // Entering a map empties the visible players list, and enter lines add players back.
            GameClient.players.removeAllElements();
        } else if (a[0].equals("enter")) {
            GameState other = new GameState();
            other.id = Integer.parseInt(a[1]);
            other.x = Integer.parseInt(a[2]);
            other.y = Integer.parseInt(a[3]);
            other.name = line.split(" ", 5)[4];
            GameClient.players.addElement(other);
        } else if (a[0].equals("leave")) {
            // The loop walks backward so a removal doesn't skip the next element, and every entry
            // with that id is removed.
            for (int i = GameClient.players.size() - 1; i >= 0; --i) {
                if (((GameState)GameClient.players.elementAt(i)).id != Integer.parseInt(a[1])) continue;
                GameClient.players.removeElementAt(i);
            }
        } else if (a[0].equals("chat")) {
            if (bot != null) {
                // a[1] is the sender, and everything after the second space is the message.
                bot.handleTradeCommand(a[1], line.split(" ", 3)[2]);
            }
        } else if (a[0].equals("invite")) {
            if (bot != null) {
                // The id comes first on the line but is passed as the second argument.
                bot.startTrade(a[2], Integer.parseInt(a[1]));
            }
        } else if (a[0].equals("trade")) {
            GameClient client = GameClient.instance();
            if (a[1].equals("open")) {
                // partnerState is 0 after open, 1 after the partner locks an offer and 2 after
                // they confirm. Open also resets their coins and sets their items to 12 empty
                // slots.
                client.partnerState = 0;
                client.partnerCoins = 0;
                GameClient.partnerItems = new Item[12];
                GameClient.tradeOpen = true;
            } else if (a[1].equals("lock")) {
                client.partnerCoins = Integer.parseInt(a[2]);
                GameClient.partnerItems = BotController.items(a[3]);
                client.partnerState = 1;
            } else if (a[1].equals("confirm")) {
                client.partnerState = 2;
            } else if (a[1].equals("cancel")) {
                GameClient.tradeOpen = false;
                // Only cancel raises TradeSession.tradeAborted; done just clears tradeOpen.
                TradeSession.tradeAborted = true;
            } else if (a[1].equals("done")) {
                GameClient.tradeOpen = false;
            }
        } else if (a[0].equals("pong")) {
            TradeUtil.pong();
        }
    }
}
