package open.batoru.game;

import static open.batoru.game.ViewNodes.await;
import static open.batoru.game.ViewNodes.button;
import static open.batoru.game.ViewNodes.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.StandInServer;
import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.Game.GamePlayerRole;
import open.batoru.core.Player;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.game.overlay.OverlayWinScreen;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCardList;
import open.batoru.game.overlay.window.OverlayWindowChoice;
import open.batoru.game.overlay.window.OverlayWindowWarnConfirmation;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * A game's setup and first two turns, played by the program (the host, signed in and in a room through its tabs)
 * against the stand-in, the guest's side sent by the test over its own connection. Each player charges ener, grows,
 * plays a SIGNI (whose enter ability gives +2000 power) on their left zone; the second player's SIGNI attacks and
 * crushes a life cloth. In the third turn the host surrenders and the win screen takes the program back to the rooms.
 */
class GameAgainstStandInTest {

    private static final String SCOUT = "OB01-009"; // level 1 SIGNI, 3000 power, enter: +2000 until end of turn
    /**
     * The host is the side the program plays through its view; the guest is the side the test
     * sends by hand.
     */
    private static final GamePlayerRole OWN = GamePlayerRole.HOST, OTHER = GamePlayerRole.GUEST;

    /**
     * Filled on the FX thread by the action queue's callback and drained by the test thread, which
     * fails if nothing arrives within 60 seconds.
     */
    private final BlockingQueue<GameAction<?>> dispatched = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * Counts how often each key has been seen; it is used only from the test thread.
     */
    private final Map<String, Integer> counts = new HashMap<>();
    private PrintWriter out;
    /**
     * Written on the FX thread by the hook and read on the test thread.
     */
    private volatile Game game;
    /**
     * Read from the third field of the GSTART line.
     */
    private GamePlayerRole first;
    /**
     * The whole GDECK line for the LRIG deck; its fourth field lists entries separated by ':', and
     * its fifth field holds the grow target.
     */
    private String otherLRIGs;
    /**
     * Kept in a field so the `finally` block can remove the same listener.
     */
    private ChangeListener<Tab> hook;

