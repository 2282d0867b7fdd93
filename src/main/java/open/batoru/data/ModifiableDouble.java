package open.batoru.data;

import java.util.List;

/**
 * A modifiable number such as a SIGNI's power: the base value plus every
 * added value.
 */
public class ModifiableDouble extends ModifiableVariable<Double, Double, ModifiableDouble> {

    public ModifiableDouble(double defaultValue) {
        super(defaultValue);
    }

    @Override
    protected Double computeValue(Double baseValue, List<Double> addedValues) {
        return addedValues.stream().reduce(baseValue, Double::sum);
    }
}
