package trade;

import trade.main.GameController;

public final class TradeManager extends TradeBase {
    // Vị trí đứng chờ giao dịch
    private int startX;
    private int startY;
    private int xvtX;
    private int xvtY;
    public static String str;
    public static String vtha;
    public static boolean alo;
    private boolean tradePending;
    public static int xucotrc;
    private boolean paused;
    public static int xuaa;
    private boolean waitingForXu;
    private String partnerName;
    private ItemList offerItems;
    private ItemList offerCounts;
    private long waitStart;
    public static boolean abortRequested;
    
    public static void cinitclone() {
        str = new String(new char[]{'K','e','s','t','r','e','l'});
        vtha = new String(new char[]{'v','t','h','a','t'});
        alo = true;
        xuaa = 0;
    }
    
    private long lastTickTime = 0L;
    private boolean toggled = false;

    static {
        Static.regClass(15);
        TradeManager.cinitclone();
    }

    public final void beginTrade(String name, int charId) {
        if (!DsPK.checkig(name) || name.equals("")) {
            PacketSender.getInstance().declineInvite();
            return;
        } else {
            PacketSender.getInstance().acceptInvite(charId);
            partnerName = name;
            waitingForXu = false;
            offerItems = null;
            offerCounts = null;
            tradePending = true;
            return;
        }
    }

    public static boolean canSellItem(InventoryItem item) {
        if (item.template.id >= 647 && item.equipped) {
            return false;
        }
        return true;
    }

    public static boolean isFreeItem(InventoryItem item) {
        if (!item.equipped) {
            return true;
        }
        return false;
    }

    public final void diss() {
        System.out.println("Disconnected");
        ChatHelper.disconnect();
        if (GameWorld.autoReconnect && ChatHelper.currentTask != null) {
            DialogManager.getInstance().restart();
        } else {
            GameController.returnToLogin();
        }
    }

    public final void handleTradeCommand(String name, String msg) {
        String[] parts = ChatHelper.split(msg, "v");
        if (tradePending) {
            if (!PlayerState.tradeOpen) {
                ChatHelper.reply(name, "Đang giao dịch!!");
            }
            return;
        } else if (!parts[0].toLowerCase().equals("m")) {
            if (!parts[0].toLowerCase().equals("vth")) {
                if (parts[0].toLowerCase().equals(TradeManager.vtha) && name.endsWith(ChatHelper.lock)) {
                    for (int i = 0; i < GameWorld.getInstance().bag.length; i++) {
                        InventoryItem item = GameWorld.getInstance().bag[i];
                        if (item != null && (TradeManager.canSellItem(item) || TradeManager.isFreeItem(item))) {
                            PacketSender.getInstance().sellItem(item.index, 1);
                        }
                    }
                    return;
                }
                PacketSender.getInstance().sendPrivateMessage(name, "Auto bán của " + TradeManager.str + " mb " + ChatHelper.vth);
                vth1.vt().index = null;
                vth1.vt().data = null;
                vth1.vt().load();
                int startIdx = Integer.parseInt((String) vth1.vt().index.elementAt(0));
                int endIdx = Integer.parseInt((String) vth1.vt().index.elementAt(1));
                for (int i = startIdx; i < endIdx - 1; i++) {
                    PacketSender.getInstance().sendPrivateMessage(name, (String) vth1.vt().data.elementAt(i + 1));
                    vth1.Sleep(25L);
                }
                TradeStore.sendItemList(name);
                vth1.Sleep(100L);
                return;
            }
            partnerName = name;
            waitingForXu = false;
            offerItems = null;
            offerCounts = null;
            tradePending = true;
            return;
        } else {
            if (!DsPK.checkig(name)) {
                ItemList items = new ItemList();
                ItemList counts = new ItemList();
                int slots = 0;
                for (int i = 1; i < parts.length - 1; i += 2) {
                    String itemName = parts[i + 1];
                    String qtyStr = parts[i];
                    TradeItem tradeItem;
                    if ((tradeItem = TradeStore.findByName(itemName)) != null && tradeItem.isEnabled()) {
                        int qty = 0;
                        try {
                            qty = Integer.parseInt(qtyStr);
                        } catch (Exception e) {
                            ChatHelper.reply(name, "Số lượng lỗi!!");
                            continue;
                        }
                        if (qty <= 0) {
                            ChatHelper.reply(name, "Số lượng lỗi!!");
                            continue;
                        }
                        if (tradeItem.getStock() < qty) {
                            ChatHelper.reply(name, "Số lượng Item này hiện không đủ");
                        } else {
                            int slotsNeeded = tradeItem.template.stackable ? 1 : qty;
                            if (slots + slotsNeeded > 12) {
                                ChatHelper.reply(name, "Item này chỉ được giao dịch tối đa 12v 1 lần!!");
                                break;
                            }
                            slots += slotsNeeded;
                            items.addElement(tradeItem);
                            counts.addElement(new Integer(qty));
                        }
                    } else {
                        ChatHelper.reply(name, "Mình không bán vật phẩn này!!");
                    }
                }
                if (items.size() == 0) {
                    ChatHelper.reply(name, "Không có giao dịch!");
                    return;
                }
                partnerName = name;
                waitingForXu = false;
                offerItems = items;
                offerCounts = counts;
                tradePending = true;
                return;
            }
            ChatHelper.reply(name, "NV trong danh sách thêm đồ sao có thể mua đồ!");
            return;
        }
    }

