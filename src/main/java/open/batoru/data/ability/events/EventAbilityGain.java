package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;

/**
 * A card gains (or, in the log, loses) an ability given by another ability.
 */
public final class EventAbilityGain extends GameEvent
{
    private final Ability gainedAbility;

    /**
     * @param target the card that gains the ability.
     * @param gainedAbility the ability gained.
     * @param sourceAttachAbility the ability that gives it.
     */
    public EventAbilityGain(final CardIndex target, final Ability gainedAbility, final Ability sourceAttachAbility)
    {
        super(GameConst.GameEventId.ABILITY_GAIN, target, sourceAttachAbility != null ? sourceAttachAbility.getSourceCardIndex() : null, sourceAttachAbility, null);
        this.gainedAbility = gainedAbility;
    }

    public Ability getGainedAbility()
    {
        return gainedAbility;
    }
}
