/*
 * Runs shipped card abilities through the engine in a live game seen by the host's client, with
 * the guest's moves and choices sent by the test as relayed packets. The nested Server records, in
 * order, the order id of each redirect the client sets without sending anything, that is each
 * point where it waits for the guest; answer hands those ids out one by one, so answers must come
 * in the order the engine asks for them. startHostMainPhase, startGuestMainPhase and
 * startGuestAttacks play the opening turns and must be called in that order, while the host acts
 * through clicks on its cards, zones and overlay windows. Tests that change a setting put the old
 * value back in a finally block.
 */
package open.batoru.data;

import static open.batoru.FXTestSupport.onFX;
import static open.batoru.core.EngineTestGame.deal;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import open.batoru.Settings;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.actions.ActionDraw;
import open.batoru.core.gameplay.actions.ActionManualEnerCharge;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.ConstantAbility;
import open.batoru.data.ability.LifeBurstAbility;
import open.batoru.data.ability.cost.TrashCost;
import open.batoru.data.ability.modifiers.PowerModifier;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.game.overlay.window.OverlayWindowChoice;
import open.batoru.game.overlay.window.OverlayWindowEffectActivateAction;
import open.batoru.game.overlay.window.OverlayWindowEffectDecideLifeBurst;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.ui.UI;

/**
 * The shipped cards' abilities run by the engine in a live game seen by the host's client: the guest (the turn
 * player) moves and chooses through the packets the server would relay, which this test sends.
 */
class CardAbilitiesTest {

    private static final Game.GamePlayerRole HOST = Game.GamePlayerRole.HOST, GUEST = Game.GamePlayerRole.GUEST;

    private Game game;
    private Server server;

    /**
     * The server's part: answers the client's requests from the cards dealt, relays its choices, and keeps the
     * order ids the client waits for the guest's choices under.
     */
    private static final class Server extends RedirectedReceiver {
        /**
         * Order ids the client waits under for the guest's packets, in the order the waits were
         * set.
         */
        final List<Integer> waits = new ArrayList<>();
        /**
         * How many entries of waits answer has already used; it is the index of the next one to
         * answer.
         */
        int answered;

        Server() {
            super(null);
        }

        @Override
        public synchronized void setPacketRedirect(GameSendActionAttempt attempt, RedirectValidator validator,
                Consumer<PacketParser> handler) {
            // Only a redirect set without a send attempt is a wait for the other player; redirects
            // for the client's own requests are not recorded.
            if (attempt == null)
                waits.add(validator.orderId());
            super.setPacketRedirect(attempt, validator, handler);
        }

        @Override
        public void sendAttempt(GameSendActionAttempt attempt) {
            PacketParser packet = new PacketParser(attempt.getPacket());
            String order = packet.getDataArgument(0);
            // Requests get their answers at once and every other packet is echoed back unchanged,
            // so the client's own choices complete without a step from the test.
            receive(switch (packet.getToken()) {
                // RQD|order|role|location|TOP/BOTTOM|cardId|visibility: the dealt cards are all known
                case "RQD" -> "RQD|" + order + "|" + shortData(packet);
                case "SHUF" -> "SHUF|" + order + "|0";
                case "RET" -> "RET|" + order;
                default -> attempt.getPacket();
            });
        }

        private static String shortData(PacketParser packet) {
            // Argument 4 is the requested card id.
            int id = Integer.parseInt(packet.getDataArgument(4));
            CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().getIndex(id);
            // Id 0 asks for the top or bottom card of the named zone, chosen by argument 3; an
            // empty zone gives no card.
            if (id == 0) {
                Zone deck = FieldData.getZoneByLocation(Game.GamePlayerRole.getRoleById(Integer.parseInt(packet.getDataArgument(1))),
                        CardLocation.valueOf(packet.getDataArgument(2)));
                Card3D card3D = packet.getDataArgument(3).equals("TOP") ? deck.getTopCard() : deck.getBottomCard(0);
                cardIndex = card3D != null ? card3D.getCardIndex() : null;
            }
            // "0" when no card was found, otherwise the card's id and image set.
            return cardIndex == null ? "0" : cardIndex.getId() + ":" + cardIndex.getImageSet();
        }
    }

