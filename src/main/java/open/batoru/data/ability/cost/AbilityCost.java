package open.batoru.data.ability.cost;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.CardFunctionalConditionalHandler;

/**
 * A part of the cost of an ability or a card (ENER, coins, trashing cards...).
 * <p>A cost is paid in a callback thread ({@link #payCost()}): its {@link #pay()} queues the actions paying it
 * through {@link #addAction(GameAction)}, which waits for each of them; the cards the actions act on are kept, as
 * they were, as what was paid.</p>
 * <p>A cost has a number of things to pay (a minimum, a maximum, or a dynamic number read when needed) and,
 * for the costs paid with chosen cards, a filter and a condition on the chosen cards.</p>
 */
public abstract class AbilityCost implements Disposable
{
    /**
     * Something given to pay a cost (a card, as it was when it was paid).
     */
    public interface Payable
    {
    }

    private static CallbackGameAction<?> callbackAction;

    private final ModifiableInteger modifiableCostMinCount;
    private final int costMaxCount;
    private ModifiableVariable.ExternalValue<Integer> externalDynamicValue;
    private TargetFilter filter;
    private ConditionHandler<CardIndex> condition;
    private AbilityConst.ChoiceLogic choiceLogic = AbilityConst.ChoiceLogic.DEFAULT;

    private AbilityCostList sourceCostList;
    private Ability sourceAbility;
    private CardIndex sourceCardIndex;
    private Game.GamePlayerRole payerRole;

    private final DataTable<Payable> paidCostData = new DataTable<>();
    private boolean isPaid;

    /**
     * Creates a cost of one thing to pay.
     */
    protected AbilityCost()
    {
        this(1, 1, null, null);
    }

    /**
     * @param countMin the minimum number of things to pay.
     * @param countMax the maximum number of things to pay.
     * @param filter the cards that may be chosen to pay the cost, or <code>null</code>.
     * @param condition the condition the chosen cards must meet together, or <code>null</code>.
     */
    protected AbilityCost(final int countMin, final int countMax, final TargetFilter filter, final ConditionHandler<CardIndex> condition)
    {
        this.modifiableCostMinCount = new ModifiableInteger(countMin);
        this.costMaxCount = countMax;
        this.filter = filter;
        this.condition = condition;
    }

    /**
     * @param externalDynamicValue gives the number of things to pay each time it is needed.
     * @param filter the cards that may be chosen to pay the cost, or <code>null</code>.
     */
    protected AbilityCost(final ModifiableVariable.ExternalValue<Integer> externalDynamicValue, final TargetFilter filter)
    {
        this(0, 0, filter, null);
        this.externalDynamicValue = externalDynamicValue;
    }

    // Callback

    /**
     * Sets the action whose callback thread pays the costs being paid (the actions of the costs are nested in it).
     */
    public static void setCallbackAction(final CallbackGameAction<?> action)
    {
        callbackAction = action;
    }

    // Sources

    public void setSourceCostList(final AbilityCostList costList)
    {
        this.sourceCostList = costList;
    }

    /**
     * @return the cost list this cost belongs to.
     */
    public AbilityCostList getSourceCostList()
    {
        return sourceCostList;
    }

    public void setSourceAbility(final Ability sourceAbility)
    {
        this.sourceAbility = sourceAbility;
        if (filter != null && sourceAbility != null)
        {
            filter.setSourceAbility(sourceAbility);
        }
    }

    public Ability getSourceAbility()
    {
        return sourceAbility;
    }

    public void setSourceCardIndex(final CardIndex cardIndex)
    {
        this.sourceCardIndex = cardIndex;
        if (filter != null && sourceAbility == null)
        {
            filter.setSourceCardIndex(cardIndex);
        }
    }

    /**
     * @return the card whose cost this is: the card given, else the card of the source ability.
     */
    public CardIndex getSourceCardIndex()
    {
        if (sourceCardIndex != null)
        {
            return sourceCardIndex;
        }
        return sourceAbility != null ? sourceAbility.getSourceCardIndex() : null;
    }

    public void setPayerRole(final Game.GamePlayerRole rolePlayer)
    {
        this.payerRole = rolePlayer;
        if (filter != null)
        {
            filter.setTargetRole(rolePlayer);
        }
    }

    /**
     * @return the player paying this cost: the player given, else the player of the source ability or card.
     */
    public Game.GamePlayerRole getPayerRole()
    {
        if (payerRole != null)
        {
            return payerRole;
        }
        if (sourceAbility != null)
        {
            return sourceAbility.getAbilityOwner();
        }
        return getSourceCardIndex() != null ? getSourceCardIndex().getCurrentOwnerSafe() : null;
    }

