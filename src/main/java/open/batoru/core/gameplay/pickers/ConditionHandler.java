package open.batoru.core.gameplay.pickers;

import java.util.List;

/**
 * A condition on a whole selection, checked before the selection may be confirmed (for example "two cards with
 * different names").
 * @param <T> The type of the selected items.
 */
@FunctionalInterface
public interface ConditionHandler<T> {

    /**
     * @param list The items selected so far.
     * @return True if the selection meets the condition.
     */
    boolean isValid(List<T> list);
}