    @BeforeEach
    void openGame() throws Exception {
        // Runs before every test, so each one starts a new active game with a new Server.
        game = EngineTestGame.open(Game.FLAG_ACTIVE, 1, server = new Server());
    }

    @AfterEach
    void closeGame() throws Exception {
        EngineTestGame.close();
    }

    // ################ BENCH #################

    /**
     * Starts the game at the host's first turn, up to its main phase (nothing to do before).
     */
    private void startHostMainPhase() throws Exception {
        // Starts the turn sequence with the host and waits until its first move is asked for.
        EngineTestGame.startTurns(game, HOST);
        awaitMove(HOST);
    }

    /**
     * Plays the host's first turn (nothing to do) and the guest's second up to its main phase; the guest draws two
     * of the four cards put on its deck here.
     */
    private void startGuestMainPhase() throws Exception {
        for (int i = 0; i < 4; i++)
            deal(GUEST, CardLocation.DECK_MAIN, "OB01-009");
        startHostMainPhase();
        // The host passes its main phase, which ends its turn and starts the guest's.
        passOwnMove();
        answer("SELC", 0); // the guest's ener phase: no charge
        awaitMove(GUEST);
    }

    /**
     * Goes from the guest's main phase to its SIGNI attack step (the host passes its defense step).
     */
    private void startGuestAttacks() throws Exception {
        // Two NEXT moves from the guest's main phase, then the host's pass, lead to the guest's
        // attack step.
        move(PlayerControl.MoveKind.NEXT, null, -1);
        move(PlayerControl.MoveKind.NEXT, null, -1);
        passOwnMove();
        awaitMove(GUEST);
    }

    /**
     * Waits for the host's own move action and then asks for the next phase on the FX thread.
     */
    private void passOwnMove() throws Exception {
        awaitMove(HOST);
        onFX(() -> {
            game.getPlayerControl().requestNextPhase();
            return null;
        });
    }

    private void awaitMove(Game.GamePlayerRole role) throws Exception {
        // Holds only while the current action is an unfinished move of the given role, so it can't
        // match a move already answered.
        await(() -> game.getActionQueue().getCurrentAction() instanceof PlayerControl.MoveAction move && move.getRole() == role
                && !move.isCompleted());
    }

    /**
     * Sends the guest's next choice, as the server relays it: {@code TOKEN|orderId|data...}.
     */
    private void answer(String token, Object... data) throws Exception {
        // Waits until the client has set a wait not yet answered.
        await(() -> server.waits.size() > server.answered);
        // The next order id is read and the counter advanced on the FX thread; e.g. with waits [4,
        // 9] and answered 1, answer("SELC", ener) sends "SELC|9|" followed by the ener card's id.
        StringBuilder line = new StringBuilder(token).append('|').append((int) onFX(() -> server.waits.get(server.answered++)));
        for (Object value : data)
            line.append('|').append(value instanceof CardIndex cardIndex ? cardIndex.getId() : value);
        server.receive(line.toString());
    }

    private void move(PlayerControl.MoveKind kind, CardIndex cardIndex, int arg) throws Exception {
        awaitMove(GUEST);
        // Sends "MOVE|order|kind|cardId|arg", with 0 as the card id when no card is given.
        answer("MOVE", kind.name(), cardIndex != null ? cardIndex.getId() : 0, arg);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        EngineTestGame.waitUntil(condition);
    }

    /**
     * Clicks a button of a window shown to the host.
     */
    private static void click(Class<? extends OverlayWindow> type, int button) throws Exception {
        // Waits until a window of that type is shown, then fires the given button on the FX
        // thread.
        await(() -> findWindow(type) != null);
        onFX(() -> {
            findWindow(type).getButton(button).fire();
            return null;
        });
    }

