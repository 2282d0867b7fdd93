package open.batoru.data.ability.modifiers;

import java.util.function.Supplier;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.game.FieldStackZone;

/**
 * Gives a player an ability while applied, as long as a zone object (e.g. a Hastalyk) stays in the given zone.
 */
public class PlayerAbilityGainModifier extends ConstantModifier
{
    private final Game.GamePlayerRole rolePlayer;
    private FieldStackZone zone;
    private Supplier<Ability> supplierAbility;
    private ChronoRecordScheduler.ChronoRecord record;

    /**
     * @param rolePlayer the player who gains the ability.
     * @param zone the zone whose zone object grants the ability (<code>null</code> for none).
     * @param supplierAbility creates the ability given to the player.
     */
    public PlayerAbilityGainModifier(final Game.GamePlayerRole rolePlayer, final FieldStackZone zone, final Supplier<Ability> supplierAbility)
    {
        this.rolePlayer = rolePlayer;
        this.zone = zone;
        this.supplierAbility = supplierAbility;
    }

    @Override
    public int getPriority()
    {
        return 1;
    }

    private boolean hasZoneObject()
    {
        if (zone == null)
        {
            return true;
        }
        for (final GameConst.CardUnderType underType : GameConst.CardUnderType.values())
        {
            if (underType.underCategory == GameConst.CardUnderCategory.ZONE && zone.hasZoneObject(underType))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    void internalEnable(final CardIndex cardIndex)
    {
        if (record != null || cardIndex.getIndexedInstance() == null || !hasZoneObject())
        {
            return;
        }

        record = new ChronoRecordScheduler.ChronoRecord(ChronoDuration.permanent());
        cardIndex.getIndexedInstance().attachPlayerAbility(rolePlayer, getSourceAbility(), supplierAbility.get(), record);
    }

    @Override
    void internalDisable(final CardIndex cardIndex)
    {
        if (record != null)
        {
            record.forceExpire();
            record = null;
        }
    }

    @Override
    public void dispose()
    {
        zone = null;
        supplierAbility = null;
        record = null;
        super.dispose();
    }
}
