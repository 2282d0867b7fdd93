/*
 * Adds a fixed amount to the power of each card it is enabled for, and keeps the reference that
 * call returns for each card, so disabling takes back exactly that amount.
 */
package open.batoru.data.ability.modifiers;

import java.util.HashMap;
import java.util.Map;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ModifiableVariable;

/**
 * Adds power to the cards it is applied to (negative to take power away).
 */
public class PowerModifier extends ConstantModifier
{
    /**
     * May be negative; for example 1000 on a 5000-power SIGNI gives 6000 while enabled.
     */
    private final double addValue;
    /**
     * Holds one reference per card; removeValue takes the reference rather than the amount, so
     * other changes to that card's power are left alone.
     */
    private final Map<CardIndex, ModifiableVariable.ModifiableValueReference<Double>> references = new HashMap<>();

    /**
     * @param addValue the power added.
     */
    public PowerModifier(final double addValue)
    {
        this.addValue = addValue;
    }

    @Override
    void internalEnable(final CardIndex cardIndex)
    {
        // A card with no indexed instance gets no power and no entry.
        if (cardIndex.getIndexedInstance() != null)
        {
            references.put(cardIndex, cardIndex.getIndexedInstance().getPower().addValue(addValue));
        }
    }

    @Override
    void internalDisable(final CardIndex cardIndex)
    {
        // The entry is removed before the power is touched, so a second disable for the same card
        // finds null and does nothing.
        final ModifiableVariable.ModifiableValueReference<Double> reference = references.remove(cardIndex);
        if (reference != null && cardIndex.getIndexedInstance() != null)
        {
            cardIndex.getIndexedInstance().getPower().removeValue(reference);
        }
    }

    @Override
    public void dispose()
    {
        // Only forgets the references; it does not take the power back from the cards.
        references.clear();
        super.dispose();
    }
}
