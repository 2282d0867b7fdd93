package open.batoru.networking.connection;

import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import open.batoru.Log;
import open.batoru.core.Player;
import open.batoru.core.gameplay.GameAction;

/**
 * A game packet {@code TOKEN|orderId|data...} sent for a game action, which
 * waits for a satisfying answer from the server.
 */
public class GameSendActionAttempt
{
    private static final long ANSWER_TIMEOUT_SECONDS = 10;
    private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GameSendActionAttempt watchdog");
        thread.setDaemon(true);
        return thread;
    });

    private final String token;
    private final String packet;
    private volatile boolean isSatisfied;

    /**
     * @param token Token of the packet
     * @param action Action whose order id the packet carries
     * @param data Arguments after the order id (one may hold several {@code |}-joined fields)
     */
    public GameSendActionAttempt(String token, GameAction<?> action, String... data)
    {
        this(token, action.getOrderId(), data);
    }

    public GameSendActionAttempt(String token, int orderId, String... data)
    {
        this.token = token;
        StringBuilder builder = new StringBuilder(token).append('|').append(orderId);
        for (String arg : data)
            builder.append('|').append(arg);
        this.packet = builder.toString();
    }

    /**
     * Sends the packet through the current game receiver (nothing is sent in a
     * replay: the recording answers).
     *
     * @throws UnknownHostException If there is no connection to the server
     */
    public void send() throws UnknownHostException
    {
        Player.getNetworkFrame().getGameReceiver().sendAttempt(this);
        WATCHDOG.schedule(() -> {
            if (!isSatisfied)
                Log.printMessage("No answer from the server to: " + packet);
        }, ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Marks the attempt as answered.
     */
    public void setReceivedPacketAsSatisfying()
    {
        isSatisfied = true;
    }

    public String getToken()
    {
        return token;
    }

    public String getPacket()
    {
        return packet;
    }
}
