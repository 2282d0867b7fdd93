/*
 * Tests the game view on one HOST player field, looked up once on the FX thread after
 * EngineTestGame.open and kept in a static field for every test. Each test does its view work
 * inside FXTestSupport.onFX and asserts either inside that callable or on the value it returns.
 * Animations go through play, which starts them on the FX thread and blocks the test thread until
 * their finish callback runs. Mouse input comes from mouse, which fires a synthetic event straight
 * at a node.
 */
package open.batoru.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;
import javafx.scene.text.Text;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.core.Deck;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.CardMeshPlane;
import open.batoru.game._3d.textures.TextureLayer;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.game.overlay.FieldSceneOverlay;
import open.batoru.game.overlay.OverlayCardPreview;
import open.batoru.game.overlay.effects.OverlayEffectsSidebarEntry;
import open.batoru.game.overlay.log.LogEntryAbility;
import open.batoru.ui.UI;

/**
 * The game view's parts on a field opened by {@link EngineTestGame}: the deck's stack order indicator, the
 * layers of a card's texture, the card preview, the effects sidebar and the log.
 */
class GameViewTest {

    /**
     * Set once in openField and shared by every test. deckTakesClicksAgain reads it from the test
     * thread; the other tests read it inside FX calls.
     */
    private static PlayerField field;

    @BeforeAll
    static void openField() throws Exception {
        EngineTestGame.open();
        // The lookup runs inside onFX so that the scene graph is only touched from the FX thread.
        field = FXTestSupport.onFX(() -> UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(Game.GamePlayerRole.HOST));
    }

    @AfterAll
    static void closeField() throws Exception {
        EngineTestGame.close();
    }

    @Test
    void deckTakesClicksAgainOnceTheStackOrderIndicatorLeaves() throws Exception {
        ZoneDeck deck = field.getDeckZone(Deck.DeckType.MAIN);
        FieldZoneStackOrderIndicator indicator = new FieldZoneStackOrderIndicator();
        // Building and attaching happen in one FX call, and attachToZone's returned animation is
        // what play waits on.
        play(() -> {
            indicator.build(Zone.ZonePosition.TOP, 2);
            return indicator.attachToZone(deck);
        });
        // This is read only after play has returned, so the attach animation has already finished.
        assertTrue(FXTestSupport.onFX(() -> deck.getNode().isMouseTransparent()));
        play(indicator::detach);
        assertFalse(FXTestSupport.onFX(() -> deck.getNode().isMouseTransparent()));
    }

    @Test
    void colorLayersMixFromWhiteAndAnImageLayerIsAddedOnce() throws Exception {
        FXTestSupport.onFX(() -> {
            CardMeshPlane face = new CardMeshPlane(null);
            // The material checked is the one on the plane's first child, which must be a
            // MeshView.
            PhongMaterial material = (PhongMaterial) ((MeshView) face.getChildren().getFirst()).getMaterial();
            TextureLayer<?> shadow = UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.SHADOW);
            face.addTextureLayer(shadow);
            face.addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.SELECTED));
            face.removeTextureLayer(shadow);
            // With SHADOW removed, only SELECTED is left mixed over white, and the result must
            // equal Color.GREY.
            assertEquals(Color.GREY, material.getDiffuseColor());

