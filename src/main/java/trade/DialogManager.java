/*
 * Owns the TCP connection to the game server. connect opens the socket, installs a UTF-8 writer
 * into PacketSender, starts a daemon reader thread, and sends "login <name>". The reader passes
 * each server line to apply. apply parses the leading command word and updates shared state in
 * GameWorld, MapInfo and PlayerState, or forwards chat and trade invites to the current
 * TradeManager task. close detaches the writer and socket before closing them, which lets the
 * reader tell a deliberate close from the server dropping the link. restart reconnects with the
 * saved host, port and name, waits for a pong, then has the task restore its snapshot.
 */
package trade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class DialogManager {
    private static DialogManager instance;
    /**
     * host and port are remembered only so restart can connect again.
     */
    private String host;
    private int port;
    private Socket socket;

    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public final void connect(String host, int port, String name) throws IOException {
        this.host = host;
        this.port = port;
        // The name is kept in ChatHelper.str, and restart reads it back from there.
        ChatHelper.str = name;
        final Socket s = new Socket(host, port);
        this.socket = s;
        // Autoflush is on, so each println in PacketSender.send leaves at once.
        PacketSender.getInstance().out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        Thread reader = new Thread() {
            public void run() {
                DialogManager.this.read(s);
            }
        };
        // As a daemon, the reader does not keep the JVM alive once the main loop exits.
        reader.setDaemon(true);
        reader.start();
        PacketSender.getInstance().send(new StringBuffer().append("login ").append(name).toString());
    }

    public final void close() {
        // Clearing the field first is what read checks. Its loop ends with an IOException or end
        // of stream, finds socket no longer equal to its own, and returns without exiting.
        Socket s = this.socket;
        this.socket = null;
        PacketSender.getInstance().out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Clearing the task ends GameController.main's loop, which runs only while currentTask is
     * non-null.
     */
    public final void stop() {
        ChatHelper.currentTask = null;
        this.close();
    }

    public final void restart() {
        this.close();
        try {
            // Uses the saved host and port with the name kept in ChatHelper.str. A failure prints
            // the message and exits with status 1.
            this.connect(this.host, this.port, ChatHelper.str);
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Không kết nối được: ").append(e.getMessage()).toString());
            System.exit(1);
        }
        // This ping goes out after the login line, so its pong means the login replies, such as
        // "me" and "bag", have been applied before the snapshot is restored.
        ChatHelper.waitForServer();
        ((TradeManager) ChatHelper.currentTask).restoreSnapshot();
    }

    private void read(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            // readLine returns null when the server closes the stream. An IOException also ends
            // the loop, by way of the empty catch.
            while ((line = in.readLine()) != null) {
                this.apply(line);
            }
        } catch (IOException e) {
        }
        // Máy chủ đóng kết nối (không phải do ChatHelper.disconnect)
        if (this.socket == s) {
            System.out.println("Mất kết nối máy chủ");
            System.exit(0);
        }
    }

    /**
     * Parses slot lists such as "5,3,0,1;-;7,1,1,0", where each slot is id, quantity, equipped and
     * stackable. That example gives an array of length 3: slot 0 is id 5 with quantity 3 and
     * stackable, slot 1 is null, and slot 2 is id 7, equipped. split drops trailing empty strings,
     * so "5,3,0,1;;" gives an array of length 1.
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
            item.equipped = v[2].equals("1");
            item.template.stackable = v[3].equals("1");
            // Keeps the slot position, which PacketSender.sendOffer sends back to the server.
            item.index = i;
            items[i] = item;
        }
        return items;
    }

    private void apply(String line) {
        // Splits on single spaces. Fields that may themselves contain spaces, such as names and
        // chat text, are split again below with a limit.
        String[] a = line.split(" ");
        // bot is null when no task is set; only the chat and invite branches use it, and both
        // check for null.
        TradeManager bot = (TradeManager) ChatHelper.currentTask;
        if (a[0].equals("me")) {
            // GameWorld.me is created on the first "me" line. The "bag" and "box" branches write
            // into it, so they need a "me" line first.
            if (GameWorld.me == null) {
                GameWorld.me = new GameWorld();
            }
            GameWorld me = GameWorld.me;
            me.charId = Integer.parseInt(a[1]);
            me.xu = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.posX = Integer.parseInt(a[4]);
            me.posY = Integer.parseInt(a[5]);
            // The limit of 7 keeps spaces in the name. For example, "me 1 500 100 10 20 Big Bob"
            // gives the name "Big Bob".
            me.name = line.split(" ", 7)[6];
        } else if (a[0].equals("bag")) {
            GameWorld.me.bag = DialogManager.items(a[1]);
        } else if (a[0].equals("box")) {
            GameWorld.me.box = DialogManager.items(a[1]);
        } else if (a[0].equals("maps")) {
            // substring(5) skips the "maps " prefix, and the names are separated by "|".
            MapInfo.mapNames = line.substring(5).split("\\|");
        } else if (a[0].equals("map")) {
            MapInfo.currentMap = Integer.parseInt(a[1]);
            MapInfo.currentZone = Integer.parseInt(a[2]);
            // Players from the previous map are dropped, and the "enter" lines that follow rebuild
            // the list.
            PlayerState.players.removeAllElements();
        } else if (a[0].equals("enter")) {
            GameWorld p = new GameWorld();
            p.charId = Integer.parseInt(a[1]);
            p.posX = Integer.parseInt(a[2]);
            p.posY = Integer.parseInt(a[3]);
            p.name = line.split(" ", 5)[4];
            PlayerState.players.addElement(p);
        } else if (a[0].equals("leave")) {
            int charId = Integer.parseInt(a[1]);
            // Walking backwards keeps removals from shifting elements not yet checked. Every entry
            // with that id is removed, duplicates included.
            for (int i = PlayerState.players.size() - 1; i >= 0; i--) {
                if (((GameWorld) PlayerState.players.elementAt(i)).charId == charId) {
                    PlayerState.players.removeElementAt(i);
                }
            }
        } else if (a[0].equals("chat")) {
            if (bot != null) {
                // The limit of 3 keeps the whole message. For example, "chat Bob hello there"
                // passes "Bob" and "hello there".
                bot.handleTradeCommand(a[1], line.split(" ", 3)[2]);
            }
        } else if (a[0].equals("invite")) {
            if (bot != null) {
                // The line carries the character id first and the name second; the call takes them
                // in the opposite order.
                bot.beginTrade(a[2], Integer.parseInt(a[1]));
            }
        } else if (a[0].equals("trade")) {
            PlayerState state = PlayerState.getInstance();
            if (a[1].equals("open")) {
                // "open" resets the partner side to state 0, no xu and twelve empty slots. "lock"
                // then sets state 1 and "confirm" sets state 2.
                state.partnerTradeState = 0;
                state.partnerTradeXu = 0;
                PlayerState.partnerTradeItems = new InventoryItem[12];
                PlayerState.tradeOpen = true;
            } else if (a[1].equals("lock")) {
                state.partnerTradeXu = Integer.parseInt(a[2]);
                PlayerState.partnerTradeItems = DialogManager.items(a[3]);
                state.partnerTradeState = 1;
            } else if (a[1].equals("confirm")) {
                state.partnerTradeState = 2;
            } else if (a[1].equals("cancel")) {
                PlayerState.tradeOpen = false;
                // "cancel" also raises TradeManager.abortRequested; "done" only closes the window.
                TradeManager.abortRequested = true;
            } else if (a[1].equals("done")) {
                PlayerState.tradeOpen = false;
            }
        } else if (a[0].equals("pong")) {
            ChatHelper.pong();
        }
    }
}