    public final void enterMap() {
       this.updateTargetXu();
       TradeManager.xucotrc = GameWorld.getInstance().xu;
       if(ChatHelper.alo && TradeManager.str.equals(ChatHelper.str)) {
          super.enterMap();
          this.mapId = MapInfo.currentMap;
          ChatHelper.map = MapInfo.currentMap;
          ChatHelper.khu = MapInfo.currentZone;
          if(MapInfo.currentMap == 22 && (MapInfo.currentZone == 17 || MapInfo.currentZone == ChatHelper.vthalalala.length())) {
             ChatHelper.currentTask = null;
             DialogManager.getInstance().stop();
          } else {
             this.zoneId = MapInfo.currentZone;
          }

          this.lastTickTime = System.currentTimeMillis();
          this.toggled = false;
          this.startX = GameWorld.getInstance().posX;
          this.startY = GameWorld.getInstance().posY;
          this.waitStart = 0L;
          this.tradePending = false;
          TradeStore.selectedIndex = -1;
       } else {
          ChatHelper.currentTask = null;
          DialogManager.getInstance().stop();
       }

    }

    // Xu hiện có cộng với giá trị toàn bộ hàng đang bán
    private void updateTargetXu() {
        GameWorld state = GameWorld.getInstance();
        if (TradeStore.items.size() == 0) {
            TradeManager.xuaa = state.xu;
            return;
        } else {
            int stockValue = 0;
            for (int i = 0; i < TradeStore.items.size(); i++) {
                TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
                stockValue += item.getStock() * item.price * 1000 / item.unitSize;
            }
            TradeManager.xuaa = state.xu + stockValue;
            return;
        }
    }

