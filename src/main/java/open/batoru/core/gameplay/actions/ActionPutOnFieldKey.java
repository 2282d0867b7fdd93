/*
 * Moves a key card onto the key zone of its current owner, paying the key's first cost list before
 * the move when it has one. dispatch runs the checks, then either starts an asynchronous payment
 * whose callback calls putKey, or calls putKey at once. The isCostPaid flag is set as soon as
 * payment starts, so a later dispatch of the same action goes straight to putKey. putKey fires the
 * move events, queues a trash action for each card already in the key zone and plays the move with
 * a flash.
 */
package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.CardConst;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.game.Zone;
import open.batoru.game.ZoneKeyLRIG;
import open.batoru.game.animations.AnimationFlashKey;

/**
 * Puts a key on its owner's key zone: its cost (changed by the cost modifiers) is paid first; a key already
 * there goes to the trash right after.
 */
public class ActionPutOnFieldKey extends ActionMoveCard {
    private final CostModifier[] costModifiers;
    /**
     * Set before the payment starts, so the cost is never asked for twice by one action.
     */
    private boolean isCostPaid;

    public ActionPutOnFieldKey(CardIndex cardIndex, CostModifier... costModifiers) {
        super(cardIndex);
        this.costModifiers = costModifiers;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        // The zone is read before the checks so the payment callback can still use it.
        ZoneKeyLRIG zone = getField(getCardIndex().getCurrentOwnerSafe()).getKeyZone();
        if (getCardIndex().getIndexedInstance() == null || getCardIndex().getCardReference().getType() != CardConst.CardType.KEY ||
                getCardIndex().getLocation() == GameConst.CardLocation.KEY || isMoveBlocked(GameConst.CardLocation.KEY)) {
            completeEmpty();
            return;
        }
        List<AbilityCostList> costLists = getCardIndex().getIndexedInstance().getCost();
        // Only the first cost list counts: no cost list, or a first list with no data, means the
        // key is put for free.
        if (!isCostPaid && !costLists.isEmpty() && !costLists.getFirst().getDataArray().isEmpty()) {
            isCostPaid = true;
            AbilityCostList costList = costLists.getFirst();
            costList.setPayerRole(getCardIndex().getCurrentOwnerSafe());
            costList.setSourceCardIndex(getCardIndex());
            // The modifiers change the cost lists in place, so each one is undone with restore on
            // both ways out: right away when the cost can't be paid, or in the payment callback.
            for (CostModifier costModifier : costModifiers) costModifier.modify(costLists, getCardIndex(), getSourceAbility());
            if (!costList.canBePaid()) {
                for (CostModifier costModifier : costModifiers) costModifier.restore(costLists);
                completeEmpty();
                return;
            }
            // Payment is asynchronous, so dispatch returns here; the callback puts the key only if
            // the cost was actually paid, and otherwise completes empty.
            new ActionPayCost(costList).payFor(() -> {
                for (CostModifier costModifier : costModifiers) costModifier.restore(costLists);
                if (costList.isPaid()) putKey(zone);
                else completeEmpty();
            });
            return;
        }
        putKey(zone);
    }

    private void putKey(ZoneKeyLRIG zone) {
        if (fireMoveEvents(GameConst.CardLocation.KEY, TargetFilter.TargetHint.FIELD, true)) return;
        addCardIndexData();
        // Only one key stays on the field
        zone.getZoneCardList().forEach(card3D -> Game.getCurrentGame().getActionQueue()
                .addAction(new ActionTrash(card3D.getCardIndex())));
        // The trash actions for the old keys were only queued above; the flash animation runs once
        // this move has been played.
        playMove(zone, Zone.ZonePosition.TOP, () -> new AnimationFlashKey(getCardIndex(), true).play());
    }
}
