/*
 * Runs each bot variant as a child JVM against an in-process GameServer and checks it by waiting
 * for server event lines. Game owns the server, the client process and a cursor into the event
 * log. await scans forward from the cursor, so successive awaits must match in order, while absent
 * looks at the whole log. Commands write "B" for the bot, whose name comes by reflection from the
 * bot class's static str field.
 */
package jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import server.GameServer;

/**
 * The bot's jobs, run for every variant from its start class against the stand-in server.
 * The bot's own character name is read at run time from the bot class's static str field.
 */
class TradeJobsTest {

	/**
	 * Each pair is a start class and a class with a public static str field naming the bot's
	 * character. Both must be on target/classes.
	 */
	static Stream<Arguments> variants() {
		return Stream.of(
				Arguments.of("app.trade.main.GameMain", "app.trade.TradeBot"),
				Arguments.of("trade6.main", "trade6.TradeController"),
				Arguments.of("trade3.main.MainApp", "trade3.AutoTrade"),
				Arguments.of("game.main.MainApp", "game.trade.TradeSession"),
				Arguments.of("trade.main.GameController", "trade.TradeManager"),
				Arguments.of("unnamed.main", "unnamed.TradeBot"),
				Arguments.of("d.main.MainScreen", "trade4.TradeSession"),
				Arguments.of("trade5.main.MainApp", "trade5.TradeHandler"),
				Arguments.of("trade2.main.Disconnector", "trade2.TradeSession"));
	}

	/** The stand-in server in this JVM and the variant's client as a child process. */
	static final class Game implements AutoCloseable {
		final GameServer server;
		final String start;
		final String bot;
		/**
		 * Synchronized because the reader thread appends while the test thread reads. awaitOutput
		 * copies the list before streaming it.
		 */
		final List<String> out = Collections.synchronizedList(new ArrayList<>());
		Process client;
		/**
		 * Index just past the last event that await matched. It only moves forward.
		 */
		int cursor;

		Game(String start, String botClass) throws Exception {
			this.server = new GameServer(0);
			this.start = start;
			// get(null) needs a public static field. If the field is missing, setup throws and the
			// test fails.
			this.bot = (String) Class.forName(botClass).getField("str").get(null);
		}

		/** Tester commands; "B" as a word stands for the bot's character. */
		void cmd(String... lines) {
			for (String line : lines) {
				// The \b boundaries replace only a standalone B, so "Bag" or "B2" are left as
				// written.
				server.command(line.replaceAll("\\bB\\b", bot));
			}
		}

