/*
 * Moves a spell card into the check zone of the player using it and hands the spell to the effect
 * processor. dispatch needs a spell ability on the card, and completes empty when the card is
 * already in the check zone, the move is blocked or the user's spell rule check blocks. Otherwise
 * it fires the move events, attaches the cost modifier to the spell ability and plays the move.
 * The USE_SPELL event is processed only after the card has landed.
 */
package open.batoru.core.gameplay.actions;

import java.util.Optional;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.SpellAbility;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.game.Zone;

/**
 * Uses a spell: it goes to the check zone of the player using it and the use event lets its spell ability
 * activate (its cost, changed by the cost modifier if any, is paid then; it goes to the trash once resolved).
 */
public class ActionPutOnFieldSpell extends ActionMoveCard {
    private final Game.GamePlayerRole rolePlayerUser;
    /**
     * Null leaves the spell ability's reduction modifier untouched.
     */
    private final CostModifier costModifier;

    public ActionPutOnFieldSpell(CardIndex cardIndex, Game.GamePlayerRole rolePlayerUser, CostModifier costModifier) {
        super(cardIndex);
        this.rolePlayerUser = rolePlayerUser;
        this.costModifier = costModifier;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        // Without an indexed instance the ability is not searched for, and the empty result makes
        // the action complete empty.
        Optional<SpellAbility> abilitySpell = getCardIndex().getIndexedInstance() != null ?
                SpellAbility.findSpellAbility(getCardIndex()) : Optional.empty();
        if (abilitySpell.isEmpty() || getCardIndex().getLocation() == GameConst.CardLocation.CHECK_ZONE ||
                isMoveBlocked(GameConst.CardLocation.CHECK_ZONE) || Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayerUser)
                .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_USE_SPELL)
                .check(rolePlayerUser, getCardIndex()) == RuleCheck.RuleCheckState.BLOCK) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(GameConst.CardLocation.CHECK_ZONE, TargetFilter.TargetHint.ACTIVATE, true)) return;
        addCardIndexData();
        if (costModifier != null) abilitySpell.get().setReductionCostModifier(costModifier);
        // The check zone is the using player's, not the card owner's, so a spell used by the other
        // player lands on that player's field.
        playMove(getField(rolePlayerUser).getCheckZone(), Zone.ZonePosition.TOP, () ->
                Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(new GameEvent(
                        GameConst.GameEventId.USE_SPELL, getCardIndex(), getCardIndex(), getSourceAbility(), getSourceCost())));
    }
}
