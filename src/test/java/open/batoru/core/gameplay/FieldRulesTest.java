/*
 * Builds one field in @BeforeAll that every test in the class reads: EngineTestGame.open gives
 * HOST's view with a loopback server, put moves each of nine known cards from its owner's deck to
 * its place and waits for the move to finish, and one more GUEST card is moved into hand without
 * ever getting an identity. The tests then ask the rule checks and target filters about that
 * field, always through FXTestSupport.onFX. The field is never rebuilt, so a change that a test
 * doesn't undo, such as the use condition on 1003 or the targeting block on 1001, is still there
 * for the tests run after it.
 */
package open.batoru.core.gameplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;
import open.batoru.core.EngineTestGame;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.GameConst.SIGNIZonePosition;
import open.batoru.core.gameplay.control.UtilCardPlayableControl;
import open.batoru.core.gameplay.control.UtilCardPlayableControl.PlayableResult;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheck.RuleCheckState;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry.CardRuleCheckType;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry.PlayerRuleCheckType;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry.PlayerRuleValueType;
import open.batoru.core.gameplay.rulechecks.player.RuleCheckCanPlaceSIGNIOnZone;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.UseCondition;
import open.batoru.game.FieldData;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;

/**
 * The rules read from a field: where a SIGNI may be placed (level, limit, SIGNI count, rule checks added by effects)
 * and which cards a target filter offers.
 * <p>HOST: LRIG level 1 limit 2 (id 41), SIGNI level 1 left (1) and center (2), in hand a level 3 (3) and a level 1
 * (4). GUEST: LRIG level 2 limit 5 (1041), SIGNI level 2 left (1001) and level 1 right (1002), in hand a level 2
 * (1003) and a card HOST doesn't know.</p>
 */
class FieldRulesTest {

    private static final Game.GamePlayerRole HOST = Game.GamePlayerRole.HOST, GUEST = Game.GamePlayerRole.GUEST;
    private static Game game;

    @BeforeAll
    static void setUpField() throws Exception {
        game = EngineTestGame.open();
        // Ids 41 and 1 to 4 are HOST's cards and ids from 1000 up are GUEST's; put finds each
        // card's owner from its id alone.
        Map<Integer, String> cards = Map.of(41, "OB01-002", 1, "OB01-008", 2, "OB01-009", 3, "OB01-012", 4, "OB01-013",
                1041, "OB01-003", 1001, "OB01-010", 1002, "OB01-013", 1003, "OB01-011");
        Map<Integer, CardLocation> places = Map.of(41, CardLocation.LRIG, 1, CardLocation.SIGNI_LEFT,
                2, CardLocation.SIGNI_CENTER, 3, CardLocation.HAND, 4, CardLocation.HAND, 1041, CardLocation.LRIG,
                1001, CardLocation.SIGNI_LEFT, 1002, CardLocation.SIGNI_RIGHT, 1003, CardLocation.HAND);
        // Map.of has no fixed iteration order, so the order of the cards in a hand can change from
        // run to run; valid sorts its ids so that this doesn't matter.
        for (int id : cards.keySet())
            EngineTestGame.put(id, cards.get(id), places.get(id));
        // No card data is assigned to this card, so this client doesn't know it; it is the card
        // with id 0 in the hand results of the target filter test.
        Card3D unknown = FXTestSupport.onFX(() -> {
            Card3D card3D = ((ZoneDeck) FieldData.getZoneByLocation(GUEST, CardLocation.DECK_MAIN)).addNewCard();
            card3D.getCardIndex().setSourceCard3D(card3D);
            // The move is only started here; its end is awaited by polling below, outside the FX
            // call.
            new AnimationCardMove(card3D, FieldData.getZoneByLocation(GUEST, CardLocation.HAND)).play();
            return card3D;
        });
        // waitUntil polls on the FX thread every 20 ms and fails after 30 seconds.
        EngineTestGame.waitUntil(() -> unknown.getCardIndex().getLocation() == CardLocation.HAND);
    }

    @AfterAll
    static void close() throws Exception {
        EngineTestGame.close();
    }

    private static CardIndex card(int id) {
        return game.getIndexRegistry().getIndex(id);
    }

    /**
     * Asks the CAN_PLACE_SIGNI_ON_ZONE check of the card's owner, found from the id, whether that
     * card may go to the given zone of its own field.
     */
    private static boolean canPlace(int id, SIGNIZonePosition position) throws Exception {
        Game.GamePlayerRole role = CardIndex.getOriginalOwner(id);
        return FXTestSupport.onFX(() -> RuleCheckCanPlaceSIGNIOnZone.matchesResult(game.getGameRules().getPlayerRuleChecks(role)
                .getRuleCheck(PlayerRuleCheckType.CAN_PLACE_SIGNI_ON_ZONE), role, card(id), null, position));
    }

