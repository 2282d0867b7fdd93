/*
 * Stops each card it is applied to from attacking. When CANT_ATTACK is set, enabling adds a
 * handler that always answers BLOCK to the card's CAN_ATTACK rule check, tagged with the source
 * ability. Disabling removes that same handler. ConstantModifier calls these only once per card,
 * so each addition is paired with one removal.
 */
package open.batoru.data.ability.modifiers;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.RuleCheckData;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;

/**
 * Changes how the cards it is applied to may attack.
 */
public class AttackModifier extends ConstantModifier
{
    /** Flag: the card can't attack. */
    public static final int CANT_ATTACK = 1;

    private final int flags;
    /**
     * One handler instance serves every affected card, and that same instance is passed to
     * removeRuleCheck.
     */
    private final RuleCheck.RuleCheckHandler<RuleCheck.RuleCheckState, RuleCheckData> handlerCantAttack = data -> RuleCheck.RuleCheckState.BLOCK;

    /**
     * @param flags the attack flags ({@link #CANT_ATTACK}).
     */
    public AttackModifier(final int flags)
    {
        this.flags = flags;
    }

    @SuppressWarnings("unchecked")
    private RuleCheck<RuleCheck.RuleCheckState, RuleCheckData> getRuleCheck(final CardIndex cardIndex)
    {
        // The cast narrows the registry's rule check to a type that accepts a handler for
        // RuleCheckData.
        return (RuleCheck<RuleCheck.RuleCheckState, RuleCheckData>) cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_ATTACK);
    }

    @Override
    void internalEnable(final CardIndex cardIndex)
    {
        // Cards with no indexed instance are skipped, because they have no rule check registry to
        // change.
        if ((flags & CANT_ATTACK) != 0 && cardIndex.getIndexedInstance() != null)
        {
            getRuleCheck(cardIndex).addRuleCheck(handlerCantAttack, getSourceAbility());
        }
    }

    @Override
    void internalDisable(final CardIndex cardIndex)
    {
        if ((flags & CANT_ATTACK) != 0 && cardIndex.getIndexedInstance() != null)
        {
            getRuleCheck(cardIndex).removeRuleCheck(handlerCantAttack);
        }
    }
}
