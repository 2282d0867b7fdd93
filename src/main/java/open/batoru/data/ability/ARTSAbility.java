package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionExclude;
import open.batoru.core.gameplay.actions.ActionReturnToDeck;
import open.batoru.core.gameplay.actions.ActionTrash;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * Represents the ability of an ARTS card.
 */
public class ARTSAbility extends CheckZoneAbility
{
    private final List<AbilityCostList> listCostsEncore = new ArrayList<>();
    private boolean hasUsedEncore;


    public ARTSAbility(final AbilityEffectNoSource effect)
    {
        super(effect);
        setActiveEvent(GameConst.GameEventId.USE_ARTS);
    }

    @Override
    public void onAbilityEnd()
    {
        if (getSourceCardIndex().getLocation() == GameConst.CardLocation.CHECK_ZONE)
        {
            if (!getSourceCardIndex().getIndexedInstance().isState(8))
            {
                Game.getCurrentGame().getActionQueue().addAction(!hasUsedEncore ? new ActionTrash(getSourceCardIndex()) :
                    new ActionReturnToDeck(getSourceCardIndex(), Deck.DeckPosition.TOP));
            }
            else
            {
                Game.getCurrentGame().getActionQueue().addAction(new ActionExclude(getSourceCardIndex()));
            }
        }

        super.onAbilityEnd();
        hasUsedEncore = false;
    }

    /**
     * Sets the cost of paying the encore cost.
     * @param cost the cost of paying the encore cost.
     */
    public void setEncoreCost(final AbilityCost cost)
    {
        final AbilityCostList costList = new AbilityCostList(cost);
        costList.setSourceAbility(this);
        listCostsEncore.add(costList);
    }

    /**
     * Gets the cost used for paying the encore cost.
     * @return the cost used for paying the encore cost.
     */
    public final List<AbilityCostList> getEncoreCostLists()
    {
        return listCostsEncore;
    }

    /**
     * Set the ARTS to have used its encore.
     */
    public void setHasUsedEncore()
    {
        hasUsedEncore = true;
    }

    /**
     * Checks if the ARTS has used its encore.
     * @return <code>true</code> if the ARTS has used its encore, <code>false</code> otherwise.
     */
    public boolean hasUsedEncore()
    {
        return hasUsedEncore;
    }

    @Override
    public void onAbilityInit()
    {
        setActiveUseTiming(getSourceCardIndex().getIndexedInstance().getUseTimingFlags().getValue());
        super.onAbilityInit();
    }

    @Override
    public void dispose()
    {
        listCostsEncore.forEach(AbilityCostList::dispose);
        listCostsEncore.clear();

        super.dispose();
    }


    // Static methods

    /**
     * Gets the ARTS ability of the specified card, if it has one.
     * @param cardIndex the card index of the card to be tested.
     * @return an optional instance of the first ARTS ability of the specified card if present.
     */
    public static Optional<ARTSAbility> findARTSAbility(final CardIndex cardIndex)
    {
        return cardIndex.getIndexedInstance().getAbilityList().stream().filter(ARTSAbility.class::isInstance)
            .findFirst().map(ARTSAbility.class::cast);
    }
}
