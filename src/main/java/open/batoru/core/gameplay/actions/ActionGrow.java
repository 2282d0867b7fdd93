package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.FieldData;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game.ZoneLRIG;
import open.batoru.game.animations.AnimationFlashGrow;

/**
 * Grows a LRIG: the player pays the grow cost of a LRIG of their LRIG deck one level higher, sharing a LRIG type,
 * which goes on top of the LRIG (its coins are gained). Without a card, this is the other player's side of
 * {@link ActionManualGrow}: the new LRIG and its zone come from the growing player's choice.
 * Completes with the new LRIG.
 */
public class ActionGrow extends ActionMoveCard {
    ZoneLRIG zoneGrow;
    private boolean isCostPaid;

    public ActionGrow(CardIndex cardIndexNextLRIG) {
        super(cardIndexNextLRIG);
    }

    public ActionGrow() {
    }

    @Override
    protected void dispatch() {
        if (getCardIndex() != null) {
            growTo(getCardIndex());
            return;
        }
        // Without a card, this waits for the growing player's choice. Packet argument 1 names the
        // card, looked up in the LRIG deck of the opponent of the local player's role. Argument 2,
        // when present, names the zone to grow.
        waitForChoice(this, packet -> {
            CardIndex cardIndex = ActionPlayerChoice.findCard(packet.getDataArgument(1),
                    Game.GamePlayerRole.getOpponentRole(Game.getCurrentGame().getPlayerRole()), GameConst.CardLocation.DECK_LRIG);
            // The zone is kept only when a third argument names a LRIG zone. Otherwise zoneGrow
            // stays null and growTo searches for one.
            if (cardIndex != null && packet.getDataArgsNum() > 2 && FieldData.getZoneByLocation(cardIndex.getCurrentOwnerSafe(),
                    GameConst.CardLocation.valueOf(packet.getDataArgument(2))) instanceof ZoneLRIG zone) zoneGrow = zone;
            // A card that isn't found gives null, which growTo ends with completeEmpty.
            growTo(cardIndex);
        });
    }

    /**
     * Grows to the given LRIG: checks the grow, pays its cost, then puts it on the LRIG.
     */
    void growTo(CardIndex cardIndexNext) {
        if (cardIndexNext == null) {
            completeEmpty();
            return;
        }
        // This only fills the card on the choice path. An action built with a card keeps its own.
        if (getCardIndex() == null) setCardIndex(cardIndexNext);
        if (!prepareCard(true)) return;
        if (zoneGrow == null) {
            PlayerField field = getField(cardIndexNext.getCurrentOwnerSafe());
            // The center LRIG zone is tried first, then the left and right assist zones. The first
            // zone whose top LRIG can grow into the card is used.
            for (ZoneLRIG zone : new ZoneLRIG[]{field.getLRIGZone(), field.getLRIGAssistZoneLeft(), field.getLRIGAssistZoneRight()})
                if (zoneGrow == null && zone != null && zone.getTopCard() != null && canGrow(zone.getTopCard().getCardIndex(), cardIndexNext))
                    zoneGrow = zone;
        }
        // This is checked again even when a zone was given, because a zone from the packet hasn't
        // been checked yet.
        if (zoneGrow == null || zoneGrow.getTopCard() == null || !canGrow(zoneGrow.getTopCard().getCardIndex(), cardIndexNext) ||
                isMoveBlocked(zoneGrow.getZoneLocation())) {
            completeEmpty();
            return;
        }
        AbilityCostList costList = getGrowCost(cardIndexNext);
        // isCostPaid is set before paying, so a later growTo on this action doesn't ask for the
        // cost again.
        if (costList != null && !isCostPaid) {
            isCostPaid = true;
            new ActionPayCost(costList).payFor(() -> {
                // A cost that ends unpaid completes the action with no LRIG.
                if (costList.isPaid()) putOnLRIG();
                else completeEmpty();
            });
            return;
        }
        putOnLRIG();
    }