    @Test
    void setupAndFirstTurnsThroughTheStandIn() throws Exception {
        FXTestSupport.startProgram();
        Deck deck = Settings.INSTANCE.getCurrentPlayDeck();
        // Kept so the `finally` block can restore the deck: 40 copies of SCOUT plus two LRIG cards
        // replace it for the game.
        List<String> saved = deck.getDeckList();
        List<String> cards = Collections.nCopies(40, SCOUT);
        // The proxy listens on a free loopback port with a backlog of one; closing these resources
        // ends the relay and reader threads, which ignore the resulting errors.
        try (StandInServer server = new StandInServer(); Socket socket = new Socket("127.0.0.1", server.port);
                ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            server.useInSettings();
            out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            // the program talks to the stand-in through a relay: the guest's client makes the same requests
            Settings.INSTANCE.getParser().updateValue("SERVER_PORT", String.valueOf(proxy.getLocalPort()));
            // The relay accepts one connection only, so the program must connect to the server
            // just once during the test.
            Thread.ofVirtual().start(() -> relay(proxy, server.port));
            saved.forEach(deck::removeCard);
            cards.forEach(deck::addCard);
            deck.addCard("OB01-001");
            deck.addCard("OB01-002");
            FXTestSupport.onFX(() -> {
                Node home = UI.getTabHome().getTabRoot();
                ((TextField) home.lookup(".text-field")).setText("Tester");
                button(home, "UI_HOME_SIGN_IN").fire();
                return null;
            });
            // The rooms tab turns on once sign-in has gone through.
            await(() -> UI.isTabEnabled(UI.getTabRooms()));
            // the game starts with the game tab selected: from then on, every action dispatched is seen here
            Game before = Game.getCurrentGame();
            // Run later on the FX thread, so the current game is read after the tab change is
            // done; once `game` is set, later tab changes do nothing.
            hook = (obs, old, tab) -> Platform.runLater(() -> {
                if (game == null && Game.getCurrentGame() != before) {
                    game = Game.getCurrentGame();
                    game.getActionQueue().setOnActionDispatched(dispatched::add);
                }
            });
            FXTestSupport.onFX(() -> {
                UI.selectTab(UI.getTabRooms());
                // Added after the rooms tab is selected, so only tab changes from here on reach
                // the hook.
                tabs().getSelectionModel().selectedItemProperty().addListener(hook);
                button(UI.getTabRooms().getTabRoot(), "UI_ROOMS_CREATE").fire();
                return null;
            });
            await(() -> Player.getCurrentRoom() != null);

            Thread.ofVirtual().start(() -> forEachLine(socket, received::add));
            out.println("LOGIN|Other||0.13.0");
            // Waits for the room the program just created; the room's id is in its second field.
            String room = take(line -> line.startsWith("ROOM|") && line.contains("|WAITING|"));
            out.println("JOIN|" + room.split("\\|")[1]);
            out.println("DECK|" + String.join(",", cards) + "|OB01-001,OB01-002");
            // The fourth field of GSTART is the id of the first player's role.
            first = GamePlayerRole.getRoleById(Integer.parseInt(take(line -> line.startsWith("GSTART|")).split("\\|")[3]));
            otherLRIGs = take(line -> line.startsWith("GDECK|2|LRIG|"));

            // Answers each action in turn until `respond` reports the third turn's ener phase.
            while (true) {
                GameAction<?> action = dispatched.poll(60, TimeUnit.SECONDS);
                assertNotNull(action, "the game stalled");
                if (respond(action))
                    break;
            }

            // Each side's counts add up to 40 cards: first player 6 life, 1 ener, 1 trash, 6 hand,
            // 25 deck and 1 SIGNI; second player 7, 0, 1, 5, 26 and 1. The first player has one
            // life cloth fewer because the second player's SIGNI attacked it in turn 2.
            FXTestSupport.onFX(() -> {
                for (GamePlayerRole role : GamePlayerRole.values()) {
                    PlayerField field = field(role);
                    String where = role == first ? "first player " : "second player ";
                    assertEquals("OB01-002", field.getLRIGZone().getTopCard().getCardIndex().getImageSet(), where + "LRIG");
                    assertEquals(SCOUT, field.getSIGNIZone(GameConst.SIGNIZonePosition.LEFT).getTopCard().getCardIndex().getImageSet());
                    assertEquals(role == first ? 6 : 7, field.getLifeClothZone().getTotalCards(), where + "life cloth");
                    assertEquals(role == first ? 1 : 0, field.getEnerZone().getTotalCards(), where + "ener");
                    assertEquals(1, field.getTrashZone(Deck.DeckType.MAIN).getTotalCards(), where + "trash");
                    assertEquals(role == first ? 6 : 5, field.getHand().getTotalCards(), where + "hand");
                    assertEquals(role == first ? 25 : 26, field.getDeckZone(Deck.DeckType.MAIN).getTotalCards(), where + "deck");
                }
                // Turn 3 belongs to the first player again.
                assertEquals(first, game.getGameRules().getTurnPlayer());
                return null;
            });

            // the host surrenders: both players are told, the host's win screen takes it back to the rooms
            FXTestSupport.onFX(() -> {
                UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonSurrender().fire();
                return null;
            });
            confirm(awaitWindow(OverlayWindowWarnConfirmation.class));
            // The test's connection has to get the game's end line with these leading fields.
            assertTrue(take(line -> line.startsWith("GEND|")).startsWith("GEND|2|1|"));
            OverlayWinScreen screen = await(() -> find(UI.getTabGame().getFieldSceneOverlay().getNode(), OverlayWinScreen.class));
            FXTestSupport.onFX(() -> {
                // The host surrendered, so its win screen shows the lose message.
                assertNotNull(find(screen, Text.class, text -> text.getText().equals(LanguageParser.getString("UI_GAME_MESSAGE_LOSE"))));
                button(screen, "UI_GAME_MESSAGE_END_BUTTON").fire();
                return null;
            });
            // The end button takes the program back to the rooms tab.
            assertEquals(UI.getTabRooms(), UI.getCurrentTab());
        } finally {
            FXTestSupport.onFX(() -> {
                tabs().getSelectionModel().selectedItemProperty().removeListener(hook);
                // Closes the game only if a field scene is still open, for example when an
                // assertion failed partway through.
                if (UI.getTabGame().getFieldScene() != null)
                    UI.getTabGame().closeGame(true);
                return null;
            });
            deck.getDeckList().forEach(deck::removeCard);
            saved.forEach(deck::addCard);
            await(() -> !UI.isTabEnabled(UI.getTabRooms())); // signed out for the next tests
        }
    }

