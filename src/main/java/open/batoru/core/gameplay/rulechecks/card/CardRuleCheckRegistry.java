package open.batoru.core.gameplay.rulechecks.card;

import java.util.EnumMap;

import open.batoru.core.Disposable;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.rulechecks.ActionOverrideRuleCheck;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.CostRuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * A card rulecheck registry that contains rule check and value functions for core gameplay functions.
 * @see CardIndex
 * @see RuleCheck
 * @see RuleCheckData
 * @see CardRuleCheck
 */
public class CardRuleCheckRegistry implements Disposable {

    /**
     * Defines the type of rule check of the card. All rulechecks and other data used by this registry must only be
     * used for checking. This means the rulecheck shall not contain any hooks used to alter data of clients allowing
     * for exploits.
     */
    public interface CardRuleCheck<T> extends Disposable {
        /**
         * Every default overload below builds a CardRuleCheckData and ends up here, so
         * implementations only need this method.
         */
        T check(CardRuleCheckData data);

        // Generic Call
        default T check(CardIndex cardIndex) {
            return check(new CardRuleCheckData(cardIndex, null, null, null));
        }

        // Generic call with optional parameters
        default T check(CardIndex cardIndex, CardIndex sourceCard, Ability sourceAbility, AbilityCost sourceCost, Object... data) {
            return check(new CardRuleCheckData(cardIndex, sourceCard, sourceAbility, sourceCost, data));
        }

        // Generic call with abilties
        default T check(CardIndex cardIndex, Ability sourceAbility, Object... data) {
            // The source card is taken from the ability, and is null when no ability is given.
            return check(new CardRuleCheckData(cardIndex, sourceAbility != null ? sourceAbility.getSourceCardIndex() : null, sourceAbility, null, data));
        }

        // Generic call with a game action
        default T check(CardIndex cardIndex, GameAction<?> action, Object... data) {
            // The action must not be null, since its source card, ability and cost are read
            // without a check.
            return check(new CardRuleCheckData(cardIndex, action.getSourceCardIndex(), action.getSourceAbility(), action.getSourceCost(), data));
        }
    }

    /**
     * The defined card rule check types.
     */
    public enum CardRuleCheckType {

        // AKA can_pay_color
        CAN_PAY_COLOR,

        // Playing
        CAN_GUARD, // AKA can_guard_for_attack
        CAN_BE_BANISHED, // AKA can_be_banish
        CAN_BE_DOWNED,
        CAN_BE_UPPED,
        CAN_BE_NEWLY_PUT_ON_FIELD,
        CAN_BE_MOVED,
        CAN_ATTACK,
        CAN_LAND_ATTACK, // AKA can_target_for_attack
        CAN_DEAL_DAMAGE, // AKA deals_damage
        CAN_BE_TARGETED,
        CAN_BE_AFFECTED, // AKA is_target_of_effect
        CAN_POWER_BE_CHANGED, // Power including level and symbol
        CAN_ABILITY_BE_ATTACHED,
        CAN_ABILITY_BE_DISABLED, // AKA can_invalidate_ability
        CAN_GROW,

        MUST_BE_TARGETED,
        MUST_BE_BLOCKED, // AKA must_block
        MUST_ATTACK_SIGNI_ZONE,
        MUST_IGNORE_GROW_LRIG_TYPE,

        COST_TO_ATTACK,
        COST_TO_LAND_ATTACK,
        COST_TO_USE_LB,

        ACTION_OVERRIDE,
    }

    /**
     * The values that can change using this registry.
     */
    public enum CardRuleValueType {
        MAX_ATTACH_ACCESSORY,
        ATTACK_DAMAGE_INSTANCES,
        PAY_ENER_COUNT // AKA pay_ener_count
    }

    // The rule check array containing all reserved rule checks
    private final EnumMap<CardRuleCheckType, CardRuleCheck<?>> ruleChecks = new EnumMap<>(CardRuleCheckType.class);
    /**
     * Holds the current value for each CardRuleValueType. getRuleValue hands out the stored
     * instance itself, so changes made through it are seen by every later caller.
     */
    private final EnumMap<CardRuleValueType, ModifiableInteger> ruleValues = new EnumMap<>(CardRuleValueType.class);

