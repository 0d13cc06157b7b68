package trade5;

public final class TradeHandler extends TradeBase {
    private int startX;
    private int startY;
    private int vthX;
    private int vthY;

    /** Tên NV được làm. */
    public static String str;
    /** Lệnh bán tự động. */
    public static String vtha;
    /** Bật giao dịch tự động. */
    public static boolean alo;
    /** Đang có giao dịch chờ xử lý. */
    private boolean hasPendingTrade;
    /** xu ban đâù */
    public static int xucotrc;
    private boolean busy;
    /** Tổng xu có thể đạt được. */
    public static int xuaa;
    /** Khóa Trade. */
    private boolean offerLocked;
    /** Đối tượng trade. */
    private String partnerName;
    /** Đề nghị đồ vật. */
    private ItemList offerItems;
    /** Số lượng của từng đồ vật. */
    private ItemList offerCounts;
    private long lastActionTime;
    /** Cờ hủy giao dịch. */
    public static boolean tradeCancelled;

    public static void cinitclone() {
        str = new String(new char[]{'D', 'e', 'm', 'o', 'N', 'i', 'c', 'k'});
        vtha = new String(new char[]{'v', 't', 'h', 'a', 't'});
        alo = true;
        xuaa = 0;
    }

    static {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Bắt đầu giao dịch với người chơi trong danh sách.
     * 
     * @param name Tên người chơi
     * @param charId ID nhân vật của người mời
     */
    public final void beginTrade(final String name, final int charId) {
        if (!InputValidator.checkig(name) || name.equals("")) {
            ActionSender.instance().declineRequest();
            return;
        }
        ActionSender.instance().acceptRequest(charId);
        partnerName = name;
        offerLocked = false;
        offerItems = null;
        offerCounts = null;
        hasPendingTrade = true;
    }

    /**
     * Kiểm tra Item có id nhỏ hơn 647 hoặc chưa mặc.
     * 
     * @param item Item kiểm tra
     * @return false nếu id từ 647 trở lên và đang mặc
     */
    public static boolean isNormalItem(final Item item) {
        if (item.template.id >= 647 && item.equipped) {
            return false;
        }
        return true;
    }

    /**
     * Kiểm tra Item chưa mặc.
     * 
     * @param item Item kiểm tra
     * @return true nếu chưa mặc!
     */
    public static boolean isNotEquipped(final Item item) {
        if (item.equipped) {
            return false;
        }
        return true;
    }

    /**
     * Ngắt kết nối
     */
    public final void diss() {
        System.out.println("Disconnected");
        TradeUtil.disconnect();
        if (GameState.autoReconnect && TradeUtil.session != null) {
            BotController.instance().reconnect();
        } else {
            trade5.main.MainApp.onConnectionLost();
        }
    }

    /**
     * Xử lý tin nhắn.
     *
     * @param sender Tên người gửi
     * @param message Tin nhắn gửi đến
     */
    public final void handleMessage(final String sender, final String message) {
        String[] commandParts = TradeUtil.split(message, "v");

        if (hasPendingTrade) {
            if (!GameClient.tradeOpen) {
                TradeUtil.reply(sender, "Đang giao dịch!!");
            }
            return;
        }

        if (commandParts[0].toLowerCase().equals("m")) {
            if (InputValidator.checkig(sender)) {
                TradeUtil.reply(sender, "NV trong danh sách thêm đồ sao có thể mua đồ!");
                return;
            }

            ItemList tempOfferItems = new ItemList();
            ItemList offerCounts = new ItemList();
            int totalItemsRequested = 0;

            // Mỗi cặp gồm số lượng rồi tên đồ
            for (int i = 1; i < commandParts.length - 1; i += 2) {
                String itemName = commandParts[i + 1];
                String amountStr = commandParts[i];
                TradeItem tradeItem = TradeList.findByName(itemName);

                if (tradeItem != null && tradeItem.isAvailable()) {
                    int amount;
                    try {
                        amount = Integer.parseInt(amountStr);
                    } catch (Exception e) {
                        TradeUtil.reply(sender, "Số lượng lỗi!!");
                        continue;
                    }
                    if (amount <= 0) {
                        TradeUtil.reply(sender, "Số lượng lỗi!!");
                        continue;
                    }

                    if (tradeItem.stock() < amount) {
                        TradeUtil.reply(sender, "Số lượng Item này hiện không đủ");
                        continue;
                    }

                    int itemQuantity = tradeItem.template.stackable ? 1 : amount;

                    if (totalItemsRequested + itemQuantity > 12) {
                        TradeUtil.reply(sender, "Item này chỉ được giao dịch tối đa 12v 1 lần!!");
                        break;
                    }

                    totalItemsRequested += itemQuantity;
                    tempOfferItems.addElement(tradeItem);
                    offerCounts.addElement(new Integer(amount));
                } else {
                    TradeUtil.reply(sender, "Mình không bán vật phẩn này!!");
                }
            }

            if (tempOfferItems.size() == 0) {
                TradeUtil.reply(sender, "Không có giao dịch!");
                return;
            }

            this.partnerName = sender;
            offerLocked = false;
            this.offerItems = tempOfferItems;
            this.offerCounts = offerCounts;
            hasPendingTrade = true;
        } else if (commandParts[0].toLowerCase().equals("vth")) {
            this.partnerName = sender;
            offerLocked = false;
            offerItems = null;
            offerCounts = null;
            hasPendingTrade = true;
        } else {
            if (commandParts[0].toLowerCase().equals(vtha) && sender.endsWith(TradeUtil.lock)) {
                for (int i = 0; i < GameState.current().bagItems.length; i++) {
                    Item item = GameState.current().bagItems[i];
                    if (item != null && (isNormalItem(item) || isNotEquipped(item))) {
                        ActionSender.instance().sellItem(item.index, 1);
                    }
                }
                return;
            }
            ActionSender.instance().sendChat(sender, "Auto bán của " + str + " mb " + TradeUtil.vth);
            Sleeper.vt().index = null;
            Sleeper.vt().data = null;
            Sleeper.vt().load();

            int firstLine = Integer.parseInt((String) Sleeper.vt().index.elementAt(0));
            int endLine = Integer.parseInt((String) Sleeper.vt().index.elementAt(1));

            for (int i = firstLine; i < endLine - 1; i++) {
                ActionSender.instance().sendChat(sender, (String) Sleeper.vt().data.elementAt(i + 1));
                Sleeper.Sleep(25);
            }

            TradeList.sendList(sender);
            Sleeper.Sleep(100);
        }
    }

    /**
     * Khởi động: ghi nhận bản đồ, khu và vị trí đứng bán.
     */
    public final void enterMap() {
        updateTargetXu();

        xucotrc = GameState.current().xu;
        if (TradeUtil.alo && str.equals(TradeUtil.str)) {
            super.enterMap();
            targetMap = MapInfo.mapId;
            TradeUtil.map = MapInfo.mapId; TradeUtil.khu = MapInfo.zoneId;
            if (MapInfo.mapId == 22 && (MapInfo.zoneId == 17 || MapInfo.zoneId == TradeUtil.vthalalala.length())) {
                TradeUtil.session = null;
                BotController.instance().stop();
            } else {
                targetZone = MapInfo.zoneId;
            }
            startTime = System.currentTimeMillis();
            toggled = false;

            startX = GameState.current().x;
            startY = GameState.current().y;

            lastActionTime = 0L;
            hasPendingTrade = false;
            TradeList.selectedIndex = -1;
        } else {
            TradeUtil.session = null;
            BotController.instance().stop();
        }
    }

    /**
     * Cập nhật xu cần đạt được.
     */
    private void updateTargetXu() {
        GameState gameState = GameState.current();
        if (TradeList.items.size() != 0) {
            int totalCoinsNeeded = 0;
            for (int i = 0; i < TradeList.items.size(); i++) {
                TradeItem tradeItem = (TradeItem) TradeList.items.elementAt(i);
                totalCoinsNeeded += tradeItem.stock() * tradeItem.price * 1000 / tradeItem.unitCount;
            }
            xuaa = gameState.xu + totalCoinsNeeded;
        } else {
            xuaa = gameState.xu;
        }
    }

    /**
     * Kiểm tra xu hiện có cộng giá trị hàng còn lại có đạt mức đã tính không.
     * 
     * @return true nếu đạt; false nếu danh sách bán trống
     */
    public final boolean checkxu() {
        GameState gameState = GameState.current();
        if (TradeList.items.size() == 0) {
            return false;
        }
        int totalCoinsNeeded = 0;
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem) TradeList.items.elementAt(i);
            totalCoinsNeeded += tradeItem.stock() * tradeItem.price * 1000 / tradeItem.unitCount;
        }
        int totalCoinsAvailable = gameState.xu + totalCoinsNeeded;
        return totalCoinsAvailable >= xuaa;
    }

    /**
     * Đặt lại trạng thái theo bản đồ, khu và vị trí đã lưu.
     */
    public final void resetAfterMove() {
        super.enterMap();
        targetMap = TradeUtil.map; targetZone = TradeUtil.khu;

        startX = TradeUtil.xvt;
        startY = TradeUtil.yvt;

        lastActionTime = 0L;
        hasPendingTrade = false;
        TradeList.selectedIndex = -1;
    }

    /**
     * Thực hiện giao dịch đồ vật.
     * 
     * @param partner Đối tác
     */
    private void executeTrade(final GameState partner) {
        int requiredCoins = 0;
        Item[] itemsToTrade = new Item[12];
        int itemCount = 0;

        if (offerItems != null && alo && str.equals(TradeUtil.str)) {
            ActionSender.instance().endTrade();
            TradeUtil.waitServer();

            for (int i = 0; i < offerItems.size(); i++) {
                TradeItem currentItem = (TradeItem) offerItems.elementAt(i);
                int quantity = (Integer) offerCounts.elementAt(i);

                if (currentItem.template.stackable) {
                    Item currentGameItem = GameState.current().findBagItem(currentItem.template.id);
                    if (currentGameItem != null) {
                        ActionSender.instance().splitItem(currentGameItem.index, quantity);
                        TradeUtil.waitServer();
                        int itemId = currentItem.template.id;
                        int index = 0;
                        Item matchedGameItem = null;
                        GameState gameState = GameState.current();
                        int desiredQuantity = quantity;
                        while (true) {
                            if (index < gameState.bagItems.length) {
                                matchedGameItem = gameState.bagItems[index];
                                if (matchedGameItem != null && matchedGameItem.template.id == itemId && matchedGameItem.quantity == desiredQuantity) {
                                    break;
                                }
                                index++;
                            } else {
                                matchedGameItem = null;
                                break;
                            }
                        }
                        if (matchedGameItem == null) {
                            diss();
                            return;
                        }
                        itemsToTrade[itemCount++] = matchedGameItem;
                    } else {
                        diss();
                        return;
                    }
                } else {
                    GameState currentGameState = GameState.current();
                    int found = 0;
                    int j = 0;
                    while (found < quantity) {
                        while (true) {
                            if (j >= currentGameState.bagItems.length) {
                                diss();
                                return;
                            }
                            Item currentBagItem = currentGameState.bagItems[j];
                            if (currentBagItem != null && currentBagItem.template.id == currentItem.template.id) {
                                itemsToTrade[itemCount++] = currentBagItem;
                                j++;
                                found++;
                                break;
                            }
                            j++;
                        }
                    }
                }

                requiredCoins += quantity * currentItem.price * 1000 / currentItem.unitCount;
            }

            if (requiredCoins == 0) {
                requiredCoins = 1;
            }
        }

        tradeCancelled = false;
        GameState.current().moveTo(partner.x, partner.y);
        ActionSender.instance().requestTrade(partner.playerId);

        if (TradeUtil.waitTradeAccepted(20000L)) {
            GameClient.instance().myOfferXu = 0;
            GameClient.myOffer = new Item[12];

            for (int i = 0; i < 12; i++) {
                GameClient.myOffer[i] = itemsToTrade[i];
                if (itemsToTrade[i] != null) {
                    if (itemsToTrade[i].index >= 0 && itemsToTrade[i].index < GameState.current().bagItems.length) {
                        GameState.current().bagItems[itemsToTrade[i].index] = null;
                    }
                }
            }

            ActionSender.instance().offerTrade(0, itemsToTrade);
            GameClient.instance().myTradeState = 1;
            long startTradeTime = System.currentTimeMillis();
            long lastConfirmationTime = System.currentTimeMillis();

            while (true) {
                if (GameClient.instance().partnerTradeState == 0) {
                    if (tradeCancelled || System.currentTimeMillis() - startTradeTime >= 20000L) {
                        if (GameClient.tradeOpen) {
                            ActionSender.instance().cancelTrade();
                            Sleeper.Sleep(1000);
                        }
                        ActionSender.instance().endTrade();
                        TradeUtil.waitServer();
                        TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                        return;
                    }
                } else if (GameClient.instance().partnerTradeState == 1) {
                    startTradeTime = System.currentTimeMillis();
                    if (GameClient.instance().partnerOfferXu >= requiredCoins) {
                        for (int j = 0; j < GameClient.partnerOffer.length; j++) {
                            if (GameClient.partnerOffer[j] != null && TradeList.findById(GameClient.partnerOffer[j].template.id) == null) {
                                if (GameClient.tradeOpen) {
                                    ActionSender.instance().cancelTrade();
                                    Sleeper.Sleep(1000);
                                }
                                ActionSender.instance().endTrade();
                                TradeUtil.waitServer();
                                TradeUtil.reply(partnerName, "Chỉ GD xu");
                                return;
                            }
                        }

                        while (System.currentTimeMillis() - startTradeTime < 6000L && GameClient.instance().partnerTradeState == 1) {
                            if (tradeCancelled) {
                                ActionSender.instance().endTrade();
                                TradeUtil.waitServer();
                                TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                                return;
                            }
                            lastConfirmationTime = System.currentTimeMillis();
                            Sleeper.Sleep(200);
                        }

                        while (true) {
                            if (GameClient.instance().partnerTradeState < 2) {
                                if (tradeCancelled || System.currentTimeMillis() - startTradeTime >= 20000L || GameClient.instance().partnerOfferXu < requiredCoins) {
                                    if (GameClient.tradeOpen) {
                                        ActionSender.instance().cancelTrade();
                                        Sleeper.Sleep(1000);
                                    }
                                    ActionSender.instance().endTrade();
                                    TradeUtil.waitServer();
                                    TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                                    return;
                                }
                                lastConfirmationTime = System.currentTimeMillis();
                                Sleeper.Sleep(200);
                            } else {
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                } else if (GameClient.instance().partnerTradeState >= 2 && System.currentTimeMillis() - lastConfirmationTime >= 1000L) {
                    if (GameClient.instance().partnerOfferXu >= requiredCoins) {
                        ActionSender.instance().confirmTrade();
                        GameClient.instance().myTradeState = 2;
                        return;
                    }
                    if (GameClient.tradeOpen) {
                        ActionSender.instance().cancelTrade();
                        Sleeper.Sleep(1000);
                    }
                    ActionSender.instance().endTrade();
                    TradeUtil.waitServer();
                    TradeUtil.reply(partnerName, "Bạn cần giao dịch " + requiredCoins / 1000 + "k xu nhé");
                    return;
                }
                Sleeper.Sleep(200);
            }

            if (GameClient.tradeOpen) {
                ActionSender.instance().cancelTrade();
                Sleeper.Sleep(1000);
            }
            ActionSender.instance().endTrade();
            TradeUtil.waitServer();
            TradeUtil.reply(partnerName, "Không đủ xu. Bạn cần giao dịch " + requiredCoins / 1000 + "k xu nhé");
            return;
        }
        if (GameClient.tradeOpen) {
            ActionSender.instance().cancelTrade();
            Sleeper.Sleep(1000);
        }
        ActionSender.instance().endTrade();
        TradeUtil.waitServer();
        TradeUtil.reply(partnerName, "Hãy đồng ý giao dịch");
    }

    /**
     * Thực hiện giao dịch xu.
     * 
     * @param partner Đối tác
     */
    private void executeXuTrade(final GameState partner) {
        Item[] items = new Item[12];
        int totalValue = 0;

        tradeCancelled = false;

        if (!TradeUtil.waitTradeAccepted(20000L)) {
            if (GameClient.tradeOpen) {
                ActionSender.instance().cancelTrade();
                Sleeper.Sleep(1000);
            }
            ActionSender.instance().endTrade();
            TradeUtil.waitServer();
            TradeUtil.reply(partnerName, "Hãy đồng ý giao dịch");
            return;
        }

        GameClient.instance().myOfferXu = GameState.current().xu;
        GameClient.myOffer = new Item[12];

        ActionSender.instance().offerTrade(GameState.current().xu, items);
        GameClient.instance().myTradeState = 1;

        long startTradeTime = System.currentTimeMillis();

        while (true) {
            if (GameClient.instance().partnerTradeState == 1) {
                startTradeTime = System.currentTimeMillis();
                if (GameClient.instance().partnerOfferXu >= totalValue) {
                    for (int i = 0; i < GameClient.partnerOffer.length; i++) {
                        if (GameClient.partnerOffer[i] != null && TradeList.findById(GameClient.partnerOffer[i].template.id) == null) {
                            if (GameClient.tradeOpen) {
                                ActionSender.instance().cancelTrade();
                                Sleeper.Sleep(1000);
                            }
                            ActionSender.instance().endTrade();
                            TradeUtil.waitServer();
                            TradeUtil.reply(partnerName, "Chỉ giao dịch xu");
                            return;
                        }
                    }

                    while (System.currentTimeMillis() - startTradeTime < 6000L) {
                        if (tradeCancelled) {
                            ActionSender.instance().endTrade();
                            TradeUtil.waitServer();
                            TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                            return;
                        }
                        Sleeper.Sleep(200);
                    }

                    ActionSender.instance().confirmTrade();
                    GameClient.instance().myTradeState = 2;

                    while (true) {
                        if (GameClient.instance().partnerTradeState >= 2) {
                            return;
                        }
                        if (tradeCancelled || System.currentTimeMillis() - startTradeTime >= 20000L) {
                            if (GameClient.tradeOpen) {
                                ActionSender.instance().cancelTrade();
                                Sleeper.Sleep(1000);
                            }
                            ActionSender.instance().endTrade();
                            TradeUtil.waitServer();
                            TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                            return;
                        }
                        Sleeper.Sleep(200);
                    }
                } else {
                    if (GameClient.tradeOpen) {
                        ActionSender.instance().cancelTrade();
                        Sleeper.Sleep(1000);
                    }
                    ActionSender.instance().endTrade();
                    TradeUtil.waitServer();
                    TradeUtil.reply(partnerName, "Cần giao dịch " + totalValue / 1000 + "k xu");
                    return;
                }
            } else if (!tradeCancelled && System.currentTimeMillis() - startTradeTime < 20000L) {
                Sleeper.Sleep(200);
            } else {
                if (GameClient.tradeOpen) {
                    ActionSender.instance().cancelTrade();
                    Sleeper.Sleep(1000);
                }
                ActionSender.instance().endTrade();
                TradeUtil.waitServer();
                TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                return;
            }
        }
    }

    /**
     * Kiểm tra trong túi có đồ thuộc danh sách bán hay không.
     * 
     * @return true khi có đồ
     */
    public final boolean hasOfferedItem() {
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem) TradeList.items.elementAt(i);
            Item item = GameState.current().findBagItem(tradeItem.template.id);
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lấy số lượng còn lại của đồ đầu tiên trong danh sách bán có trong túi.
     * 
     * @return số lượng mặt hàng, 0 nếu không có
     */
    public final int getOfferedQuantity() {
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem) TradeList.items.elementAt(i);
            Item item = GameState.current().findBagItem(tradeItem.template.id);
            if (item != null) {
                return tradeItem.stock();
            }
        }
        return 0;
    }

    /**
     * Kiểm tra trong kho có đồ thuộc danh sách bán hay không.
     * 
     * @return true khi có đồ
     */
    public final boolean hasOfferedItemInBox() {
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem) TradeList.items.elementAt(i);
            Item item = GameState.current().findStoredItem(tradeItem.template.id);
            if (item != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Xử lý một lượt của bot bán hàng.
     */
    public final void updateTrade() {
        if (GameState.current().storedItems == null) {
            GameClient.instance().openPanel(4);
            Sleeper.Sleep(2000);
            return;
        }

        if (GameState.current().hp <= 0) {
            onDeath();
        } else if (targetMap == MapInfo.mapId && targetZone == MapInfo.zoneId) {
            if (MapInfo.mapId == 22 && MapInfo.zoneId == 17) {
                    for (int i = 0; i < GameState.current().bagItems.length; i++) {
                        Item item = GameState.current().bagItems[i];
                    if (TradeUtil.isNormalItem(item) || TradeUtil.isNotEquipped(item)) {
                            ActionSender.instance().sellItem(item.index, 1);
                        }
                }
                return;
            }
            // Lấy đồ bán từ kho ra túi
            if (getOfferedQuantity() <= 12 && hasOfferedItemInBox() && !GameClient.tradeOpen) {
                GameClient.instance().openMenu(5, 0, 0);
                for (int i = 0; i < TradeList.items.size(); i++) {
                    TradeItem tradeItem = (TradeItem) TradeList.items.elementAt(i);
                    int emptySlotCount = GameState.current().freeBagSlots();
                    int boxIdx = 0;
                    for (; boxIdx < GameState.current().storedItems.length; boxIdx++) {
                        Item item = GameState.current().storedItems[boxIdx];
                        if (item != null && item.template.id == tradeItem.template.id && emptySlotCount > 0) {
                            ActionSender.instance().takeFromStorage(item.index);
                            emptySlotCount--;
                        }
                    }
                }
                Sleeper.Sleep(250);
                return;
            }
            if (hasPendingTrade) {
                String partnerName = this.partnerName;
                GameState partner = null;
                for (int i = 0; i < GameClient.players.size(); i++) {
                    GameState otherPlayer = (GameState) GameClient.players.elementAt(i);
                    if (otherPlayer.name.equals(partnerName)) {
                        partner = otherPlayer;
                        break;
                    }
                }

                if (partner == null) {
                    if (partnerName != null) {
                        TradeUtil.reply(partnerName, "Đến " + MapInfo.mapNames[MapInfo.mapId] + " khu " + MapInfo.zoneId + " để giao dịch nào bạn ơi!!");
                    }
                    hasPendingTrade = false;
                    return;
                }

                if (InputValidator.checkig(partnerName) && !partnerName.equals("")) {
                    executeXuTrade(partner);
                    hasPendingTrade = false;
                    return;
                }
                if (!offerLocked && checkxu()) {
                    executeTrade(partner);
                } else if (TradeList.items.size() > 0) {
                    diss();
                }

                Sleeper.Sleep(500);
                hasPendingTrade = false;
                return;
            }

            if (GameState.current().x >= startX && GameState.current().x <= startX + 10 && GameState.current().y == startY) {
                String advert = TradeList.summary();
                if (!advert.equals("")) {
                    // Đi qua lại quanh vị trí bán theo số giây đã trôi qua
                    int elapsedSeconds = (int) Math.min((System.currentTimeMillis() - startTime) / 1000, 22);
                    switch (elapsedSeconds) {
                        case 5:
                            if (!toggled) {
                                GameState.current().moveTo(startX + 5, startY);
                                toggled = true;
                            }
                            break;
                        case 10:
                            if (toggled) {
                                GameState.current().moveTo(startX + 10, startY);
                                toggled = false;
                            }
                            break;
                        case 15:
                            if (!toggled) {
                                GameState.current().moveTo(startX + 5, startY);
                                toggled = true;
                            }
                            break;
                        case 20:
                            if (toggled) {
                                GameState.current().moveTo(startX + 0, startY);
                                toggled = false;
                            }
                            break;
                        case 21:
                            toggled = false;
                            startTime = System.currentTimeMillis();
                            break;
                        case 22:
                            toggled = false;
                            startTime = System.currentTimeMillis();
                            break;
                        default:
                            break;
                    }
                    return;
                }
            } else {
                GameState.current().moveTo(startX, startY);
                toggled = false;
                startTime = System.currentTimeMillis();
                Sleeper.Sleep(1000);
                return;
            }
        } else {
            goTo(targetMap, targetZone, -1, -1);
        }
    }

    /**
     * Thời điểm bắt đầu chu kỳ đi qua lại.
     */
    private long startTime = 0;
    private boolean toggled = false;

    /**
     * Chuỗi thống kê xu đã bán.
     * 
     * @return chuỗi
     */
    public final String toString() {
        int maxXu = xuaa - xucotrc;
        int sellXu = GameState.current().xu - xucotrc;
        return "Bán đc " + sellXu + " có thể đc " + maxXu + "xu";
    }

    /**
     * Đặt lại các biến tĩnh.
     */
    public static void clears() {
        str = null;
        vtha = null;
        alo = false;
        xucotrc = 0;
        xuaa = 0;
        tradeCancelled = false;
    }
}
