package open.batoru.core.gameplay.pickers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the items a player picks on the field or in a window, between a minimum and a maximum count. Picking a
 * picked item again unpicks it; a locked picker ignores picks (its choice is being sent).
 * @param <T> The type of the picked items.
 */
public class Picker<T> {

    /**
     * Called after an item was picked or unpicked.
     * @param <T> The type of the picked items.
     */
    @FunctionalInterface
    public interface OnPickHandled<T> {
        void handle(T item, boolean wasAdded);
    }

    private final int minPicks;
    private final int maxPicks;
    private final List<T> listPicked = new ArrayList<>();
    private PickValidator<T> validator;
    private OnPickHandled<T> handlerOnPickHandled;
    private boolean isLocked;

    /**
     * @param minPicks The least number of items to pick.
     * @param maxPicks The most items that may be picked at once.
     */
    public Picker(int minPicks, int maxPicks) {
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
    }

    /**
     * Picks an item, or unpicks it if it was picked. A new item is refused when it is not valid; when the picker is
     * full it is refused too, unless a single item may be picked: the new item then replaces the picked one.
     * @param item The item.
     * @return True if the item was picked or unpicked.
     */
    public boolean pick(T item) {
        if (isLocked || item == null) return false;

        if (listPicked.remove(item)) {
            onPickHandled(item, false);
            return true;
        }
        if (validator != null && !validator.isPickValid(item)) return false;
        if (listPicked.size() >= maxPicks) {
            if (maxPicks != 1) return false;
            final T itemOld = listPicked.removeFirst();
            onPickHandled(itemOld, false);
        }
        listPicked.add(item);
        onPickHandled(item, true);
        return true;
    }

    /**
     * Runs after each pick or unpick; subclasses extend it to show the picked state.
     * @param item The item.
     * @param wasAdded True if it was picked, false if unpicked.
     */
    protected void onPickHandled(T item, boolean wasAdded) {
        if (handlerOnPickHandled != null) handlerOnPickHandled.handle(item, wasAdded);
    }

    /**
     * @return The picked items, in the order they were picked.
     */
    public List<T> getPickedList() {
        return Collections.unmodifiableList(listPicked);
    }

    public int getPickedCount() {
        return listPicked.size();
    }

    public int getMaxPicks() {
        return maxPicks;
    }

    /**
     * Sets the check each new item must pass to be picked.
     * @param validator The validator, or null to accept every item.
     */
    public void setOnPickValidate(PickValidator<T> validator) {
        this.validator = validator;
    }

    public PickValidator<T> getValidator() {
        return validator;
    }

    /**
     * Sets the handler called after each pick or unpick.
     * @param handler The handler, or null.
     */
    public void setOnPickHandled(OnPickHandled<T> handler) {
        this.handlerOnPickHandled = handler;
    }

    /**
     * Locks or unlocks the picker; a locked picker ignores every pick.
     * @param set True to lock.
     */
    public void setLocked(boolean set) {
        isLocked = set;
    }

    public boolean isLocked() {
        return isLocked;
    }
}
