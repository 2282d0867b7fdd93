package open.batoru.data.ability.modifiers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.data.ability.Ability;

/**
 * Gives a new ability to each card it is applied to, and takes it back when removed.
 */
public class AbilityGainModifier extends ConstantModifier
{
    private Supplier<Ability> supplierAbility;
    private final Map<CardIndex, ChronoRecordScheduler.ChronoRecord> records = new HashMap<>();

    /**
     * @param supplierAbility creates the ability given to a card (one new ability for each card).
     */
    public AbilityGainModifier(final Supplier<Ability> supplierAbility)
    {
        this.supplierAbility = supplierAbility;
    }

    @Override
    public int getPriority()
    {
        return 1;
    }

    @Override
    void internalEnable(final CardIndex cardIndex)
    {
        if (cardIndex.getIndexedInstance() == null)
        {
            return;
        }

        final ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(cardIndex, ChronoDuration.permanent());
        if (cardIndex.getIndexedInstance().attachAbility(cardIndex, getSourceAbility(), supplierAbility.get(), record))
        {
            records.put(cardIndex, record);
        }
    }

    @Override
    void internalDisable(final CardIndex cardIndex)
    {
        final ChronoRecordScheduler.ChronoRecord record = records.remove(cardIndex);
        if (record != null)
        {
            record.forceExpire();
        }
    }

    @Override
    public void dispose()
    {
        supplierAbility = null;
        records.clear();
        super.dispose();
    }
}
