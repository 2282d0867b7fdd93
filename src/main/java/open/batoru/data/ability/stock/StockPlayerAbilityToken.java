package open.batoru.data.ability.stock;

/**
 * A stock player ability represented by a token card: attaching it to a player creates the token
 * (see {@link open.batoru.data.ability.CardAbilities#attachPlayerAbility}), which becomes the source card of
 * the ability.
 */
public abstract class StockPlayerAbilityToken extends StockAbility
{
    private final String tokenImageSet;
    private final int hintFlagsOwner;

    /**
     * @param tokenImageSet the image set of the token card.
     * @param hintFlagsOwner who owns the token: 1 for the owner of the ability that gives it, 2 for their opponent.
     */
    protected StockPlayerAbilityToken(final String tokenImageSet, final int hintFlagsOwner)
    {
        this.tokenImageSet = tokenImageSet;
        this.hintFlagsOwner = hintFlagsOwner;
    }

    public String getTokenImageSet()
    {
        return tokenImageSet;
    }

    public int getHintFlagsOwner()
    {
        return hintFlagsOwner;
    }
}
