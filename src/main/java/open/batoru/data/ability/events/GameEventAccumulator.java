/*
 * Groups incoming game events into batches and maps each event to its batch's shared DataTable of
 * caller card indexes. process must be called in event order. getData hands out a batch table,
 * which getEvents and reset then match by identity (==) to list or drop that batch's events, in
 * insertion order. dispose clears the map and the open batch.
 */
package open.batoru.data.ability.events;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import open.batoru.core.Disposable;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.DataTable;

public class GameEventAccumulator implements Disposable {
    private final Map<GameEvent, DataTable<CardIndex>> map;
    private GameEvent lastEvent;
    private DataTable<CardIndex> lastData;

    public GameEventAccumulator() {
        this.map = new LinkedHashMap<>();
    }

    public void process(GameEvent event) {
        // Example: events with numAtOnce 1, 2 and 3 share one table, and a following 1 or 3 starts
        // a fresh one.
        int numAtOnce = event.getNumAtOnce();
        // A new batch starts unless the event continues the previous "at once" sequence
        if (lastEvent == null || numAtOnce <= lastEvent.getNumAtOnce()) {
            lastData = new DataTable<>();
        }
        lastEvent = event;
        lastData.add(event.getCallerCardIndex());
        this.map.put(event, lastData);
    }

    public void reset(DataTable<CardIndex> data) {
        this.map.entrySet().removeIf(e -> e.getValue() == data);
    }

    public List<GameEvent> getEvents(DataTable<CardIndex> data) {
        return this.map.entrySet().stream()
                .filter(e -> e.getValue() == data)
                .map(Map.Entry::getKey).toList();
    }

    public DataTable<CardIndex> getData(GameEvent event) {
        return this.map.get(event);
    }

    @Override
    public void dispose() {
        this.lastData = null;
        this.lastEvent = null;
        this.map.clear();
    }
}
