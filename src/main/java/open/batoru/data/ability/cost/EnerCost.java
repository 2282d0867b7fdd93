package open.batoru.data.ability.cost;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionManualTargetCard;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.actions.ActionTrash;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableString;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game.FieldData;
import open.batoru.game._3d.Card3D;

/**
 * A cost paid with cards of the ENER zone: one card for each colour letter of
 * the cost string ({@link open.batoru.data.CardConst.CardColor#shortLabel}), which are put into the trash.
 * <p>An ENER card pays a colour it has (any card pays colourless 'X'), as the rule check
 * {@link CardRuleCheckRegistry.CardRuleCheckType#CAN_PAY_COLOR} of the card says, unless the card whose cost it is
 * has a {@link ColorPayFilter}. A card may count as several ENER
 * ({@link CardRuleCheckRegistry.CardRuleValueType#PAY_ENER_COUNT}).</p>
 */
public class EnerCost extends AbilityCost
{
    /**
     * Decides which ENER cards may pay which colour of the costs of a card (instead of the colour rule).
     */
    @FunctionalInterface
    public interface ColorPayFilter
    {
        /**
         * @param cardIndexEner a card of the ENER zone.
         * @param color a colour of the cost.
         * @return <code>true</code> if the card may pay that colour.
         */
        boolean canPay(CardIndex cardIndexEner, CardConst.CardColor color);
    }

    private final ModifiableString costString;
    private int paidEner;

    /**
     * @param costString The colour letters, e.g. "WWX" ("" for nothing to pay)
     */
    public EnerCost(final String costString)
    {
        this.costString = new ModifiableString(costString);
    }

    /**
     * @return The cost string, which effects may change
     */
    public ModifiableString getCostString()
    {
        return costString;
    }

    @Override
    public int getCostMinCount()
    {
        return costString.getValue().length();
    }

    @Override
    public int getCostMaxCount()
    {
        return getCostMinCount();
    }

    @Override
    public TargetFilter.TargetHint getDefaultTargetHintType()
    {
        return TargetFilter.TargetHint.TRASH;
    }

    // Colour rules

    private boolean canPayColor(final CardIndex cardIndex, final CardConst.CardColor color)
    {
        if (cardIndex.getIndexedInstance() == null)
        {
            return false;
        }

        final CardIndex cardIndexSource = getSourceCardIndex();
        final ColorPayFilter colorPayFilter = cardIndexSource != null && cardIndexSource.getIndexedInstance() != null ?
            cardIndexSource.getIndexedInstance().getCostColorPayFilter() : null;
        if (colorPayFilter != null)
        {
            return colorPayFilter.canPay(cardIndex, color);
        }

        final CardRuleCheckRegistry.CardRuleCheck<RuleCheck.RuleCheckState> ruleCheck =
            cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_PAY_COLOR);
        return ruleCheck.check(cardIndex, cardIndexSource, getSourceAbility(), this, color) == RuleCheck.RuleCheckState.OK;
    }

    private static int getEnerCount(final CardIndex cardIndex)
    {
        return cardIndex.getIndexedInstance() != null ?
            Math.max(1, cardIndex.getIndexedInstance().getRCRegistry().getRuleValue(CardRuleCheckRegistry.CardRuleValueType.PAY_ENER_COUNT).getValue()) : 1;
    }

    /**
     * @return <code>true</code> if the cards, each counting as its number of ENER, can pay every colour of the cost.
     */
    private boolean canPay(final List<CardIndex> cards, final String cost)
    {
        final List<CardConst.CardColor> colors = new ArrayList<>();
        for (final char c : cost.toCharArray())
        {
            final CardConst.CardColor color = CardConst.CardColor.getColorByShortLabel(c);
            if (color != null)
            {
                // The colours before colourless, which any card pays
                if (color == CardConst.CardColor.COLORLESS) colors.add(color);
                else colors.addFirst(color);
            }
        }

        final List<CardIndex> units = new ArrayList<>();
        cards.forEach(cardIndex ->
        {
            for (int i = getEnerCount(cardIndex); i > 0; i--) units.add(cardIndex);
        });
        return units.size() >= colors.size() && assign(colors, 0, units, new boolean[units.size()]);
    }

    private boolean assign(final List<CardConst.CardColor> colors, final int index, final List<CardIndex> units, final boolean[] isUsed)
    {
        if (index == colors.size())
        {
            return true;
        }
        for (int i = 0; i < units.size(); i++)
        {
            if (!isUsed[i] && canPayColor(units.get(i), colors.get(index)))
            {
                isUsed[i] = true;
                if (assign(colors, index + 1, units, isUsed))
                {
                    return true;
                }
                isUsed[i] = false;
            }
        }
        return false;
    }

    /**
     * @return <code>true</code> if the chosen cards pay the cost and none of them is left over.
     */
    private boolean canPayExactly(final List<CardIndex> cards, final String cost)
    {
        if (!canPay(cards, cost))
        {
            return false;
        }
        for (final CardIndex cardIndex : cards)
        {
            final List<CardIndex> others = new ArrayList<>(cards);
            others.remove(cardIndex);
            if (canPay(others, cost))
            {
                return false;
            }
        }
        return true;
    }

    private List<CardIndex> getEnerCards()
    {
        final List<CardIndex> cards = new ArrayList<>();
        for (final Card3D card3D : FieldData.getZoneByLocation(getPayerRole(), GameConst.CardLocation.ENER).getZoneCardList())
        {
            if (card3D.getCardIndex() != null && card3D.getCardIndex().getLocation() == GameConst.CardLocation.ENER)
            {
                cards.add(card3D.getCardIndex());
            }
        }
        return cards;
    }

    // Paying

    @Override
    public boolean canBePaid()
    {
        final String cost = costString.getValue();
        return cost.isEmpty() || canPay(getEnerCards(), cost);
    }

    @Override
    protected void pay()
    {
        paidEner = 0;
        final String cost = costString.getValue();
        if (cost.isEmpty())
        {
            return;
        }

        final TargetFilter filter = new TargetFilter(TargetFilter.TargetHint.TRASH, getPayerRole()).own().fromLocation(GameConst.CardLocation.ENER)
            .custom(cardIndex -> cost.chars().anyMatch(c -> CardConst.CardColor.getColorByShortLabel((char) c) != null &&
                canPayColor(cardIndex, CardConst.CardColor.getColorByShortLabel((char) c))));
        filter.setSourceAbility(getSourceAbility());
        filter.setSourceCardIndex(getSourceCardIndex());

        final GameAction<CardIndex> action = PlayerControl.isChoosingPlayer(getPayerRole()) ?
            new ActionManualTargetCard(1, cost.length(), filter, cards -> canPayExactly(cards, cost), AbilityConst.ChoiceLogic.DEFAULT) :
            new ActionPlayerChoiceCard(filter);
        addAction(action);

        final DataTable<CardIndex> data = action.getDataTable();
        if (data.get() == null)
        {
            return;
        }

        ActionTrash prevAction = null;
        for (int i = 0; i < data.size(); i++)
        {
            final ActionTrash actionTrash = new ActionTrash(data.get(i));
            actionTrash.setAtOnce(prevAction, i, data.size());
            prevAction = actionTrash;
            addAction(actionTrash);
            if (actionTrash.isSuccessful())
            {
                paidEner += getEnerCount(data.get(i));
            }
        }
    }

    @Override
    public int getPaidNumWithResult()
    {
        return paidEner;
    }
}
