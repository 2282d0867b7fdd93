package open.batoru.data.ability;

/**
 * The Song Fragment of a card: it is not triggered by events but resolved when an effect uses the song
 * fragment of the card (see {@link CardAbilities#useSongFragment(open.batoru.core.gameplay.CardIndex)}).
 */
public class SongFragmentAbility extends Ability
{
    public SongFragmentAbility(final AbilityEffectWithSource effect)
    {
        setEffect(effect);
        getFlags().addValue(FLAG_ANY_LOCATION);
    }
}
