package open.batoru;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Random numbers for the look of the game (never for the game itself: the server decides what is random there).
 */
public final class UtilRandom
{
    /**
     * @return A number from 0 to max - 1
     */
    public static int get(int max)
    {
        // A max of 0 or less returns 0 instead of letting nextInt throw.
        return max > 0 ? ThreadLocalRandom.current().nextInt(max) : 0;
    }

    /**
     * @return A number from min to max, both included
     */
    public static int get(int min, int max)
    {
        // max + 1 makes max inclusive, e.g. get(1, 6) gives 1 to 6; max <= min returns min.
        return max > min ? ThreadLocalRandom.current().nextInt(min, max + 1) : min;
    }

    private UtilRandom() {}
}
