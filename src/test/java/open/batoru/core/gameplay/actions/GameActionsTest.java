/*
 * Checks that game actions placed on the engine's action queue move cards, change card and player
 * values, fire game events and exchange the expected packets, in a game seen by the host's client.
 * openGame opens an EngineTestGame with a receiver, makes the host the starting player and stocks
 * both main decks. Tests then place actions with queue or run, answer choices through relay or the
 * Server's echo, and read engine state through onFX. The nested Server answers the client's card,
 * shuffle and return requests from the engine's own state or from a queue of prepared answers. The
 * game and server fields are replaced by each test, and closeGame shuts the game after every test.
 */
package open.batoru.core.gameplay.actions;

import static open.batoru.FXTestSupport.onFX;
import static open.batoru.core.EngineTestGame.deal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import open.batoru.core.Deck;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.GameConst.GameEventId;
import open.batoru.core.gameplay.GameLog;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.pickers.TargetFilter.TargetHint;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.events.GameEventTrigger;
import open.batoru.game.FieldData;
import open.batoru.game.FieldStackZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowChoiceCost;
import open.batoru.networking.FakeGameReceiver;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.ui.UI;

/**
 * The game actions run by the engine's own queue in a game seen by the host's client: a live game whose server
 * part this test plays, or a replay whose recording it writes.
 */
class GameActionsTest {

    private static final Game.GamePlayerRole HOST = Game.GamePlayerRole.HOST, GUEST = Game.GamePlayerRole.GUEST;

    /**
     * Set by openGame for every test; each helper reading game state goes through onFX rather than
     * touching it directly.
     */
    private Game game;
    /**
     * Assigned only by openLiveGame, so it stays null in the replay test, which therefore must not
     * call relay or read server.sent.
     */
    private Server server;

    /**
     * The server's part: answers the requests (a card of a hidden place is dealt from {@link #hidden}) and echoes the
     * choices sent, unless the test holds them back to answer itself.
     */
    private static final class Server extends RedirectedReceiver {
        /**
         * Every packet the client tried to send, in sending order; tests search it for the exact
         * packet text an action produced. It is a synchronized list so packets can be added while
         * the test thread reads it.
         */
        final List<String> sent = Collections.synchronizedList(new ArrayList<>());
        /**
         * Prepared "id:imageSet" answers, polled first in, first out whenever an RQD request names
         * a card whose image set the client doesn't know.
         */
        final ArrayDeque<String> hidden = new ArrayDeque<>();
        /**
         * Volatile because the test thread sets it while sendAttempt reads it; when true, choice
         * packets are not echoed back and the test sends the answer itself, under an order id it
         * chooses.
         */
        volatile boolean isHoldingChoices;

        Server() {
            super(null);
        }

        @Override
        public void sendAttempt(GameSendActionAttempt attempt) {
            sent.add(attempt.getPacket());
            PacketParser packet = new PacketParser(attempt.getPacket());
            // The first data argument is the order id; every answer repeats it so the client hands
            // the reply to the action waiting under that id.
            String order = packet.getDataArgument(0);
            switch (packet.getToken()) {
                case "RQD" -> {
                    // RQD|order|roleId|location|TOP/BOTTOM|cardId|visibility
                    CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().getIndex(Integer.parseInt(packet.getDataArgument(4)));
                    Zone zone = FieldData.getZoneByLocation(Game.GamePlayerRole.getRoleById(Integer.parseInt(packet.getDataArgument(1))),
                            CardLocation.valueOf(packet.getDataArgument(2)));
                    // Only when the lookup found nothing and the zone has cards: argument 3 picks
                    // the top card or the bottom one, so an empty zone leaves cardIndex null and
                    // the answer comes from hidden.
                    if (cardIndex == null && zone.getTotalCards() > 0)
                        cardIndex = (packet.getDataArgument(3).equals("TOP") ? zone.getTopCard() : zone.getBottomCard(0)).getCardIndex();
                    // A card whose image set is known is answered from the client's own state; a
                    // face-down card (null image set) or no card at all takes the next prepared
                    // entry from hidden.
                    receive("RQD|" + order + "|" + (cardIndex != null && cardIndex.getImageSet() != null ?
                            cardIndex.getId() + ":" + cardIndex.getImageSet() : hidden.poll()));
                }
                // A shuffle is acknowledged at once under its order id, with the fixed argument 0.
                case "SHUF" -> receive("SHUF|" + order + "|0");
                case "RET" -> receive("RET|" + order);
                default -> {
                    // Any other packet is a choice; echoing it back unchanged lets the action that
                    // sent it complete, as when the server relays a player's own choice.
                    if (!isHoldingChoices) receive(attempt.getPacket());
                }
            }
        }
    }

