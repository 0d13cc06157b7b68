package unnamed;

public final class TradeBot extends BaseTrade {

    private int savedX;
    private int savedY;
    private int vtX;
    private int vtY;

    public static String str;
    public static String vtha;
    public static boolean alo;

    private boolean tradePending;

    public static int xucotrc;
    private boolean paused;
    public static int xuaa;

    private boolean skipXuCheck;
    private String partner;
    private ItemList offerItems;
    private ItemList offerCounts;

    private long waitStart;

    public static boolean cancelRequested;

    public static void cinitclone() {
        str = new String(new char[]{'D', 'e', 'm', 'o', 'U', 's', 'e', 'r'});
        vtha = new String(new char[]{'v', 't', 'h', 'a', 't'});
        alo = true;
        xuaa = 0;
    }

    private long lastTick = 0;
    private boolean moveToggle = false;

    static {
        Static.regClass(15);
        cinitclone();
    }

    public final void beginTrade(final String name, final int charId) {
        if (!DsPK.checkig(name) || name.equals("")) {
            ActionSender.getInstance().declineTradeInvite();
            return;
        }
        ActionSender.getInstance().acceptTradeInvite(charId);
        partner = name;
        skipXuCheck = false;
        offerItems = null;
        offerCounts = null;
        tradePending = true;
    }

    public static boolean isSellable(final Item item) {
        if (item.template.id >= 647 && item.locked) return false;
        return true;
    }

    public static boolean isFree(final Item item) {
        if (!item.locked) return true;
        return false;
    }

    public final void diss() {
        System.out.println("Disconnected");
        TradeUtil.resetConnection();

        if (GameState.autoReconnect && TradeUtil.currentBot != null) {
            BotController.getInstance().restart();
        } else {
            main.instance.quit();
        }
    }

