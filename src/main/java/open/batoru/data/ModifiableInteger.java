package open.batoru.data;

import java.util.List;

/**
 * A modifiable whole number: the base value plus every added value.
 */
public class ModifiableInteger extends ModifiableVariable<Integer, Integer, ModifiableInteger> {

    public ModifiableInteger(int defaultValue) {
        super(defaultValue);
    }

    @Override
    protected Integer computeValue(Integer baseValue, List<Integer> addedValues) {
        return addedValues.stream().reduce(baseValue, Integer::sum);
    }
}