    private void openGame(RedirectedReceiver receiver, FakeGameReceiver replay) throws Exception {
        // A live game gets FLAG_ACTIVE and 1; a replay gets 0 for both, so the replay receiver
        // drives the game instead.
        game = EngineTestGame.open(replay == null ? Game.FLAG_ACTIVE : 0, replay == null ? 1 : 0, receiver);
        // Engine state is changed on the FX thread; the lambda returns null because onFX takes a
        // Callable.
        onFX(() -> {
            game.setFakeReceiver(replay);
            game.getGameRules().setStartingPlayer(HOST);
            return null;
        });
        // Decks that don't run out: the rules refresh none
        for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
            deal(role, CardLocation.DECK_MAIN, "OB01-011");
    }

    private void openLiveGame() throws Exception {
        openGame(server = new Server(), null);
    }

    @AfterEach
    void closeGame() throws Exception {
        // Shuts the game so the next test opens a fresh one, which also drops any rule check a
        // test added.
        EngineTestGame.close();
    }

    // ################ BENCH #################

    private <T extends GameAction<?>> T queue(T action) throws Exception {
        // Adds the action on the FX thread and returns at once without waiting, handing the same
        // action back so the caller can read its order id or completion later.
        onFX(() -> {
            game.getActionQueue().addAction(action);
            return null;
        });
        return action;
    }

    /**
     * Queues an action on the engine's queue and waits until it has completed.
     */
    private <T extends GameAction<?>> T run(T action) throws Exception {
        queue(action);
        // A blocked action also completes, so tests of failed moves use run too and then check
        // isSuccessful.
        await(action::isCompleted);
        return action;
    }

    /**
     * Relays a choice to an action waiting for it (checking that it waits), and waits until it has completed.
     */
    private <T extends GameAction<?>> T relay(T action, String token, String data) throws Exception {
        // The order id turns positive once the action has been dispatched and is waiting for an
        // answer; relaying earlier would send the packet under id 0.
        await(() -> action.getOrderId() > 0);
        // Checked first so that the packet sent next is what completes the action; e.g. a token
        // PLCH, order id 7 and data 3 send "PLCH|7|3".
        assertFalse(onFX(action::isCompleted));
        server.receive(token + "|" + action.getOrderId() + "|" + data);
        await(action::isCompleted);
        return action;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls the condition through EngineTestGame.waitUntil until it holds.
        EngineTestGame.waitUntil(condition);
    }

    private static CardLocation where(CardIndex cardIndex) throws Exception {
        return onFX(cardIndex::getLocation);
    }

    private static int power(CardIndex cardIndex) throws Exception {
        return onFX(() -> cardIndex.getIndexedInstance().getPower().getValue().intValue());
    }

    private static int events(GameEventId id, CardIndex caller) throws Exception {
        // Counts this turn's log records with the given event id whose caller is this exact
        // CardIndex (compared by identity).
        return onFX(() -> GameLog.getTurnRecordsCount(event -> event.getId() == id && event.getCallerCardIndex() == caller));
    }

    private static OverlayWindow awaitWindow() throws Exception {
        // Waits until at least one overlay window frame is shown.
        await(() -> !UI.getTabGame().getFieldSceneOverlay().getWindowsNode().getChildren().isEmpty());
        // Takes the last frame, the most recently added one, and its first child, which is the
        // window itself.
        return onFX(() -> (OverlayWindow) ((Pane) UI.getTabGame().getFieldSceneOverlay().getWindowsNode().getChildren()
                .getLast()).getChildren().getFirst());
    }