    private void putOnLRIG() {
        // The old LRIG is read before playMove, which puts the new one on top; the animation needs
        // both.
        CardIndex cardIndexOld = zoneGrow.getTopCard().getCardIndex();
        // When fireMoveEvents returns true, nothing below runs: no coins, animation or move.
        if (fireMoveEvents(zoneGrow.getZoneLocation(), TargetFilter.TargetHint.FIELD, true)) return;
        addCardIndexData();
        // Coins go to the new LRIG's current owner, and only when the grow goes ahead.
        if (getCardIndex().getCardReference().getCoins() > 0)
            Game.getCurrentGame().getPlayerGameData(getCardIndex().getCurrentOwnerSafe()).addCoins(getCardIndex().getCardReference().getCoins());
        new AnimationFlashGrow(cardIndexOld.getImageSet(), getCardIndex().getImageSet()).play();
        playMove(zoneGrow, Zone.ZonePosition.TOP, () -> {
            // ENTER is processed in the move's callback, after the new LRIG is on top.
            GameEvent eventEnter = new GameEvent(GameConst.GameEventId.ENTER, getCardIndex(), getSourceCardIndex(), getSourceAbility(), getSourceCost());
            eventEnter.setAtOnce(this);
            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventEnter);
        });
    }

    /**
     * @return The cost list to pay to grow to the LRIG, or null when it costs nothing.
     */
    static AbilityCostList getGrowCost(CardIndex cardIndexNext) {
        // Only the first cost alternative counts for growing. The result is null when there are
        // none, or when the first holds no cost data.
        if (cardIndexNext.getIndexedInstance().getCost().isEmpty()) return null;
        AbilityCostList costList = cardIndexNext.getIndexedInstance().getCost().getFirst();
        // The shared cost list of the instance is set on each call, so the payer follows the
        // card's current owner.
        costList.setPayerRole(cardIndexNext.getCurrentOwnerSafe());
        costList.setSourceCardIndex(cardIndexNext);
        return costList.getDataArray().isEmpty() ? null : costList;
    }

    /**
     * @return True when the LRIG can grow into the card of its LRIG deck: same kind of LRIG, one level higher,
     * a shared LRIG type (unless the card ignores it), no rule blocking it, and a grow cost that can be paid.
     */
    static boolean canGrow(CardIndex cardIndexLRIG, CardIndex cardIndexNext) {
        // The null checks come before any dereference. The card must still be in the LRIG deck, be
        // the same card type, and be exactly one level higher: level 2 grows only into level 3.
        if (cardIndexLRIG == null || cardIndexNext == null || cardIndexLRIG.getIndexedInstance() == null ||
                cardIndexNext.getIndexedInstance() == null || cardIndexNext.getLocation() != GameConst.CardLocation.DECK_LRIG ||
                cardIndexNext.getCardReference().getType() != cardIndexLRIG.getCardReference().getType() ||
                cardIndexNext.getIndexedInstance().getLevel().getValue() != cardIndexLRIG.getIndexedInstance().getLevel().getValue() + 1 ||
                cardIndexLRIG.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_GROW)
                        .check(cardIndexLRIG) == RuleCheck.RuleCheckState.BLOCK)
            return false;
        // A LRIG type mismatch is allowed only when the new card's MUST_IGNORE_GROW_LRIG_TYPE
        // check returns OK.
        if (!cardIndexNext.getIndexedInstance().getLRIGType().matches(cardIndexLRIG.getIndexedInstance().getLRIGType()) &&
                cardIndexNext.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.MUST_IGNORE_GROW_LRIG_TYPE)
                        .check(cardIndexNext) != RuleCheck.RuleCheckState.OK)
            return false;
        // Paying is checked last, after the cheaper checks.
        AbilityCostList costList = getGrowCost(cardIndexNext);
        return costList == null || costList.canBePaid();
    }
}
