package open.batoru.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose entries the user moves up and down, wrapping around at both
 * ends, that remembers the order the entries were added in.
 *
 * @param <T> Type of the entries
 */
public class CircularList<T> {

    private final List<T> original = new ArrayList<>();
    private final List<T> current = new ArrayList<>();

    public void add(T entry) {
        original.add(entry);
        current.add(entry);
    }

    public void clear() {
        original.clear();
        current.clear();
    }

    /**
     * Moves an entry one place up; the first entry goes to the end.
     */
    public void moveBackward(T entry) {
        int index = current.indexOf(entry);
        if (index == -1)
            return;
        current.remove(index);
        current.add(index > 0 ? index - 1 : current.size(), entry);
    }

    /**
     * Moves an entry one place down; the last entry goes to the start.
     */
    public void moveForward(T entry) {
        int index = current.indexOf(entry);
        if (index == -1)
            return;
        current.remove(index);
        current.add(index < current.size() ? index + 1 : 0, entry);
    }

    public void moveToTop(T entry) {
        if (current.remove(entry))
            current.addFirst(entry);
    }

    /**
     * @return The entries in the order they were added
     */
    public List<T> listWithOriginalOrder() {
        return new ArrayList<>(original);
    }

    /**
     * @return How many places the entry moved from where it was added: its
     * current index minus its original index
     */
    public int getDiffOf(T entry) {
        return current.indexOf(entry) - original.indexOf(entry);
    }
}