    // ################ GROUPS #################

    @Test
    void movedCardsEndInTheirZonesAndFireTheirEvents() throws Exception {
        openLiveGame();
        deal(HOST, CardLocation.LRIG, "OB01-004");
        CardIndex signi = deal(HOST, CardLocation.DECK_MAIN, "OB01-012");
        int signiId = signi.getId();
        CardIndex kept = deal(HOST, CardLocation.HAND, "OB01-012");
        CardIndex life = deal(GUEST, CardLocation.LIFE_CLOTH, "OB01-011");

        // The signi card was dealt onto the deck after the filler cards, so drawing one card takes
        // it.
        assertTrue(run(new ActionDraw(HOST, 1)).isSuccessful());
        assertEquals(CardLocation.HAND, where(signi));
        assertEquals(1, events(GameEventId.DRAW, signi));
        run(new ActionPutOnFieldSIGNI(signi, CardLocation.SIGNI_LEFT, 0));
        assertEquals(CardLocation.SIGNI_LEFT, where(signi));
        assertEquals(1, events(GameEventId.ENTER, signi));
        // A banished SIGNI goes to the ener zone, as the assertion below checks.
        run(new ActionBanish(signi));
        assertEquals(CardLocation.ENER, where(signi));
        assertEquals(1, events(GameEventId.BANISH, signi));
        run(new ActionReturnToDeck(signi, Deck.DeckPosition.BOTTOM));
        assertEquals(CardLocation.DECK_MAIN, where(signi));
        assertEquals(signi, onFX(() -> FieldData.getZoneByLocation(HOST, CardLocation.DECK_MAIN).getBottomCard(0).getCardIndex()));
        // The RET packet names role 1, the deck, the position and the card id; role 1 is the
        // host's id, as in the RQD packet of the reveal test.
        assertTrue(server.sent.stream().anyMatch(line -> line.startsWith("RET|") && line.endsWith("|1|MAIN|BOTTOM|" + signiId)));
        run(new ActionDamage(GUEST));
        // The guest's only life cloth card, crushed by the damage, lands in its ener zone.
        assertEquals(CardLocation.ENER, where(life));
        assertEquals(1, events(GameEventId.DAMAGE, life));

        // Blocked moves complete with a null result and leave the card where it was
        ActionBanish banishFromHand = run(new ActionBanish(kept));
        assertNull(banishFromHand.getDataTable().get());
        assertFalse(banishFromHand.isSuccessful());
        // Adds a check that blocks every move of the host's cards for the rest of this game; both
        // the ener move and the draw below are refused.
        StateRuleCheck canMove = onFX(() -> game.getGameRules().getPlayerRuleChecks(HOST)
                .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_CARD_BE_MOVED));
        onFX(() -> {
            canMove.addRuleCheck(data -> RuleCheck.RuleCheckState.BLOCK, null);
            return null;
        });
        assertFalse(run(new ActionPutInEner(kept)).isSuccessful());
        assertFalse(run(new ActionDraw(HOST, 1)).isSuccessful());
        assertEquals(CardLocation.HAND, where(kept));
        // No MOVE event is logged for a refused move.
        assertEquals(0, events(GameEventId.MOVE, kept));
    }

    @Test
    void cardStatesAndValuesChangeUntilTheirDurationEnds() throws Exception {
        openLiveGame();
        CardIndex signi = deal(HOST, CardLocation.SIGNI_CENTER, "OB01-012");
        CardIndex other = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-012");
        CardIndex inHand = deal(HOST, CardLocation.HAND, "OB01-012");

        run(new ActionDown(signi));
        assertTrue(onFX(signi::isDowned));
        assertEquals(1, events(GameEventId.DOWN, signi));
        // Downing a card already downed fails.
        assertFalse(run(new ActionDown(signi)).isSuccessful());
        run(new ActionUp(signi));
        assertFalse(onFX(signi::isDowned));
        // Freezing applies only to a card on the field; the hand card is refused.
        assertFalse(run(new ActionFreeze(inHand)).isSuccessful());
        run(new ActionFreeze(signi));
        assertTrue(onFX(signi::isFrozen));
        run(new ActionTransform(signi, "OB01-011", ChronoDuration.turnEnd()));
        run(new ActionGainPower(signi, -2000, ChronoDuration.turnEnd()));
        run(new ActionSetBasePower(other, 3000, ChronoDuration.turnEnd()));
        run(new ActionDisableAllAbilities(other, null, AbilityConst.AbilityGain.ALLOW, ChronoDuration.turnEnd()));
        assertEquals("OB01-011", onFX(signi::getImageSet));
        // The transformed card minus 2000 reads 3000, so it has 5000 power before the change.
        assertEquals(3000, power(signi));
        assertEquals(3000, power(other));
        assertTrue(onFX(() -> other.getIndexedInstance().getAbilityList().getFirst().isDisabled()));

        onFX(() -> {
            // Ends every turn-end duration at once without playing the turn out.
            game.getChronoScheduler().expireOnTurnEnd();
            return null;
        });
        assertEquals("OB01-012", onFX(signi::getImageSet));
        // Both cards return to their own 12000 power once the transformation, the power change and
        // the new base power expire.
        assertEquals(12000, power(signi));
        assertEquals(12000, power(other));
        assertFalse(onFX(() -> other.getIndexedInstance().getAbilityList().getFirst().isDisabled()));

        CardIndex lrig = deal(HOST, CardLocation.LRIG, "OB01-004");
        run(new ActionFlip(lrig, CardConst.CardFace.BACK));
        run(new ActionFlip(lrig, CardConst.CardFace.FRONT));
        // Flipping to the back and then to the front leaves the LRIG face up on the field.
        assertTrue(onFX(() -> Card3D.isFaceUpOnField(lrig.getSourceCard3D())));
    }

    @Test
    void hiddenCardsAreTakenFromTheServer() throws Exception {
        openLiveGame();
        // Dealt with a null image set, so the client doesn't know the card and the Server answers
        // its request from hidden.
        CardIndex opponentHand = deal(GUEST, CardLocation.HAND, null);
        CardIndex deckTop = deal(HOST, CardLocation.DECK_MAIN, null);
        // Consumed in this order: the first by the opponent's hand card request, the second by the
        // reveal of the face-down deck top.
        server.hidden.add("1005:OB01-009");
        server.hidden.add("7:OB01-012");

        ActionRequestInfoPrivateCard info = run(new ActionRequestInfoPrivateCard(opponentHand.getSourceCard3D()));
        assertEquals(opponentHand, info.getDataTable().get());
        assertEquals("OB01-009", onFX(opponentHand::getImageSet));
        ActionReveal reveal = run(new ActionReveal(Zone.ZonePosition.TOP, false));
        // The reveal sends card id 0 with visibility ALL, so the Server takes the deck's top card.
        assertTrue(server.sent.contains("RQD|" + reveal.getOrderId() + "|1|DECK_MAIN|TOP|0|ALL"));
        assertEquals(CardLocation.REVEALED, where(deckTop));
        assertEquals("OB01-012", onFX(deckTop::getImageSet));
        assertEquals(1, events(GameEventId.REVEAL, deckTop));

        CardIndex known = deal(HOST, CardLocation.DECK_MAIN, "OB01-009");
        ActionShuffleDeck shuffle = run(new ActionShuffleDeck(HOST, -1, Deck.DeckPosition.TOP));
        assertTrue(server.sent.contains("SHUF|" + shuffle.getOrderId() + "|1|MAIN|-1|TOP"));
        // After the shuffle the known deck card's image set is cleared, so the client forgets
        // which cards are where.
        assertNull(onFX(known::getImageSet));
    }

    @Test
    void zoneObjectsAreAttachedAndRemoved() throws Exception {
        openLiveGame();
        FieldStackZone zone = onFX(() -> (FieldStackZone) FieldData.getZoneByLocation(GUEST, CardLocation.SIGNI_RIGHT));
        run(new ActionZoneAttachObject(zone, GameConst.CardUnderType.ZONE_SEED));
        assertEquals(1, onFX(() -> zone.getZoneUnderCardsIndicators().getCount(GameConst.CardUnderType.ZONE_SEED)));
        // Removing the object returns the zone it was removed from.
        assertEquals(zone, run(new ActionZoneRemoveObject(zone, GameConst.CardUnderType.ZONE_SEED)).getDataTable().get());
        assertEquals(0, onFX(() -> zone.getZoneUnderCardsIndicators().getCount(GameConst.CardUnderType.ZONE_SEED)));
        assertEquals(0, onFX(zone::getTotalCards));
        // A second removal finds no object left and fails.
        assertFalse(run(new ActionZoneRemoveObject(zone, GameConst.CardUnderType.ZONE_SEED)).isSuccessful());
    }

    @Test
    void playerValuesChange() throws Exception {
        openLiveGame();
        assertEquals(3, run(new ActionGainCoins(GUEST, 3)).getDataTable().get());
        // 3 coins minus 5 would be -2; the result is 0, the new count, which doesn't go below
        // zero.
        assertEquals(0, run(new ActionGainCoins(GUEST, -5)).getDataTable().get());
        assertEquals(2, run(new ActionInviteCollaboLivers(HOST, 2)).getDataTable().get());
        run(new ActionGainBond(HOST, CardLoader.getCardByImageSet("OB01-009")));
        assertTrue(onFX(() -> game.getPlayerGameData(HOST).hasStudentBond("OB01-009")));
        CardIndex crafted = run(new ActionCraft(HOST, "OB01-016")).getDataTable().get();
        assertEquals("OB01-016", onFX(crafted::getImageSet));
        // The crafted card is created with the image set given and owned by the host.
        assertEquals(HOST, onFX(crafted::getCurrentOwnerSafe));
    }

    @Test
    void choiceCompletesOnlyWhenItsOrderIdComesBack() throws Exception {
        openLiveGame();
        // Holds choices so the button click below is not echoed; the test sends each answer
        // itself.
        server.isHoldingChoices = true;
        CardIndex card = deal(HOST, CardLocation.SIGNI_CENTER, "OB01-012");
        ActionManualChoice choice = queue(new ActionManualChoice(card.getIndexedInstance().getAbilityList().getFirst(),
                new String[]{"A", "B"}));
        OverlayWindow window = awaitWindow();
        onFX(() -> {
            // Button 2 is the second option, sent as PLCH with data 2.
            window.getButton(2).fire();
            return null;
        });
        await(() -> server.sent.contains("PLCH|" + choice.getOrderId() + "|2"));
        // A PLCH under the next order id is not for this action and leaves it waiting.
        server.receive("PLCH|" + (choice.getOrderId() + 1) + "|1");
        // Right order id but the wrong token: also ignored.
        server.receive("SELC|" + choice.getOrderId() + "|1");
        assertFalse(onFX(choice::isCompleted));
        // Only the PLCH under the action's own id completes it, with the value 2.
        server.receive("PLCH|" + choice.getOrderId() + "|2");
        await(choice::isCompleted);
        assertEquals(2, choice.getDataTable().get());
    }

    @Test
    void replayTakesTheRecordedChoices() throws Exception {
        // Order ids 1 to 3; the host's cards are 2 and 3 (1 is the deck's)
        FakeGameReceiver replay = new FakeGameReceiver(List.of("SELC|1|2:OB01-009", "RQD|1|2:OB01-009", "SELC|2|3:OB01-011",
                "SELC|3|2:SIGNI_LEFT"), 0, null, 0);
        // The replay object is both the receiver and the game's fake receiver, and no Server is
        // made.
        openGame(replay, replay);
        CardIndex charged = deal(HOST, CardLocation.HAND, "OB01-009");
        CardIndex discarded = deal(HOST, CardLocation.HAND, "OB01-011");

        // Each manual action takes the recorded line with its own order id instead of asking a
        // player; the charge uses order 1.
        run(new ActionManualEnerCharge());
        assertEquals(CardLocation.ENER, where(charged));
        // The discard takes the line of order 2.
        run(new ActionManualDiscard(1, 1, AbilityConst.ChoiceLogic.DEFAULT,
                new TargetFilter(TargetHint.DISCARD, HOST).own().fromHand(), null));
        assertEquals(CardLocation.TRASH, where(discarded));
        // The zone choice takes the line of order 3, "2:SIGNI_LEFT", which resolves to the guest's
        // SIGNI_LEFT zone.
        ActionManualTargetZone zone = run(new ActionManualTargetZone(1, 1,
                new TargetFilter(TargetHint.GENERIC, HOST).ownedBy(GUEST).SIGNI(), null));
        assertEquals(onFX(() -> FieldData.getZoneByLocation(GUEST, CardLocation.SIGNI_LEFT)), zone.getDataTable().get());
    }

    @Test
    void otherPlayersSideTakesTheRelayedChoice() throws Exception {
        openLiveGame();
        // Holds choices so each relay below supplies the answer under the action's own order id.
        server.isHoldingChoices = true;
        CardIndex target = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-012");
        CardIndex charged = deal(GUEST, CardLocation.HAND, null);
        CardIndex discarded = deal(GUEST, CardLocation.HAND, null);

        // The relayed PLCH value 3 becomes the integer result.
        assertEquals(3, relay(queue(new ActionPlayerChoiceInteger()), "PLCH", "3").getDataTable().get());
        CardIndex ownHand = deal(HOST, CardLocation.HAND, "OB01-011"); // picked face down by the guest
        assertEquals(ownHand, relay(queue(new ActionPlayerChoiceCard()), "SELCH", "1").getDataTable().get());
        TargetFilter filter = new TargetFilter(TargetHint.BANISH, GUEST).own().SIGNI();
        // The filter limits the choice to the guest's own SIGNI; the relayed SELC names the card
        // to return.
        assertEquals(target, relay(queue(new ActionPlayerChoiceCard(filter)), "SELC", "1002").getDataTable().get());
        assertEquals(onFX(() -> FieldData.getZoneByLocation(GUEST, CardLocation.SIGNI_RIGHT)),
                relay(queue(new ActionPlayerChoiceZone(filter)), "SELC", "2:SIGNI_RIGHT").getDataTable().get());
        onFX(() -> {
            // The charge and discard after this act for the guest, whose hand cards the relayed
            // picks move.
            game.getGameRules().setStartingPlayer(GUEST);
            return null;
        });
        relay(queue(new ActionEnerCharge(false)), "SELC", "1010:OB01-009");
        assertEquals(CardLocation.ENER, where(charged));
        relay(queue(new ActionDiscard()), "SELC", "1011:OB01-011");
        assertEquals(CardLocation.TRASH, where(discarded));

        // A chooser short of cards sends its pass, which the other side takes as no card
        ActionManualTargetCard pass = queue(new ActionManualTargetCard(2, 2,
                new TargetFilter(TargetHint.BANISH, HOST).ownedBy(GUEST).SIGNI(), null, AbilityConst.ChoiceLogic.DEFAULT));
        // The guest has only one SIGNI while two are required, so the host's side sends its pass,
        // SELC with 0, by itself.
        await(() -> server.sent.contains("SELC|" + pass.getOrderId() + "|0"));
        assertNull(relay(pass, "SELC", "0").getDataTable().get());
        assertNull(relay(queue(new ActionPlayerChoiceCard(filter)), "SELC", "0").getDataTable().get());
    }

    @Test
    void effectsResolveAndTheGameEndsThroughTheQueue() throws Exception {
        openLiveGame();
        deal(HOST, CardLocation.LRIG, "OB01-004");
        CardIndex scout = deal(HOST, CardLocation.HAND, "OB01-009");
        run(new ActionPutOnFieldSIGNI(scout, CardLocation.SIGNI_RIGHT, 0));
        await(() -> scout.getIndexedInstance().getPower().getValue() == 5000); // its [Enter] ability, resolved by the queue

        AtomicBoolean isCalled = new AtomicBoolean();
        // The delayed effect only registers a trigger on DOWN; the callback runs later, when the
        // scout is downed.
        run(new ActionCallDelayedEffect(scout, null, new GameEventTrigger(GameEventId.DOWN), () -> isCalled.set(true)));
        assertFalse(isCalled.get());
        run(new ActionDown(scout));
        // Awaited rather than asserted because the triggered effect is resolved by the queue after
        // the down completes.
        await(isCalled::get);

        // an ARTS with no cost list and an additional cost it can't pay is used without it
        CardIndex arts = deal(HOST, CardLocation.CHECK_ZONE, "OB01-007");
        CheckZoneAbility ability = (CheckZoneAbility) arts.getIndexedInstance().getAbilityList().getFirst();
        // W ener the host doesn't have, so this additional cost can't be paid.
        ability.setAdditionalCost(new EnerCost("W"));
        ActionPayCost use = new ActionPayCost(null, new GameEvent(GameEventId.USE_ARTS, arts, arts, null, null));
        use.setSourceAbility(ability);
        assertTrue(run(use).isSuccessful());

        run(new ActionDamage(GUEST)); // no life cloth left: the guest loses
        // The game state turns to POST_GAME through the queue, so it is awaited.
        await(() -> game.getGameState() == Game.GameState.POST_GAME);
        // Ending a game that has already ended completes with a null result.
        assertNull(run(new ActionGameEnd(GUEST, false)).getDataTable().get());
    }

    @Test
    void optionalCostOfAnEnterAbilityIsAskedForAndMayBeDeclined() throws Exception {
        openLiveGame();
        deal(HOST, CardLocation.LRIG, "OB01-004");
        CardIndex sentinel = deal(HOST, CardLocation.HAND, "OB01-014"); // [Enter] %W: ener charge
        // If the optional cost were paid, this card would leave the ener zone.
        CardIndex ener = deal(HOST, CardLocation.ENER, "OB01-008");
        queue(new ActionPutOnFieldSIGNI(sentinel, CardLocation.SIGNI_LEFT, 0));
        OverlayWindowChoiceCost window = assertInstanceOf(OverlayWindowChoiceCost.class, awaitWindow()); // not paid at once
        onFX(() -> {
            assertTrue(window.getConfirmButton().isVisible()); // Skip
            // The confirm button here skips the payment.
            window.getConfirmButton().fire();
            return null;
        });
        // Waits until every queued action has finished before checking that the ener card is still
        // in the ener zone.
        await(() -> game.getActionQueue().isIdle());
        assertEquals(CardLocation.ENER, where(ener));
    }

    @Test
    void growPaysItsCostThenPutsTheLRIGOn() throws Exception {
        openLiveGame();
        deal(HOST, CardLocation.LRIG, "OB01-003"); // [Constant] Feather SIGNI +1000
        CardIndex next = deal(HOST, CardLocation.DECK_LRIG, "OB01-004"); // WWW, [Enter] draw one card
        CardIndex warden = deal(HOST, CardLocation.SIGNI_LEFT, "OB01-011");
        List<CardIndex> ener = new ArrayList<>();
        for (int i = 0; i < 3; i++) ener.add(deal(HOST, CardLocation.ENER, "OB01-011"));
        onFX(() -> {
            // Applies the current LRIG's constant ability now, so the warden's power includes its
            // +1000 before the grow.
            game.getGameRules().getEffectProcessor().updateConstantAbilities();
            return null;
        });
        assertEquals(6000, power(warden));
        // Queued without waiting because the grow stops until its cost is paid.
        ActionGrow grow = queue(new ActionGrow(next));
        OverlayWindow payment = awaitWindow(); // the ener to pay with is picked on the field
        onFX(() -> {
            // Clicking the three ener cards picks them for the WWW cost; the confirm button then
            // pays.
            ener.forEach(card -> game.getPlayerControl().onCardClicked(card.getSourceCard3D()));
            payment.getConfirmButton().fire();
            return null;
        });
        await(grow::isCompleted);
        assertEquals(CardLocation.LRIG, where(next));
        assertEquals(CardLocation.TRASH, where(ener.getFirst()));
        assertEquals(1, events(GameEventId.ENTER, next));
        // the new LRIG's [Enter] works once it is on top; the LRIG under it has no working abilities
        await(() -> FieldData.getZoneByLocation(HOST, CardLocation.HAND).getTotalCards() == 1);
        // Back to 5000 without the +1000 of the LRIG that is now under the new one.
        assertEquals(5000, power(warden));
    }
}