    private static void clickOwnCard(CardIndex cardIndex) throws Exception {
        onFX(() -> {
            // Clicks the card as the host's player would, through PlayerControl.
            Game.getCurrentGame().getPlayerControl().onCardClicked(cardIndex.getSourceCard3D());
            return null;
        });
    }

    /**
     * Uses the first ability of the window listing the host's usable abilities, continuing in the confirmation window
     * (the settings don't confirm it at once), up to the payment of its cost.
     */
    private void chooseFirstListedAbility() throws Exception {
        await(() -> findWindow(OverlayWindowEffectActivateAction.class) != null);
        onFX(() -> {
            // Choosing entry "0" picks the first listed ability.
            findWindow(OverlayWindowEffectActivateAction.class).forceFakeChoice(List.of("0"));
            return null;
        });
        click(OverlayWindowChoice.class, 1); // continue (the setting doesn't confirm it at once)
        // A picker set on PlayerControl means the cost payment has begun.
        await(() -> game.getPlayerControl().getCurrentPicker() != null);
    }

    /**
     * Pays a cost with a card of the host, then confirms the pick unless the settings confirm a single card at once.
     */
    private static void payWithOwnCard(CardIndex cardIndex) throws Exception {
        clickOwnCard(cardIndex);
        onFX(() -> {
            OverlayWindow window = findWindow(OverlayWindowCard.class);
            if (window != null) // unless the settings confirm a single card at once
                window.getConfirmButton().fire();
            return null;
        });
    }

    private static OverlayWindow findWindow(Class<? extends OverlayWindow> type) {
        // Searches every window frame in display order and returns the first window of the type,
        // or null when none is shown.
        for (Node frame : UI.getTabGame().getFieldSceneOverlay().getWindowsNode().getChildren())
            for (Node node : ((Pane) frame).getChildren())
                if (type.isInstance(node))
                    return (OverlayWindow) node;
        return null;
    }

    private static int power(CardIndex cardIndex) throws Exception {
        return onFX(() -> cardIndex.getIndexedInstance().getPower().getValue().intValue());
    }

    private static CardLocation where(CardIndex cardIndex) throws Exception {
        return onFX(cardIndex::getLocation);
    }

    // ################ ABILITIES #################

    @Test
    void enterAbilityTriggersOnPlayPaysEnerAndResolves() throws Exception {
        // The guest's main phase with four cards on its deck, two of them drawn.
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex sentinel = deal(GUEST, CardLocation.HAND, "OB01-014");
        CardIndex ener = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex top = deal(GUEST, CardLocation.DECK_MAIN, "OB01-013");
        // The move's argument is the zone's ordinal, here SIGNI_LEFT.
        move(PlayerControl.MoveKind.PLAY, sentinel, CardLocation.SIGNI_LEFT.ordinal());
        answer("PLCH", 0); // pay the cost of the optional [Enter]
        answer("SELC", ener);
        awaitMove(GUEST);
        assertEquals(CardLocation.SIGNI_LEFT, where(sentinel));
        assertEquals(CardLocation.TRASH, where(ener));
        // Paying with the ener card trashes it, and the resolved ability puts the guest's deck
        // top, dealt last, into the ener zone.
        assertEquals(CardLocation.ENER, where(top));
    }

