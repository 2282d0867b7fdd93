/*
 * Sets the base power of a card's indexed instance for a chrono duration, reading the power value
 * through getMod at dispatch time.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.data.ModifiableDouble;
import open.batoru.data.ModifiableVariable;

/**
 * Sets the base power of a SIGNI for a duration.
 */
public class ActionSetBasePower extends ActionSetBaseValue<Double, Double, ModifiableDouble> {

    public ActionSetBasePower(CardIndex cardIndex, double newValue, ChronoDuration chrono) {
        // The mod argument is null because getMod is overridden; the record is built from the card
        // and duration.
        super(cardIndex, null, newValue, new ChronoRecordScheduler.ChronoRecord(cardIndex, chrono));
    }

    @Override
    ModifiableVariable<Double, Double, ModifiableDouble> getMod() {
        return cardIndex.getIndexedInstance().getPower();
    }
}