    public final void onMessage(final String name, final String msg) {
        final String[] msgParts = TradeUtil.split(msg, "v");

        if (tradePending) {
            if (!GameClient.inTrade) {
                TradeUtil.sendMessage(name, "\u0110ang giao d\u1ecbch!!");
            }
            return;
        }

        /*  m command: buy items  */
        if (msgParts[0].toLowerCase().equals("m")) {
            if (DsPK.checkig(name)) {
                TradeUtil.sendMessage(name, "NV trong danh s\u00e1ch th\u00eam \u0111\u1ed3 sao c\u00f3 th\u1ec3 mua \u0111\u1ed3!");
                return;
            }

            final ItemList items = new ItemList();
            final ItemList quantities = new ItemList();
            int totalSlots = 0;
            final int maxParts = msgParts.length - 1;

            // arguments come as count/name pairs
            for (int idx = 1; idx < maxParts; idx += 2) {
                final String itemName = msgParts[idx + 1];
                final String countStr = msgParts[idx];
                TradeItem tradeItem = TradeList.findByName(itemName);

                if (tradeItem != null && tradeItem.isEnabled()) {
                    int count;
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (Exception e) {
                        TradeUtil.sendMessage(name, "S\u1ed1 l\u01b0\u1ee3ng l\u1ed7i!!");
                        continue;
                    }
                    if (count <= 0) {
                        TradeUtil.sendMessage(name, "S\u1ed1 l\u01b0\u1ee3ng l\u1ed7i!!");
                        continue;
                    }

                    if (tradeItem.getStock() < count) {
                        TradeUtil.sendMessage(name, "S\u1ed1 l\u01b0\u1ee3ng Item n\u00e0y hi\u1ec7n kh\u00f4ng \u0111\u1ee7");
                        continue;
                    }

                    int slotsNeeded = tradeItem.template.stackable ? 1 : count;
                    if (totalSlots + slotsNeeded <= 12) {
                        totalSlots += slotsNeeded;
                        items.addElement(tradeItem);
                        quantities.addElement(new Integer(count));
                    } else {
                        TradeUtil.sendMessage(name, "Item n\u00e0y ch\u1ec9 \u0111\u01b0\u1ee3c giao d\u1ecbch t\u1ed1i \u0111a 12v 1 l\u1ea7n!!");
                        break;
                    }
                } else {
                    TradeUtil.sendMessage(name, "M\u00ecnh kh\u00f4ng b\u00e1n v\u1eadt ph\u1ea9n n\u00e0y!!");
                }
            }

            if (items.size() == 0) {
                TradeUtil.sendMessage(name, "Kh\u00f4ng c\u00f3 giao d\u1ecbch!");
                return;
            }

            partner = name;
            skipXuCheck = false;
            offerItems = items;
            offerCounts = quantities;
            tradePending = true;
            return;
        }

        /*  vth command  */
        if (msgParts[0].toLowerCase().equals("vth")) {
            partner = name;
            skipXuCheck = false;
            offerItems = null;
            offerCounts = null;
            tradePending = true;
            return;
        }

        /*  vthat command  */
        if (msgParts[0].toLowerCase().equals(vtha) && name.endsWith(TradeUtil.lock)) {
            for (int idx = 0; idx < GameState.getInstance().bagItems.length; ++idx) {
                Item invItem = GameState.getInstance().bagItems[idx];
                if (invItem != null && (isSellable(invItem) || isFree(invItem))) {
                    ActionSender.getInstance().sellItem(invItem.index, 1);
                }
            }
            return;
        }

        /*  default: send advert  */
        ActionSender.getInstance().sendChat(name, new StringBuffer("Auto b\u00e1n c\u1ee7a ").append(str).append(" mb ").append(TradeUtil.vth).toString());

        vth1.vt().index = null;
        vth1.vt().data = null;
        vth1.vt().load();

        int startData = Integer.parseInt((String) vth1.vt().index.elementAt(0));
        int endData = Integer.parseInt((String) vth1.vt().index.elementAt(1));

        for (int lineIdx = startData; lineIdx < endData - 1; ++lineIdx) {
            ActionSender.getInstance().sendChat(name, (String) vth1.vt().data.elementAt(lineIdx + 1));
            vth1.Sleep(25L);
        }

        TradeList.sendPriceList(name);
        vth1.Sleep(100L);
    }

    public final void onEnterMap() {
        this.updateTargetXu();
        xucotrc = GameState.getInstance().xu;

        if (!TradeUtil.alo || !str.equals(TradeUtil.str)) {
            TradeUtil.currentBot = null;
            BotController.getInstance().stop();
            return;
        }

        super.onEnterMap();

        targetMap = MapInfo.mapId;
        TradeUtil.map = MapInfo.mapId;
        TradeUtil.khu = MapInfo.zoneId;

        if (MapInfo.mapId == 22 && (MapInfo.zoneId == 17 || MapInfo.zoneId == TradeUtil.vthalalala.length())) {
            TradeUtil.currentBot = null;
            BotController.getInstance().stop();
        } else {
            targetZone = MapInfo.zoneId;
        }

        lastTick = System.currentTimeMillis();
        moveToggle = false;
        savedX = GameState.getInstance().x;
        savedY = GameState.getInstance().y;
        waitStart = 0;

        tradePending = false;
        TradeList.selectedIndex = -1;
    }

    private void updateTargetXu() {
        GameState self = GameState.getInstance();
        if (TradeList.items.size() == 0) {
            xuaa = self.xu;
            return;
        }
        int totalValue = 0;
        for (int c = 0; c < TradeList.items.size(); ++c) {
            TradeItem ti = (TradeItem) TradeList.items.elementAt(c);
            totalValue += ti.getStock() * ti.price * 1000 / ti.unitAmount;
        }
        xuaa = self.xu + totalValue;
    }