    @Test
    void autoAbilityTriggersOnItsOwnersSIGNIAttacksAndTurnEffectsEndWithTheTurn() throws Exception {
        startGuestMainPhase();
        CardIndex aria = deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex scout = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-009");
        CardIndex lancer = deal(GUEST, CardLocation.SIGNI_CENTER, "OB01-010");
        CardIndex warden = deal(HOST, CardLocation.SIGNI_CENTER, "OB01-011");
        CardIndex wardenOther = deal(HOST, CardLocation.SIGNI_LEFT, "OB01-011");
        for (int i = 0; i < 2; i++) // crushed by the scout's attack and by the LRIG's
            deal(HOST, CardLocation.LIFE_CLOTH, "OB01-011");
        for (int i = 0; i < 3; i++)
            deal(HOST, CardLocation.DECK_MAIN, "OB01-009");
        onFX(() -> {
            // One coin for the LRIG's #C ability used below; the count reads 0 afterwards.
            game.getPlayerGameData(GUEST).addCoins(1);
            return null;
        });
        move(PlayerControl.MoveKind.ABILITY, aria, 1); // #C: target SIGNI +3000 until end of turn
        answer("SELC", scout);
        startGuestAttacks();
        assertEquals(0, (int) onFX(() -> game.getPlayerGameData(GUEST).getCoins()));
        // 3000 plus the +3000 until end of turn, as the power after the turn ends shows.
        assertEquals(6000, power(scout));
        assertEquals(8000, power(warden)); // +3000 during its owner's opponent's turn
        move(PlayerControl.MoveKind.ATTACK, scout, -1);
        awaitMove(GUEST);
        // 6000 plus the lancer's +2000 gives 8000 while it attacks.
        assertEquals(8000, power(scout)); // the lancer's +2000 to the attacker
        assertEquals(7000, power(lancer));
        move(PlayerControl.MoveKind.ATTACK, lancer, -1); // 7000 + 2000 banishes the 8000 warden
        awaitMove(GUEST);
        assertEquals(9000, power(lancer));
        // The lancer's 9000 beats the warden's 8000, so the warden is banished to the ener zone.
        assertEquals(CardLocation.ENER, where(warden));
        move(PlayerControl.MoveKind.NEXT, null, -1);
        int powerLRIG = power(aria);
        move(PlayerControl.MoveKind.ATTACK, aria, -1); // not a SIGNI: the lancer's ability doesn't trigger
        awaitMove(GUEST);
        // The LRIG's power is unchanged by its own attack.
        assertEquals(powerLRIG, power(aria));
        move(PlayerControl.MoveKind.NEXT, null, -1);
        // the host's third turn waits for its ener charge
        await(() -> game.getActionQueue().getCurrentAction() instanceof ActionManualEnerCharge);
        // Turn 3 is the host's; the guest's +3000 and +2000 have ended with its turn, and the
        // host's warden is back to 5000.
        assertEquals(3, (int) onFX(() -> game.getGameRules().getTurnCount()));
        assertEquals(7000, power(lancer));
        assertEquals(3000, power(scout));
        assertEquals(5000, power(wardenOther));
    }

