/*
 * Places a SIGNI that is not yet on a SIGNI zone onto the SIGNI zone named by targetLocation, on
 * its current owner's field. dispatch first splits the picked cards into a rise base and the rest.
 * The rise base is the first pick already in the target zone, and it is what lets an occupied zone
 * be used. dispatch then runs a chain of checks, fires the move events, queues the use condition
 * actions for the rest as a linked batch, and plays the move. The place and enter events are
 * processed only in the move's callback, once the card is on the field.
 */
package open.batoru.core.gameplay.actions;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.control.UtilCardPlayableControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.DataTable;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.UseCondition;
import open.batoru.data.ability.events.EventPlace;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Vector3D;

/**
 * Puts a SIGNI (or resona) on a SIGNI zone of its owner, when the rules allow it there (level, limit, zone).
 * With use condition picks: a picked SIGNI of that zone stays under it (rise); the other picked cards get the
 * card's use condition action (a resona's SIGNI are trashed by default). When it lands, the place event and,
 * unless the enter flags say otherwise, the enter event fire.
 */
public class ActionPutOnFieldSIGNI extends ActionMoveCard {
    /**
     * May be null; null entries and the card itself are dropped before use.
     */
    private final DataTable<CardIndex> dataRisePickedCards;
    private final GameConst.CardLocation targetLocation;
    /**
     * Bit flags from AbilityConst.Enter: DOWNED lands the card downed, and DONT_ACTIVATE or
     * NO_ABILITIES suppress the enter event.
     */
    private final int flagsEnter;

    public ActionPutOnFieldSIGNI(CardIndex cardIndex, GameConst.CardLocation location, int flagsEnter) {
        this(cardIndex, null, location, flagsEnter);
    }

    public ActionPutOnFieldSIGNI(CardIndex cardIndex, DataTable<CardIndex> dataRisePickedCards, GameConst.CardLocation location,
                                 int flagsEnter) {
        super(cardIndex);
        this.dataRisePickedCards = dataRisePickedCards;
        this.targetLocation = location;
        this.flagsEnter = flagsEnter;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        CardIndex cardIndex = getCardIndex();
        List<CardIndex> listPicked = new ArrayList<>();
        if (dataRisePickedCards != null) dataRisePickedCards.stream().filter(c -> c != null && c != cardIndex).forEach(listPicked::add);
        // With two picks, one already in the target zone and one elsewhere, the first becomes the
        // rise base and only the second pays the use condition.
        CardIndex cardIndexRise = listPicked.stream().filter(c -> c.getLocation() == targetLocation).findFirst().orElse(null);
        // A target location that is not a SIGNI zone leaves zone null, which fails the instanceof
        // test below, so the action completes empty.
        Zone zone = GameConst.CardLocation.isSIGNI(targetLocation) ? getField(cardIndex.getCurrentOwnerSafe())
                .getSIGNIZone(GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(targetLocation)) : null;
        // An occupied zone is accepted only when a rise base was found; the rule check and
        // playability test are asked last, after the cheaper card and zone checks.
        if (!(zone instanceof ZoneSIGNI zoneSIGNI) || cardIndex.getIndexedInstance() == null ||
                GameConst.CardLocation.isSIGNI(cardIndex.getLocation()) || !CardConst.CardType.isSIGNI(cardIndex.getCardReference().getType()) ||
                FieldZone.isOccupied(zoneSIGNI) && cardIndexRise == null || isMoveBlocked(targetLocation) ||
                isCardBlocked(this, cardIndex, CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_NEWLY_PUT_ON_FIELD) ||
                UtilCardPlayableControl.isPlayable(cardIndex.getCurrentOwnerSafe(), cardIndex, getSourceAbility(), targetLocation) !=
                        UtilCardPlayableControl.PlayableResult.OK) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(targetLocation, TargetFilter.TargetHint.FIELD, true)) return;
        addCardIndexData();
        // The other picked cards pay the use condition
        listPicked.remove(cardIndexRise);
        UseCondition.UseConditionActionHandler handler = cardIndex.getIndexedInstance().getUseConditionActionHandler();
        TransientCardGameAction prevAction = null;
        for (int i = 0; i < listPicked.size(); i++) {
            // With no handler, only a resona goes on, trashing each remaining pick; for any other
            // card the loop stops at once and the picks stay where they are.
            if (handler == null && cardIndex.getCardReference().getType() != CardConst.CardType.RESONA) break;
            TransientCardGameAction action = handler != null ? handler.getAction(listPicked.get(i)) : new ActionTrash(listPicked.get(i));
            // Each action gets the previous one, its index and the total count, which chains the
            // whole batch together.
            action.setAtOnce(prevAction, i, listPicked.size());
            prevAction = action;
            Game.getCurrentGame().getActionQueue().addAction(action);
        }
        boolean isDowned = (flagsEnter & AbilityConst.Enter.DOWNED) != 0;
        // The 90 degree turn on the z axis shows the card downed while it moves; the downed state
        // itself is only set once it lands.
        if (isDowned) rotationOffset = new Vector3D(0, 0, 90);
        playMove(zoneSIGNI, Zone.ZonePosition.TOP, () -> {
            if (isDowned) cardIndex.setDowned(true);
            GameEvent eventPlace = new EventPlace(cardIndex, getSourceCardIndex(), getSourceAbility());
            // Either flag is enough to skip the enter event, while the place event is always
            // built.
            GameEvent eventEnter = (flagsEnter & (AbilityConst.Enter.DONT_ACTIVATE | AbilityConst.Enter.NO_ABILITIES)) != 0 ? null :
                    new GameEvent(GameConst.GameEventId.ENTER, cardIndex, getSourceCardIndex(), getSourceAbility(), getSourceCost());
            eventPlace.setAtOnce(this);
            if (eventEnter != null) eventEnter.setAtOnce(this);
            // Both events go to the processor in one call, and this waits for the abilities they
            // trigger.
            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventPlace, eventEnter);
        });
    }
}
