package open.batoru.networking;

/**
 * Usernames as the server sends them: the name a player chose, followed by
 * {@code #n} when the server had to make it unique.
 */
public final class UsernameData
{
    /**
     * @param username Username from the server
     * @return The name to display, without the {@code #n} suffix ("" for null)
     */
    public static String getClean(String username)
    {
        if (username == null)
            return "";
        int suffix = username.lastIndexOf('#');
        return (suffix > 0 ? username.substring(0, suffix) : username).trim();
    }

    private UsernameData() {}
}
