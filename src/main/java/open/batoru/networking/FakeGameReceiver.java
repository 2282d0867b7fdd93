package open.batoru.networking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import open.batoru.core.Game;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.networking.connection.GameSendActionAttempt;

/**
 * Game receiver of a replay: plays the recorded packets of a game in place of
 * the server. The engine takes them with the same redirects as in a live game
 * (an action gets its recorded packet once it waits for it, so the replay goes
 * on as the engine does); the end of the game waits until the engine has gone
 * through the packets before it. The recording player's own choice windows are
 * confirmed with their recorded choice.
 */
public class FakeGameReceiver extends RedirectedReceiver
{
    // answers to a client's own requests, never a choice
    private static final Set<String> TOKENS_ANSWER = Set.of("RQD", "SHUF", "RET");

    private final long timestampGameStart;
    private final String sourceReplayChecksum;
    private final int gameId;
    private final List<OverlayWindow> windowsToConfirm = new ArrayList<>();
    private final Set<PacketParser> reservedChoices = new HashSet<>();
    private int finalOrder;
    private int nextIdleOrder;

    /**
     * @param data Recorded packets, one a line
     * @param timestampGameStart Start of the game (epoch millis, 0 if unknown)
     * @param sourceReplayChecksum Checksum of the replay data, or null
     * @param gameId Id of a running game (spectated), 0 for a replay file
     */
    public FakeGameReceiver(List<String> data, long timestampGameStart, String sourceReplayChecksum, int gameId)
    {
        super(null);
        this.timestampGameStart = timestampGameStart;
        this.sourceReplayChecksum = sourceReplayChecksum;
        this.gameId = gameId;
        for (String line : data)
            addRecordedPacket(line);
    }

    protected final synchronized void addRecordedPacket(String line)
    {
        if (line.isEmpty())
            return;
        PacketParser packet = new PacketParser(line);
        finalOrder = Math.max(finalOrder, packet.getOrderId());
        pending.add(packet);
        schedulePump();
    }

    /**
     * A replay file takes no live packets.
     */
    @Override
    public void receive(String line)
    {
    }

    /**
     * Nothing is sent: the recording holds the answer.
     */
    @Override
    public void sendAttempt(GameSendActionAttempt attempt)
    {
        schedulePump();
    }

    /**
     * Called when the engine goes idle.
     *
     * @param nextOrder Order id of the next action
     */
    public synchronized void processIdle(int nextOrder)
    {
        nextIdleOrder = Math.max(nextIdleOrder, nextOrder);
        schedulePump();
    }

    /**
     * Confirms one of the recording player's windows with the choice recorded
     * for it (at once, or when it has come for a spectated game).
     */
    public synchronized void forceConfirmWindow(OverlayWindow window)
    {
        windowsToConfirm.add(window);
        schedulePump();
    }

    @Override
    protected boolean isAvailable(PacketParser packet)
    {
        if (!packet.getToken().equals("GEND"))
            return true;
        // the end waits for the packets recorded before it
        for (PacketParser earlier : pending) {
            if (earlier == packet)
                break;
            if (earlier.getOrderId() >= nextIdleOrder)
                return false;
        }
        return true;
    }

    @Override
    protected void onPumpIdle()
    {
        while (true) {
            OverlayWindow window;
            PacketParser choice = null;
            synchronized (this) {
                if (windowsToConfirm.isEmpty() || Game.getCurrentGame() == null)
                    return;
                int fromOrder = Game.getCurrentGame().getActionQueue().getLastProcessedOrder();
                for (PacketParser packet : pending) {
                    if (packet.getOrderId() >= fromOrder && !TOKENS_ANSWER.contains(packet.getToken())
                            && reservedChoices.add(packet)) {
                        choice = packet;
                        break;
                    }
                }
                if (choice == null)
                    return;
                window = windowsToConfirm.removeFirst();
            }
            window.forceFakeChoice(choice.getDataArguments(1));
        }
    }

    /**
     * @return True while one of these recorded packets with an order id is
     * still to be played
     */
    protected synchronized boolean isPlayingAnyOf(Set<PacketParser> packets)
    {
        for (PacketParser packet : pending)
            if (packets.contains(packet) && packet.getOrderId() >= nextIdleOrder)
                return true;
        return false;
    }

    /**
     * @return The highest order id recorded
     */
    public int getFinalOrder()
    {
        return finalOrder;
    }

    public long getTimestampGameStart()
    {
        return timestampGameStart;
    }

    /**
     * @return Checksum of the replay data, or null if unknown
     */
    public String getSourceReplayChecksum()
    {
        return sourceReplayChecksum;
    }

    public int getGameId()
    {
        return gameId;
    }
}
