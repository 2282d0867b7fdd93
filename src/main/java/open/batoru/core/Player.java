package open.batoru.core;

import open.batoru.core.rooms.Room;
import open.batoru.networking.NetworkFrame;

/**
 * The user of this client: the connection to the server, the name signed in with, and the room joined.
 */
public final class Player
{
    private static NetworkFrame networkFrame;
    private static String username = "";
    private static Room currentRoom;

    public static NetworkFrame getNetworkFrame()
    {
        return networkFrame;
    }

    public static void setNetworkFrame(NetworkFrame networkFrame)
    {
        Player.networkFrame = networkFrame;
    }

    /**
     * @return The name signed in with (empty before signing in)
     */
    public static String getUsername()
    {
        return username;
    }

    public static void setUsername(String username)
    {
        Player.username = username != null ? username : "";
    }

    /**
     * @return The room joined, or null
     */
    public static Room getCurrentRoom()
    {
        return currentRoom;
    }

    public static void setCurrentRoom(Room room)
    {
        currentRoom = room;
    }

    private Player() {}
}