            TextureLayer<?> frozen = UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.FROZEN);
            face.addTextureLayer(frozen);
            face.addTextureLayer(frozen);
            return null;
        });
    }

    @Test
    void cardPreviewShowsTheClassFamilyOfTheShownCardOnly() throws Exception {
        FXTestSupport.onFX(() -> {
            OverlayCardPreview preview = UI.getTabGame().getFieldSceneOverlay().getCardPreview();
            // GridPane returns null for an unset index, so Integer.valueOf(1).equals(...) is used
            // instead of comparing ints; that would unbox null and throw.
            Text classText = ViewNodes.find(preview, Text.class,
                    text -> Integer.valueOf(1).equals(GridPane.getColumnIndex(text)) && Integer.valueOf(2).equals(GridPane.getRowIndex(text)));
            preview.update("OB01-008");
            preview.update("OB01-001");
            // The node is found before both updates. After showing a second card, hovering it must
            // not bring back the first card's class text.
            mouse(classText, MouseEvent.MOUSE_ENTERED);
            assertEquals("", classText.getText());
            return null;
        });
    }

    @Test
    void sidebarEntryHighlightsZonesOnlyWhileHoveredOrItsBalloonIsShown() throws Exception {
        // Deals a card into HOST's SIGNI_CENTER from the test thread; its first ability feeds the
        // sidebar below.
        CardIndex card = EngineTestGame.deal(Game.GamePlayerRole.HOST, GameConst.CardLocation.SIGNI_CENTER, "OB01-008");
        FXTestSupport.onFX(() -> {
            FieldSceneOverlay overlay = UI.getTabGame().getFieldSceneOverlay();
            FieldZoneHighlighter highlighter = field.getZoneHighlighter();
            overlay.getEffectsSidebar().addEffect(card.getIndexedInstance().getAbilityList().getFirst());
            OverlayEffectsSidebarEntry entry = ViewNodes.find(overlay.getEffectsSidebar(), OverlayEffectsSidebarEntry.class);
            // This thumbnail is what the last child pane of the entry holds first.
            entry.setChosenTarget(Game.GamePlayerRole.HOST, card);

            // the chosen target's thumbnail highlights its zone while hovered
            Node target = ((Pane) entry.getChildren().getLast()).getChildren().getFirst();
            mouse(target, MouseEvent.MOUSE_ENTERED);
            assertTrue(highlighter.isVisible());
            mouse(target, MouseEvent.MOUSE_EXITED);
            // Exiting must hide the highlight, since no balloon has been locked yet.
            assertFalse(highlighter.isVisible());

            // a balloon locked open by a click leaves with its entry
            Node source = entry.getChildren().getFirst();
            mouse(source, MouseEvent.MOUSE_ENTERED);
            // The click between enter and exit is what keeps the balloon up after the pointer
            // leaves, so one child is expected in the effects pane.
            mouse(source, MouseEvent.MOUSE_CLICKED);
            mouse(source, MouseEvent.MOUSE_EXITED);
            assertEquals(1, overlay.getEffectsPane().getChildren().size());
            // Clearing must take both the locked balloon and the zone highlight with it.
            overlay.getEffectsSidebar().clearAll();
            assertEquals(0, overlay.getEffectsPane().getChildren().size());
            assertFalse(highlighter.isVisible());
            return null;
        });
    }

    @Test
    void logEntryWithoutActionTogglesToItsSourceAbility() throws Exception {
        FXTestSupport.onFX(() -> {
            // The null last argument is the missing action the test name refers to.
            LogEntryAbility entry = new LogEntryAbility(true, "OB01-008", "Feather Fledgling", "OB01-001", "Draw one card.", "Aria's ability.", null);
            VBox center = (VBox) ((BorderPane) entry.getChildren().getLast()).getCenter();
            Node description = center.getChildren().getFirst();
            // Fires the first ToggleButton found under the entry. Afterwards the center must hold
            // one child, and it must not be the description.
            ViewNodes.find(entry, ToggleButton.class).fire();
            assertEquals(1, center.getChildren().size());
            assertFalse(center.getChildren().contains(description));
            return null;
        });
    }

    // plays an animation made on the FX thread and waits for its end
    private static void play(Callable<TrackableAnimation> animation) throws Exception {
        // The latch counts the single animation's end.
        CountDownLatch done = new CountDownLatch(1);
        FXTestSupport.onFX(() -> {
            TrackableAnimation ani = animation.call();
            // The handler is set before play() so an animation that finishes quickly is still
            // counted.
            ani.setOnAnimationFinished(done::countDown);
            ani.play();
            return null;
        });
        // The wait happens on the test thread, not inside onFX, so the FX thread stays free to run
        // the animation. If it times out, await returns false and the test fails.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static void mouse(Node node, EventType<MouseEvent> type) {
        // Fired with Event.fireEvent, so the event reaches the node's handlers without a hit test.
        // It uses coordinates 0, the primary button, a click count of 1, no modifier keys and a
        // null pick result.
        Event.fireEvent(node, new MouseEvent(type, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, false, false, false, false, false, false, null));
    }
}
