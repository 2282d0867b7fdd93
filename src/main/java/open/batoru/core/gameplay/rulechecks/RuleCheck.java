package open.batoru.core.gameplay.rulechecks;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Disposable;
import open.batoru.data.ability.Ability;

/**
 * A RuleCheck wrapper that handles lower level modifiers of rules of other objects (cards, players).
 * See {@link RuleCheckData} and {@link StateRuleCheck} for more information.
 * @param <T> The result of the rulecheck.
 * @param <V> The rulecheck data.
 */
public abstract class RuleCheck<T, V extends RuleCheckData> implements Disposable {

    /**
     * The state of the rulecheck result for card rulechecks and bulk operations.
     */
    public enum RuleCheckState {
        OK,
        BLOCK,
        IGNORE;

        /**
         * Get the inversion of a Ok/Block state, inverted by force if needed to an ignore states usually.
         * @param state The original state.
         * @return THe inversion of the states OK and BLOCK, else returns IGNORE.
         */
        public static RuleCheckState getInverted(RuleCheckState state) {
            if (state == OK) return BLOCK;
            else if (state == BLOCK) return OK;
            else return IGNORE;
        }
    }

    /**
     * A rulecheck handler action to check a value.
     * @param <T> The result of the rulecheck.
     * @param <V> The rulecheck data.
     */
    @FunctionalInterface
    public interface RuleCheckHandler<T, V extends RuleCheckData> {

        /**
         * Check the handler with the given data and get the result.
         * @param data The rulecheck data to check with.
         * @return The result of the rulecheck.
         */
        T getResult(V data);
    }

    // A list of events
    private final List<RuleCheckHandler<T, V>> listRuleChecks = new ArrayList<>();
    private final List<Ability> listRuleChecksSourceAbilities = new ArrayList<>();

    /**
     * Creates a ruler check event with the given default rulecheck handler that is checked last on the rulecheck using
     * {@link RuleCheck#getDefault()}.
     * @param defaultRuleCheck The default rulecheck.
     */
    public RuleCheck(RuleCheckHandler<T, V> defaultRuleCheck) {
        listRuleChecks.add(defaultRuleCheck);
        listRuleChecksSourceAbilities.add(null);
    }

    /**
     * Adds a rulecheck handler to run before the default one.
     * <br>A null rulecheck is ignored.
     * @param ruleCheck The rulecheck.
     */
    public final void addRuleCheck(RuleCheckHandler<T, V> ruleCheck, Ability sourceAbility) {
        if (ruleCheck == null) return;
        listRuleChecks.add(ruleCheck);
        listRuleChecksSourceAbilities.add(sourceAbility);
    }

    public final void removeRuleCheck(RuleCheckHandler<T, V> ruleCheck) {
        if (ruleCheck == null) return;
        final int arrayId = listRuleChecks.indexOf(ruleCheck);
        if (arrayId != -1) {
            listRuleChecks.remove(arrayId);
            listRuleChecksSourceAbilities.remove(arrayId);
        }
    }

    /**
     * Gets the default rulecheck. It is always the last rulecheck to run on this rulecheck.
     * @return The default rulecheck.
     */
    public final RuleCheckHandler<T, V> getDefault() {
        return listRuleChecks.getFirst();
    }

    /**
     * Gets a rule check given by its position.
     * @param arrayId The rule check position.
     * @return The rulecheck.
     */
    public final RuleCheckHandler<T, V> getRuleCheck(int arrayId) {
        return listRuleChecks.get(arrayId);
    }

    /**
     * Gets the source ability of the rulecheck given by the rulecheck position.
     * @param arrayId The rulecheck to get the ability from.
     * @return The source ability.
     */
    public final Ability getRuleCheckSourceAbility(int arrayId) {
        return listRuleChecksSourceAbilities.get(arrayId);
    }

    /**
     * Gets the number of rulechecks.
     * @return The rulechecks count.
     */
    public final int getRuleChecksNum() {
        return listRuleChecks.size();
    }

    @Override
    public void dispose() {
        listRuleChecks.clear();
        listRuleChecksSourceAbilities.clear();
    }
}
