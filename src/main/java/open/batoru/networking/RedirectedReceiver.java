package open.batoru.networking;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;

import open.batoru.Log;
import open.batoru.networking.connection.GameSendActionAttempt;

/**
 * Receiver of a game's packets: gives each packet to the redirect waiting for
 * it, by order id or by token, and keeps the packets nobody waits for yet.
 * <p>
 * Order-id redirects are one-shot, token redirects last until stopped. Handlers
 * run on the FX thread, one packet at a time, in arrival order. This class
 * receives a live game from the {@link NetworkFrame}; {@link FakeGameReceiver}
 * takes its place for replays and spectators.
 */
public class RedirectedReceiver
{
    /**
     * Decides if a packet is the one a redirect waits for.
     *
     * @param orderId Order id of the game action (the packet's first argument)
     * @param isTokenChecked True if the packet must also have the token of the
     * redirect's attempt (when it has one)
     */
    public record RedirectValidator(int orderId, boolean isTokenChecked)
    {
        /**
         * @return Validator of the answer to an action's attempt: same order id and token
         */
        public static RedirectValidator ofGameAction(int orderId)
        {
            return new RedirectValidator(orderId, true);
        }

        /**
         * @return Validator of any packet with the action's order id
         */
        public static RedirectValidator ofSimpleGameAction(int orderId)
        {
            return new RedirectValidator(orderId, false);
        }

        public boolean validate(GameSendActionAttempt attempt, PacketParser packet)
        {
            return packet.getOrderId() == orderId
                    && (!isTokenChecked || attempt == null || attempt.getToken().equals(packet.getToken()));
        }
    }

    private record Redirect(GameSendActionAttempt attempt, RedirectValidator validator, Consumer<PacketParser> handler) {}

    private final NetworkFrame frame;
    private final List<Redirect> redirects = new ArrayList<>();
    private final Map<String, Consumer<PacketParser>> tokenRedirects = new HashMap<>();
    /** Packets not claimed yet, oldest first */
    protected final List<PacketParser> pending = new ArrayList<>();
    private boolean isPumpScheduled;

    /**
     * @param frame Connection the game is played through (null for a recorded game)
     */
    public RedirectedReceiver(NetworkFrame frame)
    {
        this.frame = frame;
    }

    /**
     * Gives the next packet validated by a validator to a handler, once. A packet
     * kept from before is given at once.
     *
     * @param attempt Attempt the packet answers, or null when waiting without sending
     * @param validator Validator of the packet
     * @param handler Handler of the packet
     */
    public synchronized void setPacketRedirect(GameSendActionAttempt attempt, RedirectValidator validator,
            Consumer<PacketParser> handler)
    {
        redirects.add(new Redirect(attempt, validator, handler));
        schedulePump();
    }

    /**
     * Gives every packet with a token to a handler until
     * {@link #stopPacketRedirectByToken(String)}; replaces the handler set
     * before for that token.
     */
    public synchronized void setCustomPacketRedirectByToken(String token, Consumer<PacketParser> handler)
    {
        tokenRedirects.put(token, handler);
        schedulePump();
    }

    public synchronized void stopPacketRedirectByToken(String token)
    {
        tokenRedirects.remove(token);
    }

    /**
     * Receives a packet line from the server.
     */
    public synchronized void receive(String line)
    {
        pending.add(new PacketParser(line));
        schedulePump();
    }

    /**
     * Sends an attempt to the server.
     *
     * @throws UnknownHostException If there is no connection to the server
     */
    public void sendAttempt(GameSendActionAttempt attempt) throws UnknownHostException
    {
        if (frame == null)
            throw new UnknownHostException("No connection to the server");
        frame.sendLine(attempt.getPacket());
    }

    /**
     * @return False while a kept packet must not be given yet
     */
    protected boolean isAvailable(PacketParser packet)
    {
        return true;
    }

    protected synchronized void schedulePump()
    {
        if (!isPumpScheduled) {
            isPumpScheduled = true;
            post(this::pump);
        }
    }

    private void pump()
    {
        while (true) {
            Runnable delivery;
            synchronized (this) {
                delivery = nextDelivery();
                if (delivery == null)
                    isPumpScheduled = false;
            }
            if (delivery == null) {
                onPumpIdle();
                return;
            }
            try {
                delivery.run();
            }
            catch (RuntimeException ex) {
                Log.printMessage(ex);
            }
        }
    }

    /**
     * Called on the FX thread when no kept packet can be given.
     */
    protected void onPumpIdle()
    {
    }

    // removes the oldest packet a redirect takes and returns its handling
    private Runnable nextDelivery()
    {
        for (PacketParser packet : pending) {
            if (!isAvailable(packet))
                continue;
            for (Iterator<Redirect> it = redirects.iterator(); it.hasNext(); ) {
                Redirect redirect = it.next();
                if (redirect.validator().validate(redirect.attempt(), packet)) {
                    it.remove();
                    pending.remove(packet);
                    return () -> {
                        if (redirect.attempt() != null)
                            redirect.attempt().setReceivedPacketAsSatisfying();
                        redirect.handler().accept(packet);
                    };
                }
            }
            Consumer<PacketParser> handler = tokenRedirects.get(packet.getToken());
            if (handler != null) {
                pending.remove(packet);
                return () -> handler.accept(packet);
            }
        }
        return null;
    }

    /**
     * Runs a task on the FX thread later, or at once when there is no FX toolkit (tests).
     */
    static void post(Runnable task)
    {
        try {
            Platform.runLater(task);
        }
        catch (IllegalStateException ex) {
            task.run();
        }
    }
}
