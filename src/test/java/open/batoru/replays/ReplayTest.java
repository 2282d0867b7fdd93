package open.batoru.replays;

import static open.batoru.game.ViewNodes.await;
import static open.batoru.game.ViewNodes.button;
import static open.batoru.game.ViewNodes.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;
import javafx.scene.robot.Robot;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.StandInServer;
import open.batoru.core.Deck;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionManualTargetCard;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.OverlayReplayControls;
import open.batoru.game.overlay.OverlayWinScreen;
import open.batoru.networking.SpecFakeGameReceiver;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * A game recorded by the stand-in and played back: the program hosts a game through its tabs, the guest (a plain
 * connection) surrenders once the host has placed its LRIG; the win screen saves the replay by itself (auto-save
 * setting), and the saved file, opened as the Home tab opens one, plays to the same end. Then a spectator's receiver:
 * the recording player's own field choices are picked again, the backlog fast, the live choices at normal speed.
 */
class ReplayTest {

    @Test
    void aGameSavedFromTheWinScreenReplaysToItsEnd() throws Exception {
        FXTestSupport.startProgram();
        // Kept so that finally can restore it, since the setting lives in the shared Settings
        // instance.
        boolean autoSave = Settings.INSTANCE.shouldAutoSaveReplays();
        Settings.INSTANCE.setShouldAutoSaveReplays(true);
        Path saved;
        int lrig;
        // The test must begin signed out; the Rooms tab is enabled only after a sign-in.
        await(() -> !UI.isTabEnabled(UI.getTabRooms())); // signed out, as every test leaves the program
        try (StandInServer server = new StandInServer(); Socket socket = new Socket("127.0.0.1", server.port)) {
            server.useInSettings();
            socket.setSoTimeout(60_000);
            FXTestSupport.onFX(() -> {
                Node home = UI.getTabHome().getTabRoot();
                find(home, TextField.class, field -> field.getClass() == TextField.class).setText("Host");
                button(home, "UI_HOME_SIGN_IN").fire();
                return null;
            });
            await(() -> UI.isTabEnabled(UI.getTabRooms()));
            FXTestSupport.onFX(() -> {
                button(UI.getTabRooms().getTabRoot(), "UI_ROOMS_CREATE").fire();
                return null;
            });

            PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Raw sign-in in the form LOGIN|name|key|version, here with an empty key.
            out.println("LOGIN|Guest||0.13.0");
            // Only a room still WAITING can be joined; field 1 of its ROOM line is the id.
            String room = next(in, line -> line.startsWith("ROOM|") && line.contains("|WAITING|")).split("\\|")[1];
            out.println("JOIN|" + room);
            Deck deck = Settings.INSTANCE.getCurrentPlayDeck();
            // DECK|main|lrig, each part a comma-separated list of the current play deck's image
            // sets, so both players bring the same deck.
            out.println("DECK|" + String.join(",", deck.getDeckList(Deck.DeckType.MAIN)) + "|"
                    + String.join(",", deck.getDeckList(Deck.DeckType.LRIG)));
            // GSTART field 1 is the game id, which also names the auto-saved file.
            String gameId = next(in, line -> line.startsWith("GSTART|")).split("\\|")[1];
            saved = Path.of("replays", "game-" + gameId + ".replay");
            Files.deleteIfExists(saved); // from an earlier run
            // the host's LRIG (SELC|orderId|centerId|leftId|rightId), relayed to both players
            lrig = Integer.parseInt(next(in, line -> line.startsWith("SELC|")).split("\\|")[2]);
            out.println("SURR");
            // The file counts as complete once its last line is a GEND packet followed by a line
            // break; (?s) lets .* span lines.
            await(() -> Files.isRegularFile(saved) && Files.readString(saved).matches("(?s).*\nGEND\\|[^\n]*\n"));
            FXTestSupport.onFX(() -> {
                UI.getTabGame().closeGame(true);
                return null;
            });
        } finally {
            // Restored whether or not the recording succeeded.
            Settings.INSTANCE.setShouldAutoSaveReplays(autoSave);
        }
        await(() -> !UI.isTabEnabled(UI.getTabRooms())); // the stand-in is gone: signed out

        ReplayDataParser replay = new ReplayDataParser(saved);
        replay.parse();
        // A real Stage is shown because the Robot click below needs the button on screen.
        Stage stage = FXTestSupport.onFX(() -> { // the window, for a real click
            Stage window = new Stage();
            window.setScene(new Scene(UI.getRoot(), 1280, 800));
            window.show();
            return window;
        });
        // The parsed header and Info line must show the host's view: its name, the HOST role, a
        // win, and surrender as the end reason.
        assertEquals(List.of(ReplayDataParser.ParseResult.SUCCESS, "Host", Game.GamePlayerRole.HOST, true,
                        ReplayDataParser.GameEndReason.SURRENDER),
                List.of(replay.getParseResult(), replay.getUsername(), replay.getPlayerRole(), replay.isWin(), replay.getGameEndReason()));
        try {
            FXTestSupport.onFX(() -> {
                // Starts playback as the Home tab does, and the replay controls must be in the
                // field overlay at once.
                ReplayStartProcedure.play(replay);
                assertNotNull(find(UI.getTabGame().getFieldSceneOverlay().getNode(), OverlayReplayControls.class));
                return null;
            });
            // a real click on the speed button, picked as the mouse picks: no layer of the overlay lies over it
            Button speed = await(() -> find(find(UI.getTabGame().getFieldSceneOverlay().getNode(), OverlayReplayControls.class), Button.class));
            FXTestSupport.onFX(() -> {
                Robot robot = new Robot();
                // Moves the pointer to the button's centre in screen coordinates, so the click
                // goes through the scene's normal picking.
                robot.mouseMove(speed.localToScreen(speed.getWidth() / 2, speed.getHeight() / 2));
                robot.mouseClick(MouseButton.PRIMARY);
                return null;
            });
            // One click must switch the label to 2× (a multiplication sign).
            await(() -> speed.getText().equals("2\u00d7"));
            // the end waits until the recorded packets are played: the host's LRIG is placed, the guest's never comes
            OverlayWinScreen screen = await(() -> find(UI.getTabGame().getFieldSceneOverlay().getNode(), OverlayWinScreen.class));
            FXTestSupport.onFX(() -> {
                // The expected text is the localised winner message with %1 replaced by the host's
                // name.
                String win = LanguageParser.getString("UI_GAME_MESSAGE_WINNER").replace("%1", "Host");
                assertNotNull(find(screen, Text.class, text -> text.getText().equals(win)));
                var placed = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(Game.GamePlayerRole.HOST)
                        .getLRIGZone().getTopCard();
                // An empty zone yields 0, which cannot match the relayed card id.
                assertEquals(lrig, placed != null ? placed.getCardIndex().getId() : 0);
                // The guest surrendered before choosing, so its LRIG zone holds no card.
                assertEquals(0, UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(Game.GamePlayerRole.GUEST)
                        .getLRIGZone().getTotalCards());
                // The end button must bring the program back to the Home tab, as asserted next.
                button(screen, "UI_GAME_MESSAGE_END_BUTTON").fire();
                return null;
            });
            assertEquals(UI.getTabHome(), UI.getCurrentTab());
        } finally {
            FXTestSupport.onFX(() -> {
                // Closes the game only if the test stopped before the end button closed it.
                if (UI.getTabGame().getFieldScene() != null)
                    UI.getTabGame().closeGame(false);
                stage.close();
                // Detaches UI.getRoot() from this scene, since a JavaFX node can be the root of
                // only one scene at a time.
                stage.getScene().setRoot(new Group());
                return null;
            });
            // The saved replay is removed even if playback failed.
            Files.delete(saved);
        }
    }

