package open.batoru.data.ability.modifiers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;

/**
 * Changes the costs of an ability or a card for a while: reduces or replaces their ENER cost, or adds a cost
 * to them. {@link #restore(List)} takes every change back.
 */
public class CostModifier
{
    /**
     * How the sample cost changes the costs.
     */
    public enum ModifierMode
    {
        /** The ENER cost is reduced by the colours of the sample. */
        REDUCE,
        /** The ENER cost is replaced by the sample. */
        SET,
        /** The sample is added to the costs. */
        ADD
    }

    private record Change(AbilityCostList costList, EnerCost enerCost, ModifiableVariable.ModifiableValueReference<String> reference,
        boolean isAdded, AbilityCost addedCost)
    {
    }

    private final Supplier<AbilityCost> supplierCost;
    private final ModifierMode mode;
    private final List<Change> changes = new ArrayList<>();

    /**
     * @param supplierCost creates the sample cost.
     * @param mode how the sample changes the costs.
     */
    public CostModifier(final Supplier<AbilityCost> supplierCost, final ModifierMode mode)
    {
        this.supplierCost = supplierCost;
        this.mode = mode;
    }

    /**
     * @param sourceAbility the ability the sample is for, or <code>null</code>.
     * @return a new sample cost.
     */
    public AbilityCost getCostSample(final Ability sourceAbility)
    {
        final AbilityCost cost = supplierCost.get();
        if (sourceAbility != null)
        {
            cost.setSourceAbility(sourceAbility);
        }
        return cost;
    }

    /**
     * Changes the given costs.
     * @param costLists the alternative cost lists to change.
     * @param cardIndex the card whose costs they are.
     * @param sourceAbility the ability whose costs they are, or <code>null</code>.
     */
    public void modify(final List<AbilityCostList> costLists, final CardIndex cardIndex, final Ability sourceAbility)
    {
        for (final AbilityCostList costList : costLists)
        {
            final AbilityCost sample = getCostSample(sourceAbility);
            final EnerCost enerCost = costList.getDataArray().stream().filter(EnerCost.class::isInstance).map(EnerCost.class::cast).findFirst().orElse(null);
            final String sampleString = sample instanceof EnerCost enerSample ? enerSample.getCostString().getValue() : null;

            if (enerCost != null && sampleString != null)
            {
                final String costString = enerCost.getCostString().getValue();
                switch (mode)
                {
                    case REDUCE -> changes.add(new Change(costList, enerCost, enerCost.getCostString().setBaseValue(reduce(costString, sampleString)), false, null));
                    case SET -> changes.add(new Change(costList, enerCost, enerCost.getCostString().setBaseValue(sampleString), false, null));
                    case ADD -> changes.add(new Change(costList, enerCost, enerCost.getCostString().addValue(sampleString), true, null));
                }
            }
            else if (mode != ModifierMode.REDUCE)
            {
                // The list has no cost of the kind of the sample: the sample is added to it
                sample.setSourceCostList(costList);
                costList.getDataArray().add(sample);
                changes.add(new Change(costList, null, null, false, sample));
            }
        }
    }

    /**
     * Removes the colours of the reduction from a cost string; a colour the cost doesn't hold reduces a
     * colourless one instead.
     */
    private static String reduce(final String costString, final String reduction)
    {
        final StringBuilder cost = new StringBuilder(costString);
        for (final char color : reduction.toCharArray())
        {
            int index = cost.indexOf(String.valueOf(color));
            if (index == -1)
            {
                index = cost.indexOf("X");
            }
            if (index != -1)
            {
                cost.deleteCharAt(index);
            }
        }
        return cost.toString();
    }

    /**
     * Takes back the changes made to the given costs.
     * @param costLists the cost lists given to {@link #modify(List, CardIndex, Ability)}.
     */
    public void restore(final List<AbilityCostList> costLists)
    {
        changes.removeIf(change ->
        {
            if (!costLists.contains(change.costList()))
            {
                return false;
            }

            if (change.addedCost() != null)
            {
                change.costList().getDataArray().remove(change.addedCost());
            }
            else if (change.isAdded())
            {
                change.enerCost().getCostString().removeValue(change.reference());
            }
            else
            {
                change.enerCost().getCostString().removeBaseValue(change.reference());
            }
            return true;
        });
    }
}
