package open.batoru.data;

import java.util.List;

/**
 * A modifiable whole number: the base value plus every added value.
 */
public class ModifiableInteger extends ModifiableVariable<Integer, Integer, ModifiableInteger> {

    public ModifiableInteger(int defaultValue) {
        super(defaultValue);
    }

    /**
     * @param externalDefaultValue Source of the default value, read each time
     */
    public ModifiableInteger(ExternalValue<Integer> externalDefaultValue) {
        super(externalDefaultValue);
    }

    @Override
    protected Integer computeValue(Integer baseValue, List<Integer> addedValues) {
        int value = baseValue;
        for (int added : addedValues)
            value += added;
        return value;
    }
}
