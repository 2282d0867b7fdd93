package open.batoru.data.ability.stock;

/**
 * Models Stock Ability: S-Lancer.
 * *S-Lancer makes the SIGNI crush two of the opponent's life cloth when it banishes a SIGNI by battle.
 * A SIGNI with an active S-Lancer ignores its Lancer. No card of the set has it.
 */
public abstract class StockAbilitySLancer extends StockAbility
{
}
