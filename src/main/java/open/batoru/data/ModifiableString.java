package open.batoru.data;

import java.util.List;

/**
 * A modifiable text such as an ENER cost string: the base value followed by
 * every added value.
 */
public class ModifiableString extends ModifiableVariable<String, String, ModifiableString> {

    public ModifiableString(String defaultValue) {
        super(defaultValue);
    }

    @Override
    protected String computeValue(String baseValue, List<String> addedValues) {
        return baseValue + String.join("", addedValues);
    }
}
