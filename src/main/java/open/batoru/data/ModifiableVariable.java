package open.batoru.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;

/**
 * A value of the game that effects can change for a while: a default value,
 * base values that replace it (the latest one counts), values added on top
 * of the base, and values the card is also treated as when some ability
 * refers to it ("by reference").
 * <p>
 * Each set or added value is kept as a {@link ModifiableValueReference}, so the
 * effect that made it can take that very value back when it expires, or put it
 * back again.
 *
 * @param <T> Type of a value added to this value
 * @param <V> Type of the whole value
 * @param <M> The concrete modifiable type
 */
public abstract class ModifiableVariable<T, V, M extends ModifiableVariable<T, V, M>> {

    /**
     * A value computed elsewhere each time it is read.
     *
     * @param <T> Type of the value
     */
    @FunctionalInterface
    public interface ExternalValue<T> {
        T getValue();
    }

    /**
     * A value set or added by an effect. Compared by identity, so equal values
     * of two effects stay apart.
     *
     * @param <T> Type of the value
     */
    public static final class ModifiableValueReference<T> {
        private final T value;

        public ModifiableValueReference(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    private final V defaultValue;
    private final List<ModifiableValueReference<V>> baseValues = new ArrayList<>();
    private final List<ModifiableValueReference<T>> addedValues = new ArrayList<>();
    private final List<ValueByReference<T>> byReferenceValues = new ArrayList<>();
    private final List<Ability> byReferenceSourceAbilities = new ArrayList<>();
    private CardIndex sourceCardIndex;

    protected ModifiableVariable(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Computes the whole value from the base value and the added values.
     *
     * @param baseValue The current base value
     * @param addedValues The added values, oldest first
     * @return The resulting value
     */
    protected abstract V computeValue(V baseValue, List<T> addedValues);

    /**
     * @return The current value, with every set and added value applied
     */
    public V getValue() {
        return computeValue(getBaseValue(), addedValues.stream().map(ModifiableValueReference::getValue).toList());
    }

    /**
     * @return The value this variable started with
     */
    public V getDefaultValue() {
        return defaultValue;
    }

    /**
     * @return The latest base value set, or the default value
     */
    public V getBaseValue() {
        return baseValues.isEmpty() ? getDefaultValue() : baseValues.getLast().getValue();
    }

    /**
     * Sets a new base value.
     *
     * @return The reference to remove the value with
     */
    public ModifiableValueReference<V> setBaseValue(V value) {
        ModifiableValueReference<V> reference = new ModifiableValueReference<>(value);
        baseValues.add(reference);
        return reference;
    }

    /**
     * Sets a base value again that was set before and removed.
     */
    public void setBaseValue(ModifiableValueReference<V> reference) {
        if (!baseValues.contains(reference))
            baseValues.add(reference);
    }

    public void removeBaseValue(ModifiableValueReference<V> reference) {
        baseValues.remove(reference);
    }

    /**
     * Adds a value on top of the base value.
     *
     * @return The reference to remove the value with
     */
    public ModifiableValueReference<T> addValue(T value) {
        ModifiableValueReference<T> reference = new ModifiableValueReference<>(value);
        addedValues.add(reference);
        return reference;
    }

    /**
     * Adds a value again that was added before and removed.
     */
    public void addValue(ModifiableValueReference<T> reference) {
        if (!addedValues.contains(reference))
            addedValues.add(reference);
    }

    public void removeValue(ModifiableValueReference<T> reference) {
        addedValues.remove(reference);
    }

    /**
     * Drops every set, added and by-reference value: back to the default value.
     */
    public void resetValue() {
        baseValues.clear();
        addedValues.clear();
        byReferenceValues.clear();
        byReferenceSourceAbilities.clear();
    }

    /**
     * Adds values this one is also treated as when an ability refers to it.
     *
     * @param valueByReference The values and when they apply
     * @param sourceAbility The ability that grants them
     */
    public void addValueByReference(ValueByReference<T> valueByReference, Ability sourceAbility) {
        byReferenceValues.add(valueByReference);
        byReferenceSourceAbilities.add(sourceAbility);
    }

    /**
     * @return The by-reference values, in the order they were added
     */
    public List<ValueByReference<T>> getDataByReferenceValues() {
        return Collections.unmodifiableList(byReferenceValues);
    }

    /**
     * @param index Index in {@link #getDataByReferenceValues()}
     * @return The ability that granted that by-reference value
     */
    public Ability getValueByReferenceSourceAbilityRef(int index) {
        return byReferenceSourceAbilities.get(index);
    }

    /**
     * @return The card this value belongs to, or null
     */
    public CardIndex getSourceCardIndex() {
        return sourceCardIndex;
    }
}