    /**
     * Initializes the registry and the default handlers.
     */
    public CardRuleCheckRegistry() {

        // Define all rule check values and values
        ruleChecks.put(CardRuleCheckType.CAN_PAY_COLOR, new RuleCheckCanPayColor());

        // Every type gets its own StateRuleCheck instance, so state registered on one check never
        // leaks into another.
        ruleChecks.put(CardRuleCheckType.CAN_GUARD, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_BANISHED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_DOWNED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_UPPED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_NEWLY_PUT_ON_FIELD, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_MOVED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_ATTACK, new RuleCheckCanAttack());
        ruleChecks.put(CardRuleCheckType.CAN_LAND_ATTACK, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_DEAL_DAMAGE, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_TARGETED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_BE_AFFECTED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_POWER_BE_CHANGED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_ABILITY_BE_ATTACHED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_ABILITY_BE_DISABLED, new StateRuleCheck());
        ruleChecks.put(CardRuleCheckType.CAN_GROW, new StateRuleCheck());

        // Unlike the CAN_ checks above, this StateRuleCheck is given a function that always
        // returns BLOCK.
        ruleChecks.put(CardRuleCheckType.MUST_BE_TARGETED, new StateRuleCheck(p -> RuleCheck.RuleCheckState.BLOCK)); // If any selectable card must be for example force selected
        ruleChecks.put(CardRuleCheckType.MUST_BE_BLOCKED, new RuleCheckMustRuleCheckBeBlocked()); // To force block a card
        ruleChecks.put(CardRuleCheckType.MUST_ATTACK_SIGNI_ZONE, new RuleCheckCanAttackSIGNIZone()); // To force attack a certain SIGNI zone
        ruleChecks.put(CardRuleCheckType.MUST_IGNORE_GROW_LRIG_TYPE, new StateRuleCheck(p -> RuleCheck.RuleCheckState.BLOCK));

        // Each cost type has a separate CostRuleCheck, so a cost added for attacking does not
        // apply to land attacks or LB use.
        ruleChecks.put(CardRuleCheckType.COST_TO_ATTACK, new CostRuleCheck());
        ruleChecks.put(CardRuleCheckType.COST_TO_LAND_ATTACK, new CostRuleCheck());
        ruleChecks.put(CardRuleCheckType.COST_TO_USE_LB, new CostRuleCheck());

        ruleChecks.put(CardRuleCheckType.ACTION_OVERRIDE, new ActionOverrideRuleCheck());

        // Each value type gets its own ModifiableInteger starting at 1, so changing one value
        // leaves the others alone.
        ruleValues.put(CardRuleValueType.MAX_ATTACH_ACCESSORY, new ModifiableInteger(1));
        ruleValues.put(CardRuleValueType.ATTACK_DAMAGE_INSTANCES, new ModifiableInteger(1));
        ruleValues.put(CardRuleValueType.PAY_ENER_COUNT, new ModifiableInteger(1));
    }

    /**
     * Get a registry card rule check given by it's type, with respect to the generic type.
     * @param ruleCheckType The rule check type.
     * @return The rulecheck.
     */
    @SuppressWarnings("unchecked")
    public <T extends CardRuleCheck<?>> T getRuleCheck(CardRuleCheckType ruleCheckType) {
        // The cast is unchecked, so the caller's T must match the class registered for that type
        // in the constructor, or a ClassCastException surfaces at the caller's assignment. After
        // dispose() this returns null for every type.
        return (T) ruleChecks.get(ruleCheckType);
    }

    /**
     * Gets the wrapper containing a modifiable integer of the given value type.
     * @param ruleValueType The rulevalue type to get.
     * @return The modifiable integer.
     */
    public ModifiableInteger getRuleValue(CardRuleValueType ruleValueType) {
        return ruleValues.get(ruleValueType);
    }

    @Override
    public void dispose() {
        // Each rule check is disposed before the maps are cleared. After this the registry holds
        // nothing, so both getters return null.
        ruleChecks.values().forEach(Disposable::dispose);
        ruleChecks.clear();
        ruleValues.clear();
    }
}
