package open.batoru.data.ability.cost;

/**
 * A cost paid by sending back collabo livers the payer invited
 * (see {@link open.batoru.data.ability.CardAbilities#inviteCollaboLivers(int)}): the cost window shows
 * one icon for each. No card of the set has this cost.
 */
public abstract class CollaboLiverCost extends AbilityCost
{
}
