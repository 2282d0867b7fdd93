package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.ModifiableVariable;
import open.batoru.game.Zone;
import open.batoru.ui.FX;

/**
 * Adds a value to a modifiable value of a card (its power, level...) for the duration of the chrono record,
 * then shows the new value.
 *
 * @param <T> Type of the added value
 * @param <V> Type of the whole value
 * @param <M> The modifiable value type
 */
public class ActionGainValue<T, V, M extends ModifiableVariable<T, V, M>> extends CardGameAction {
    final CardIndex cardIndex;
    private final ModifiableVariable<T, V, M> mod;
    private final T addValue;
    final ChronoRecordScheduler.ChronoRecord chrono;

    public ActionGainValue(CardIndex cardIndex, ModifiableVariable<T, V, M> mod, T addValue, ChronoRecordScheduler.ChronoRecord chrono) {
        this.cardIndex = cardIndex;
        this.mod = mod;
        this.addValue = addValue;
        this.chrono = chrono;
    }

    @Override
    protected void dispatch() {
        if (isValueBlocked(this, cardIndex)) {
            completeEmpty();
            return;
        }
        ModifiableVariable<T, V, M> mod = getMod();
        ModifiableVariable.ModifiableValueReference<T> reference = mod.addValue(addValue);
        applyRecord(this, cardIndex, chrono, () -> mod.addValue(reference), () -> mod.removeValue(reference));
    }

    ModifiableVariable<T, V, M> getMod() {
        return mod;
    }

    /**
     * @return True when the card can't have its values changed (not known, or a rule check blocks it).
     */
    static boolean isValueBlocked(CardGameAction action, CardIndex cardIndex) {
        return cardIndex == null || cardIndex.getIndexedInstance() == null ||
                ActionMoveCard.isCardBlocked(action, cardIndex, CardRuleCheckRegistry.CardRuleCheckType.CAN_POWER_BE_CHANGED) ||
                ActionMoveCard.isAffectBlocked(action, cardIndex);
    }

    /**
     * Keeps the changed value for the duration of the record (put back when it is added again, taken away when it
     * expires), shows the card's new values and completes the action.
     */
    static void applyRecord(CardGameAction action, CardIndex cardIndex, ChronoRecordScheduler.ChronoRecord chrono,
                            Runnable onAdded, Runnable onExpired) {
        chrono.setOnChronoRecordAdded(onAdded);
        chrono.setOnChronoRecordExpired(() -> {
            onExpired.run();
            updateValues(cardIndex);
        });
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(chrono);
        action.addCardIndexData(cardIndex);
        updateValues(cardIndex);
        action.setAsCompleted();
    }

    static void updateValues(CardIndex cardIndex) {
        Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();
        Zone zone = cardIndex.getZoneByLocation();
        if (zone != null) FX.run(() -> zone.updateZone(null));
    }
}
