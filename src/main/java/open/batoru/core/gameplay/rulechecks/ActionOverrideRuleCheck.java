package open.batoru.core.gameplay.rulechecks;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.actions.override.OverrideAction;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;

/**
 * A wrapper to Override Actions rulechecks.
 */
public class ActionOverrideRuleCheck extends RuleCheck<OverrideAction, RuleCheckData> implements CardRuleCheckRegistry.CardRuleCheck<OverrideAction>, PlayerRuleCheckRegistry.PlayerRuleCheck<OverrideAction> {

    public ActionOverrideRuleCheck() {
        super(p -> null);
    }

    /**
     * {@link CardRuleCheckRegistry.CardRuleCheck#check(CardRuleCheckData)}
     */
    @Override
    @SuppressWarnings("unchecked")
    public OverrideAction check(CardRuleCheckData data) {
        return checkGeneric(data);
    }

    /**
     * {@link PlayerRuleCheckRegistry.PlayerRuleCheck#check(PlayerRuleCheckData)}
     */
    @Override
    @SuppressWarnings("unchecked")
    public OverrideAction check(PlayerRuleCheckData data) {
        return checkGeneric(data);
    }

    @SuppressWarnings("unchecked")
    private <T extends RuleCheckData> OverrideAction checkGeneric(T data) {

        List<OverrideAction> listOverrideActions = new ArrayList<>();

        // For all possible rulechecks in revers order
        for (int i = getRuleChecksNum() - 1; i >= 1; i--) {

            // Get override action
            OverrideAction override = getRuleCheck(i).getResult(data);

            // If not null
            if (override != null) {

                // Set the source ability
                override.setSourceAbilityRC(getRuleCheckSourceAbility(i));

                // Add to wrapper
                listOverrideActions.add(override);
            }
        }

        // Wrap up and return
        return new OverrideActionListWrapper(listOverrideActions);
    }

    /**
     * Gets the action or list of actions that are modified by an Action Override modification of this card.
     * @param ruleCheck The override rulecheck of the card.
     * @param sourceAction The action that is modified.
     * @return The list of override actions.
     */
    public static OverrideActionListWrapper getCardOverrideActions(ActionOverrideRuleCheck ruleCheck, GameAction<?> sourceAction) {
        return (OverrideActionListWrapper) ruleCheck.checkGeneric(new CardRuleCheckData(null, null, null, null, sourceAction));
    }

    /**
     * {@link ActionOverrideRuleCheck#getCardOverrideActions(ActionOverrideRuleCheck, GameAction)}
     * (for player source cards)
     */
    public static OverrideActionListWrapper getPlayerOverrideActions(ActionOverrideRuleCheck ruleCheck, GameAction<?> sourceAction) {
        return (OverrideActionListWrapper) ruleCheck.checkGeneric(new PlayerRuleCheckData(null, null, null, sourceAction));
    }

    /**
     * A wrapper for multiple override actions.
     */
    public static class OverrideActionListWrapper extends OverrideAction {

        private final List<OverrideAction> overrideActions;

        /**
         * Initialises the wrapper with an existing list of actions.
         * @param overrideActions The list.
         */
        public OverrideActionListWrapper(List<OverrideAction> overrideActions) {
            super(null, null, 0, null, null);
            this.overrideActions = overrideActions;
        }

        /**
         * Gets the override actions
         * @return The list.
         */
        public List<OverrideAction> getOverrideActions() {
            return this.overrideActions;
        }
    }
}
