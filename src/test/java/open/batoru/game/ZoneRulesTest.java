package open.batoru.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.ui.UI;

/**
 * The view rules the game rests on, on a field built by the game tab: where a moved card lands (also when cards
 * move at once), and how the hand lays out its cards once one has left and past the cards that fit in its row.
 */
class ZoneRulesTest {

    @Test
    void movedCardLandsAtItsPositionAndTheHandClosesUp() throws Exception {
        FXTestSupport.startProgram();
        PlayerField field = FXTestSupport.onFX(() -> {
            Game.setCurrentGame(new Game(0, 0, Game.GamePlayerRole.HOST, null));
            UI.getTabGame().initNewGame();
            PlayerField own = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(Game.GamePlayerRole.HOST);
            // 11 cards: 2 drawn singly, 2 drawn together and 2 sent to the trash leave 5 in the
            // deck. One card comes back, making 6, drawn in pairs, so the hand ends with 3 + 6 =
            // 9.
            for (int i = 0; i < 11; i++)
                own.getDeckZone(Deck.DeckType.MAIN).addNewCard();
            return own;
        });
        try {
            ZoneDeck deck = field.getDeckZone(Deck.DeckType.MAIN);
            PlayerHand hand = field.getHand();
            for (int i = 0; i < 2; i++) {
                Card3D card = deck.getTopCard();
                // Read before the move, while that position is still free.
                Vector3D expected = FXTestSupport.onFX(() -> hand.getNextCardOrigin(Zone.ZonePosition.TOP));
                move(hand, Zone.ZonePosition.TOP, card);
                assertEquals(card, hand.getTopCard());
                // Compared at two decimals, so rounding noise below that does not fail the test.
                assertEquals(str(List.of(expected)), str(positions(List.of(card))));
                assertLaidOut(hand, deck);
            }
            // cards moved at once each get their own place
            List<Card3D> drawn = List.of(deck.getTopCard(), deck.getTopCard(1));
            move(hand, Zone.ZonePosition.TOP, drawn.toArray(Card3D[]::new));
            // After the two single draws, the pair takes places 2 and 3, in the order it was
            // moved.
            assertEquals(drawn, hand.getZoneCardList().subList(2, 4));
            FieldPileZone trash = field.getTrashZone(Deck.DeckType.MAIN);
            move(trash, Zone.ZonePosition.TOP, deck.getTopCard(), deck.getTopCard(1));
            // The trash is checked too, against its own layout.
            assertLaidOut(hand, deck, trash);
            assertEquals(5, deck.getTotalCards());

            // the hand's second card goes to the bottom of the deck: the hand closes up around its center
            List<Card3D> kept = new ArrayList<>(hand.getZoneCardList());
            // Removes by index, leaving kept as the order the hand must have afterwards.
            Card3D leaving = kept.remove(1);
            move(deck, Zone.ZonePosition.BOTTOM, leaving);
            assertEquals(leaving, deck.getBottomCard(0));
            assertEquals(kept, hand.getZoneCardList());
            assertLaidOut(hand, deck);
            List<Vector3D> laid = positions(kept);
            double center = new Vector3D(hand.getNode(), Vector3D.VectorType.ORIGIN).getX();
            // With 3 cards, the middle one sits on the hand's origin.
            assertEquals(center, laid.get(1).getX(), 0.01);
            assertEquals(laid.get(1).getX() - laid.get(0).getX(), laid.get(2).getX() - laid.get(1).getX(), 0.01);
            assertEquals(laid.get(0).getY(), laid.get(2).getY(), 0.01);

            // draws of two past FIELD_HAND_MAX_FIT cards: the hand stays one row, evenly spaced, as wide as that many
            double spacing = laid.get(1).getX() - laid.get(0).getX();
            // The deck holds 6 cards here, an even count, so every pair of top cards exists.
            while (deck.getTotalCards() > 0)
                move(hand, Zone.ZonePosition.TOP, deck.getTopCard(), deck.getTopCard(1));
            assertLaidOut(hand);
            laid = positions(hand.getZoneCardList());
            assertEquals(9, laid.size());
            for (int i = 1; i < laid.size(); i++) {
                assertEquals(laid.get(0).getY(), laid.get(i).getY(), 0.01);
                assertEquals(laid.get(1).getX() - laid.get(0).getX(), laid.get(i).getX() - laid.get(i - 1).getX(), 0.01);
            }
            // The 9 cards span the width FIELD_HAND_MAX_FIT cards take at that spacing.
            assertEquals((FieldConst.FIELD_HAND_MAX_FIT - 1) * spacing, laid.getLast().getX() - laid.getFirst().getX(), 0.01);
        } finally {
            // Closes the game even on failure, so the next test does not start on this field.
            FXTestSupport.onFX(() -> {
                UI.getTabGame().closeGame(false);
                return null;
            });
        }
    }

    // moves cards at once and waits for them all
    private static void move(Zone zone, Zone.ZonePosition position, Card3D... cards) throws Exception {
        // One count per card. All moves start in one FX call, so they run at the same time.
        CountDownLatch done = new CountDownLatch(cards.length);
        FXTestSupport.onFX(() -> {
            for (Card3D card : cards) {
                AnimationCardMove move = new AnimationCardMove(card, zone, position);
                move.setOnAnimationFinished(done::countDown);
                move.play();
            }
            return null;
        });
        // Fails if any card's move has not finished within 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    // the cards are where the zones' layouts put them
    private static void assertLaidOut(Zone... zones) throws Exception {
        for (Zone zone : zones) {
            // Positions as the animations left them, compared with those after snapping: equal
            // only if each card ended at its layout place.
            String after = str(positions(zone.getZoneCardList()));
            FXTestSupport.onFX(() -> {
                zone.snapCardsToPositions();
                return null;
            });
            assertEquals(str(positions(zone.getZoneCardList())), after, zone.toString());
        }
    }

    private static List<Vector3D> positions(List<Card3D> cards) {
        return cards.stream().map(card -> new Vector3D(card, Vector3D.VectorType.ORIGIN)).toList();
    }

    private static String str(List<Vector3D> vectors) {
        return vectors.stream().map(v -> String.format("(%.2f %.2f %.2f)", v.getX(), v.getY(), v.getZ())).toList().toString();
    }
}
