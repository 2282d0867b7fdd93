/*
 * Moves a SIGNI, with the cards attached under it, from its SIGNI zone into another SIGNI zone of
 * the same player. dispatch first completes empty unless the card is the top card of a SIGNI zone,
 * the target is a visible, unoccupied SIGNI zone and no rule check blocks the move. It then fires
 * the move events, which an override may take over, and animates the SIGNI and its attached cards
 * at the same time. One tracker waits for all of those animations before moving the under-card
 * indicators, firing the place event and completing.
 */
package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.events.EventPlace;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;

/**
 * Moves a SIGNI to another, empty SIGNI zone of its owner, with the cards attached to it (the zone's own
 * objects stay). A silent move fires no move and place events.
 */
public class ActionMoveToSIGNIZone extends ActionMoveCard {
    /**
     * Destination, looked up among the SIGNI zones of the card's current owner.
     */
    private final GameConst.CardLocation targetLocation;

    public ActionMoveToSIGNIZone(CardIndex cardIndex, GameConst.CardLocation location, boolean isSilent) {
        super(cardIndex);
        this.targetLocation = location;
        this.isSilent = isSilent;
    }

    @Override
    protected void dispatch() {
        CardIndex cardIndex = getCardIndex();
        Game.GamePlayerRole rolePlayer = cardIndex.getCurrentOwnerSafe();
        // Any one of these conditions cancels the move; the player check for newly putting a SIGNI
        // is asked only when the card has an indexed instance, and it gets the target position
        // derived from targetLocation.
        if (!(cardIndex.getZoneByLocation() instanceof ZoneSIGNI zoneFrom) ||
                !(FieldData.getZoneByLocation(rolePlayer, targetLocation) instanceof ZoneSIGNI zoneTo) ||
                zoneFrom.getTopCard() != cardIndex.getSourceCard3D() || !zoneTo.getNode().isVisible() || FieldZone.isOccupied(zoneTo) ||
                isMoveBlocked(targetLocation) || cardIndex.getIndexedInstance() != null && Game.getCurrentGame().getGameRules()
                .getPlayerRuleChecks(rolePlayer).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD)
                .check(rolePlayer, cardIndex, getSourceAbility(), new Object[]{GameConst.SIGNIZonePosition
                        .getSIGNIPositionByCardLocation(targetLocation)}) == RuleCheck.RuleCheckState.BLOCK) {
            completeEmpty();
            return;
        }
        // True means an override replaced the move and will complete the action itself, so nothing
        // below may run.
        if (fireMoveEvents(targetLocation, TargetFilter.TargetHint.MOVE, true)) return;
        addCardIndexData();
        // Only cards of the ATTACHED under category follow the SIGNI; other cards of the source
        // zone stay.
        List<Card3D> listAttached = zoneFrom.getZoneCardList().stream().filter(card3D ->
                card3D.getCardIndex().getUnderType().underCategory == GameConst.CardUnderCategory.ATTACHED).toList();
        // E.g. two attached cards make the tracker wait for three animations.
        AnimationTracker tracker = new AnimationTracker(listAttached.size() + 1);
        tracker.setOnTrackerAllFinished(() -> {
            for (Card3D card3D : listAttached) {
                // The indicators are moved only after every animation ended, so each under type is
                // shown on the destination zone.
                zoneFrom.getZoneUnderCardsIndicators().removeUnderType(card3D.getCardIndex().getUnderType());
                zoneTo.getZoneUnderCardsIndicators().addUnderType(card3D.getCardIndex().getUnderType());
            }
            // The place event fires once all the cards have arrived, and the action completes
            // after it.
            if (!isSilent) {
                EventPlace eventPlace = new EventPlace(cardIndex, getSourceCardIndex(), getSourceAbility());
                eventPlace.setAtOnce(this);
                Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventPlace);
            }
            setAsCompleted();
        });
        AnimationCardMove aniMove = new AnimationCardMove(cardIndex.getSourceCard3D(), zoneTo);
        aniMove.setAnimationTracker(tracker);
        // The animations start together rather than in sequence; attached cards go to the bottom
        // of the new zone.
        aniMove.play();
        for (Card3D card3D : listAttached) {
            AnimationCardMove aniAttached = new AnimationCardMove(card3D, zoneTo, Zone.ZonePosition.BOTTOM);
            aniAttached.setAnimationTracker(tracker);
            aniAttached.play();
        }
    }
}