    // Counts and choices

    /**
     * @return the minimum number of things to pay.
     */
    public int getCostMinCount()
    {
        return externalDynamicValue != null ? externalDynamicValue.getValue() : modifiableCostMinCount.getValue();
    }

    /**
     * @return the maximum number of things to pay ({@link AbilityConst#MAX_UNLIMITED} for as many as wanted).
     */
    public int getCostMaxCount()
    {
        return externalDynamicValue != null ? externalDynamicValue.getValue() : Math.max(costMaxCount, getCostMinCount());
    }

    /**
     * @return the minimum number of things to pay, which effects may change.
     */
    public ModifiableInteger getModifiableCostMinCount()
    {
        return modifiableCostMinCount;
    }

    /**
     * @return <code>true</code> if the number of things to pay is read when needed.
     */
    public boolean hasDynamicCost()
    {
        return externalDynamicValue != null;
    }

    public TargetFilter getFilter()
    {
        return filter;
    }

    /**
     * Adds a check every card chosen to pay the cost must pass.
     */
    protected void addCustomFilterCheck(final CardFunctionalConditionalHandler handler)
    {
        if (filter != null)
        {
            filter.custom(handler);
        }
    }

    public ConditionHandler<CardIndex> getCondition()
    {
        return condition;
    }

    public void setChoiceLogic(final AbilityConst.ChoiceLogic choiceLogic)
    {
        this.choiceLogic = choiceLogic;
    }

    public AbilityConst.ChoiceLogic getChoiceLogic()
    {
        return choiceLogic;
    }

    /**
     * @return what choosing cards to pay this cost does (shown on the cards).
     */
    public TargetFilter.TargetHint getDefaultTargetHintType()
    {
        return TargetFilter.TargetHint.GENERIC;
    }

    /**
     * @param isInherited <code>true</code> to also look at the cost list of this cost.
     * @return <code>true</code> if this cost must be paid in full (nothing of it may be skipped).
     */
    protected boolean checkForcedMandatoryState(final boolean isInherited)
    {
        return isInherited && sourceCostList != null && sourceCostList.isForcedMandatory();
    }

    /**
     * @return <code>true</code> if another cost comes before this one in its cost list (this one adds to it).
     */
    protected boolean isPrecededByBaseCost()
    {
        return sourceCostList != null && sourceCostList.getDataArray().indexOf(this) > 0;
    }

    // Paying

    /**
     * @return <code>true</code> if the cost can be paid now.
     */
    public abstract boolean canBePaid();

    /**
     * @return <code>true</code> if the cost can be paid so that it has its full result (by default, if it can be paid).
     */
    public boolean canBePaidWithResult()
    {
        return canBePaid();
    }

    /**
     * @return whether the cost can be paid judging from what only its payer knows, or <code>null</code> when
     * nothing hidden decides it.
     */
    public Boolean getCanBePaidPrivately()
    {
        return null;
    }

    /**
     * Queues the actions paying the cost (in the callback thread paying it).
     */
    protected abstract void pay();

    /**
     * Pays the cost: forgets what was paid before, pays, and checks the result.
     */
    public final void payCost()
    {
        paidCostData.clear();
        isPaid = false;
        pay();
        isPaid = getPaidNumWithResult() >= getCostMinCount();
    }

    /**
     * @return <code>true</code> if the last payment paid the cost.
     */
    public boolean isPaid()
    {
        return isPaid;
    }

    /**
     * Queues an action paying (part of) the cost; it runs nested in the callback thread paying the cost, and the
     * cards it acts on are kept as paid.
     */
    protected void addAction(final GameAction<?> action)
    {
        action.setSourceAbility(getSourceAbility());
        action.setSourceCardIndex(getSourceCardIndex());
        if (sourceCostList == null || !sourceCostList.isTreatedAsEffect())
        {
            action.setSourceCost(this);
        }
        action.setCallbackAction(callbackAction);
        Game.getCurrentGame().getActionQueue().addAction(action);

        if (action instanceof CardGameAction cardGameAction && action.isSuccessful())
        {
            paidCostData.addAll(cardGameAction.getCardIndexSnapshots());
        }
    }

    /**
     * @return what the last payment gave.
     */
    public DataTable<Payable> getPaidCostData()
    {
        return paidCostData;
    }

    /**
     * @return the number of things the last payment gave.
     */
    public int getPaidNumWithResult()
    {
        return paidCostData.size();
    }

    @Override
    public void dispose()
    {
        paidCostData.clear();
        filter = null;
        condition = null;
        externalDynamicValue = null;
        sourceCostList = null;
        sourceAbility = null;
        sourceCardIndex = null;
    }
}