    @Test
    void signiIsPlacedWithinTheLevelLimitAndCountOfTheField() throws Exception {
        assertFalse(canPlace(4, SIGNIZonePosition.RIGHT)); // 1 + 1 + 1 over the limit of 2
        // Center holds SIGNI 2, which leaves, so the total is 1 (left) + 1 (new) = 2, which is not
        // over the limit of 2.
        assertTrue(canPlace(4, SIGNIZonePosition.CENTER)); // the SIGNI there is replaced
        // Card 1 leaves the left zone, so the total stays 1 + 1 = 2.
        assertTrue(canPlace(1, SIGNIZonePosition.RIGHT)); // moves: it doesn't count twice
        assertFalse(canPlace(3, SIGNIZonePosition.CENTER)); // level 3 above the LRIG's level 1
        assertTrue(canPlace(1003, SIGNIZonePosition.CENTER)); // 2 + 2 + 1 within the limit of 5

        PlayerRuleCheckRegistry guestRules = game.getGameRules().getPlayerRuleChecks(GUEST);
        // setBaseValue returns a reference, and only that reference can remove this base value
        // again.
        ModifiableVariable.ModifiableValueReference<Integer> onlyTwo = guestRules.getRuleValue(PlayerRuleValueType.MAX_ALLOWED_SIGNI).setBaseValue(2);
        // The finally block restores the limit even when an assertion fails, so the other tests
        // don't see a GUEST limit of two SIGNI.
        try {
            // GUEST already has SIGNI left and right, so a third one in the empty center would
            // make three.
            assertFalse(canPlace(1003, SIGNIZonePosition.CENTER));
            // The right zone's SIGNI is replaced, so the count stays at 2; the levels give 2 + 2 =
            // 4, within 5.
            assertTrue(canPlace(1003, SIGNIZonePosition.RIGHT));
        } finally {
            guestRules.getRuleValue(PlayerRuleValueType.MAX_ALLOWED_SIGNI).removeBaseValue(onlyTwo);
        }

        // a SIGNI that rises is played only onto a zone holding a card it may rise on
        TargetFilter riseTarget = new TargetFilter(TargetFilter.TargetHint.GENERIC, GUEST).custom(c -> c.getId() == 1001);
        // The filter is given the card that uses it as its source.
        riseTarget.setSourceCardIndex(card(1003));
        card(1003).getIndexedInstance().setUseCondition(UseCondition.UseRequirement.rise(1, riseTarget));
        // The left zone holds 1001, which the rise filter matches, so the result is OK; the center
        // is empty, so the result is ZONE_NO_AVAILABLE.
        assertEquals(List.of(PlayableResult.OK, PlayableResult.ZONE_NO_AVAILABLE), FXTestSupport.onFX(() -> List.of(
                UtilCardPlayableControl.isPlayable(GUEST, card(1003), null, CardLocation.SIGNI_LEFT),
                UtilCardPlayableControl.isPlayable(GUEST, card(1003), null, CardLocation.SIGNI_CENTER))));
    }

