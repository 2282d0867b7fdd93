package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.DataTable;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * The costs paid together for one way of using an ability or a card. The alternative ways form a list of cost
 * lists (the source data cost lists); a player pays one of them.
 */
public class AbilityCostList implements Disposable
{
    private final List<AbilityCost> costs;
    private List<AbilityCostList> sourceDataCostLists = List.of();
    private boolean isTreatedAsEffect;
    private boolean isForcedMandatory;
    private boolean isPaid;

    public AbilityCostList(final AbilityCost... costs)
    {
        this.costs = new ArrayList<>(Arrays.asList(costs));
        this.costs.forEach(cost -> cost.setSourceCostList(this));
    }

    /**
     * @return the costs of this list (a cost added to it belongs to it).
     */
    public List<AbilityCost> getDataArray()
    {
        return costs;
    }

    /**
     * Sets the alternatives this list is one of.
     */
    public void setSourceDataCostLists(final List<AbilityCostList> dataCostLists)
    {
        this.sourceDataCostLists = dataCostLists != null ? dataCostLists : List.of();
    }

    /**
     * @return the alternative cost lists this list is one of (empty when it is alone).
     */
    public List<AbilityCostList> getSourceDataCostLists()
    {
        return sourceDataCostLists;
    }

    /**
     * Sets the ability of every cost of this list.
     */
    public void setSourceAbility(final Ability ability)
    {
        costs.forEach(cost -> cost.setSourceAbility(ability));
    }

    /**
     * Sets the card of every cost of this list.
     */
    public void setSourceCardIndex(final CardIndex cardIndex)
    {
        costs.forEach(cost -> cost.setSourceCardIndex(cardIndex));
    }

    /**
     * Sets the player paying every cost of this list.
     */
    public void setPayerRole(final Game.GamePlayerRole rolePlayer)
    {
        costs.forEach(cost -> cost.setPayerRole(rolePlayer));
    }

    /**
     * Marks these costs as paid by an effect ("you may pay ... : ..."): the actions paying them act for the effect,
     * not as the payment of a cost.
     */
    public void treatAsEffect()
    {
        isTreatedAsEffect = true;
    }

    public boolean isTreatedAsEffect()
    {
        return isTreatedAsEffect;
    }

    /**
     * Makes every cost of this list be paid in full (costs of "up to" a number included).
     */
    public void setForcedMandatoryState(final boolean set)
    {
        isForcedMandatory = set;
    }

    public boolean isForcedMandatory()
    {
        return isForcedMandatory;
    }

    /**
     * @return <code>true</code> if every cost of the list can be paid.
     */
    public boolean canBePaid()
    {
        for (final AbilityCost cost : costs)
        {
            if (!cost.canBePaid())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return <code>false</code> if what only the payer knows shows a cost of the list can't be paid.
     */
    public boolean canBePaidPrivately()
    {
        for (final AbilityCost cost : costs)
        {
            if (Boolean.FALSE.equals(cost.getCanBePaidPrivately()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Pays every cost of the list, in order (in the callback thread paying it).
     */
    public void payAll()
    {
        isPaid = false;
        boolean isEveryCostPaid = true;
        for (final AbilityCost cost : new ArrayList<>(costs))
        {
            cost.payCost();
            isEveryCostPaid &= cost.isPaid();
        }
        isPaid = isEveryCostPaid;
    }

    /**
     * @return <code>true</code> if the last payment paid every cost of the list.
     */
    public boolean isPaid()
    {
        return isPaid;
    }

    /**
     * @return what the last payment of the costs gave.
     */
    public DataTable<AbilityCost.Payable> getPaidCostData()
    {
        final DataTable<AbilityCost.Payable> data = new DataTable<>();
        costs.forEach(cost -> data.addAll(cost.getPaidCostData()));
        return data;
    }

    /**
     * @param dataCostLists alternative cost lists.
     * @return <code>true</code> if one of them can be paid (or there is none).
     */
    public static boolean canPayDataCostLists(final List<AbilityCostList> dataCostLists)
    {
        return dataCostLists.isEmpty() || dataCostLists.stream().anyMatch(AbilityCostList::canBePaid);
    }

    /**
     * @param dataCostLists alternative cost lists.
     * @return <code>true</code> if one of them can be paid, also judging from what only the payer knows (or there is none).
     */
    public static boolean canPayDataCostListsPrivately(final List<AbilityCostList> dataCostLists)
    {
        return dataCostLists.isEmpty() || dataCostLists.stream().anyMatch(costList -> costList.canBePaid() && costList.canBePaidPrivately());
    }

    @Override
    public void dispose()
    {
        costs.forEach(AbilityCost::dispose);
        costs.clear();
        sourceDataCostLists = List.of();
    }
}
