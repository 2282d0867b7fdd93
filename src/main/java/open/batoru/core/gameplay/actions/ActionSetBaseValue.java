package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.data.ModifiableVariable;

/**
 * Sets the base of a modifiable value of a card (its power, level...) for the duration of the chrono record,
 * then shows the new value.
 *
 * @param <T> Type of a value added to the value
 * @param <V> Type of the whole value
 * @param <M> The modifiable value type
 */
public class ActionSetBaseValue<T, V, M extends ModifiableVariable<T, V, M>> extends CardGameAction {
    final CardIndex cardIndex;
    private final ModifiableVariable<T, V, M> mod;
    private final V newValue;
    final ChronoRecordScheduler.ChronoRecord chrono;

    public ActionSetBaseValue(CardIndex cardIndex, ModifiableVariable<T, V, M> mod, V newValue, ChronoRecordScheduler.ChronoRecord chrono) {
        this.cardIndex = cardIndex;
        this.mod = mod;
        this.newValue = newValue;
        this.chrono = chrono;
    }

    @Override
    protected void dispatch() {
        if (ActionGainValue.isValueBlocked(this, cardIndex)) {
            completeEmpty();
            return;
        }
        ModifiableVariable<T, V, M> mod = getMod();
        ModifiableVariable.ModifiableValueReference<V> reference = mod.setBaseValue(newValue);
        ActionGainValue.applyRecord(this, cardIndex, chrono, () -> mod.setBaseValue(reference), () -> mod.removeBaseValue(reference));
    }

    ModifiableVariable<T, V, M> getMod() {
        return mod;
    }
}
