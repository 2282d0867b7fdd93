package open.batoru.data.ability;

import java.util.Map;
import java.util.TreeMap;

/**
 * Tracks how many extra times each mode of a {@link ModalAbility} was chosen, for abilities that
 * allow choosing the same mode more than once.
 */
public class ModalChoiceRepeatTracker
{
    private final Map<Integer, Integer> repeats = new TreeMap<>();

    /**
     * @param sourceAbility the ability whose choices are tracked (the tracker needs nothing of it).
     */
    public ModalChoiceRepeatTracker(final ModalAbility sourceAbility)
    {
    }

    /**
     * Changes the number of extra times a mode was chosen.
     * @param modeId the mode (0 for the first one).
     * @param delta the number of extra choices to add (negative to remove).
     */
    public void incrementChoiceRepeats(final int modeId, final int delta)
    {
        final int count = Math.max(0, getChoiceRepeats(modeId) + delta);
        if (count == 0)
        {
            repeats.remove(modeId);
        }
        else
        {
            repeats.put(modeId, count);
        }
    }

    /**
     * @param modeId the mode (0 for the first one).
     * @return the number of extra times the mode was chosen.
     */
    public int getChoiceRepeats(final int modeId)
    {
        return repeats.getOrDefault(modeId, 0);
    }

    /**
     * Forgets every repeated choice.
     */
    public void resetChoices()
    {
        repeats.clear();
    }

    /**
     * Runs an action once for a chosen mode, plus once for each time it was chosen again.
     * @param bitsChosenMode the bit of the chosen mode.
     * @param repeatableAction the action to run.
     */
    public void callRepeatedChoice(final int bitsChosenMode, final Runnable repeatableAction)
    {
        final int count = 1 + getChoiceRepeats(Integer.numberOfTrailingZeros(bitsChosenMode));
        for (int i = 0; i < count; i++)
        {
            repeatableAction.run();
        }
    }

    /**
     * Exports the repeated choices as packet fields: "|mode|repeats" for each repeated mode.
     * @return the exported data (empty when no mode was repeated).
     */
    public String exportChoiceRepeatsData()
    {
        final StringBuilder data = new StringBuilder();
        repeats.forEach((modeId, count) -> data.append('|').append(modeId).append('|').append(count));
        return data.toString();
    }
}
