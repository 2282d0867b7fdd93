package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;

/**
 * Represents an ability which is triggerable from the CHECK ZONE.
 */
public class CheckZoneAbility extends ModalAbility
{
    /**
     * Represents the handler which is executed by this ability.
     */
    @FunctionalInterface
    public interface CheckZoneFunctionalHandler
    {
        /**
         * Executes the handler.
         */
        void handle();
    }

    /**
     * Represents the handler which coordinates cost modifier information.
     */
    @FunctionalInterface
    public interface CheckZoneCostModifierHandler
    {
        /**
         * Gets the cost modifier which modifies the cost.
         * @return the cost modifier which modifies the cost.
         */
        CostModifier getCostModifier();
    }

    /**
     * Holds the location at pick time and the filter used, which is null for targets added
     * directly.
     */
    private record TargetData(CardIndex cardIndex, GameConst.CardLocation location, TargetFilter filter)
    {

    }

    private final List<AbilityCostList> dataCostListsAdditional = new ArrayList<>();
    private final List<AbilityCostList> dataCostListsBet = new ArrayList<>();

    /**
     * Instance ids targeted while the source was in state 512; null when there are none.
     */
    private List<Integer> cacheTargetsWhileStolen;

    private CheckZoneFunctionalHandler handlerPreTarget;
    private final List<TargetData> targets = new ArrayList<>();
    private List<Card3D> markedTargets;

    private CheckZoneCostModifierHandler handlerCostModifier;
    private CostModifier lastCostModifier;

    private boolean hasPaidAdditional;
    private boolean hasUsedBet;
    private CheckZoneFunctionalHandler handlerOnUsedBet;

    private AbilityCostList reductionPayCostList;
    private String reductionEnerCostString;
    private CostModifier.ModifierMode reductionCostModifierMode;
    private CostModifier reductionCostModifier;
    /**
     * The count found by the last canPayCost call; 0 when no reduction is needed.
     */
    private int reductionForcedPaymentMinCount;
    private boolean isBetReductionCost;

    /**
     * Construct a new instance of this class with the given effect for cards.
     * @param effect the effect for the check zone ability.
     */
    public CheckZoneAbility(final AbilityEffectNoSource effect)
    {
        this(null, effect);
    }

    /**
     * Construct a new instance of this class with the given handler and effect for cards.
     * @param handlerPreTarget the handler which contains the steps necessary to select targets.
     * @param effect the effect for the check zone ability.
     */
    public CheckZoneAbility(final CheckZoneFunctionalHandler handlerPreTarget, final AbilityEffectNoSource effect)
    {
        setEffect(effect);
        this.handlerPreTarget = handlerPreTarget;
    }

    /**
     * Executes the targeting phase of this ability.
     */
    public void onActivatedPreTarget()
    {
        if (handlerPreTarget == null)
        {
            return;
        }

        // Default sources are set before the handler runs, since the handler is where the target
        // filters are built.
        TargetFilter.setDefaultSources(getSourceCardIndex(), this);
        handlerPreTarget.handle();
    }

    /**
     * Sets the targets of this ability.
     * @param data the targets of this ability.
     * @deprecated prefer the filter-based targeting methods.
     */
    @Deprecated
    public void setTargets(final DataTable<CardIndex> data)
    {
        // A null or empty table, or one whose get() is null, adds nothing.
        if (data == null || data.isEmpty() || data.get() == null)
        {
            return;
        }

        for (int i = 0; i < data.size(); ++i)
        {
            addTarget(data.get(i));
        }
    }

    /**
     * Adds a single target to this ability.
     *
     * @param target the target to add.
     * @deprecated prefer the filter-based targeting methods.
     */
    @Deprecated
    public void addTarget(final CardIndex target)
    {
        addTarget(target, null);
    }

    /**
     * Adds a single target to this ability from the specified filter.
     *
     * @param filter the filter which contains valid targets to add.
     */
    public void addTarget(final TargetFilter filter)
    {
        addTargets(1, 1, filter, null);
    }

    /**
     * Adds targets to this ability from the specified filter if possible.
     *
     * @param minPicks the desired number of picks to make for this ability.
     * @param filter the filter which contains valid targets to add.
     */
    public void addTargets(final int minPicks, final TargetFilter filter)
    {
        addTargets(minPicks, minPicks, filter, null);
    }

    /**
     * Adds targets to this ability from the specified filter if possible, plus conditions.
     *
     * @param minPicks the desired number of picks to make for this ability.
     * @param filter the filter which contains valid targets to add.
     * @param condition the conditions used to filter targets.
     */
    public void addTargets(final int minPicks, final TargetFilter filter, final ConditionHandler<CardIndex> condition)
    {
        addTargets(minPicks, minPicks, filter, condition);
    }

