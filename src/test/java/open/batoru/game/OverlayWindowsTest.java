/*
 * Tests overlay windows from HOST's side, building each window directly on the FX thread. Each
 * test runs in a freshly opened game, so cards dealt in one test do not carry into another. Cards
 * are dealt from the test thread before the FX call that builds the window. The checks cover
 * enabled, disabled and visible states of confirm, skip and check-box controls after picks,
 * refreshes and lock changes.
 */
package open.batoru.game;

import static open.batoru.FXTestSupport.onFX;
import static open.batoru.core.EngineTestGame.deal;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.rulechecks.CostRuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.game.overlay.window.OverlayWindowCardList;
import open.batoru.game.overlay.window.OverlayWindowChoiceCost;
import open.batoru.game.overlay.window.OverlayWindowEffectDecideLifeBurst;

/**
 * The overlay windows of a game (HOST's view): how their buttons and controls follow the player's picks and locks.
 */
class OverlayWindowsTest {

    /**
     * The game is opened per test rather than once, so dealt cards and added rule checks stay
     * local to one test.
     */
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
            // After the loop the count stands at 3, one past the required 2, and confirm must
            // still be enabled.
            return !window.getConfirmButton().isDisabled();
        }));
    }

    @Test
    void cardListKeepsConfirmOpenWhenRefreshedWithEnoughPicks() throws Exception {
        // Two trash cards give the list window entries to pick from.
        deal(Game.GamePlayerRole.HOST, CardLocation.TRASH, "OB01-009");
        deal(Game.GamePlayerRole.HOST, CardLocation.TRASH, "OB01-012");
        assertTrue(onFX(() -> {
            List<Card3D> trash = FieldData.getZoneByLocation(Game.GamePlayerRole.HOST, CardLocation.TRASH).getZoneCardList();
            // The filter accepts every trash card.
            OverlayWindowCardList window = new OverlayWindowCardList("Search", null, trash, card3D -> true, null, 1, 2);
            Pane entries = (Pane) ViewNodes.find(window, ScrollPane.class).getContent();
            // The click handler is called directly with a null event, so it must not read the
            // event.
            entries.getChildren().getFirst().getOnMouseClicked().handle(null); // one card picked: enough
            window.updateList(); // as the 'playable only' check box does
            return !window.getConfirmButton().isDisabled();
        }));
    }

    @Test
    void costWindowOffersSkipForOptionalCostOnly() throws Exception {
        deal(Game.GamePlayerRole.HOST, CardLocation.ENER, "OB01-008");
        onFX(() -> {
            AbilityCostList costList = new AbilityCostList(new EnerCost("W"));
            costList.setPayerRole(Game.GamePlayerRole.HOST);
            // Both windows share one cost list. With the last argument false the confirm button
            // shows; with true it is hidden.
            assertTrue(new OverlayWindowChoiceCost("Cost", List.of(costList), false).getConfirmButton().isVisible());
            assertFalse(new OverlayWindowChoiceCost("Cost", List.of(costList), true).getConfirmButton().isVisible());
            return null;
        });
    }

    @Test
    void lifeBurstWindowCanBeConfirmedOrSkippedAgainOnceUnlocked() throws Exception {
        // The Life Burst card is dealt into HOST's LIFE_CLOTH.
        CardIndex card = deal(Game.GamePlayerRole.HOST, CardLocation.LIFE_CLOTH, "OB01-013");
        onFX(() -> {
            OverlayWindowEffectDecideLifeBurst window = new OverlayWindowEffectDecideLifeBurst(List.of(card));
            window.setLocked(true);
            window.setLocked(false);
            // A lock followed by an unlock must leave confirm and skip enabled again.
            assertFalse(window.getConfirmButton().isDisabled());
            assertFalse(window.getSkipButton().isDisabled());
            return null;
        });
    }

    @Test
    void lifeBurstWhoseCostCannotBePaidStaysOffOnceUnlocked() throws Exception {
        CardIndex card = deal(Game.GamePlayerRole.HOST, CardLocation.LIFE_CLOTH, "OB01-013");
        onFX(() -> {
            // Rule checks added to this card's COST_TO_USE_LB entry change what using its Life
            // Burst costs.
            CostRuleCheck costToUse = card.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.COST_TO_USE_LB);
            costToUse.addRuleCheck(data -> { // an effect makes Life Bursts cost %W to use: no ener to pay it
                EnerCost cost = new EnerCost("W");
                AbilityCostList costList = new AbilityCostList(cost);
                costList.setPayerRole(Game.GamePlayerRole.HOST);
                // The cost list lists itself as its own source and names HOST as payer, the side
                // whose ener is checked.
                costList.setSourceDataCostLists(List.of(costList));
                return cost;
            }, null);
            OverlayWindowEffectDecideLifeBurst window = new OverlayWindowEffectDecideLifeBurst(List.of(card));
            window.setLocked(true);
            window.setLocked(false);
            // Even after the unlock, the window's first CheckBox must stay disabled.
            assertTrue(ViewNodes.find(window, CheckBox.class).isDisabled());
            return null;
        });
    }
}
