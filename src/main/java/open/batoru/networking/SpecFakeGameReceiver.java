package open.batoru.networking;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.ui.UI;

/**
 * Game receiver of a spectator: plays the backlog of a running game (the game
 * runs fast meanwhile), then the game's live packets as they come.
 */
public class SpecFakeGameReceiver extends FakeGameReceiver
{
    private boolean isLive;

    /**
     * @param data Packets of the game so far, one a line
     * @param timestampGameStart Start of the game (epoch millis)
     * @param gameId Id of the game
     */
    public SpecFakeGameReceiver(List<String> data, long timestampGameStart, int gameId)
    {
        super(data, timestampGameStart, null, gameId);
    }

    /**
     * Receives a live packet of the game.
     */
    @Override
    public void receive(String line)
    {
        addRecordedPacket(line);
    }

    @Override
    protected void onPumpIdle()
    {
        super.onPumpIdle();
        // the engine waits for what the backlog doesn't hold: caught up with the game, normal speed
        if (!isLive && isWaiting() && Game.getCurrentGame() != null) {
            isLive = true;
            Game.getCurrentGame().getGameSpeedController().setMultiplier(1.0);
            UI.getTabGame().getFieldSceneOverlay().showBlackScreen(false);
        }
    }
}