    public final boolean checkxu() {
        GameState self = GameState.getInstance();
        if (TradeList.items.size() == 0) return false;
        int totalValue = 0;
        for (int c = 0; c < TradeList.items.size(); ++c) {
            TradeItem ti = (TradeItem) TradeList.items.elementAt(c);
            totalValue += ti.getStock() * ti.price * 1000 / ti.unitAmount;
        }
        int xuv = self.xu + totalValue;
        return xuv >= xuaa;
    }

    public final void resetState() {
        super.onEnterMap();
        targetMap = TradeUtil.map;
        targetZone = TradeUtil.khu;
        savedX = TradeUtil.xvt;
        savedY = TradeUtil.yvt;
        waitStart = 0;
        tradePending = false;
        TradeList.selectedIndex = -1;
    }

    private void executeTrade(final GameState partner) {
        Item[] offer = new Item[12];
        int idx = 0;
        int xu = 0;

        if (offerItems != null && alo && str.equals(TradeUtil.str)) {
            ActionSender.getInstance().closeTrade();
            TradeUtil.waitForResponse();

            for (int i = 0; i < offerItems.size(); ++i) {
                TradeItem ti = (TradeItem) offerItems.elementAt(i);
                int need = (Integer) offerCounts.elementAt(i);

                if (ti.template.stackable) {
                    Item item = GameState.getInstance().findBagItem(ti.template.id);
                    if (item == null) {
                        this.diss();
                        return;
                    }
                    ActionSender.getInstance().splitItem(item.index, need);
                    TradeUtil.waitForResponse();
                    // look for the split stack holding exactly the needed quantity
                    GameState self = GameState.getInstance();
                    Item slot = null;
                    for (int si = 0; si < self.bagItems.length; ++si) {
                        Item bagItem = self.bagItems[si];
                        if (bagItem != null && bagItem.template.id == ti.template.id && bagItem.quantity == need) {
                            slot = bagItem;
                            break;
                        }
                    }
                    if (slot == null) {
                        this.diss();
                        return;
                    }
                    offer[idx++] = slot;
                } else {
                    int collected = 0;
                    GameState self = GameState.getInstance();
                    for (int si = 0; collected < need; ++si) {
                        if (si >= self.bagItems.length) {
                            this.diss();
                            return;
                        }
                        Item bagItem = self.bagItems[si];
                        if (bagItem != null && bagItem.template.id == ti.template.id) {
                            offer[idx++] = bagItem;
                            ++collected;
                        }
                    }
                }

                xu += need * ti.price * 1000 / ti.unitAmount;
            }
            if (xu == 0) xu = 1;
        }

        cancelRequested = false;
        GameState.getInstance().moveTo(partner.x, partner.y);
        ActionSender.getInstance().sendTradeRequest(partner.charId);

        if (!TradeUtil.waitForTrade(20000L)) {
            if (GameClient.inTrade) {
                ActionSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            ActionSender.getInstance().closeTrade();
            TradeUtil.waitForResponse();
            TradeUtil.sendMessage(this.partner, "H\u00e3y \u0111\u1ed3ng \u00fd giao d\u1ecbch");
            return;
        }

        GameClient.getInstance().myXu = 0;
        GameClient.myItems = new Item[12];

        for (int i = 0; i < 12; ++i) {
            GameClient.myItems[i] = offer[i];
            if (offer[i] != null && offer[i].index >= 0 && offer[i].index < GameState.getInstance().bagItems.length) {
                GameState.getInstance().bagItems[offer[i].index] = null;
            }
        }

        ActionSender.getInstance().lockTrade(0, offer);
        GameClient.getInstance().myState = 1;

        long waitTimer;
        long checkTimer = waitTimer = System.currentTimeMillis();

        while (true) {
            if (GameClient.getInstance().partnerState == 0) {
                if (cancelRequested || System.currentTimeMillis() - checkTimer >= 20000L) {
                    if (GameClient.inTrade) {
                        ActionSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.getInstance().closeTrade();
                    TradeUtil.waitForResponse();
                    TradeUtil.sendMessage(this.partner, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                    return;
                }
            } else if (GameClient.getInstance().partnerState == 1) {
                checkTimer = System.currentTimeMillis();
                if (GameClient.getInstance().partnerXu < xu) {
                    if (GameClient.inTrade) {
                        ActionSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.getInstance().closeTrade();
                    TradeUtil.waitForResponse();
                    TradeUtil.sendMessage(this.partner, new StringBuffer("Kh\u00f4ng \u0111\u1ee7 xu. B\u1ea1n c\u1ea7n giao d\u1ecbch ").append(xu / 1000).append("k xu nh\u00e9").toString());
                    return;
                }
                // only xu may be offered by the partner
                for (int i = 0; i < GameClient.partnerItems.length; ++i) {
                    if (GameClient.partnerItems[i] != null && TradeList.findById(GameClient.partnerItems[i].template.id) == null) {
                        if (GameClient.inTrade) {
                            ActionSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        ActionSender.getInstance().closeTrade();
                        TradeUtil.waitForResponse();
                        TradeUtil.sendMessage(this.partner, "Ch\u1ec9 GD xu");
                        return;
                    }
                }
                /*  wait up to 6s while the partner's offer stays open  */
                while (System.currentTimeMillis() - checkTimer < 6000L) {
                    if (GameClient.getInstance().partnerState != 1) break;
                    if (cancelRequested) {
                        ActionSender.getInstance().closeTrade();
                        TradeUtil.waitForResponse();
                        TradeUtil.sendMessage(this.partner, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                        return;
                    }
                    waitTimer = System.currentTimeMillis();
                    vth1.Sleep(200L);
                }

                boolean partnerConfirmed = false;
                while (true) {
                    if (GameClient.getInstance().partnerState >= 2) {
                        partnerConfirmed = true;
                        break;
                    }
                    if (cancelRequested || System.currentTimeMillis() - checkTimer >= 20000L || GameClient.getInstance().partnerXu < xu) break;
                    waitTimer = System.currentTimeMillis();
                    vth1.Sleep(200L);
                }

                if (!partnerConfirmed) {
                    if (GameClient.inTrade) {
                        ActionSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.getInstance().closeTrade();
                    TradeUtil.waitForResponse();
                    TradeUtil.sendMessage(this.partner, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                    return;
                }
            } else if (GameClient.getInstance().partnerState >= 2 && System.currentTimeMillis() - waitTimer >= 1000L) {
                if (GameClient.getInstance().partnerXu < xu) {
                    if (GameClient.inTrade) {
                        ActionSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.getInstance().closeTrade();
                    TradeUtil.waitForResponse();
                    TradeUtil.sendMessage(this.partner, new StringBuffer("B\u1ea1n c\u1ea7n giao d\u1ecbch ").append(xu / 1000).append("k xu nh\u00e9").toString());
                    return;
                }
                ActionSender.getInstance().confirmTrade();
                GameClient.getInstance().myState = 2;
                return;
            }
            vth1.Sleep(200L);
        }
    }

    private void executeXuTrade(final GameState partner) {
        Item[] offer = new Item[12];
        int xu = 0;

        cancelRequested = false;

        if (!TradeUtil.waitForTrade(20000L)) {
            if (GameClient.inTrade) {
                ActionSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            ActionSender.getInstance().closeTrade();
            TradeUtil.waitForResponse();
            TradeUtil.sendMessage(this.partner, "H\u00e3y \u0111\u1ed3ng \u00fd giao d\u1ecbch");
            return;
        }

        GameClient.getInstance().myXu = GameState.getInstance().xu;
        GameClient.myItems = new Item[12];
        ActionSender.getInstance().lockTrade(GameState.getInstance().xu, offer);
        GameClient.getInstance().myState = 1;

        long checkTimer = System.currentTimeMillis();

        while (true) {
            if (GameClient.getInstance().partnerState == 1) {
                checkTimer = System.currentTimeMillis();
                if (GameClient.getInstance().partnerXu >= 0) {
                    for (int i = 0; i < GameClient.partnerItems.length; ++i) {
                        if (GameClient.partnerItems[i] != null && TradeList.findById(GameClient.partnerItems[i].template.id) == null) {
                            if (GameClient.inTrade) {
                                ActionSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }
                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForResponse();
                            TradeUtil.sendMessage(this.partner, "Ch\u1ec9 giao d\u1ecbch xu");
                            return;
                        }
                    }
                    while (System.currentTimeMillis() - checkTimer < 6000L) {
                        if (cancelRequested) {
                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForResponse();
                            TradeUtil.sendMessage(this.partner, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                            return;
                        }
                        vth1.Sleep(200L);
                    }
                    ActionSender.getInstance().confirmTrade();
                    GameClient.getInstance().myState = 2;

                    while (true) {
                        if (GameClient.getInstance().partnerState >= 2) return;
                        if (cancelRequested || System.currentTimeMillis() - checkTimer >= 20000L) break;
                        vth1.Sleep(200L);
                    }
                    if (GameClient.inTrade) {
                        ActionSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    ActionSender.getInstance().closeTrade();
                    TradeUtil.waitForResponse();
                    TradeUtil.sendMessage(this.partner, "H\u00e3y giao d\u1ecbch l\u1ea1i");
                    return;
                }
                if (GameClient.inTrade) {
                    ActionSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                ActionSender.getInstance().closeTrade();
                TradeUtil.waitForResponse();
                TradeUtil.sendMessage(this.partner, new StringBuffer("C\u1ea7n giao d\u1ecbch ").append(xu / 1000).append("k xu").toString());
                return;
            }
            if (cancelRequested || System.currentTimeMillis() - checkTimer >= 20000L) break;
            vth1.Sleep(200L);
        }
        if (GameClient.inTrade) {
            ActionSender.getInstance().cancelTrade();
            vth1.Sleep(1000L);
        }
        ActionSender.getInstance().closeTrade();
        TradeUtil.waitForResponse();
        TradeUtil.sendMessage(this.partner, "H\u00e3y giao d\u1ecbch l\u1ea1i");
    }

    public final boolean hasOfferedItems() {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            TradeItem ti = (TradeItem) TradeList.items.elementAt(i);
            if (GameState.getInstance().findBagItem(ti.template.id) != null) return true;
        }
        return false;
    }

    public final int getOfferedCount() {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            TradeItem ti = (TradeItem) TradeList.items.elementAt(i);
            if (GameState.getInstance().findBagItem(ti.template.id) != null) return ti.getStock();
        }
        return 0;
    }

    public final boolean hasOfferedItemsInBox() {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            TradeItem ti = (TradeItem) TradeList.items.elementAt(i);
            if (GameState.getInstance().findBoxItem(ti.template.id) != null) return true;
        }
        return false;
    }

    public final void update() {
        if (GameState.getInstance().boxItems == null) {
            GameClient.getInstance().requestData(4);
            vth1.Sleep(2000L);
            return;
        }
        if (GameState.getInstance().hp <= 0) {
            handleDeath();
            return;
        }

        if (this.targetMap == MapInfo.mapId && targetZone == MapInfo.zoneId) {
            if (MapInfo.mapId == 22 && MapInfo.zoneId == 17) {
                for (int idx = 0; idx < GameState.getInstance().bagItems.length; ++idx) {
                    Item invItem = GameState.getInstance().bagItems[idx];
                    if (TradeUtil.isSellable(invItem) || TradeUtil.isFree(invItem)) {
                        ActionSender.getInstance().sellItem(invItem.index, 1);
                    }
                }
                return;
            }

            if (getOfferedCount() > 12 || !hasOfferedItemsInBox() || GameClient.inTrade) {
                if (tradePending) {
                    GameState partner = null;
                    for (int i = 0; i < GameClient.players.size(); ++i) {
                        GameState ps = (GameState) GameClient.players.elementAt(i);
                        if (ps.name.equals(this.partner)) { partner = ps; break; }
                    }
                    if (partner != null) {
                        if (DsPK.checkig(this.partner) && !this.partner.equals("")) {
                            executeXuTrade(partner);
                            tradePending = false;
                            return;
                        }
                        if (!this.skipXuCheck && checkxu()) {
                            executeTrade(partner);
                        } else if (TradeList.items.size() > 0) {
                            this.diss();
                        }
                        vth1.Sleep(500L);
                        tradePending = false;
                    } else {
                        if (this.partner != null)
                            TradeUtil.sendMessage(this.partner, new StringBuffer("\u0110\u1ebfn ").append(MapInfo.mapNames[MapInfo.mapId]).append(" khu ").append(MapInfo.zoneId).append(" \u0111\u1ec3 giao d\u1ecbch n\u00e0o b\u1ea1n \u01a1i!!").toString());
                        tradePending = false;
                    }
                } else {
                    if (GameState.getInstance().x < savedX || GameState.getInstance().x > savedX + 10 || GameState.getInstance().y != savedY) {
                        GameState.getInstance().moveTo(savedX, savedY);
                        moveToggle = false;
                        lastTick = System.currentTimeMillis();
                        vth1.Sleep(1000L);
                    } else {
                        String vth = TradeList.getAdvertText();
                        if (vth.equals("")) return;

                        /*  walk back and forth near the saved spot  */
                        int elapsed = (int) Math.min((System.currentTimeMillis() - lastTick) / 1000, 22);

                        switch (elapsed) {
                            case 5:
                                if (!moveToggle) { GameState.getInstance().moveTo(savedX + 5, savedY); moveToggle = true; }
                                break;
                            case 10:
                                if (moveToggle) { GameState.getInstance().moveTo(savedX + 10, savedY); moveToggle = false; }
                                break;
                            case 15:
                                if (!moveToggle) { GameState.getInstance().moveTo(savedX + 5, savedY); moveToggle = true; }
                                break;
                            case 20:
                                if (moveToggle) { GameState.getInstance().moveTo(savedX + 0, savedY); moveToggle = false; }
                                break;
                            case 21:
                                moveToggle = false;
                                lastTick = System.currentTimeMillis();
                                break;
                            case 22:
                                moveToggle = false;
                                lastTick = System.currentTimeMillis();
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                GameClient.getInstance().openMenu(5, 0, 0);

                // take the listed items out of the box while bag slots remain
                for (int i = 0; i < TradeList.items.size(); ++i) {
                    TradeItem ti = (TradeItem) TradeList.items.elementAt(i);
                    int count = GameState.getInstance().getFreeBagSlots();
                    int boxIdx = 0;
                    for (; boxIdx < GameState.getInstance().boxItems.length; ++boxIdx) {
                        Item boxItem = GameState.getInstance().boxItems[boxIdx];
                        if (boxItem != null && boxItem.template.id == ti.template.id && count > 0) {
                            ActionSender.getInstance().takeFromBox(boxItem.index);
                            --count;
                        }
                    }
                }
                vth1.Sleep(250L);
            }
        } else {
            goTo(targetMap, targetZone, -1, -1);
        }
    }

    public final String toString() {
        int target = xuaa - xucotrc;
        int earned = GameState.getInstance().xu - xucotrc;
        return new StringBuffer("B\u00e1n \u0111c ").append(earned).append(" c\u00f3 th\u1ec3 \u0111c ").append(target).append("xu").toString();
    }

    public static void clears() {
        str = null;
        vtha = null;
        alo = false;
        xucotrc = 0;
        xuaa = 0;
        cancelRequested = false;
    }
}
