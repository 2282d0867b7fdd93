package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Disposable;
import open.batoru.core.Game;

/**
 * Keeps the records of the effects that last for a while and ends them: at the end of the turn for those lasting
 * until then ({@link ChronoDuration}), when the card they are bound to leaves its place, or when forced.
 */
public class ChronoRecordScheduler implements Disposable
{
    /**
     * One lasting effect: what to do when it starts applying, stops early and ends.
     * Handlers of each kind add up and run in the order they were set.
     */
    public static class ChronoRecord
    {
        private final CardIndex cardIndex;
        private final ChronoDuration chronoDuration;
        private Game.GamePlayerRole roleOwner;
        private String tag;
        private ChronoRecordScheduler scheduler;
        private boolean isExpired;
        private final List<Runnable> handlersAdded = new ArrayList<>();
        private final List<Runnable> handlersDisabled = new ArrayList<>();
        private final List<Runnable> handlersExpired = new ArrayList<>();

        /**
         * A record of a player's effect, not bound to a card.
         */
        public ChronoRecord(ChronoDuration chronoDuration)
        {
            this(null, chronoDuration);
        }

        /**
         * A record bound to a card: it also ends when the card leaves its place.
         */
        public ChronoRecord(CardIndex cardIndex, ChronoDuration chronoDuration)
        {
            this.cardIndex = cardIndex;
            this.chronoDuration = chronoDuration != null ? chronoDuration : ChronoDuration.permanent();
        }

        public ChronoDuration getChronoDuration()
        {
            return chronoDuration;
        }

        /**
         * Sets the player whose effect this is.
         */
        public void assignOwner(Game.GamePlayerRole roleOwner)
        {
            this.roleOwner = roleOwner;
        }

        /**
         * Names the record, so that {@link ChronoRecordScheduler#eraseChronoRecords(CardIndex, String)} finds it.
         */
        public void setTag(String tag)
        {
            this.tag = tag;
        }

        /**
         * Adds a handler run when the record is added to the scheduler.
         */
        public void setOnChronoRecordAdded(Runnable handler)
        {
            if (handler != null)
                handlersAdded.add(handler);
        }

        /**
         * Adds a handler run when the record stops before its duration is over (forced, erased, card gone),
         * just before its expired handlers.
         */
        public void setOnChronoRecordDisabled(Runnable handler)
        {
            if (handler != null)
                handlersDisabled.add(handler);
        }

        /**
         * Adds a handler run when the record ends (at once if it already has).
         */
        public void setOnChronoRecordExpired(Runnable handler)
        {
            if (handler == null)
                return;
            if (isExpired)
                handler.run();
            else
                handlersExpired.add(handler);
        }

        /**
         * Ends the record now.
         */
        public void forceExpire()
        {
            expire(true);
        }

        private void expire(boolean isEarly)
        {
            if (isExpired)
                return;
            isExpired = true;
            if (scheduler != null)
                scheduler.records.remove(this);
            if (isEarly)
                handlersDisabled.forEach(Runnable::run);
            new ArrayList<>(handlersExpired).forEach(Runnable::run);
        }
    }

    private final List<ChronoRecord> records = new ArrayList<>();

    /**
     * Adds a record: its added handlers run, and it lasts until its duration ends.
     */
    public void addChronoRecord(ChronoRecord record)
    {
        if (record == null || record.isExpired || records.contains(record))
            return;
        record.scheduler = this;
        records.add(record);
        new ArrayList<>(record.handlersAdded).forEach(Runnable::run);
    }

    /**
     * Ends the records of a card that have a tag (e.g. "ride").
     */
    public void eraseChronoRecords(CardIndex cardIndex, String tag)
    {
        for (ChronoRecord record : new ArrayList<>(records))
            if (record.cardIndex == cardIndex && tag != null && tag.equals(record.tag))
                record.expire(true);
    }

    /**
     * Ends the records lasting until the end of this turn; called as a turn ends.
     */
    public void expireOnTurnEnd()
    {
        for (ChronoRecord record : new ArrayList<>(records))
            if (record.chronoDuration == ChronoDuration.turnEnd())
                record.expire(false);
    }

    /**
     * Ends the records bound to a card that has left its place: any move but one between SIGNI zones, or to be
     * looked at or revealed (the card stays where it was).
     */
    void onCardMoved(CardIndex cardIndex, GameConst.CardLocation from, GameConst.CardLocation to)
    {
        if (isTemporaryPlace(to))
            return;
        GameConst.CardLocation effectiveFrom = isTemporaryPlace(from) ? cardIndex.getOldLocation() : from;
        if (effectiveFrom == null || effectiveFrom == to
                || (GameConst.CardLocation.isSIGNI(effectiveFrom) && GameConst.CardLocation.isSIGNI(to)))
            return;
        for (ChronoRecord record : new ArrayList<>(records))
            if (record.cardIndex == cardIndex)
                record.expire(true);
    }

    private static boolean isTemporaryPlace(GameConst.CardLocation location)
    {
        return location == GameConst.CardLocation.LOOKED || location == GameConst.CardLocation.REVEALED;
    }

    @Override
    public void dispose()
    {
        records.clear();
    }
}