    @Test
    void aSpectatorPicksTheRecordedCardsFastThenTheLiveOnesAtNormalSpeed() throws Exception {
        // Opened with EngineTestGame and closed in finally, whatever the outcome.
        Game game = EngineTestGame.open();
        try {
            // Two copies of the same card in the energy zone under ids 5 and 6, so a pick can be
            // told apart only by id.
            CardIndex first = EngineTestGame.put(5, "OB01-008", GameConst.CardLocation.ENER);
            CardIndex second = EngineTestGame.put(6, "OB01-008", GameConst.CardLocation.ENER);
            ActionManualTargetCard[] picks = new ActionManualTargetCard[2];
            SpecFakeGameReceiver receiver = FXTestSupport.onFX(() -> {
                // the backlog holds the host's first pick (its second card), the second pick comes live
                SpecFakeGameReceiver spec = new SpecFakeGameReceiver(
                        List.of("SELC|" + (game.getActionQueue().getLastProcessedOrder() + 1) + "|6"), 0, 1);
                game.setFakeReceiver(spec);
                Player.getNetworkFrame().startGameReceiver(spec);
                // The test sets a small multiplier and later waits for 1.0, which it takes as the
                // sign that the backlog has been consumed.
                game.getGameSpeedController().setMultiplier(0.01);
                for (int i = 0; i < 2; i++)
                    game.getActionQueue().addAction(picks[i] = new ActionManualTargetCard(1, 1, new TargetFilter(
                            TargetFilter.TargetHint.TRASH, Game.GamePlayerRole.HOST).own().fromLocation(GameConst.CardLocation.ENER),
                            null, AbilityConst.ChoiceLogic.DEFAULT));
                return spec;
            });
            // The second action has an order id once it is processed far enough to wait for its
            // choice.
            EngineTestGame.waitUntil(() -> picks[0].isCompleted() && picks[1].getOrderId() > 0);
            EngineTestGame.waitUntil(() -> game.getGameSpeedController().getMultiplier() == 1.0); // caught up
            // The backlog named id 6, the second card.
            assertEquals(second, picks[0].getDataTable().get());
            // the spectator's own click on a card picks nothing: the live choice decides
            assertEquals(0, (int) FXTestSupport.onFX(() -> {
                Card3D card = second.getSourceCard3D();
                Event.fireEvent(card, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, true, new PickResult(card, Point3D.ZERO, 0)));
                return ((CardPicker) game.getPlayerControl().getCurrentPicker()).getPickedCount();
            }));
            // The live choice for the second action names card 5 under that action's own order id.
            receiver.receive("SELC|" + picks[1].getOrderId() + "|5");
            EngineTestGame.waitUntil(picks[1]::isCompleted);
            assertEquals(first, picks[1].getDataTable().get());
        } finally {
            EngineTestGame.close();
        }
    }

    private static String next(BufferedReader in, Predicate<String> test) throws Exception {
        for (String line; (line = in.readLine()) != null; )
            if (test.test(line))
                return line;
        throw new AssertionError("The stand-in closed the connection");
    }
}
