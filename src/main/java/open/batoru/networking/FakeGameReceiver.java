package open.batoru.networking;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.ui.UI;

/**
 * Game receiver of a replay: plays the recorded packets of a game in place of
 * the server. The engine takes them with the same redirects as in a live game
 * (an action gets its recorded packet once it waits for it, so the replay goes
 * on as the engine does); the end of the game waits until the engine can't go
 * on (it waits for a packet the recording doesn't hold) or has ended the game
 * itself. The recording player's own choice windows are confirmed with their
 * recorded choice.
 */
public class FakeGameReceiver extends RedirectedReceiver
{
    // answers to a client's own requests, never a choice
    private static final Set<String> TOKENS_ANSWER = Set.of("RQD", "SHUF", "RET");

    private final List<OverlayWindow> windowsToConfirm = new ArrayList<>();
    private final Set<PacketParser> reservedChoices = new HashSet<>();
    private int finalOrder;
    private int waitingRedirects;

    /**
     * @param data Recorded packets, one a line
     * @param timestampGameStart Start of the game (epoch millis, 0 if unknown)
     * @param sourceReplayChecksum Checksum of the replay data, or null
     * @param gameId Id of a running game (spectated), 0 for a replay file
     */
    public FakeGameReceiver(List<String> data, long timestampGameStart, String sourceReplayChecksum, int gameId)
    {
        super(null);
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
     * Counts the order-id redirects waiting for their packet.
     */
    @Override
    public synchronized void setPacketRedirect(GameSendActionAttempt attempt, RedirectValidator validator,
            Consumer<PacketParser> handler)
    {
        waitingRedirects++;
        super.setPacketRedirect(attempt, validator, packet -> {
            synchronized (this) {
                waitingRedirects--;
            }
            handler.accept(packet);
        });
    }

    /**
     * Called when the engine goes idle: the recorded moves wait for their
     * redirects, so only the end of the game may have become due.
     *
     * @param nextOrder Order id of the next action
     */
    public void processIdle(int nextOrder)
    {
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
        // the end waits until the engine has played what it could of the recording
        return !packet.getToken().equals("GEND") || isWaiting()
                || Game.getCurrentGame() == null || Game.getCurrentGame().getGameState() == Game.GameState.POST_GAME;
    }

    /**
     * @return True while the engine waits for a packet or a choice that no
     * recorded packet given so far answers (called when none can be given)
     */
    protected synchronized boolean isWaiting()
    {
        return waitingRedirects > 0 || !windowsToConfirm.isEmpty() && findChoice() == null;
    }

    // the earliest recorded choice not given to a window yet, from the engine's current action on
    private PacketParser findChoice()
    {
        int fromOrder = Game.getCurrentGame() != null ? Game.getCurrentGame().getActionQueue().getLastProcessedOrder() : 0;
        for (PacketParser packet : pending)
            if (packet.getOrderId() >= fromOrder && !TOKENS_ANSWER.contains(packet.getToken()) && !reservedChoices.contains(packet))
                return packet;
        return null;
    }

    @Override
    protected void onPumpIdle()
    {
        while (true) {
            OverlayWindow window;
            PacketParser choice;
            synchronized (this) {
                if (windowsToConfirm.isEmpty() || Game.getCurrentGame() == null || (choice = findChoice()) == null)
                    return;
                reservedChoices.add(choice);
                window = windowsToConfirm.removeFirst();
            }
            if (!(window instanceof OverlayWindowCard) || !pickRecordedCards(choice))
                window.forceFakeChoice(choice.getDataArguments(1));
        }
    }

    /**
     * Picks the cards of a recorded choice on the field, as the recording
     * player did, in the picker of the window's action: the cards named by
     * their ids, or for SELCH the first cards of the opponent's hand (face
     * down: only their number is recorded, the other player takes the first).
     *
     * @return True if the window is confirmed: on the last pick, or before
     * (a spectator's click)
     */
    private static boolean pickRecordedCards(PacketParser choice)
    {
        if (!(Game.getCurrentGame().getPlayerControl().getCurrentPicker() instanceof CardPicker picker))
            return false;
        List<String> arguments = choice.getDataArguments(1);
        List<Card3D> cards = new ArrayList<>();
        if (choice.getToken().equals("SELCH")) {
            List<Card3D> hand = UI.getTabGame().getFieldScene().getGameField().getTopPlayerField().getHand().getZoneCardList();
            cards.addAll(hand.subList(0, Math.min(Integer.parseInt(arguments.getFirst()), hand.size())));
        }
        else {
            for (String argument : arguments) {
                String id = argument.split(":")[0];
                CardIndex cardIndex = id.matches("[1-9][0-9]*") ? Game.getCurrentGame().getIndexRegistry().getIndex(Integer.parseInt(id)) : null;
                if (cardIndex != null && cardIndex.getSourceCard3D() != null)
                    cards.add(cardIndex.getSourceCard3D());
            }
        }
        for (int i = 0; i < cards.size() && !picker.isLocked(); i++)
            picker.pick(cards.get(i));
        return picker.isLocked();
    }

    /**
     * @return The highest order id recorded
     */
    public int getFinalOrder()
    {
        return finalOrder;
    }
}
