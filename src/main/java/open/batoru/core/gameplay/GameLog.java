package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.data.ability.events.GameEvent;

/**
 * The events of the current game, with the turn they happened in, so effects can ask what happened this turn
 * (how many times a card attacked...). The effect processing records every event it processes.
 */
public class GameLog implements Disposable
{
    private record Record(GameEvent event, int turn) {}

    private final List<Record> records = new ArrayList<>();

    /**
     * Records an event of the current game.
     */
    public static void addRecord(GameEvent event)
    {
        Game game = Game.getCurrentGame();
        if (game != null && event != null)
            game.getGameLog().records.add(new Record(event, game.getGameRules().getTurnCount()));
    }

    /**
     * @return How many events of the current turn match a filter
     */
    public static int getTurnRecordsCount(Predicate<GameEvent> filter)
    {
        Game game = Game.getCurrentGame();
        if (game == null)
            return 0;
        int turn = game.getGameRules().getTurnCount();
        return (int) game.getGameLog().records.stream().filter(r -> r.turn == turn && filter.test(r.event)).count();
    }

    @Override
    public void dispose()
    {
        records.clear();
    }
}