		void start(String name, String... extra) throws Exception {
			List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
					"-cp", "target/classes", start, "127.0.0.1", "" + server.port(), name));
			cmd.addAll(Arrays.asList(extra));
			// Merging stderr into the output lets failure messages show the client's errors.
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			client = p;
			// The reader drains the child's output so the child never blocks on a full pipe. As a
			// daemon, it doesn't keep the test JVM alive.
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
					for (String line; (line = in.readLine()) != null;) {
						out.add(line);
					}
				} catch (Exception e) {
					// the client ended
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/** Waits for the next server event (after the last one found) that contains the text. */
		String await(String text) throws InterruptedException {
			String wanted = text.replaceAll("\\bB\\b", bot);
			// Polls every 50 ms for up to 40 s. If events 0-4 exist, the cursor is 2 and event 3
			// matches, then the cursor becomes 4.
			long end = System.currentTimeMillis() + 40000;
			while (System.currentTimeMillis() < end) {
				List<String> events = server.events();
				for (int i = cursor; i < events.size(); i++) {
					if (events.get(i).contains(wanted)) {
						cursor = i + 1;
						return events.get(i);
					}
				}
				Thread.sleep(50);
			}
			// fail throws, so the return below is never reached.
			fail("no event '" + text + "' after " + cursor + " in " + server.events() + "\nclient: " + out);
			return null;
		}

		void absent(String text) {
			String wanted = text.replaceAll("\\bB\\b", bot);
			// Checks only the events logged so far, so an event that arrives later passes unseen.
			assertFalse(server.events().stream().anyMatch(e -> e.contains(wanted)), "unexpected event " + text);
		}

		void awaitOutput(String text) throws InterruptedException {
			long end = System.currentTimeMillis() + 40000;
			while (!new ArrayList<>(out).stream().anyMatch(l -> l.contains(text))) {
				if (System.currentTimeMillis() > end) {
					fail("no client output '" + text + "' in " + out);
				}
				Thread.sleep(50);
			}
		}

		boolean ends() throws InterruptedException {
			// True only if the client exits within 40 s.
			return client.waitFor(40, TimeUnit.SECONDS);
		}

		/** The quantity of a template in a character's bag, and its xu, read from "show". */
		int count(String name, int template) throws InterruptedException {
			cmd("show " + name);
			// Awaiting the show line moves the cursor past it. The regex needs the space before "
			// box=" that follows the bag.
			String bag = await("show " + name + " ").replaceAll(".* bag=(\\S+) .*", "$1");
			int n = 0;
			for (String slot : bag.split(";")) {
				// Prefix "20," matches template 20 but not 200. With bag
				// "10,2,0,1;20,1,0,0;20,1,0,0;-", template 20 gives 2.
				if (slot.startsWith(template + ",")) {
					n += Integer.parseInt(slot.split(",")[1]);
				}
			}
			return n;
		}

		int xu(String name) throws InterruptedException {
			cmd("show " + name);
			return Integer.parseInt(await("show " + name + " ").replaceAll(".* xu=(\\d+) .*", "$1"));
		}

		@Override
		public void close() throws Exception {
			if (client != null) {
				// Waits for the client to be gone before the server socket closes.
				client.destroyForcibly().waitFor();
			}
			server.close();
		}
	}

	static Game game(String start, String botClass, String... setup) throws Exception {
		Game g = new Game(start, botClass);
		// Setup runs before start, so the bot's first bag and xu data already include it.
		g.cmd(setup);
		return g;
	}

	@ParameterizedTest
	@MethodSource("variants")
	void startsOnlyAsItsOwnCharacter(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass)) {
			g.start("Khach");
			// Started under a name other than its own, the client must exit and log out without
			// ever opening panel 4.
			assertTrue(g.ends(), "the client ends when started as another character");
			g.await("logout Khach");
			g.absent("panel Khach");

			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("say Mua B chao");
			g.await("chat B -> Mua: ");
			assertTrue(g.client.isAlive());
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void declinesStrangersAndHandsItsXuToSuppliers(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass, "xu B 5000")) {
			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("join Mua", "join Kho", "invite Mua B");
			g.await("decline B <- Mua");
			g.cmd("invite Kho B");
			g.await("trade open Kho B");
			g.await("trade lock B 5000");
			g.cmd("lock Kho 0");
			g.await("trade confirm B");
			g.cmd("confirm Kho");
			g.await("trade done Kho B");
			assertEquals(5000, g.xu("Kho"));
			assertEquals(0, g.xu("B"));
			Thread.sleep(1000); // the bot leaves its trade loop a moment after the trade is done
			g.cmd("say Mua B chao"); // then it takes chats again
			g.await("chat B -> Mua: Auto bán của");
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void sellsAnOrderForItsPrice(String start, String botClass) throws Exception {
		// Template 10 is a stack of 20 and template 20 is five single items. The bot starts with
		// 1000 xu.
		try (Game g = game(start, botClass, "give B bag 10 20 s", "give B bag 20 5", "xu B 1000")) {
			g.start(g.bot);
			g.await("panel B 4");
			// Buys 2 Potion at 5k and 3 Sword at 20k, which is 10000 + 60000 = 70000 xu.
			g.cmd("join Mua 100000", "say Mua B mv2vPotionv3vSword");
			g.await("invite B -> Mua");
			g.cmd("accept Mua");
			g.await("trade lock B 0 ");
			g.cmd("lock Mua 70000", "confirm Mua");
			g.await("trade done B Mua");
			assertEquals(2, g.count("Mua", 10));
			assertEquals(3, g.count("Mua", 20));
			// 1000 starting xu plus the 70000 paid gives 71000.
			assertEquals(71000, g.xu("B"));
			g.awaitOutput("Bán đc 70000 ");
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void answersFaultyOrders(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass, "give B bag 10 20 s", "give B bag 20 10")) {
			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("say Mua B mv1vGold");
			g.await("chat B -> Mua: Mình không bán vật ph");
			g.await("chat B -> Mua: Không có giao dịch!");
			g.cmd("say Mua B mvxvPotion");
			g.await("chat B -> Mua: Số lượng lỗi!!");
			g.await("chat B -> Mua: Không có giao dịch!");
			g.cmd("say Mua B mv-2vPotion");
			g.await("chat B -> Mua: Số lượng lỗi!!");
			g.await("chat B -> Mua: Không có giao dịch!");
			g.cmd("say Mua B mv99vPotion");
			g.await("chat B -> Mua: Số lượng Item này hiện không đủ");
			g.await("chat B -> Mua: Không có giao dịch!");
			g.cmd("say Mua B mv5");
			g.await("chat B -> Mua: Không có giao dịch!");
			g.cmd("say Kho B mv1vPotion");
			g.await("chat B -> Kho: NV trong danh sách thêm đồ sao có thể mua đồ!");
			g.cmd("join Mua", "say Mua B mv5vSwordv8vSword");
			// 5 + 8 = 13 Swords asks for more than the stated limit of 12. The bot still invites,
			// and the awaited lock starts with five single Sword slots.
			g.await("chat B -> Mua: Item này chỉ được giao dịch tối đa 12v 1 lần!!");
			g.await("invite B -> Mua");
			g.cmd("say Mua B mv1vPotion");
			g.await("chat B -> Mua: Đang giao dịch!!");
			g.cmd("accept Mua");
			g.await("trade lock B 0 20,1,0,0;20,1,0,0;20,1,0,0;20,1,0,0;20,1,0,0;-");
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void refusesShortPayItemsAndAbsentBuyers(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass, "give B bag 10 20 s")) {
			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("join Mua 100000", "give Mua bag 99 1", "say Mua B mv1vPotion");
			g.await("invite B -> Mua");
			g.cmd("accept Mua");
			g.await("trade lock B 0 10,1");
			// 1000 xu is short of one Potion's 5k, so the bot cancels and names the 5k it needs.
			g.cmd("lock Mua 1000");
			g.await("trade cancel B");
			g.await("chat B -> Mua: Không đủ xu. Bạn cần giao dịch 5k xu nhé");
			Thread.sleep(1000); // the bot rests after a trade before it takes the next order
			g.cmd("say Mua B mv1vPotion");
			g.await("invite B -> Mua");
			g.cmd("accept Mua");
			g.await("trade lock B 0 10,1");
			// The right xu but an extra item, 99x1, is refused as well.
			g.cmd("lock Mua 5000 99x1");
			g.await("trade cancel B");
			g.await("chat B -> Mua: Chỉ GD xu");
			Thread.sleep(1000);
			// After leave, Mua is no longer in the zone, so the bot points it to Map1 zone 0
			// instead of inviting.
			g.cmd("leave Mua", "say Mua B mv1vPotion");
			g.await("chat B -> Mua: Đến Map1 khu 0 để giao dịch nào bạn ơi!!");
			// Both trades were cancelled: the bot still has all 20 Potions and the buyer keeps its
			// 100000 xu.
			assertEquals(20, g.count("B", 10));
			assertEquals(100000, g.xu("Mua"));
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void takesWhatAPlayerGivesOnVth(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass)) {
			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("join Mua", "give Mua bag 10 4 s", "say Mua B VTH");
			g.await("invite B -> Mua");
			g.cmd("accept Mua");
			g.await("trade lock B 0 -;");
			g.cmd("lock Mua 0 10x4", "confirm Mua");
			g.await("trade done B Mua");
			assertEquals(4, g.count("B", 10));
			assertEquals(0, g.count("Mua", 10));
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void sellsItsBagToTheShopOnVthatFromTheLockName(String start, String botClass) throws Exception {
		// Bag: a stack of 20 of template 10, locked 5, locked 700, and a stack of 2 of template
		// 800. Only the chat from "Chuvth" triggers sales; one of each is sold except 700.
		try (Game g = game(start, botClass, "give B bag 10 20 s", "give B bag 5 1 l", "give B bag 700 1 l", "give B bag 800 2 s")) {
			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("say Mua B VTHAT");
			g.await("chat B -> Mua: ");
			g.absent("sell B");
			g.cmd("say Chuvth B VTHAT");
			g.await("sell B 10 x1");
			g.await("sell B 5 x1");
			g.await("sell B 800 x1");
			// Template 5 had quantity 1, so its slot is now empty. The second round sells only 10
			// and 800, and 10 ends at 20 - 2 = 18.
			g.cmd("say Chuvth B VTHAT"); // now with an empty slot before the last items
			g.await("sell B 10 x1");
			g.await("sell B 800 x1");
			assertEquals(1, g.count("B", 700));
			assertEquals(18, g.count("B", 10));
			g.absent("sell B 700");
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void answersOtherChatWithTheAdvertAndPriceList(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass)) {
			g.start(g.bot);
			g.await("panel B 4");
			g.cmd("say Mua B chao");
			g.await("chat B -> Mua: Auto bán của B mb vth");
			g.await("chat B -> Mua: Bán Potion và Sword giá rẻ");
			g.await("chat B -> Mua: Nhắn mv<số>v<tên> để mua");
			g.await("chat B -> Mua: Potion 5k/1");
			g.await("chat B -> Mua: Sword 20k/1");
			g.absent("Bảng tin");
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void refillsItsBagFromTheBox(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass, "give B bag 10 5 s", "give B box 10 30 s", "give B box 20 3")) {
			g.start(g.bot);
			g.await("panel B 4");
			// The bag starts with 5 of template 10. The box holds a stack of 30 and three single
			// items of template 20, so the bag should end at 35 and 3.
			g.await("menu B 5 0 0");
			g.await("take B 10 x30");
			for (int i = 0; i < 3; i++) {
				g.await("take B 20 x1"); // each listed item, not only the first
			}
			assertEquals(35, g.count("B", 10));
			assertEquals(3, g.count("B", 20));
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void keepsItsPost(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass)) {
			g.start(g.bot);
			g.await("panel B 4");
			// Warped to map 2, the bot must go back to map 1 zone 0. At hp 0 it must revive.
			// Placed at x 150, it must walk back to its recorded 100, 100.
			g.cmd("warp B 2 0");
			g.await("goto B 1 0");
			g.cmd("hp B 0");
			g.await("revive B");
			g.cmd("warp B 1 0 150 100");
			g.await("move B 100 100");
		}
	}

	@ParameterizedTest
	@MethodSource("variants")
	void disconnectsOnALossAndReconnectsWhenAsked(String start, String botClass) throws Exception {
		try (Game g = game(start, botClass, "give B bag 10 20 s", "xu B 1000")) {
			g.start(g.bot);
			g.await("panel B 4");
			// Dropping xu from 1000 to 0 counts as a loss: the bot logs out instead of inviting
			// the buyer.
			g.cmd("xu B 0", "join Mua 100000", "say Mua B mv1vPotion");
			g.await("logout B");
			assertTrue(g.ends(), "without reconnect the client ends");
			g.absent("invite B");

			g.cmd("xu B 1000");
			g.start(g.bot, "reconnect");
			g.await("panel B 4");
			// With "reconnect" the same loss logs out, then a new login follows, and the bot keeps
			// answering chat.
			g.cmd("xu B 0", "say Mua B mv1vPotion");
			g.await("logout B");
			g.await("login B");
			Thread.sleep(2000); // the bot restores its post after the new login's data is in
			g.cmd("say Mua B chao");
			g.await("chat B -> Mua: Auto bán của");
			assertTrue(g.client.isAlive());
			g.absent("invite B");
		}
	}
}