    /**
     * Adds targets to this ability from the specified filter if possible.
     *
     * @param minPicks the desired minimum number of picks to make for this ability.
     * @param maxPicks    the desired maximum number of picks to make for this ability.
     * @param filter      the filter which contains valid targets to add.
     */
    public void addTargets(final int minPicks, final int maxPicks, final TargetFilter filter)
    {
        addTargets(minPicks, maxPicks, filter, null);
    }

    /**
     * Adds targets to this ability from the specified filter if possible, plus conditions.
     *
     * @param minPicks the desired minimum number of picks to make for this ability.
     * @param maxPicks    the desired maximum number of picks to make for this ability.
     * @param filter      the filter which contains valid targets to add.
     * @param condition   the conditions used to filter targets.
     */
    public void addTargets(final int minPicks, final int maxPicks, final TargetFilter filter, final ConditionHandler<CardIndex> condition)
    {
        // The filter is bound to this ability before the player picks. Each pick is stored with
        // the filter so getTarget can recheck it later.
        filter.setSourceAbility(this);

        final DataTable<CardIndex> data = getSourceCardIndex().getIndexedInstance().playerTargetCard(minPicks, maxPicks, filter, condition);
        for (int i = 0; i < data.size(); ++i)
        {
            addTarget(data.get(i), filter);
        }
    }

    /**
     * Adds a single target to this ability from the specified filter, if applicable.
     *
     * @param target the target to add.
     * @param filter the filter which contains original data used to pick the target.
     */
    public void addTarget(final CardIndex target, final TargetFilter filter)
    {
        // A null target is still stored, with a null location, so later indices keep their
        // positions; getTarget returns null for it.
        targets.add(new TargetData(target, target != null ? target.getLocation() : null, filter));

        if (target != null)
        {
            if (!GameConst.CardLocation.isOnField(target.getLocation()))
            {
                // Marks non-field targets.
                Platform.runLater(() ->
                {
                    // markedTargets is only read and written inside runLater tasks, here and in
                    // onAbilityEnd, so marking and unmarking run in FX thread order.
                    if (markedTargets == null)
                    {
                        markedTargets = new ArrayList<>();
                    }

                    target.getSourceCard3D().getCardMeshFace().addTextureLayer(UtilTextureLayer.getTexture(UtilTextureLayer.TextureType.TARGET));
                    markedTargets.add(target.getSourceCard3D());
                });
            }

            // Stolen status
            if (getSourceCardIndex().getIndexedInstance().isState(512))
            {
                // Add instance Id of targeted cards while stolen.
                if (cacheTargetsWhileStolen == null)
                {
                    cacheTargetsWhileStolen = new ArrayList<>();
                }

                cacheTargetsWhileStolen.add(target.getIndexedInstance().getInstanceId());

                // Keeps the cache in step with instance id changes. The old id is removed, and the
                // new id is added only while the target is in state 2048. The list becomes null
                // once empty, so wasTargetedWhileStolen then returns false.
                target.getIndexedInstance().setOnInstanceIdUpdated(oldInstanceId ->
                {
                    cacheTargetsWhileStolen.remove(oldInstanceId);

                    if (target.getIndexedInstance().isState(2048))
                    {
                        cacheTargetsWhileStolen.add(target.getIndexedInstance().getInstanceId());
                    }
                    else if (cacheTargetsWhileStolen.isEmpty())
                    {
                        cacheTargetsWhileStolen = null;
                    }
                });
            }
        }
    }

    /**
     * Gets the targets of this ability.
     * @return the targets of this ability.
     */
    public DataTable<CardIndex> getTargets()
    {
        // Invalid targets are added as null, so index i here matches index i of the stored
        // targets.
        final DataTable<CardIndex> data = new DataTable<>();
        for (int i = 0; i < targets.size(); ++i)
        {
            data.add(getTarget(i));
        }
        return data;
    }

    /**
     * Gets the first target of the targets of this ability.
     * @return the first target of the targets of this ability.
     */
    public CardIndex getTarget()
    {
        return getTarget(0);
    }

