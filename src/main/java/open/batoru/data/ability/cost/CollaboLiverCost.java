package open.batoru.data.ability.cost;

import open.batoru.core.Game;
import open.batoru.core.PlayerGameData;

/**
 * A cost paid by sending back collabo livers the payer invited
 * (see {@link open.batoru.data.ability.CardAbilities#inviteCollaboLivers(int)}).
 */
public class CollaboLiverCost extends AbilityCost
{
    private int paidLivers;

    /**
     * @param count the number of collabo livers to send back.
     */
    public CollaboLiverCost(final int count)
    {
        super(count, count, null, null);
    }

    @Override
    public boolean canBePaid()
    {
        return Game.getCurrentGame().getPlayerGameData(getPayerRole()).getCollaboLivers() >= getCostMinCount();
    }

    @Override
    protected void pay()
    {
        paidLivers = 0;
        final PlayerGameData data = Game.getCurrentGame().getPlayerGameData(getPayerRole());
        if (data.getCollaboLivers() >= getCostMinCount())
        {
            data.addCollaboLivers(-getCostMinCount());
            paidLivers = getCostMinCount();
        }
    }

    @Override
    public int getPaidNumWithResult()
    {
        return paidLivers;
    }
}
