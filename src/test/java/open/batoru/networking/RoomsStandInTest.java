package open.batoru.networking;

import static open.batoru.game.ViewNodes.await;
import static open.batoru.game.ViewNodes.button;
import static open.batoru.game.ViewNodes.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.Settings;
import open.batoru.StandInServer;
import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * Signing in, creating and joining a room against the server stand-in: the program (Home and Rooms tabs) hosts,
 * a second client made of the networking classes alone joins, and the game starts on both.
 */
class RoomsStandInTest {

    /**
     * Shared by every guest handler the test registers; next() takes packets from it in arrival
     * order and drops those that do not match, so a skipped packet cannot be read later.
     */
    private final BlockingQueue<String> guestPackets = new LinkedBlockingQueue<>();

    @Test
    void signInCreateAndJoinStartTheGameOnBothClients() throws Exception {
        FXTestSupport.startProgram();
        try (StandInServer server = new StandInServer()) {
            server.useInSettings();
            // the stand-in refuses an empty name: the Home tab shows why
            signIn(" ");
            String refused = LanguageParser.getString("UI_HOME_ERROR_NAME_EMPTY");
            // Polls until the Home tab shows a label whose text equals the localised refusal, so
            // the check holds whatever language is loaded.
            await(() -> find(UI.getTabHome().getTabRoot(), Label.class, label -> label.getText().equals(refused)) != null);
            // The Rooms tab stays disabled until a sign-in succeeds.
            assertFalse(UI.isTabEnabled(UI.getTabRooms()));
            signIn("host");
            await(() -> UI.isTabEnabled(UI.getTabRooms()));
            // A successful sign-in is remembered in Settings as the last login name.
            assertEquals("host", Settings.INSTANCE.getLastRememberedLoginUsername());

            NetworkFrame guest = new NetworkFrame();
            // The handlers are registered before connect() and login(), so the sign-in answer and
            // the room listings that follow reach the queue.
            for (String token : List.of("LOGIN", "ROOM", "JOIN", "GSTART"))
                guest.setPacketHandler(token, packet -> guestPackets.add(packet.toString()));
            guest.connect();
            guest.login("guest", "");
            // The answer is split on '|' and field 2 is the granted name; LOGIN|!1|guest|... gives
            // guest.
            assertEquals("guest", next("LOGIN|!1|").split("\\|")[2]);

            FXTestSupport.onFX(() -> {
                button(UI.getTabRooms().getTabRoot(), "UI_ROOMS_CREATE").fire();
                return null;
            });
            // A ROOM line carries the room id in field 1.
            String room = next("ROOM|").split("\\|")[1]; // the host's new room, listed to everyone
            guest.joinRoom(Integer.parseInt(room));
            // Waits for the guest's own acceptance, JOIN|!1|<room>; earlier ROOM updates are
            // dropped.
            next("JOIN|!1|" + room);

            // the game's packets wait in the frame until the game's receiver starts
            RedirectedReceiver receiver = new RedirectedReceiver(guest);
            BlockingQueue<String> gamePackets = new LinkedBlockingQueue<>();
            for (String token : List.of("GSTART", "GDECK"))
                receiver.setCustomPacketRedirectByToken(token, packet -> gamePackets.add(packet.toString()));
            // Sending the guest's deck lets the game begin; GSTART is then awaited through the
            // frame's own handler.
            guest.sendDeck(Settings.INSTANCE.getCurrentPlayDeck());
            String[] start = next("GSTART|").split("\\|");
            // The receiver starts only after the frame's handler saw GSTART, yet the assertions
            // below expect the receiver to get that GSTART and the following GDECK as well.
            guest.startGameReceiver(receiver);
            assertEquals(String.join("|", start), gamePackets.poll(20, TimeUnit.SECONDS));
            assertEquals("GDECK|1|MAIN|" + Settings.INSTANCE.getCurrentPlayDeck().getDeckList(Deck.DeckType.MAIN).size(),
                    gamePackets.poll(20, TimeUnit.SECONDS));
            // The guest expects its role id 2 in GSTART field 2 and the room it joined in field
            // 10.
            assertEquals(List.of("2", room), List.of(start[2], start[10]));
            // The host side, the program itself, has its game once the current Game carries the id
            // from GSTART field 1.
            await(() -> Game.getCurrentGame() != null && Game.getCurrentGame().getGameId() == Integer.parseInt(start[1]));
            assertEquals(Game.GamePlayerRole.HOST, Game.getCurrentGame().getPlayerRole());
            FXTestSupport.onFX(() -> {
                // The game is closed on the FX thread before try-with-resources shuts the server.
                UI.getTabGame().closeGame(false);
                return null;
            });
        }
        // Checked after the try block, once the server is closed.
        await(() -> !UI.isTabEnabled(UI.getTabRooms())); // the lost connection signs out
    }

    /**
     * Types the name into the Home tab's plain TextField (the exact-class test passes over
     * subclasses such as PasswordField) and presses sign-in, all on the FX thread.
     */
    private static void signIn(String name) throws Exception {
        FXTestSupport.onFX(() -> {
            Node home = UI.getTabHome().getTabRoot();
            find(home, TextField.class, field -> field.getClass() == TextField.class).setText(name);
            button(home, "UI_HOME_SIGN_IN").fire();
            return null;
        });
    }

    /**
     * Each poll waits up to 20 seconds; a null poll ends the loop and fails with the missing
     * prefix. Packets that do not match are discarded for good.
     */
    private String next(String prefix) throws InterruptedException {
        for (String packet; (packet = guestPackets.poll(20, TimeUnit.SECONDS)) != null; )
            if (packet.startsWith(prefix))
                return packet;
        throw new AssertionError("No packet " + prefix);
    }
}
