package open.batoru.data.ability.stock;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Disposable;
import open.batoru.data.ability.Ability;

/**
 * Represents the base of any Stock Ability used in the game.
 * */

public abstract class StockAbility implements Disposable
{
    /**
     * Holds a reference to the Ability owner of this Stock Ability.
     * */
    private Ability ability;

    /**
     * Holds the text describing this Stock Ability.
     * */
    private String abilityDescription;

    public final void setAbility(Ability ability)
    {
        this.ability = ability;
        ability.setSourceStockAbility(this);
    }

    public final Ability getAbility()
    {
        return ability;
    }

    public final void setAbilityDescription(String description)
    {
        abilityDescription = description;
    }

    public String getAbilityDescription()
    {
        return abilityDescription != null ? DescriptionParser.getDynamicAbilityDescription(ability, abilityDescription) : "";
    }

    @Override
    public void dispose()
    {
        ability = null;
    }
}
