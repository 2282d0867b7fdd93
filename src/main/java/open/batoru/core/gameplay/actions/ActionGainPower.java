/*
 * Adds power to a card through the shared value action, timed by a chrono record built from the
 * card and duration.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.data.ModifiableDouble;
import open.batoru.data.ModifiableVariable;

/**
 * Adds power to a SIGNI for a duration (a negative value takes power away).
 */
public class ActionGainPower extends ActionGainValue<Double, Double, ModifiableDouble> {

    /**
     * No modifiable value is passed: getMod reads the card's power at dispatch instead.
     */
    public ActionGainPower(CardIndex cardIndex, double addValue, ChronoDuration chrono) {
        super(cardIndex, null, addValue, new ChronoRecordScheduler.ChronoRecord(cardIndex, chrono));
    }

    @Override
    ModifiableVariable<Double, Double, ModifiableDouble> getMod() {
        // Safe from null here only because dispatch checks the indexed instance first.
        return cardIndex.getIndexedInstance().getPower();
    }
}
