package open.batoru.game;

import static open.batoru.FXTestSupport.onFX;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import open.batoru.core.EngineTestGame;
import open.batoru.game.overlay.window.OverlayWindowCard;

/**
 * The overlay windows of a game (HOST's view): how their buttons and controls follow the player's picks and locks.
 */
class OverlayWindowsTest {

    @BeforeEach
    void openGame() throws Exception {
        EngineTestGame.open();
    }

    @AfterEach
    void closeGame() throws Exception {
        EngineTestGame.close();
    }

    @Test
    void cardWindowCountsPicksPastItsRequiredOnes() throws Exception {
        assertTrue(onFX(() -> {
            OverlayWindowCard window = new OverlayWindowCard("Target", null, 2, 100);
            for (int picked = 0; picked <= 3; picked++) // from none up to one past the two required (of up to 100)
                window.updatePickedCount(picked);
            return !window.getConfirmButton().isDisabled();
        }));
    }
}