    @Test
    void lifeBurstOfCrushedCardIsDecidedInItsWindowAndResolvesOnlyWhenUsed() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex scout = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-009");
        CardIndex scoutOther = deal(GUEST, CardLocation.SIGNI_RIGHT, "OB01-009");
        CardIndex skipped = deal(HOST, CardLocation.LIFE_CLOTH, "OB01-013");
        CardIndex sparrow = deal(HOST, CardLocation.LIFE_CLOTH, "OB01-013");
        CardIndex next = deal(HOST, CardLocation.DECK_MAIN, "OB01-009");
        CardIndex top = deal(HOST, CardLocation.DECK_MAIN, "OB01-009");
        // The host's life cloth has two cards; the attacks below crush the top one first.
        startGuestAttacks();
        move(PlayerControl.MoveKind.ATTACK, scout, -1);
        // Button 0 uses the Life Burst shown in the window.
        click(OverlayWindowEffectDecideLifeBurst.class, 0); // the host uses the Life Burst ticked in the window
        awaitMove(GUEST);
        assertEquals(CardLocation.ENER, where(sparrow));
        // The used Life Burst puts the host's deck top, dealt last, into the ener zone.
        assertEquals(CardLocation.ENER, where(top));
        move(PlayerControl.MoveKind.ATTACK, scoutOther, -1);
        // Button 1 declines the Life Burst, so the next deck card stays in the deck.
        click(OverlayWindowEffectDecideLifeBurst.class, 1); // skipped
        awaitMove(GUEST);
        assertEquals(CardLocation.ENER, where(skipped));
        assertEquals(CardLocation.DECK_MAIN, where(next));
    }

    @Test
    void actionAbilitiesPayDownAndTrashCostsAndConstantsFollowTheField() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-003");
        CardIndex fledgling = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-008");
        CardIndex sparrow = deal(GUEST, CardLocation.SIGNI_CENTER, "OB01-013");
        CardIndex warden = deal(HOST, CardLocation.SIGNI_CENTER, "OB01-011");
        CardIndex second = deal(GUEST, CardLocation.DECK_MAIN, "OB01-009");
        CardIndex first = deal(GUEST, CardLocation.DECK_MAIN, "OB01-009");
        // Using the ability downs the sparrow as its cost and charges the guest's deck top.
        move(PlayerControl.MoveKind.ABILITY, sparrow, 0); // #D: ener charge
        awaitMove(GUEST);
        assertTrue(onFX(sparrow::isDowned));
        assertEquals(CardLocation.ENER, where(first));
        assertEquals(3000, power(fledgling)); // the LRIG's <<Feather>> +1000
        assertEquals(1000, power(sparrow));
        // The warden's 8000 includes its +3000 during its owner's opponent's turn.
        assertEquals(8000, power(warden));
        move(PlayerControl.MoveKind.ABILITY, sparrow, 0); // downed: the cost can't be paid
        awaitMove(GUEST);
        // The second use is refused, so the deck's next card stays in place.
        assertEquals(CardLocation.DECK_MAIN, where(second));
        move(PlayerControl.MoveKind.ABILITY, fledgling, 0); // trash it: draw
        awaitMove(GUEST);
        assertEquals(CardLocation.TRASH, where(fledgling));
        // 2000 in the trash: the LRIG's +1000 applies only to the card while it is on the field.
        assertEquals(2000, power(fledgling));
        assertEquals(CardLocation.HAND, where(second));
    }

    @Test
    void trashCostOfAPlaceTrashesTheTopCardThere() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex fledgling = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-008");
        CardIndex ener = deal(GUEST, CardLocation.ENER, "OB01-013");
        // Adds an action ability whose only cost is trashing a card from the ener zone and whose
        // effect does nothing.
        onFX(() -> fledgling.getIndexedInstance().registerActionAbility(new TrashCost(CardLocation.ENER), () -> {}));
        // The move's argument 2 selects the ability to use.
        move(PlayerControl.MoveKind.ABILITY, fledgling, 2);
        awaitMove(GUEST);
        assertEquals(CardLocation.TRASH, where(ener));
        // The cost trashes the top ener card, not the card that owns the ability.
        assertEquals(CardLocation.SIGNI_LEFT, where(fledgling));
    }

    @Test
    void enerCostIsPaidOnlyByCardsOfItsColourAndOncePerTurn() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex sovereign = deal(GUEST, CardLocation.SIGNI_LEFT, "OB01-012");
        CardIndex scout = deal(GUEST, CardLocation.SIGNI_CENTER, "OB01-009");
        CardIndex colourless = deal(GUEST, CardLocation.ENER, "OB01-013");
        move(PlayerControl.MoveKind.ABILITY, sovereign, 0); // %W can't be paid by a colourless card
        awaitMove(GUEST);
        // The first use fails with only colourless ener, so the scout keeps its 3000.
        assertEquals(3000, power(scout));
        CardIndex white = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex whiteOther = deal(GUEST, CardLocation.ENER, "OB01-008");
        move(PlayerControl.MoveKind.ABILITY, sovereign, 0);
        answer("SELC", white);
        awaitMove(GUEST);
        // The +2000 is applied and the white card used as payment is trashed.
        assertEquals(5000, power(scout));
        assertEquals(CardLocation.TRASH, where(white));
        move(PlayerControl.MoveKind.ABILITY, sovereign, 0); // once per turn
        awaitMove(GUEST);
        assertEquals(5000, power(scout));
        // The third use is refused, so nothing more is paid and the scout stays at 5000.
        assertEquals(CardLocation.ENER, where(whiteOther));
        assertEquals(CardLocation.ENER, where(colourless));
    }

    @Test
    void ownEnerPaymentPicksOnlyCardsOfTheCostColour() throws Exception {
        startHostMainPhase();
        deal(HOST, CardLocation.LRIG, "OB01-004");
        CardIndex sovereign = deal(HOST, CardLocation.SIGNI_LEFT, "OB01-012");
        CardIndex scout = deal(HOST, CardLocation.SIGNI_CENTER, "OB01-009");
        CardIndex colourless = deal(HOST, CardLocation.ENER, "OB01-013");
        CardIndex white = deal(HOST, CardLocation.ENER, "OB01-008");
        deal(HOST, CardLocation.DECK_MAIN, "OB01-009"); // no refresh
        clickOwnCard(sovereign);
        chooseFirstListedAbility();
        clickOwnCard(colourless); // can't pay %W
        // The click on a colourless card picks nothing for a %W cost.
        assertEquals(0, (int) onFX(() -> game.getPlayerControl().getCurrentPicker().getPickedCount()));
        payWithOwnCard(white);
        // After the payment the ability resolves and the host gets its move back.
        awaitMove(HOST);
        assertEquals(5000, power(scout));
        assertEquals(CardLocation.TRASH, where(white));
        assertEquals(CardLocation.ENER, where(colourless));
    }

    @Test
    void artsIsUsedFromTheLRIGDeckPaidAndResolved() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex arts = deal(GUEST, CardLocation.DECK_LRIG, "OB01-006");
        CardIndex ener = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex enerOther = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex warden = deal(HOST, CardLocation.SIGNI_CENTER, "OB01-011");
        // PLAY_ARTS_PIECE plays the card from the LRIG deck as an ARTS.
        move(PlayerControl.MoveKind.PLAY, arts, PlayerControl.PLAY_ARTS_PIECE);
        answer("SELC", ener, enerOther);
        // The cost is answered before the banish target, in the order the client waits for them.
        answer("SELC", warden); // target of the banish
        awaitMove(GUEST);
        assertEquals(CardLocation.ENER, where(warden)); // banished
        assertEquals(CardLocation.TRASH, where(ener));
        // The used ARTS goes to the LRIG trash.
        assertEquals(CardLocation.TRASH_LRIG, where(arts));
    }

    @Test
    void spellsAreUsedFromTheHandPaidAndResolved() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex gale = deal(GUEST, CardLocation.HAND, "OB01-016");
        CardIndex repair = deal(GUEST, CardLocation.HAND, "OB01-017");
        CardIndex white = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex whiteOther = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex colourless = deal(GUEST, CardLocation.ENER, "OB01-013");
        CardIndex sparrow = deal(GUEST, CardLocation.DECK_MAIN, "OB01-013");
        CardIndex second = deal(GUEST, CardLocation.DECK_MAIN, "OB01-009");
        CardIndex first = deal(GUEST, CardLocation.DECK_MAIN, "OB01-009");
        move(PlayerControl.MoveKind.PLAY, gale, PlayerControl.PLAY_SPELL); // %W: draw two cards
        // One white ener pays %W; the two deck cards dealt last are drawn.
        answer("SELC", white);
        awaitMove(GUEST);
        assertEquals(CardLocation.HAND, where(first));
        assertEquals(CardLocation.HAND, where(second));
        assertEquals(CardLocation.TRASH, where(gale));
        move(PlayerControl.MoveKind.PLAY, repair, PlayerControl.PLAY_SPELL); // %W%X: search a Clockwork Sparrow
        // The white card pays %W and the colourless one pays %X.
        answer("SELC", whiteOther, colourless);
        // The search takes the sparrow out of the deck into the hand.
        answer("SEARCH", sparrow);
        awaitMove(GUEST);
        assertEquals(CardLocation.HAND, where(sparrow));
        assertEquals(CardLocation.TRASH, where(repair));
        assertEquals(CardLocation.TRASH, where(colourless));
    }

    @Test
    void opponentMayRespondToASpellWithACutInResolvedFirstUnlessTheQuestionIsSkipped() throws Exception {
        startGuestMainPhase();
        deal(GUEST, CardLocation.LRIG, "OB01-004");
        CardIndex gale = deal(GUEST, CardLocation.HAND, "OB01-016");
        CardIndex galeOther = deal(GUEST, CardLocation.HAND, "OB01-016");
        CardIndex white = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex whiteOther = deal(GUEST, CardLocation.ENER, "OB01-008");
        CardIndex interlude = deal(HOST, CardLocation.DECK_LRIG, "OB01-007");
        CardIndex interludeOther = deal(HOST, CardLocation.DECK_LRIG, "OB01-007");
        CardIndex ener = deal(HOST, CardLocation.ENER, "OB01-013");
        deal(HOST, CardLocation.ENER, "OB01-013");
        for (int i = 0; i < 4; i++) {
            deal(GUEST, CardLocation.DECK_MAIN, "OB01-009");
            deal(HOST, CardLocation.DECK_MAIN, "OB01-009");
        }
        List<CardIndex> drawnBy = new ArrayList<>();
        onFX(() -> {
            // Records the source card of every draw the queue dispatches, which shows which effect
            // resolved first.
            game.getActionQueue().setOnActionDispatched(action -> {
                if (action instanceof ActionDraw)
                    drawnBy.add(action.getSourceCardIndex());
            });
            return null;
        });
        move(PlayerControl.MoveKind.PLAY, gale, PlayerControl.PLAY_SPELL); // %W: draw two cards
        answer("SELC", white);
        // Button 1 accepts the cut-in question, so the host can respond.
        click(OverlayWindowChoice.class, 1); // the host responds: Quiet Interlude, %X: draw two cards
        chooseFirstListedAbility();
        // A colourless ener card pays %X.
        payWithOwnCard(ener);
        awaitMove(GUEST);
        // The interlude drew before the gale, so the response resolved first.
        assertEquals(List.of(interlude, gale), drawnBy);
        assertEquals(CardLocation.TRASH_LRIG, where(interlude));
        assertEquals(CardLocation.TRASH, where(ener));
        // Saved so the setting can be put back in the finally block and later tests see the old
        // value.
        boolean skip = Settings.INSTANCE.shouldAutoSkipCutInResponse();
        Settings.INSTANCE.setShouldAutoSkipCutInResponse(true);
        try {
            // With the question skipped, the spell resolves at once and the host doesn't respond.
            move(PlayerControl.MoveKind.PLAY, galeOther, PlayerControl.PLAY_SPELL); // no question: it resolves at once
            answer("SELC", whiteOther);
            awaitMove(GUEST);
        } finally {
            Settings.INSTANCE.setShouldAutoSkipCutInResponse(skip);
        }
        assertEquals(List.of(interlude, gale, galeOther), drawnBy);
        // The second interlude was never used and stays in the LRIG deck.
        assertEquals(CardLocation.DECK_LRIG, where(interludeOther));
    }

    @Test
    void ownPlayWaitsForTheContinueButtonUnlessItsSettingConfirmsAtOnce() throws Exception {
        startHostMainPhase();
        deal(HOST, CardLocation.LRIG, "OB01-004");
        CardIndex scout = deal(HOST, CardLocation.HAND, "OB01-009");
        CardIndex scoutOther = deal(HOST, CardLocation.HAND, "OB01-009");
        // Saved so the setting is put back after the test.
        boolean atOnce = Settings.INSTANCE.shouldAutoConfirmSIGNIPlacement();
        try {
            Settings.INSTANCE.setShouldAutoConfirmSIGNIPlacement(false);
            clickOwnCard(scout);
            clickOwnZone(CardLocation.SIGNI_LEFT);
            await(() -> findWindow(OverlayWindowChoice.class) != null);
            // Until the continue button is clicked the card stays in the hand.
            assertEquals(CardLocation.HAND, where(scout));
            click(OverlayWindowChoice.class, 1); // continue
            awaitMove(HOST);
            assertEquals(CardLocation.SIGNI_LEFT, where(scout));
            Settings.INSTANCE.setShouldAutoConfirmSIGNIPlacement(true);
            clickOwnCard(scoutOther);
            clickOwnZone(CardLocation.SIGNI_CENTER);
            // With the setting on, no continue window is shown and the card is placed at once.
            assertEquals(null, findWindow(OverlayWindowChoice.class));
            awaitMove(HOST);
            assertEquals(CardLocation.SIGNI_CENTER, where(scoutOther));
        } finally {
            Settings.INSTANCE.setShouldAutoConfirmSIGNIPlacement(atOnce);
        }
    }

    @Test
    void lifeBurstGainedByACardFollowsItsTextAfterASingleClosingTag() throws Exception {
        // No turn is started; the card is only dealt so its description can be built.
        CardIndex gale = deal(HOST, CardLocation.HAND, "OB01-016");
        String text = onFX(() -> DescriptionParser.DEFAULT.parseDescription(gale, false));
        String withGained = onFX(() -> {
            // Adds a Life Burst to the card with a permanent duration.
            gale.getIndexedInstance().attachAbility(gale, gale.getIndexedInstance().getAbilityList().getFirst(),
                    new LifeBurstAbility(() -> {}), ChronoDuration.permanent());
            return DescriptionParser.DEFAULT.parseDescription(gale, false);
        });
        assertTrue(withGained.startsWith(text));
        // The gained text must follow the card's own text right after one closing div tag; on
        // failure, the message shows the text that follows.
        assertTrue(withGained.substring(text.length()).startsWith("</div><div"), withGained.substring(text.length()));
    }

    @Test
    void playerConstantAbilityDisabledAndEnabledAgainIsShownAgainOnTheLRIGZone() throws Exception {
        CardIndex lrig = deal(HOST, CardLocation.LRIG, "OB01-004");
        ConstantAbility gained = new ConstantAbility(new PowerModifier(1000));
        Node indicator = onFX(() -> {
            Ability source = lrig.getIndexedInstance().getAbilityList().getFirst();
            // The gained constant's text is nested under this ability; offset 0 points at it.
            source.addNestedAbilityDescription("@C: Your LRIG gets +1000 power.");
            gained.setNestedDescriptionOffset(0);
            // Attaches the constant to the host as a player ability until turn end, shown on the
            // LRIG zone.
            lrig.getIndexedInstance().attachPlayerAbility(HOST, source, gained, ChronoDuration.turnEnd());
            gained.disable();
            // The indicator is looked up in the same FX step that disables the ability.
            return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(HOST).getLRIGZone()
                    .getZoneAttachedAbilitiesIndicator();
        });
        assertFalse(onFX(indicator::isVisible));
        onFX(() -> {
            gained.enable();
            return null;
        });
        // Enabling the ability again shows the indicator again.
        assertTrue(onFX(indicator::isVisible));
    }

    private static void clickOwnZone(CardLocation location) throws Exception {
        onFX(() -> {
            // The host's zone at that location, cast to FieldZone, is passed on as a click on it.
            Game.getCurrentGame().getPlayerControl().onZoneClicked((FieldZone) FieldData.getZoneByLocation(HOST, location));
            return null;
        });
    }
}