    @Test
    void addedRuleChecksDecideLatestFirstAndFallBackToTheRules() throws Exception {
        StateRuleCheck ruleCheck = game.getGameRules().getPlayerRuleChecks(HOST).getRuleCheck(PlayerRuleCheckType.CAN_PLACE_SIGNI_ON_ZONE);
        // Handlers take the check's data and return a state; IGNORE hands the decision on to the
        // next check.
        RuleCheck.RuleCheckHandler<RuleCheckState, RuleCheckData> allow = data -> RuleCheckState.OK;
        // The first generic datum of a placement check is the target zone position.
        RuleCheck.RuleCheckHandler<RuleCheckState, RuleCheckData> blockRight = data ->
                data.getGenericData(0) == SIGNIZonePosition.RIGHT ? RuleCheckState.BLOCK : RuleCheckState.IGNORE;
        ruleCheck.addRuleCheck(allow, null);
        // Without the added check this is refused (total 3 over the limit 2); the added OK decides
        // first.
        assertTrue(canPlace(4, SIGNIZonePosition.RIGHT));
        // Allowed although level 3 is above the LRIG's level 1.
        assertTrue(canPlace(3, SIGNIZonePosition.CENTER));
        ruleCheck.addRuleCheck(blockRight, null);
        // The check added last is asked first and blocks the right zone.
        assertFalse(canPlace(4, SIGNIZonePosition.RIGHT));
        assertTrue(canPlace(3, SIGNIZonePosition.CENTER)); // ignored: the one before decides
        ruleCheck.removeRuleCheck(allow);
        ruleCheck.removeRuleCheck(blockRight);
        // With both added checks removed, the level rule refuses card 3 again.
        assertFalse(canPlace(3, SIGNIZonePosition.CENTER));
        // Left 1 + new 1 = 2 within the limit, so the field rules allow it.
        assertTrue(canPlace(4, SIGNIZonePosition.CENTER));

        // a card whose checks must be blocked gets the opposite of what its added check decides
        StateRuleCheck banish = card(1002).getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckType.CAN_BE_BANISHED);
        StateRuleCheck mustBeBlocked = card(1002).getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckType.MUST_BE_BLOCKED);
        RuleCheck.RuleCheckHandler<RuleCheckState, RuleCheckData> block = data -> RuleCheckState.BLOCK;
        banish.addRuleCheck(block, null);
        // Without a MUST_BE_BLOCKED decision, the added BLOCK is the result.
        assertEquals(RuleCheckState.BLOCK, FXTestSupport.onFX(() -> banish.check(card(1002))));
        mustBeBlocked.addRuleCheck(allow, null);
        // MUST_BE_BLOCKED now decides OK, which turns the same BLOCK into OK.
        assertEquals(RuleCheckState.OK, FXTestSupport.onFX(() -> banish.check(card(1002))));
        // Both checks are removed so that the tests after this one see card 1002 unchanged.
        mustBeBlocked.removeRuleCheck(allow);
        banish.removeRuleCheck(block);
    }

    // The ids of the cards a filter offers (0 for an unknown card), in order
    private static List<Integer> valid(TargetFilter filter) throws Exception {
        // Sorting makes the order of zones and hands irrelevant, and the unknown card's id 0 comes
        // first.
        return FXTestSupport.onFX(() -> filter.getExportedData().stream().map(CardIndex::getId).sorted().toList());
    }

    @Test
    void targetFilterKeepsTheCardsOfItsOwnersPlacesAndChecks() throws Exception {
        assertEquals(List.of(1, 2), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, HOST).own().SIGNI()));
        // The filter belongs to HOST, but ownedBy picks GUEST's field.
        assertEquals(List.of(1001, 1002), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, HOST).ownedBy(GUEST).SIGNI()));
        assertEquals(List.of(1001, 1002), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, GUEST).own().SIGNI()));
        // Without own or ownedBy both fields are searched; except drops 1, and the power check of
        // at least 2000 drops 1002.
        assertEquals(List.of(2, 1001), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, HOST).SIGNI().except(card(1))
                .custom(c -> c.getIndexedInstance().getPower().getValue() >= 2000)));
        // anyLRIG takes the LRIG of both players.
        assertEquals(List.of(41, 1041), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, HOST).anyLRIG()));

        // the checks of a card this client doesn't know only run in safe places
        assertEquals(List.of(1003), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, HOST).fromHand()
                .custom(c -> c.getIndexedInstance().getLevel().getValue() == 2)));
        // With no custom check, the unknown card is offered too, as id 0.
        assertEquals(List.of(0, 1003), valid(new TargetFilter(TargetFilter.TargetHint.GENERIC, HOST).ownedBy(GUEST).fromHand()));

        // targeting: the cards that can't be targeted are left out
        StateRuleCheck untargetable = card(1001).getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckType.CAN_BE_TARGETED);
        // This block is never removed, so card 1001 stays untargetable for the tests run after
        // this one.
        untargetable.addRuleCheck(data -> RuleCheckState.BLOCK, null);
        TargetFilter targeted = new TargetFilter(TargetFilter.TargetHint.BANISH, HOST).ownedBy(GUEST).SIGNI();
        // As a targeted filter it leaves out 1001, which now can't be targeted.
        targeted.setAsTargeted(true);
        assertEquals(List.of(1002), valid(targeted));
        // With true, the exported list still holds 1001; this list is not sorted and comes out as
        // 1001, 1002.
        assertEquals(List.of(1001, 1002), FXTestSupport.onFX(() -> targeted.getExportedData(true).stream().map(CardIndex::getId).toList()));
        // The same filter not set as targeted keeps both cards.
        assertEquals(List.of(1001, 1002), valid(new TargetFilter(TargetFilter.TargetHint.BANISH, HOST).ownedBy(GUEST).SIGNI()));
        // isPickValid on the 3D cards agrees with the targeted list: 1002 can be picked and 1001
        // can't.
        assertTrue(FXTestSupport.onFX(() -> targeted.isPickValid(card(1002).getSourceCard3D()) && !targeted.isPickValid(card(1001).getSourceCard3D())));
    }
}
