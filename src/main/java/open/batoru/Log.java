package open.batoru;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The client's log: messages are printed to the console and the last ones are kept for reports.
 */
public final class Log
{
    private static final int MAX_KEPT_MESSAGES = 200;
    private static final Deque<String> LAST_MESSAGES = new ArrayDeque<>();

    /**
     * Prints an information message.
     */
    public static void printMessage(String message)
    {
        printMessage(false, message);
    }

    /**
     * Prints a message, to the error stream if it is a warning or an error.
     */
    public static void printMessage(boolean isError, String message)
    {
        if (isError)
            System.err.println(message);
        else
            System.out.println(message);
        // The deque is shared by every thread that logs, so the add and the trim happen under its
        // lock; printing stays outside it.
        synchronized (LAST_MESSAGES)
        {
            LAST_MESSAGES.addLast(message);
            // Keeps at most MAX_KEPT_MESSAGES entries: the 201st message drops the oldest one.
            if (LAST_MESSAGES.size() > MAX_KEPT_MESSAGES)
                LAST_MESSAGES.removeFirst();
        }
    }

    /**
     * Prints an exception with its stack trace.
     */
    public static void printMessage(Exception ex)
    {
        StringBuilder text = new StringBuilder(ex.toString());
        for (StackTraceElement element : ex.getStackTrace())
            text.append("\n\tat ").append(element);
        printMessage(true, text.toString());
    }

    /**
     * @return The last messages printed, oldest first (at most count), or null if there are none
     */
    public static List<String> readLastMessages(int count)
    {
        synchronized (LAST_MESSAGES)
        {
            // Null, not an empty list, while nothing has been logged, so callers must check for
            // it.
            if (LAST_MESSAGES.isEmpty())
                return null;
            List<String> messages = new ArrayList<>(LAST_MESSAGES);
            // A copy of the tail. With 200 kept and a count of 5, entries 195 to 199 come back; a
            // count of 0 gives an empty list.
            return new ArrayList<>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
        }
    }

    private Log() {}
}
