package open.batoru.core.gameplay.rulechecks.player;

import java.util.EnumMap;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.ActionOverrideRuleCheck;
import open.batoru.core.gameplay.rulechecks.CostRuleCheck;
import open.batoru.core.gameplay.rulechecks.PlayerRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.StateRuleCheck;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ability.Ability;

/**
 * A player rulecheck registry that contains the rule checks and values of the rules that apply to a player, as
 * opposed to a single card (see {@link open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry}).
 * @see RuleCheck
 * @see RuleCheckData
 * @see PlayerRuleCheck
 */
public class PlayerRuleCheckRegistry implements Disposable {

    /**
     * Defines the type of rule check of a player. As for cards, a rulecheck is only used for checking and must not
     * alter the data of clients.
     */
    public interface PlayerRuleCheck<T> extends Disposable {
        T check(PlayerRuleCheckData data);

        // Generic call
        default T check(Game.GamePlayerRole rolePlayer) {
            return check(new PlayerRuleCheckData(rolePlayer, null, null));
        }

        // Generic call with a source card
        default T check(Game.GamePlayerRole rolePlayer, CardIndex source) {
            return check(new PlayerRuleCheckData(rolePlayer, source, null));
        }

        // Generic call with optional parameters
        default T check(Game.GamePlayerRole rolePlayer, CardIndex source, Ability sourceAbility, Object... data) {
            return check(new PlayerRuleCheckData(rolePlayer, source, sourceAbility, data));
        }

        // Generic call with a game action
        default T check(Game.GamePlayerRole rolePlayer, GameAction<?> action, Object... data) {
            return check(new PlayerRuleCheckData(rolePlayer, action.getSourceCardIndex(), action.getSourceAbility(), data));
        }
    }

    /**
     * The defined player rule check types, with the generic data their checks are given.
     */
    public enum PlayerRuleCheckType {

        CAN_CARD_BE_MOVED, // the location the card leaves, the location it goes to
        CAN_NEWLY_PUT_SIGNI_ON_FIELD, // source: the SIGNI; the SIGNIZonePosition
        CAN_PLACE_SIGNI_ON_ZONE, // source: the SIGNI; the SIGNIZonePosition (default: the placing rules)
        CAN_USE_SPELL, // source: the spell

        MUST_SKIP_PHASE, // the GamePhase about to start (OK skips it)
        MUST_PASS_TURN_PLAYER, // OK gives the next turn to the opponent

        COST_TO_PLACE_SIGNI_ON_ZONE, // the SIGNI, the SIGNIZonePosition

        ACTION_OVERRIDE,
    }

    /**
     * The values that can change using this registry.
     */
    public enum PlayerRuleValueType {
        MAX_ALLOWED_SIGNI
    }

    // The rule check array containing all reserved rule checks
    private final EnumMap<PlayerRuleCheckType, PlayerRuleCheck<?>> ruleChecks = new EnumMap<>(PlayerRuleCheckType.class);
    private final EnumMap<PlayerRuleValueType, ModifiableInteger> ruleValues = new EnumMap<>(PlayerRuleValueType.class);

    /**
     * Initializes the registry and the default handlers.
     */
    public PlayerRuleCheckRegistry() {
        ruleChecks.put(PlayerRuleCheckType.CAN_CARD_BE_MOVED, new StateRuleCheck());
        ruleChecks.put(PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD, new StateRuleCheck());
        ruleChecks.put(PlayerRuleCheckType.CAN_PLACE_SIGNI_ON_ZONE, new RuleCheckCanPlaceSIGNIOnZone());
        ruleChecks.put(PlayerRuleCheckType.CAN_USE_SPELL, new StateRuleCheck());

        ruleChecks.put(PlayerRuleCheckType.MUST_SKIP_PHASE, new StateRuleCheck(p -> RuleCheck.RuleCheckState.BLOCK));
        ruleChecks.put(PlayerRuleCheckType.MUST_PASS_TURN_PLAYER, new StateRuleCheck());

        ruleChecks.put(PlayerRuleCheckType.COST_TO_PLACE_SIGNI_ON_ZONE, new CostRuleCheck());

        ruleChecks.put(PlayerRuleCheckType.ACTION_OVERRIDE, new ActionOverrideRuleCheck());

        ruleValues.put(PlayerRuleValueType.MAX_ALLOWED_SIGNI, new ModifiableInteger(GameConst.SIGNIZonePosition.values().length));
    }

    /**
     * Get a registry player rule check given by it's type, with respect to the generic type.
     * @param ruleCheckType The rule check type.
     * @return The rulecheck.
     */
    @SuppressWarnings("unchecked")
    public <T extends PlayerRuleCheck<?>> T getRuleCheck(PlayerRuleCheckType ruleCheckType) {
        return (T) ruleChecks.get(ruleCheckType);
    }

    /**
     * Gets the wrapper containing a modifiable integer of the given value type.
     * @param ruleValueType The rulevalue type to get.
     * @return The modifiable integer.
     */
    public ModifiableInteger getRuleValue(PlayerRuleValueType ruleValueType) {
        return ruleValues.get(ruleValueType);
    }

    @Override
    public void dispose() {
        ruleChecks.values().forEach(Disposable::dispose);
        ruleChecks.clear();
        ruleValues.clear();
    }
}