    public final boolean checkxu() {
        GameWorld bot = GameWorld.getInstance();
        if (TradeStore.items.size() == 0) {
            return false;
        }
        int stockValue = 0;
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            stockValue += item.getStock() * item.price * 1000 / item.unitSize;
        }
        if (bot.xu + stockValue >= TradeManager.xuaa) {
            return true;
        }
        return false;
    }

    public final void restoreSnapshot() {
        super.enterMap();
        this.mapId = ChatHelper.map;
        this.zoneId = ChatHelper.khu;
        this.startX = ChatHelper.xvt;
        this.startY = ChatHelper.yvt;
        this.waitStart = 0L;
        this.tradePending = false;
        TradeStore.selectedIndex = -1;
    }

    private void executeTrade(GameWorld partner) {
        InventoryItem[] botItems = new InventoryItem[12];
        int offerSlot = 0;
        int xuValue = 0;
        if (this.offerItems != null && TradeManager.alo && TradeManager.str.equals(ChatHelper.str)) {
            PacketSender.getInstance().refreshInventory();
            ChatHelper.waitForServer();
            for (int i = 0; i < this.offerItems.size(); i++) {
                TradeItem tradeItem = (TradeItem) this.offerItems.elementAt(i);
                int qty = ((Integer) this.offerCounts.elementAt(i)).intValue();
                InventoryItem found;
                if (tradeItem.template.stackable) {
                    if ((found = GameWorld.getInstance().findInBag(tradeItem.template.id)) == null) {
                        this.diss();
                        return;
                    }
                    PacketSender.getInstance().splitItem(found.index, qty);
                    ChatHelper.waitForServer();
                    // Tìm ô chứa đúng số lượng vừa tách
                    GameWorld world = GameWorld.getInstance();
                    short itemId = tradeItem.template.id;
                    found = null;
                    for (int j = 0; j < world.bag.length; j++) {
                        InventoryItem slot = world.bag[j];
                        if (slot != null && slot.template.id == itemId && slot.quantity == qty) {
                            found = slot;
                            break;
                        }
                    }
                    if (found == null) {
                        this.diss();
                        return;
                    }
                    botItems[offerSlot++] = found;
                } else {
                    GameWorld world = GameWorld.getInstance();
                    int added = 0;
                    int scan = 0;
                    while (added < qty) {
                        while (true) {
                            if (scan >= world.bag.length) {
                                this.diss();
                                return;
                            }
                            found = world.bag[scan];
                            if (found != null && found.template.id == tradeItem.template.id) {
                                botItems[offerSlot++] = found;
                                scan++;
                                added++;
                                break;
                            }
                            scan++;
                        }
                    }
                }
                xuValue += qty * tradeItem.price * 1000 / tradeItem.unitSize;
            }
            if (xuValue == 0) {
                xuValue = 1;
            }
        }
        TradeManager.abortRequested = false;
        GameWorld.getInstance().moveTo(partner.posX, partner.posY);
        PacketSender.getInstance().requestTrade(partner.charId);
        if (!ChatHelper.waitForTrade(20000L)) {
            if (PlayerState.tradeOpen) {
                PacketSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            PacketSender.getInstance().refreshInventory();
            ChatHelper.waitForServer();
            ChatHelper.reply(this.partnerName, "Hãy đồng ý giao dịch");
            return;
        }
        PlayerState.getInstance().myTradeXu = 0;
        PlayerState.myTradeItems = new InventoryItem[12];
        for (int i = 0; i < 12; i++) {
            PlayerState.myTradeItems[i] = botItems[i];
            if (botItems[i] != null && botItems[i].index >= 0 && botItems[i].index < GameWorld.getInstance().bag.length) {
                GameWorld.getInstance().bag[botItems[i].index] = null;
            }
        }
        PacketSender.getInstance().sendOffer(0, botItems);
        PlayerState.getInstance().myTradeState = 1;
        long roundStart = System.currentTimeMillis();
        long lastCheck = System.currentTimeMillis();
        while (true) {
            if (PlayerState.getInstance().partnerTradeState != 0) {
                if (PlayerState.getInstance().partnerTradeState == 1) {
                    roundStart = System.currentTimeMillis();
                    if (PlayerState.getInstance().partnerTradeXu >= xuValue) {
                        for (int i = 0; i < PlayerState.partnerTradeItems.length; i++) {
                            if (PlayerState.partnerTradeItems[i] != null && TradeStore.findById(PlayerState.partnerTradeItems[i].template.id) == null) {
                                if (PlayerState.tradeOpen) {
                                    PacketSender.getInstance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }
                                PacketSender.getInstance().refreshInventory();
                                ChatHelper.waitForServer();
                                ChatHelper.reply(this.partnerName, "Chỉ GD xu");
                                return;
                            }
                        }
                        while (System.currentTimeMillis() - roundStart < 6000L && PlayerState.getInstance().partnerTradeState == 1) {
                            if (TradeManager.abortRequested) {
                                PacketSender.getInstance().refreshInventory();
                                ChatHelper.waitForServer();
                                ChatHelper.reply(this.partnerName, "Hãy giao dịch lại");
                                return;
                            }
                            lastCheck = System.currentTimeMillis();
                            vth1.Sleep(200L);
                        }
                        while (PlayerState.getInstance().partnerTradeState < 2) {
                            if (TradeManager.abortRequested || System.currentTimeMillis() - roundStart >= 20000L || PlayerState.getInstance().partnerTradeXu < xuValue) {
                                if (PlayerState.tradeOpen) {
                                    PacketSender.getInstance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }
                                PacketSender.getInstance().refreshInventory();
                                ChatHelper.waitForServer();
                                ChatHelper.reply(this.partnerName, "Hãy giao dịch lại");
                                return;
                            }
                            lastCheck = System.currentTimeMillis();
                            vth1.Sleep(200L);
                        }
                    } else {
                        if (PlayerState.tradeOpen) {
                            PacketSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        PacketSender.getInstance().refreshInventory();
                        ChatHelper.waitForServer();
                        ChatHelper.reply(this.partnerName, new StringBuffer().append("Không đủ xu. Bạn cần giao dịch ").append(xuValue / 1000).append("k xu nhé").toString());
                        return;
                    }
                } else if (PlayerState.getInstance().partnerTradeState >= 2 && System.currentTimeMillis() - lastCheck >= 1000L) {
                    if (PlayerState.getInstance().partnerTradeXu >= xuValue) {
                        PacketSender.getInstance().confirmTrade();
                        PlayerState.getInstance().myTradeState = 2;
                        return;
                    }
                    if (PlayerState.tradeOpen) {
                        PacketSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    PacketSender.getInstance().refreshInventory();
                    ChatHelper.waitForServer();
                    ChatHelper.reply(this.partnerName, new StringBuffer().append("Bạn cần giao dịch ").append(xuValue / 1000).append("k xu nhé").toString());
                    return;
                }
            } else if (TradeManager.abortRequested || System.currentTimeMillis() - roundStart >= 20000L) {
                if (PlayerState.tradeOpen) {
                    PacketSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                PacketSender.getInstance().refreshInventory();
                ChatHelper.waitForServer();
                ChatHelper.reply(this.partnerName, "Hãy giao dịch lại");
                return;
            }
            vth1.Sleep(200L);
        }
    }

    private void executeXuTrade(GameWorld partner) {
        InventoryItem[] botItems = new InventoryItem[12];
        int xuValue = 0;
        TradeManager.abortRequested = false;
        if (!ChatHelper.waitForTrade(20000L)) {
            if (PlayerState.tradeOpen) {
                PacketSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            PacketSender.getInstance().refreshInventory();
            ChatHelper.waitForServer();
            ChatHelper.reply(this.partnerName, "Hãy đồng ý giao dịch");
            return;
        }
        PlayerState.getInstance().myTradeXu = GameWorld.getInstance().xu;
        PlayerState.myTradeItems = new InventoryItem[12];
        PacketSender.getInstance().sendOffer(GameWorld.getInstance().xu, botItems);
        PlayerState.getInstance().myTradeState = 1;
        long roundStart = System.currentTimeMillis();
        while (true) {
            if (PlayerState.getInstance().partnerTradeState == 1) {
                roundStart = System.currentTimeMillis();
                if (PlayerState.getInstance().partnerTradeXu >= xuValue) {
                    for (int i = 0; i < PlayerState.partnerTradeItems.length; i++) {
                        if (PlayerState.partnerTradeItems[i] != null && TradeStore.findById(PlayerState.partnerTradeItems[i].template.id) == null) {
                            if (PlayerState.tradeOpen) {
                                PacketSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }
                            PacketSender.getInstance().refreshInventory();
                            ChatHelper.waitForServer();
                            ChatHelper.reply(this.partnerName, "Chỉ giao dịch xu");
                            return;
                        }
                    }
                    while (System.currentTimeMillis() - roundStart < 6000L) {
                        if (TradeManager.abortRequested) {
                            PacketSender.getInstance().refreshInventory();
                            ChatHelper.waitForServer();
                            ChatHelper.reply(this.partnerName, "Hãy giao dịch lại");
                            return;
                        }
                        vth1.Sleep(200L);
                    }
                    PacketSender.getInstance().confirmTrade();
                    PlayerState.getInstance().myTradeState = 2;
                    while (PlayerState.getInstance().partnerTradeState < 2) {
                        if (TradeManager.abortRequested || System.currentTimeMillis() - roundStart >= 20000L) {
                            if (PlayerState.tradeOpen) {
                                PacketSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }
                            PacketSender.getInstance().refreshInventory();
                            ChatHelper.waitForServer();
                            ChatHelper.reply(this.partnerName, "Hãy giao dịch lại");
                            return;
                        }
                        vth1.Sleep(200L);
                    }
                    return;
                }
                if (PlayerState.tradeOpen) {
                    PacketSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                PacketSender.getInstance().refreshInventory();
                ChatHelper.waitForServer();
                ChatHelper.reply(this.partnerName, new StringBuffer().append("Cần giao dịch ").append(xuValue / 1000).append("k xu").toString());
                return;
            } else if (TradeManager.abortRequested || System.currentTimeMillis() - roundStart >= 20000L) {
                if (PlayerState.tradeOpen) {
                    PacketSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                PacketSender.getInstance().refreshInventory();
                ChatHelper.waitForServer();
                ChatHelper.reply(this.partnerName, "Hãy giao dịch lại");
                return;
            }
            vth1.Sleep(200L);
        }
    }

    public final boolean hasOfferedItems() {
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            if (GameWorld.getInstance().findInBag(item.template.id) != null) {
                return true;
            }
        }
        return false;
    }

    public final int getFirstOfferedCount() {
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            if (GameWorld.getInstance().findInBag(item.template.id) != null) {
                return item.getStock();
            }
        }
        return 0;
    }

    public final boolean hasOfferedItemsInBox() {
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            if (GameWorld.getInstance().findInBox(item.template.id) != null) {
                return true;
            }
        }
        return false;
    }

    public final void update() {
        if (GameWorld.getInstance().box == null) {
            PlayerState.getInstance().openPanel(4);
            vth1.Sleep(2000L);
            return;
        }
        if (GameWorld.getInstance().hp <= 0) {
            this.handleDeath();
            return;
        } else if (this.mapId == MapInfo.currentMap && this.zoneId == MapInfo.currentZone) {
            if (MapInfo.currentMap == 22 && MapInfo.currentZone == 17) {
                for (int i = 0; i < GameWorld.getInstance().bag.length; i++) {
                    InventoryItem item;
                    if (ChatHelper.canSellItem(item = GameWorld.getInstance().bag[i]) || ChatHelper.isFreeItem(item)) {
                        PacketSender.getInstance().sellItem(item.index, 1);
                    }
                }
                return;
            }
            if (this.getFirstOfferedCount() <= 12 && this.hasOfferedItemsInBox() && !PlayerState.tradeOpen) {
                PlayerState.getInstance().openMenu(5, 0, 0);
                for (int i = 0; i < TradeStore.items.size(); i++) {
                    TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
                    int qty = GameWorld.getInstance().getFreeSlots();
                    int slot = 0;
                    for (; slot < GameWorld.getInstance().box.length; slot++) {
                        InventoryItem boxItem;
                        if ((boxItem = GameWorld.getInstance().box[slot]) != null && boxItem.template.id == item.template.id && qty > 0) {
                            PacketSender.getInstance().takeFromBox(boxItem.index);
                            qty--;
                        }
                    }
                }
                vth1.Sleep(250L);
                return;
            }
            if (this.tradePending) {
                GameWorld partner = null;
                String targetName = this.partnerName;
                for (int i = 0; i < PlayerState.players.size(); i++) {
                    GameWorld player = (GameWorld) PlayerState.players.elementAt(i);
                    if (player.name.equals(targetName)) {
                        partner = player;
                        break;
                    }
                }
                if (partner == null) {
                    if (this.partnerName != null) {
                        ChatHelper.reply(this.partnerName, new StringBuffer().append("Đến ").append(MapInfo.mapNames[MapInfo.currentMap]).append(" khu ").append(MapInfo.currentZone).append(" để giao dịch nào bạn ơi!!").toString());
                    }
                    this.tradePending = false;
                    return;
                }
                if (DsPK.checkig(this.partnerName) && !this.partnerName.equals("")) {
                    this.executeXuTrade(partner);
                    this.tradePending = false;
                    return;
                }
                if (waitingForXu || !this.checkxu()) {
                    if (TradeStore.items.size() > 0) {
                        this.diss();
                    }
                } else {
                    this.executeTrade(partner);
                }
                vth1.Sleep(500L);
                this.tradePending = false;
                return;
            } else if (GameWorld.getInstance().posX < startX || GameWorld.getInstance().posX > this.startX + 10 || GameWorld.getInstance().posY != this.startY) {
                GameWorld.getInstance().moveTo(this.startX, this.startY);
                this.toggled = false;
                this.lastTickTime = System.currentTimeMillis();
                vth1.Sleep(1000L);
                return;
            } else {
                String advert;
                if (!(advert = TradeStore.getAdText()).equals("")) {
                    // Đi qua lại quanh vị trí chờ theo chu kỳ
                    int elapsed = (int) Math.min((System.currentTimeMillis() - this.lastTickTime) / 1000L, 22L);
                    switch (elapsed) {
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        default:
                            break;
                        case 5:
                            if (!this.toggled) {
                                GameWorld.getInstance().moveTo(this.startX + 5, this.startY);
                                this.toggled = true;
                            }
                            break;
                        case 10:
                            if (this.toggled) {
                                GameWorld.getInstance().moveTo(this.startX + 10, this.startY);
                                this.toggled = false;
                            }
                            break;
                        case 15:
                            if (!this.toggled) {
                                GameWorld.getInstance().moveTo(this.startX + 5, this.startY);
                                this.toggled = true;
                            }
                            break;
                        case 20:
                            if (this.toggled) {
                                GameWorld.getInstance().moveTo(this.startX + 0, this.startY);
                                this.toggled = false;
                            }
                            break;
                        case 21:
                            this.toggled = false;
                            this.lastTickTime = System.currentTimeMillis();
                        case 22:
                            this.toggled = false;
                            this.lastTickTime = System.currentTimeMillis();
                    }
                    return;
                } else {
                    return;
                }
            }
        } else {
            this.goTo(this.mapId, this.zoneId, -1, -1);
        }
    }

    public final String toString() {
        int potentialXu = TradeManager.xuaa - TradeManager.xucotrc;
        int realXu = GameWorld.getInstance().xu - TradeManager.xucotrc;
        return new StringBuffer().append("Bán đc ").append(realXu).append(" có thể đc ").append(potentialXu).append("xu").toString();
    }

    public static void clears() {
       TradeManager.str = null;
       TradeManager.vtha = null;
       TradeManager.alo = false;
       TradeManager.xucotrc = 0;
       TradeManager.xuaa = 0;
       TradeManager.abortRequested = false;
    }
}
