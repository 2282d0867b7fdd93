/*
 * Charges a fixed number of the payer's coins. pay checks the payer's current coin total, queues a
 * coin gain of the negative amount, and records the charge so getPaidNumWithResult can report it.
 */
package open.batoru.data.ability.cost;

import open.batoru.core.Game;
import open.batoru.core.gameplay.actions.ActionGainCoins;

/**
 * A cost paid with the coins of the payer.
 */
public class CoinCost extends AbilityCost
{
    private int paidCoins;

    /**
     * @param count the number of coins to pay.
     */
    public CoinCost(final int count)
    {
        super(count, count, null, null);
    }

    @Override
    public boolean canBePaid()
    {
        return Game.getCurrentGame().getPlayerGameData(getPayerRole()).getCoins() >= getCostMinCount();
    }

    @Override
    protected void pay()
    {
        // Reset first, so a payment that returns early reports 0 instead of an earlier payment's
        // count.
        paidCoins = 0;
        // Nothing is charged when the count is zero or less, or when the payer has fewer coins
        // than the count.
        if (getCostMinCount() <= 0 || !canBePaid())
        {
            return;
        }

        final ActionGainCoins action = new ActionGainCoins(getPayerRole(), -getCostMinCount());
        addAction(action);
        paidCoins = getCostMinCount();
    }

    @Override
    public int getPaidNumWithResult()
    {
        return paidCoins;
    }
}
