package open.batoru.core.rooms;

import java.util.EnumMap;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import open.batoru.core.Game;
import open.batoru.data.CardConst;

/**
 * A room of the server where two players meet for a game (spectators may watch it). Id 0 is the room of a local
 * replay. Its properties (turn count, turn player, spectators) follow the game played in it.
 */
public class Room
{
    /**
     * How the players' time is limited.
     */
    public enum TimeLimit
    {
        NONE,
        /** Each player has the room's minutes for each of their turns */
        PER_TURN,
        /** Each player has the room's minutes for the whole game */
        PER_GAME,
        ;

        /**
         * @return The time limit with that name, or NONE
         */
        public static TimeLimit getByName(String name)
        {
            for (TimeLimit timeLimit : values())
                if (timeLimit.name().equals(name))
                    return timeLimit;
            return NONE;
        }
    }

    /**
     * What the room knows of one of its players.
     */
    public static class PlayerData
    {
        private String playerName;

        public void setPlayerName(String name)
        {
            playerName = name;
        }
    }

    private final int roomId;
    private final CardConst.PlayFormat playFormat;
    private final TimeLimit timeLimitMode;
    private final int timeLimitMinutes;
    private final EnumMap<Game.GamePlayerRole, PlayerData> playerData = new EnumMap<>(Game.GamePlayerRole.class);
    private final IntegerProperty turnCount = new SimpleIntegerProperty(0);
    private final IntegerProperty turnPlayerRoleId = new SimpleIntegerProperty(0);
    private final IntegerProperty spectatorCount = new SimpleIntegerProperty(0);

    public Room(int roomId, CardConst.PlayFormat playFormat, TimeLimit timeLimitMode, int timeLimitMinutes)
    {
        this.roomId = roomId;
        this.playFormat = playFormat;
        this.timeLimitMode = timeLimitMode != null ? timeLimitMode : TimeLimit.NONE;
        this.timeLimitMinutes = timeLimitMinutes;
        for (Game.GamePlayerRole role : Game.GamePlayerRole.values())
            playerData.put(role, new PlayerData());
    }

    public int getRoomId()
    {
        return roomId;
    }

    public CardConst.PlayFormat getPlayFormat()
    {
        return playFormat;
    }

    public PlayerData getPlayerData(Game.GamePlayerRole role)
    {
        return playerData.get(role);
    }

    public TimeLimit getTimeLimitMode()
    {
        return timeLimitMode;
    }

    public int getTimeLimitMinutes()
    {
        return timeLimitMinutes;
    }

    /**
     * @return The number of the turn being played (0 before the game starts)
     */
    public IntegerProperty getTurnCountProperty()
    {
        return turnCount;
    }

    /**
     * @return The role id of the turn player (0 before the game starts)
     */
    public IntegerProperty getTurnPlayerRoleIdProperty()
    {
        return turnPlayerRoleId;
    }

    public IntegerProperty getSpectatorCountProperty()
    {
        return spectatorCount;
    }
}