    /**
     * Gets the target of this ability, based on its array ID.
     * @param arrayId the target's array index.
     * @return the target, <code>null</code> if no target is specified on the specified index.
     */
    public CardIndex getTarget(final int arrayId)
    {
        if (!targets.isEmpty() && arrayId >= 0 && arrayId < targets.size())
        {
            final TargetData data = targets.get(arrayId);
            final CardIndex target = data.cardIndex;

            // A target that moved since it was picked counts as gone, except for a move from one
            // SIGNI location to another.
            if (target == null || (target.getLocation() != data.location &&
                (!GameConst.CardLocation.isSIGNI(target.getLocation()) || !GameConst.CardLocation.isSIGNI(data.location))))
            {
                return null;
            }

            // A target is also dropped when its CAN_BE_TARGETED rule check is not OK for this
            // ability, or when the filter it was picked with no longer exports it.
            return target.getIndexedInstance() != null &&
                target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_TARGETED)
                    .check(target, getSourceCardIndex(), this, null, getAbilityOwner()) != RuleCheck.RuleCheckState.OK ||
                data.filter != null && !data.filter.getExportedData(true).contains(target) ? null : target;
        }

        return null;
    }

    /**
     * Checks if this ability has been targeted while the source card was stolen.
     *
     * @param instanceId the instance Id of the card to test.
     * @return <code>true</code> if the instance Id has been targeted while stolen, <code>false</code> otherwise.
     */
    public boolean wasTargetedWhileStolen(final int instanceId)
    {
        return cacheTargetsWhileStolen != null && cacheTargetsWhileStolen.contains(instanceId);
    }

    @Override
    public void onAbilityEnd()
    {
        // Texture removal is queued on the FX thread behind any pending marking tasks.
        Platform.runLater(() ->
        {
            if (markedTargets != null)
            {
                for (final Card3D card3D : markedTargets)
                {
                    card3D.getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.TARGET.alias);
                }
                markedTargets = null;
            }
        });

        // Clears the state of one use only. Cost lists, handlers and the reduction setup remain
        // for the next use.
        targets.clear();
        hasPaidAdditional = false;
        hasUsedBet = false;

        if (reductionCostModifier != null)
        {
            reductionCostModifier.restore(getCostLists());
        }

        reductionForcedPaymentMinCount = 0;

        super.onAbilityEnd();
    }

    /**
     * Sets the cost modifier handler for this instance.
     * @param handlerCostModifier the cost modifier handler for this instance.
     */
    public void setCostModifier(final CheckZoneCostModifierHandler handlerCostModifier)
    {
        this.handlerCostModifier = handlerCostModifier;
    }

    /**
     * Updates the dynamic cost for this ability.
     */
    public void updateDynamicCost()
    {
        if (handlerCostModifier == null)
        {
            return;
        }

        // The previous modifier is undone before a new one is requested, so modifiers never stack
        // across calls.
        if (lastCostModifier != null)
        {
            lastCostModifier.restore(getCostLists());
        }

        TargetFilter.setDefaultSources(getSourceCardIndex(), this);
        lastCostModifier = handlerCostModifier.getCostModifier();

        // A null result from the handler leaves the costs unmodified.
        if (lastCostModifier != null)
        {
            lastCostModifier.modify(getCostLists(), getSourceCardIndex(), this);
        }
    }

    /**
     * Sets the additional cost to be paid for this ability.
     *
     * @param cost the additional cost to be paid for this ability.
     */
    public void setAdditionalCost(final AbilityCost cost)
    {
        final AbilityCostList costList = new AbilityCostList(cost);
        costList.setSourceAbility(this);
        dataCostListsAdditional.add(costList);
    }

    /**
     * Gets the additional cost used to make a pay data for this ability.
     *
     * @return the additional cost used to make a pay data for this ability.
     */
    public final List<AbilityCostList> getAdditionalCostLists()
    {
        return dataCostListsAdditional;
    }

    /**
     * Sets the bet cost to be paid for this ability.
     * @param cost the bet cost to be paid for this ability.
     */
    public void setBetCost(final AbilityCost cost)
    {
        setBetCost(cost, null, null);
    }

    /**
     * Sets the bet cost to be paid for this ability, plus a reduction cost.
     * @param cost the bet cost to be paid for this ability.
     */
    public void setBetCost(final AbilityCost cost, final String reductionEnerCostString, final CostModifier.ModifierMode reductionCostModifierMode)
    {
        final AbilityCostList costList = new AbilityCostList(cost);
        costList.setSourceAbility(this);
        dataCostListsBet.add(costList);

        // A reduction is configured only when an ENER string is given. Nothing here resets
        // isBetReductionCost to false.
        if (reductionEnerCostString != null)
        {
            isBetReductionCost = true;
            setReductionCost(cost, reductionEnerCostString, reductionCostModifierMode);
        }
    }

    /**
     * Gets the cost of paying bet cost.
     * @return the cost of paying bet cost.
     */
    public final List<AbilityCostList> getBetCostLists()
    {
        return dataCostListsBet;
    }

    /**
     * Sets the handler that will be executed when using the bet cost.
     * @param handlerOnUsedBet the handler that will be executed when using the bet cost.
     */
    public void setOnUsedBet(final CheckZoneFunctionalHandler handlerOnUsedBet)
    {
        this.handlerOnUsedBet = handlerOnUsedBet;
    }

    /**
     * Sets the reduction cost for the ability.
     *
     * @param payCost the cost to pay for this ability.
     * @param reductionEnerCostString the ENER cost used to check if allowing reduction payment for this ability.
     */
    public void setReductionCost(final AbilityCost payCost, final String reductionEnerCostString)
    {
        setReductionCost(payCost, reductionEnerCostString, CostModifier.ModifierMode.REDUCE);
    }

    /**
     * Sets the reduction cost for the ability.
     *
     * @param payCost the cost to pay for this ability.
     * @param reductionEnerCostString the ENER cost used to check if allowing reduction payment for this ability.
     * @param reductionCostModifierMode the modifier mode specified for the payable reduction cost.
     */
    public void setReductionCost(final AbilityCost payCost, final String reductionEnerCostString,
        final CostModifier.ModifierMode reductionCostModifierMode)
    {
        reductionPayCostList = new AbilityCostList(payCost);
        reductionPayCostList.setSourceAbility(this);

        this.reductionEnerCostString = reductionEnerCostString;
        this.reductionCostModifierMode = reductionCostModifierMode;
    }

    /**
     * Gets the reduction pay cost list added to this instance.
     * @return the reduction pay cost list added to this instance.
     */
    public AbilityCostList getReductionPayCostList()
    {
        return reductionPayCostList;
    }

    /**
     * Gets the ENER cost required for checking reduction payment.
     * @return the ENER cost required for checking reduction payment.
     */
    public String getReductionEnerCostString()
    {
        return reductionEnerCostString;
    }

    /**
     * Gets the modifier mode used for the pay cost reduction.
     * @return the modifier mode used for the pay cost reduction.
     */
    public CostModifier.ModifierMode getReductionCostModifierMode()
    {
        return reductionCostModifierMode;
    }

    /**
     * Sets the cost modifier for the reduction payment, if applicable.
     * @param costModifier the cost modifier for the reduction payment.
     */
    public void setReductionCostModifier(final CostModifier costModifier)
    {
        // The modifier is applied to the cost lists at once; restoring them is up to the caller or
        // onAbilityEnd.
        this.reductionCostModifier = costModifier;
        if (reductionCostModifier != null)
        {
            reductionCostModifier.modify(getCostLists(), getSourceCardIndex(), this);
        }
    }

    /**
     * Gets the forced payment minimum count for reduction payments.
     * @return the forced payment minimum count for reduction payments.
     */
    public int getReductionForcedPaymentMinCount()
    {
        return reductionForcedPaymentMinCount;
    }

    /**
     * Checks if the reduction cost is a BET cost.
     * @return <code>true</code> if the reduction cost is a BET cost, <code>false</code> otherwise.
     */
    public boolean isBetReductionCost()
    {
        return isBetReductionCost;
    }

    /**
     * Returns true if the normal costs can be paid as they are. Otherwise it checks whether paying
     * the reduction cost makes them payable. Each call resets the reduction cost's minimum count
     * and reductionForcedPaymentMinCount before deciding, so they only reflect the latest check.
     */
    public boolean canPayCost()
    {
        final boolean canPayNormalCost = AbilityCostList.canPayDataCostLists(getCostLists());

        if (reductionPayCostList == null)
        {
            return canPayNormalCost;
        }

        // Only the first cost of the reduction list is checked. Resetting clears a minimum count
        // raised by an earlier call.
        final AbilityCost reductionPayCost = reductionPayCostList.getDataArray().getFirst();
        reductionPayCost.getModifiableCostMinCount().resetValue();
        reductionForcedPaymentMinCount = 0;

        if (canPayNormalCost)
        {
            return true;
        }

        // In REDUCE mode at least one reduction payment is required, so the minimum count starts
        // at 1 before the payability check below.
        if (reductionCostModifierMode == CostModifier.ModifierMode.REDUCE)
        {
            reductionPayCost.getModifiableCostMinCount().setBaseValue(1);
        }

        if (!reductionPayCost.canBePaidWithResult() ||
            reductionPayCost.getCanBePaidPrivately() != null && !reductionPayCost.getCanBePaidPrivately())
        {
            return false;
        }

        int countMax = reductionPayCost.getCostMaxCount();

        // An unlimited maximum is replaced by the number of valid targets of the cost's filter,
        // which keeps the loop below finite.
        if (countMax == AbilityConst.MAX_UNLIMITED)
        {
            countMax = reductionPayCost.getFilter().getValidTargetsCount();
        }

        // SET mode tries only a single repetition of the ENER string.
        if (reductionCostModifierMode == CostModifier.ModifierMode.SET)
        {
            countMax = 1;
        }

        // Tries reduction counts from 1 up to countMax and keeps the first that makes the modified
        // costs payable. Each pass repeats the ENER string i times, so a two-symbol string with i
        // = 3 gives a six-symbol ENER cost for the modifier.
        for (int i = 1; i <= countMax; ++i)
        {
            final String reducedEnerCostString = reductionEnerCostString.repeat(i);
            final CostModifier costModifier = new CostModifier(() -> new EnerCost(reducedEnerCostString), reductionCostModifierMode);

            // Applies the modifier to the cost lists and stores it in reductionCostModifier, which
            // onAbilityEnd restores.
            setReductionCostModifier(costModifier);
            if (!AbilityCostList.canPayDataCostListsPrivately(getCostLists()))
            {
                // The modifier is restored on both paths, so the cost lists are unmodified before
                // the next count is tried and after the loop.
                costModifier.restore(getCostLists());
                continue;
            }

            costModifier.restore(getCostLists());

            // For counts above 1, the reduction cost must be payable that many times. If it is
            // not, the raised minimum is removed and the whole check fails without trying larger
            // counts.
            if (i > 1)
            {
                final ModifiableVariable.ModifiableValueReference<Integer> valueReference =
                    reductionPayCost.getModifiableCostMinCount().setBaseValue(i);

                if (!reductionPayCost.canBePaidWithResult() ||
                    reductionPayCost.getCanBePaidPrivately() != null && !reductionPayCost.getCanBePaidPrivately())
                {
                    reductionPayCost.getModifiableCostMinCount().removeBaseValue(valueReference);
                    return false;
                }
            }

            // The payment step reads this count; it stays 0 whenever the normal costs are payable.
            reductionForcedPaymentMinCount = i;
            return true;
        }

        return false;
    }

    /**
     * Indicates that this ability has used an additional cost paying BET.
     */
    public void setHasUsedBet()
    {
        hasUsedBet = true;
        if (handlerOnUsedBet != null)
        {
            handlerOnUsedBet.handle();
        }
    }

    /**
     * Checks if this ability has paid BET prior to its use.
     * @return <code>true</code> if this ability paid BET prior to its use, <code>false</code> otherwise.
     */
    public boolean hasUsedBet()
    {
        return hasUsedBet;
    }

    @Override
    public void onAbilityInit()
    {
        // The cost is reloaded from the source card's instance on every init.
        setCost(getSourceCardIndex().getIndexedInstance().getCost());
        super.onAbilityInit();
    }

    /**
     * Indicates that this ability has paid its additional cost.
     */
    public void setHasPaidAdditionalCost()
    {
        hasPaidAdditional = true;
    }

    /**
     * Checks if this ability has paid its additional cost.
     *
     * @return <code>true</code> if this ability has paid its additional cost,
     * <code>false</code> otherwise.
     */
    public boolean hasPaidAdditionalCost()
    {
        return hasPaidAdditional;
    }

    /**
     * Gets the payable list of payable costs paid as additional costs
     * for this ability.
     *
     * @return the payable list of payable costs paid as additional costs for this ability.
     */
    public DataTable<AbilityCost.Payable> getAdditionalPaidCostData()
    {
        return getAdditionalPaidCostData(0);
    }

    /**
     * Gets the payable list of payable costs paid as additional costs
     * for this ability.
     *
     * @param costListId the list of additional costs from which to extract data from.
     * @return the payable list of payable costs paid as additional costs for this ability.
     */
    public DataTable<AbilityCost.Payable> getAdditionalPaidCostData(final int costListId)
    {
        // costListId must index an existing additional cost list. With none set, even index 0
        // throws IndexOutOfBoundsException.
        return dataCostListsAdditional.get(costListId).getPaidCostData();
    }

    @Override
    public void dispose()
    {
        dataCostListsAdditional.forEach(AbilityCostList::dispose);
        dataCostListsAdditional.clear();

        dataCostListsBet.forEach(AbilityCostList::dispose);
        dataCostListsBet.clear();

        handlerPreTarget = null;
        targets.clear();

        handlerCostModifier = null;
        lastCostModifier = null;

        handlerOnUsedBet = null;

        if (reductionPayCostList != null)
        {
            reductionPayCostList.dispose();
            reductionPayCostList = null;
        }

        reductionCostModifier = null;

        super.dispose();
    }
}
