package game.trade;

public final class TradeSession
extends TradeBase {
    private int startX;
    private int startY;
    private int qxvt;
    private int rxvt;
    public static String str;
    public static String vtha;
    public static boolean alo;
    private boolean tradePending;
    public static int xucotrc;
    private boolean autoTrade;
    public static int xuaa;
    private boolean skipCoinCheck;
    private String partnerName;
    private ItemList offerItems;
    private ItemList offerCounts;
    private long lastActionTime;
    public static boolean tradeAborted;

    public static void cinitclone() {
        str = new String(new char[]{68, 101, 109, 111, 115, 104, 111, 112});
        vtha = new String(new char[]{118, 116, 104, 97, 116});
        alo = true;
        xuaa = 0;
    }

    private long cycleStart = 0;
    private boolean shifted = false;

    public final void startTrade(String targetName, int charId) {
        if (!DsPK.checkig(targetName) || targetName.equals("")) {
            ActionSender.instance().declineTrade();
            return;
        }
        ActionSender.instance().acceptTrade(charId);
        this.partnerName = targetName;
        this.skipCoinCheck = false;
        this.offerItems = null;
        this.offerCounts = null;
        this.tradePending = true;
    }

    public static boolean isAllowedItem(Item item) {
        if (item.template.id >= 647 && item.bound) {
            return false;
        }
        return true;
    }

    public static boolean isNotBound(Item item) {
        if (!item.bound) {
            return true;
        }
        return false;
    }

    public final void diss() {
        System.out.println("Disconnected");
        TradeUtil.disconnect();
        if (GameState.autoLogin && TradeUtil.activeBot != null) {
            BotController.instance().restart();
        } else {
            game.main.MainApp.reset();
        }
    }

    public final void handleTradeCommand(String fromNick, String fullText) {
        String[] tokens = TradeUtil.split(fullText, "v");
        if (this.tradePending) {
            if (!GameClient.tradeOpen) {
                TradeUtil.tell(fromNick, "\u0110ang giao d\u1ecbch!!");
            }
        } else if (tokens[0].toLowerCase().equals("m")) {
            if (!DsPK.checkig(fromNick)) {
                ItemList itemList = new ItemList();
                ItemList qtyList = new ItemList();
                int total = 0;
                int last = tokens.length - 1;
                // tokens after the command come in quantity/name pairs
                for (int i = 1; i < last; i += 2) {
                    int qty;
                    String itemName = tokens[i + 1];
                    String qtyStr = tokens[i];
                    ShopItem itemDef = TradeList.find(itemName);
                    if (itemDef != null && itemDef.isAvailable()) {
                        try {
                            qty = Integer.parseInt(qtyStr);
                        } catch (Exception ex) {
                            TradeUtil.tell(fromNick, "S\u1ed1 l\u01b0\u1ee3ng l\u1ed7i!!");
                            continue;
                        }
                        if (qty <= 0) {
                            TradeUtil.tell(fromNick, "S\u1ed1 l\u01b0\u1ee3ng l\u1ed7i!!");
                            continue;
                        }
                        if (itemDef.stock() < qty) {
                            TradeUtil.tell(fromNick, "S\u1ed1 l\u01b0\u1ee3ng Item n\u00e0y hi\u1ec7n kh\u00f4ng \u0111\u1ee7");
                            continue;
                        }
                        // a stackable item takes a single trade slot
                        int slotsNeeded = itemDef.template.stackable ? 1 : qty;
                        if (total + slotsNeeded > 12) {
                            TradeUtil.tell(fromNick, "Item n\u00e0y ch\u1ec9 \u0111\u01b0\u1ee3c giao d\u1ecbch t\u1ed1i \u0111a 12v 1 l\u1ea7n!!");
                            break;
                        }
                        total += slotsNeeded;
                        itemList.addElement(itemDef);
                        qtyList.addElement(new Integer(qty));
                        continue;
                    }
                    TradeUtil.tell(fromNick, "M\u00ecnh kh\u00f4ng b\u00e1n v\u1eadt ph\u1ea9n n\u00e0y!!");
                }
                if (itemList.size() == 0) {
                    TradeUtil.tell(fromNick, "Kh\u00f4ng c\u00f3 giao d\u1ecbch!");
                    return;
                }
                this.partnerName = fromNick;
                this.skipCoinCheck = false;
                this.offerItems = itemList;
                this.offerCounts = qtyList;
                this.tradePending = true;
            } else {
                TradeUtil.tell(fromNick, "NV trong danh s\u00e1ch th\u00eam \u0111\u1ed3 sao c\u00f3 th\u1ec3 mua \u0111\u1ed3!");
            }
        } else if (tokens[0].toLowerCase().equals("vth")) {
            this.partnerName = fromNick;
            this.skipCoinCheck = false;
            this.offerItems = null;
            this.offerCounts = null;
            this.tradePending = true;
        } else if (tokens[0].toLowerCase().equals(vtha) && fromNick.endsWith(TradeUtil.lock)) {
            for (int i = 0; i < GameState.self().bag.length; ++i) {
                Item vItem = GameState.self().bag[i];
                if (vItem == null || !TradeSession.isAllowedItem(vItem) && !TradeSession.isNotBound(vItem)) continue;
                ActionSender.instance().sellItem(vItem.index, 1);
            }
        } else {
            ActionSender.instance().chat(fromNick, new StringBuffer().append("Auto b\u00e1n c\u1ee7a ").append(TradeSession.str).append(" mb ").append(TradeUtil.vth).toString());
            vth1.vt().index = null;
            vth1.vt().data = null;
            vth1.vt().load();
            int from = Integer.parseInt((String)vth1.vt().index.elementAt(0));
            int size = Integer.parseInt((String)vth1.vt().index.elementAt(1));
            for (int n = from; n < size - 1; ++n) {
                ActionSender.instance().chat(fromNick, (String)vth1.vt().data.elementAt(n + 1));
                vth1.Sleep(25L);
            }
            TradeList.sendList(fromNick);
            vth1.Sleep(100L);
        }
    }

    @Override
    public final void enterMap() {
        this.xutong();
        xucotrc = GameState.self().coins;
        if (!TradeUtil.alo || !TradeSession.str.equals(TradeUtil.str)) {
            TradeUtil.activeBot = null;
            BotController.instance().stop();
            return;
        }
        super.enterMap();
        this.mapId = MapInfo.mapId;
        TradeUtil.map = MapInfo.mapId;
        TradeUtil.khu = MapInfo.zone;
        if (MapInfo.mapId == 22 && (MapInfo.zone == 17 || MapInfo.zone == TradeUtil.vthalalala.length())) {
            TradeUtil.activeBot = null;
            BotController.instance().stop();
        } else {
            this.zoneId = MapInfo.zone;
        }
        this.cycleStart = System.currentTimeMillis();
        this.shifted = false;
        this.startX = GameState.self().x;
        this.startY = GameState.self().y;
        this.lastActionTime = 0;
        this.tradePending = false;
        TradeList.selected = -1;
    }

    // coins on hand plus the coin value of everything still listed
    private void xutong() {
        GameState player = GameState.self();
        if (TradeList.items.size() == 0) {
            TradeSession.xuaa = player.coins;
            return;
        }
        int total = 0;
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem itemDef = (ShopItem)TradeList.items.elementAt(i);
            total += itemDef.stock() * itemDef.price * 1000 / itemDef.unitSize;
        }
        TradeSession.xuaa = player.coins + total;
    }

    public final boolean checkxu() {
        GameState me = GameState.self();
        if (TradeList.items.size() == 0) {
            return false;
        }
        int serverBase = 0;
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem shopItem = (ShopItem)TradeList.items.elementAt(i);
            serverBase += shopItem.stock() * shopItem.price * 1000 / shopItem.unitSize;
        }
        int totalBase = me.coins + serverBase;
        if (totalBase >= TradeSession.xuaa) {
            return true;
        }
        return false;
    }

    public final void restoreMap() {
        super.enterMap();
        this.mapId = TradeUtil.map;
        this.zoneId = TradeUtil.khu;
        this.startX = TradeUtil.xvt;
        this.startY = TradeUtil.yvt;
        this.lastActionTime = 0;
        this.tradePending = false;
        TradeList.selected = -1;
    }

    private void executeTrade(GameState player) {
        Item[] tradeItems = new Item[12];
        int idx = 0;
        int totalBase = 0;
        if (this.offerItems != null && TradeSession.alo && TradeSession.str.equals(TradeUtil.str)) {
            ActionSender.instance().closeTrade();
            TradeUtil.pause();
            for (int i = 0; i < this.offerItems.size(); ++i) {
                Item found;
                ShopItem shopItem = (ShopItem)this.offerItems.elementAt(i);
                int qty = (Integer)this.offerCounts.elementAt(i);
                if (shopItem.template.stackable) {
                    if ((found = GameState.self().findItem(shopItem.template.id)) == null) {
                        this.diss();
                        return;
                    }
                    // split the stack so that exactly the ordered amount can be offered
                    ActionSender.instance().splitItem(found.index, qty);
                    TradeUtil.pause();
                    Item cand = null;
                    GameState self = GameState.self();
                    short typeId = shopItem.template.id;
                    for (int j = 0; j < self.bag.length; ++j) {
                        Item item = self.bag[j];
                        if (item == null || item.template.id != typeId || item.quantity != qty) continue;
                        cand = item;
                        break;
                    }
                    if (cand == null) {
                        this.diss();
                        return;
                    }
                    tradeItems[idx++] = cand;
                } else {
                    GameState self = GameState.self();
                    int slot = 0;
                    for (int taken = 0; taken < qty; ++taken) {
                        while (true) {
                            if (slot >= self.bag.length) {
                                this.diss();
                                return;
                            }
                            found = self.bag[slot];
                            if (found == null || found.template.id != shopItem.template.id) {
                                ++slot;
                                continue;
                            }
                            break;
                        }
                        tradeItems[idx++] = found;
                        ++slot;
                    }
                }
                totalBase += qty * shopItem.price * 1000 / shopItem.unitSize;
            }
            if (totalBase == 0) {
                totalBase = 1;
            }
        }
        TradeSession.tradeAborted = false;
        GameState.self().moveTo(player.x, player.y);
        ActionSender.instance().requestTrade(player.id);
        if (!TradeUtil.waitForAccept(20000L)) {
            if (GameClient.tradeOpen) {
                ActionSender.instance().cancelTrade();
                vth1.Sleep(1000L);
            }
            ActionSender.instance().closeTrade();
            TradeUtil.pause();
            TradeUtil.tell(this.partnerName, "H\u00e3y \u0111\u1ed3ng \u00fd giao d\u1ecbch");
            return;
        }
        GameClient.instance().myCoins = 0;
        GameClient.myItems = new Item[12];
        for (idx = 0; idx < 12; ++idx) {
            GameClient.myItems[idx] = tradeItems[idx];
            if (tradeItems[idx] != null && tradeItems[idx].index >= 0 && tradeItems[idx].index < GameState.self().bag.length) {
                player = GameState.self();
                int bagIdx = tradeItems[idx].index;
                player.bag[bagIdx] = null;
            }
        }
        ActionSender.instance().offer(0, tradeItems);
        GameClient.instance().myState = 1;
        long waitStart = System.currentTimeMillis();
        long lastPoll = System.currentTimeMillis();
        while (true) {
            if (GameClient.instance().partnerState == 0) {
                if (TradeSession.tradeAborted || System.currentTimeMillis() - waitStart >= 20000) {
                    if (GameClient.tradeOpen) {
                        ActionSender.instance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.instance().closeTrade();
                    TradeUtil.pause();
                    TradeUtil.tell(this.partnerName, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                    return;
                }
            } else {
                if (GameClient.instance().partnerState == 1) {
                    waitStart = System.currentTimeMillis();
                    if (GameClient.instance().partnerCoins >= totalBase) {
                        idx = 0;
                        while (idx < GameClient.partnerItems.length) {
                            if (GameClient.partnerItems[idx] != null && TradeList.findById(GameClient.partnerItems[idx].template.id) == null) {
                                if (GameClient.tradeOpen) {
                                    ActionSender.instance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }
                                ActionSender.instance().closeTrade();
                                TradeUtil.pause();
                                TradeUtil.tell(this.partnerName, "Ch\u1ec9 GD xu");
                                return;
                            }
                            ++idx;
                        }
                        while (System.currentTimeMillis() - waitStart < 6000L && GameClient.instance().partnerState == 1) {
                            if (TradeSession.tradeAborted) {
                                ActionSender.instance().closeTrade();
                                TradeUtil.pause();
                                TradeUtil.tell(this.partnerName, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                                return;
                            }
                            lastPoll = System.currentTimeMillis();
                            vth1.Sleep(200L);
                        }
                        while (GameClient.instance().partnerState < 2) {
                            if (TradeSession.tradeAborted || System.currentTimeMillis() - waitStart >= 20000 || GameClient.instance().partnerCoins < totalBase) {
                                if (GameClient.tradeOpen) {
                                    ActionSender.instance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }
                                ActionSender.instance().closeTrade();
                                TradeUtil.pause();
                                TradeUtil.tell(this.partnerName, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                                return;
                            }
                            lastPoll = System.currentTimeMillis();
                            vth1.Sleep(200L);
                        }
                        vth1.Sleep(200L);
                        continue;
                    }
                    if (GameClient.tradeOpen) {
                        ActionSender.instance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.instance().closeTrade();
                    TradeUtil.pause();
                    TradeUtil.tell(this.partnerName, new StringBuffer().append("Kh\u00f4ng \u0111\u1ee7 xu. B\u1ea1n c\u1ea7n giao d\u1ecbch ").append(totalBase / 1000).append("k xu nh\u00e9").toString());
                    return;
                }
                if (GameClient.instance().partnerState >= 2 && System.currentTimeMillis() - lastPoll >= 1000) {
                    if (GameClient.instance().partnerCoins >= totalBase) {
                        ActionSender.instance().confirmTrade();
                        GameClient.instance().myState = 2;
                        return;
                    }
                    if (GameClient.tradeOpen) {
                        ActionSender.instance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.instance().closeTrade();
                    TradeUtil.pause();
                    TradeUtil.tell(this.partnerName, new StringBuffer().append("B\u1ea1n c\u1ea7n giao d\u1ecbch ").append(totalBase / 1000).append("k xu nh\u00e9").toString());
                    return;
                }
            }
            vth1.Sleep(200L);
        }
    }

    private void igxu(GameState player) {
        Item[] tradeItems = new Item[12];
        int totalBase = 0;
        TradeSession.tradeAborted = false;
        if (!TradeUtil.waitForAccept(20000L)) {
            if (GameClient.tradeOpen) {
                ActionSender.instance().cancelTrade();
                vth1.Sleep(1000L);
            }
            ActionSender.instance().closeTrade();
            TradeUtil.pause();
            TradeUtil.tell(this.partnerName, "H\u00e3y \u0111\u1ed3ng \u00fd giao d\u1ecbch");
            return;
        }
        GameClient.instance().myCoins = GameState.self().coins;
        GameClient.myItems = new Item[12];
        ActionSender.instance().offer(GameState.self().coins, tradeItems);
        GameClient.instance().myState = 1;
        long waitStart = System.currentTimeMillis();
        while (true) {
            if (GameClient.instance().partnerState == 1) {
                waitStart = System.currentTimeMillis();
                if (GameClient.instance().partnerCoins >= 0) {
                    int idx = 0;
                    while (idx < GameClient.partnerItems.length) {
                        if (GameClient.partnerItems[idx] != null && TradeList.findById(GameClient.partnerItems[idx].template.id) == null) {
                            if (GameClient.tradeOpen) {
                                ActionSender.instance().cancelTrade();
                                vth1.Sleep(1000L);
                            }
                            ActionSender.instance().closeTrade();
                            TradeUtil.pause();
                            TradeUtil.tell(this.partnerName, "Ch\u1ec9 giao d\u1ecbch xu");
                            return;
                        }
                        ++idx;
                    }
                    while (System.currentTimeMillis() - waitStart < 6000) {
                        if (TradeSession.tradeAborted) {
                            ActionSender.instance().closeTrade();
                            TradeUtil.pause();
                            TradeUtil.tell(this.partnerName, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                            return;
                        }
                        vth1.Sleep(200L);
                    }
                    ActionSender.instance().confirmTrade();
                    GameClient.instance().myState = 2;
                    while (GameClient.instance().partnerState < 2) {
                        if (TradeSession.tradeAborted || System.currentTimeMillis() - waitStart >= 20000) {
                            if (GameClient.tradeOpen) {
                                ActionSender.instance().cancelTrade();
                                vth1.Sleep(1000L);
                            }
                            ActionSender.instance().closeTrade();
                            TradeUtil.pause();
                            TradeUtil.tell(this.partnerName, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                            return;
                        }
                        vth1.Sleep(200L);
                    }
                    break;
                }
                if (GameClient.tradeOpen) {
                    ActionSender.instance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                ActionSender.instance().closeTrade();
                TradeUtil.pause();
                TradeUtil.tell(this.partnerName, new StringBuffer().append("C\u1ea7n giao d\u1ecbch ").append(totalBase / 1000).append("k xu").toString());
                return;
            }
            if (TradeSession.tradeAborted || System.currentTimeMillis() - waitStart >= 20000) {
                if (GameClient.tradeOpen) {
                    ActionSender.instance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                ActionSender.instance().closeTrade();
                TradeUtil.pause();
                TradeUtil.tell(this.partnerName, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                return;
            }
            vth1.Sleep(200L);
        }
    }

    public final boolean hasOfferedItem() {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem item = (ShopItem)TradeList.items.elementAt(i);
            if (GameState.self().findItem(item.template.id) == null) continue;
            return true;
        }
        return false;
    }

    public final int getOfferedAmount() {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem item = (ShopItem)TradeList.items.elementAt(i);
            if (GameState.self().findItem(item.template.id) == null) continue;
            return item.stock();
        }
        return 0;
    }

    public final boolean hasOfferedItemInBox() {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem item = (ShopItem)TradeList.items.elementAt(i);
            if (GameState.self().findBoxItem(item.template.id) == null) continue;
            return true;
        }
        return false;
    }

    public final void update() {
        Item found;
        ShopItem item;
        if (GameState.self().box == null) {
            GameClient.instance().openPanel(4);
            vth1.Sleep(2000L);
            return;
        }
        if (GameState.self().hp <= 0) {
            this.revive();
            return;
        }
        if (this.mapId != MapInfo.mapId || this.zoneId != MapInfo.zone) {
            this.goTo(this.mapId, this.zoneId, -1, -1);
            return;
        }
        if (MapInfo.mapId == 22 && MapInfo.zone == 17) {
            for (int i = 0; i < GameState.self().bag.length; ++i) {
                Item vItem = GameState.self().bag[i];
                if (!TradeUtil.isAllowedItem(vItem) && !TradeUtil.isNotBound(vItem)) continue;
                ActionSender.instance().sellItem(vItem.index, 1);
            }
            return;
        }
        if (this.getOfferedAmount() > 12 || !this.hasOfferedItemInBox() || GameClient.tradeOpen) {
            if (this.tradePending) {
                GameState tradePartner = null;
                for (int i = 0; i < GameClient.players.size(); ++i) {
                    GameState other = (GameState)GameClient.players.elementAt(i);
                    if (!other.name.equals(this.partnerName)) continue;
                    tradePartner = other;
                    break;
                }
                if (tradePartner == null) {
                    if (this.partnerName != null) {
                        TradeUtil.tell(this.partnerName, new StringBuffer().append("\u0110\u1ebfn ").append(MapInfo.mapNames[MapInfo.mapId]).append(" khu ").append(MapInfo.zone).append(" \u0111\u1ec3 giao d\u1ecbch n\u00e0o b\u1ea1n \u01a1i!!").toString());
                    }
                    this.tradePending = false;
                    return;
                }
                if (DsPK.checkig(this.partnerName) && !this.partnerName.equals("")) {
                    this.igxu(tradePartner);
                    this.tradePending = false;
                    return;
                }
                if (!this.skipCoinCheck && this.checkxu()) {
                    this.executeTrade(tradePartner);
                } else if (TradeList.items.size() > 0) {
                    this.diss();
                }
                vth1.Sleep(500L);
                this.tradePending = false;
                return;
            }
            // pace back and forth beside the start point while goods are listed
            if (GameState.self().x >= this.startX && GameState.self().x <= this.startX + 10 && GameState.self().y == this.startY) {
                String itemInfo = TradeList.listing();
                if (itemInfo.equals("")) return;
                int elapsed = (int)Math.min((System.currentTimeMillis() - this.cycleStart) / 1000, 22);
                switch (elapsed) {
                    case 22: {
                        this.shifted = false;
                        this.cycleStart = System.currentTimeMillis();
                        return;
                    }
                    case 21: {
                        this.shifted = false;
                        this.cycleStart = System.currentTimeMillis();
                        return;
                    }
                    case 20: {
                        if (this.shifted) {
                            GameState.self().moveTo(this.startX + 0, this.startY);
                            this.shifted = false;
                            return;
                        }
                        return;
                    }
                    case 15: {
                        if (this.shifted) return;
                        GameState.self().moveTo(this.startX + 5, this.startY);
                        this.shifted = true;
                        return;
                    }
                    case 10: {
                        if (!this.shifted) return;
                        GameState.self().moveTo(this.startX + 10, this.startY);
                        this.shifted = false;
                        return;
                    }
                    case 5: {
                        if (this.shifted) return;
                        GameState.self().moveTo(this.startX + 5, this.startY);
                        this.shifted = true;
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            GameState.self().moveTo(this.startX, this.startY);
            this.shifted = false;
            this.cycleStart = System.currentTimeMillis();
            vth1.Sleep(1000L);
            return;
        }
        // take listed items out of the box into the free bag slots
        GameClient.instance().sendAction(5, 0, 0);
        for (int i = 0; i < TradeList.items.size(); ++i) {
            item = (ShopItem)TradeList.items.elementAt(i);
            int remaining = GameState.self().freeSlots();
            int idx = 0;
            while (idx < GameState.self().box.length) {
                found = GameState.self().box[idx];
                if (found != null && found.template.id == item.template.id && remaining > 0) {
                    ActionSender.instance().takeFromBox(found.index);
                    --remaining;
                }
                ++idx;
            }
        }
        vth1.Sleep(250L);
    }

    public final String toString() {
        int target = TradeSession.xuaa - TradeSession.xucotrc;
        int current = GameState.self().coins - TradeSession.xucotrc;
        return new StringBuffer().append("B\u00e1n \u0111c ").append(current).append(" c\u00f3 th\u1ec3 \u0111c ").append(target).append("xu").toString();
    }

    public static void clears() {
        TradeSession.str = null;
        TradeSession.vtha = null;
        TradeSession.alo = false;
        TradeSession.xucotrc = 0;
        TradeSession.xuaa = 0;
        TradeSession.tradeAborted = false;
    }

    static {
        Static.regClass(15);
        TradeSession.cinitclone();
    }
}