    private void relay(ServerSocket proxy, int port) {
        try (Socket client = proxy.accept(); Socket upstream = new Socket("127.0.0.1", port)) {
            PrintWriter toServer = new PrintWriter(upstream.getOutputStream(), true, StandardCharsets.UTF_8);
            PrintWriter toClient = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
            Thread.ofVirtual().start(() -> {
                forEachLine(upstream, toClient::println);
                try {
                    client.close(); // the stand-in is gone: so is the program's connection
                } catch (IOException ignored) {
                    // closed already
                }
            });
            forEachLine(client, line -> {
                toServer.println(line);
                // Matches whole lines that start with one of the three tokens followed by '|'.
                if (line.matches("(RQD|SHUF|RET)\\|.*"))
                    out.println(line);
            });
        } catch (IOException ignored) {
            // the test is over
        }
    }

    /**
     * Blocks until the stream ends. A closed socket shows up either as an IOException from
     * `getInputStream` or as an UncheckedIOException from `lines()`.
     */
    private static void forEachLine(Socket socket, Consumer<String> handler) {
        try {
            new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).lines().forEach(handler);
        } catch (IOException | UncheckedIOException ignored) {
            // closed
        }
    }

    /**
     * Answers an action that waits for a player: the guest's answers are sent, the host's made in its view.
     *
     * @return True once the third turn's ener phase is reached
     */
    private boolean respond(GameAction<?> action) throws Exception {
        int orderId = action.getOrderId();
        // Game rules are read on the FX thread, like every other view or game access in this test.
        int turn = FXTestSupport.onFX(() -> game.getGameRules().getTurnCount());
        switch (action.getClass().getSimpleName()) {
            case "StepPlaceLRIGs" -> {
                // Only the second placement step is the guest's; it sends the part of the LRIG
                // entry field before the first ':', and the two zeros after it.
                if (count("lrig") == 1)
                    send("SELC", orderId, otherLRIGs.split("\\|")[3].split(":")[0], 0, 0);
            }
            case "StepMulligan" -> {
                // The guest answers the first mulligan when it plays first, and the second one
                // otherwise. For example, if the guest is first, count 0 gives true == true, so
                // the guest sends; count 1 gives false == true, so the host's window is confirmed.
                if ((count("mulligan") == 0) == (first == OTHER))
                    send("SELC", orderId, 0);
                else
                    confirm(awaitWindow(OverlayWindow.class));
            }
            case "ActionEnerCharge", "ActionManualEnerCharge" -> {
                // Returning true here ends the loop before the third turn's ener charge is
                // answered.
                if (turn == 3)
                    return true;
                // The automatic charge is answered as the guest's, with the hand's top card id
                // followed by its image set; the manual charge is the host's, made by a click.
                if (action.getClass().getSimpleName().equals("ActionEnerCharge"))
                    send("SELC", orderId, topId(field(OTHER).getHand()) + ":" + SCOUT);
                else
                    pick(field(OWN).getHand());
            }
            // The guest grows into the card named in the fifth field of its LRIG deck line.
            case "ActionGrow" -> send("SELC", orderId, otherLRIGs.split("\\|")[4], "LRIG");
            case "ActionManualGrow" -> {
                OverlayWindowCardList window = awaitWindow(OverlayWindowCardList.class);
                FXTestSupport.onFX(() -> {
                    // the LRIG deck's entries: the one it can grow into takes the click
                    find(window, Node.class, node -> {
                        // The predicate always returns false, so it only walks the nodes; once the
                        // first click has picked a card, the picked count stops any further
                        // clicks.
                        if (node.getOnMouseClicked() != null && window.getPickedCount() == 0)
                            node.getOnMouseClicked().handle(null);
                        return false;
                    });
                    return null;
                });
                confirm(window);
            }
            // The guest pays the grow cost with the top card of its ener zone; the host does the
            // same by clicking.
            case "ActionPlayerChoiceCard" -> send("SELC", orderId, topId(field(OTHER).getEnerZone()));
            case "ActionManualTargetCard" -> pick(field(OWN).getEnerZone());
            case "MoveAction" -> move((PlayerControl.MoveAction) action, turn);
            default -> {
            }
        }
        return false;
    }

    // main phase: play a SIGNI on the left zone; SIGNI attack step of turn 2: attack with it; else next phase
    private void move(PlayerControl.MoveAction action, int turn) throws Exception {
        GameConst.GamePhase phase = FXTestSupport.onFX(() -> game.getGameRules().getPhaseList().getCurrentPhase().getId());
        // The key joins the turn number and the phase, so `n` counts earlier moves in that phase
        // of that turn.
        int n = count(turn + "" + phase);
        PlayerField field = field(action.getRole());
        ZoneSIGNI zoneLeft = field.getSIGNIZone(GameConst.SIGNIZonePosition.LEFT);
        // The second move of a main phase comes after the play, when the enter ability has raised
        // the SIGNI's 3000 power by 2000 to 5000.
        if (phase == GameConst.GamePhase.MAIN && n == 1)
            assertEquals(5000, FXTestSupport.onFX(() -> zoneLeft.getTopCard().getCardIndex().getIndexedInstance().getPower().getValue()));
        boolean isPlay = phase == GameConst.GamePhase.MAIN && n == 0;
        boolean isAttack = phase == GameConst.GamePhase.ATTACK_SIGNI && n == 0 && turn == 2;
        if (action.getRole() == OTHER) {
            if (isPlay)
                send("MOVE", action.getOrderId(), "PLAY", topId(field.getHand()), zoneLeft.getZoneLocation().ordinal());
            else if (isAttack)
                send("MOVE", action.getOrderId(), "ATTACK", topId(zoneLeft), -1);
            else
                send("MOVE", action.getOrderId(), "NEXT", 0, -1);
            return;
        }
        FXTestSupport.onFX(() -> {
            PlayerControl control = game.getPlayerControl();
            if (isPlay) {
                control.onCardClicked(field.getHand().getTopCard());
                control.onZoneClicked(zoneLeft);
                OverlayWindowChoice confirm = find(UI.getTabGame().getFieldSceneOverlay().getWindowsNode(), OverlayWindowChoice.class);
                if (confirm != null) // unless the settings confirm it at once
                    confirm.getButton(1).fire();
            } else if (isAttack)
                control.onCardClicked(zoneLeft.getTopCard());
            else
                UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonNextPhase().fire();
            return null;
        });
    }

    private int count(String key) {
        // `merge` returns the updated count, so the result is the number of earlier calls: 0 the
        // first time, 1 the second.
        return counts.merge(key, 1, Integer::sum) - 1;
    }

    /**
     * Joins the token and the fields with '|'; for example, `send("SELC", 5, 0)` writes
     * "SELC|5|0".
     */
    private void send(String token, Object... fields) {
        StringBuilder line = new StringBuilder(token);
        for (Object field : fields)
            line.append('|').append(field);
        out.println(line);
    }

    /**
     * Lines that don't match are dropped; the test fails after 60 seconds with no line at all.
     */
    private String take(Predicate<String> wanted) throws InterruptedException {
        while (true) {
            String line = received.poll(60, TimeUnit.SECONDS);
            assertNotNull(line, "nothing received");
            if (wanted.test(line))
                return line;
        }
    }

    private static int topId(Zone zone) throws Exception {
        return FXTestSupport.onFX(() -> zone.getTopCard().getCardIndex().getId());
    }

    private static TabPane tabs() {
        // The root's first child is taken to be the program's tab pane.
        return (TabPane) UI.getRoot().getChildren().getFirst();
    }

    private static PlayerField field(GamePlayerRole role) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(role);
    }

    // a click on the top card of a zone, then the window's confirmation if it didn't confirm itself
    private static void pick(Zone zone) throws Exception {
        FXTestSupport.onFX(() -> {
            // Uses the current game from `Game`, since this method is static and cannot read the
            // `game` field.
            Game.getCurrentGame().getPlayerControl().onCardClicked(zone.getTopCard());
            OverlayWindow window = find(UI.getTabGame().getFieldSceneOverlay().getWindowsNode(), OverlayWindow.class, w -> !w.isLocked());
            if (window != null)
                window.getConfirmButton().fire();
            return null;
        });
    }

    private static void confirm(OverlayWindow window) throws Exception {
        FXTestSupport.onFX(() -> {
            window.getConfirmButton().fire();
            return null;
        });
    }

    /**
     * Locked windows are skipped, so only a window ready for input is returned.
     */
    private static <T extends OverlayWindow> T awaitWindow(Class<T> type) throws Exception {
        return await(() -> find(UI.getTabGame().getFieldSceneOverlay().getWindowsNode(), type, window -> !window.isLocked()));
    }
}
