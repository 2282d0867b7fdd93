package open.batoru.networking;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import open.batoru.Settings;
import open.batoru.core.Deck;

/**
 * The client's connection to the game server (TCP, one packet a line, address
 * from the settings SERVER_HOST and SERVER_PORT).
 * <p>
 * Lobby packets go to the handlers set with
 * {@link #setPacketHandler(String, Consumer)} (on the FX thread); game packets
 * go to the game receiver, or are kept until {@link #startGameReceiver} when a
 * game has just started. GSTART goes to both: it opens the new game's packets.
 */
public class NetworkFrame
{
    /** Token of the packet given to its handler when the connection is lost */
    public static final String TOKEN_DISCONNECTED = "DISCONNECTED";
    private static final Set<String> LOBBY_TOKENS = Set.of("LOGIN", "ROOM", "ROOMDEL", "CREATE", "JOIN", "LEAVE",
            "DECK", "SPEC", "GSTART", TOKEN_DISCONNECTED);
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;

    private final Map<String, Consumer<PacketParser>> handlers = new ConcurrentHashMap<>();
    private final List<String> keptGamePackets = new ArrayList<>();
    private Socket socket;
    private BufferedWriter writer;
    private RedirectedReceiver gameReceiver;

    /**
     * Connects to the server of the settings, unless already connected.
     */
    public void connect() throws IOException
    {
        connect(Settings.INSTANCE.getParser().getValue("SERVER_HOST"),
                Settings.INSTANCE.getParser().getIntegerValue("SERVER_PORT"));
    }

    public synchronized void connect(String host, int port) throws IOException
    {
        if (isConnected())
            return;
        Socket newSocket = new Socket();
        newSocket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
        socket = newSocket;
        writer = new BufferedWriter(new OutputStreamWriter(newSocket.getOutputStream(), StandardCharsets.UTF_8));
        BufferedReader reader = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), StandardCharsets.UTF_8));
        Thread thread = new Thread(() -> read(newSocket, reader), "NetworkFrame reader");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized boolean isConnected()
    {
        return socket != null && !socket.isClosed();
    }

    /**
     * Sets the handler of a lobby packet (LOGIN, ROOM, ROOMDEL, CREATE, JOIN,
     * LEAVE, DECK, SPEC, GSTART, {@value #TOKEN_DISCONNECTED}).
     */
    public void setPacketHandler(String token, Consumer<PacketParser> handler)
    {
        handlers.put(token, handler);
    }

    /**
     * Sends a packet; {@code |} and line breaks in the arguments become spaces.
     *
     * @throws UnknownHostException If there is no connection to the server
     */
    public void send(String token, Object... args) throws UnknownHostException
    {
        StringJoiner joiner = new StringJoiner("|");
        joiner.add(token);
        for (Object arg : args)
            joiner.add(String.valueOf(arg).replaceAll("[|\\r\\n]", " "));
        sendLine(joiner.toString());
    }

    synchronized void sendLine(String line) throws UnknownHostException
    {
        try {
            if (!isConnected())
                throw new IOException("not connected");
            writer.write(line);
            writer.newLine();
            writer.flush();
        }
        catch (IOException ex) {
            throw new UnknownHostException("No connection to the server (" + ex.getMessage() + ")");
        }
    }

    public void login(String username, String key) throws UnknownHostException
    {
        String version = Settings.INSTANCE.getGameVersionClient();
        send("LOGIN", username, key, version != null ? version : "");
    }

    public void createRoom(int formatId, String timeLimitName, int minutes) throws UnknownHostException
    {
        send("CREATE", formatId, timeLimitName, minutes);
    }

    public void joinRoom(int roomId) throws UnknownHostException
    {
        send("JOIN", roomId);
    }

    public void leaveRoom() throws UnknownHostException
    {
        send("LEAVE");
    }

    public void spectateRoom(int roomId) throws UnknownHostException
    {
        send("SPEC", roomId);
    }

    /**
     * Sends the play deck, after creating or joining a room.
     */
    public void sendDeck(Deck deck) throws UnknownHostException
    {
        send("DECK", String.join(",", deck.getDeckList(Deck.DeckType.MAIN)),
                String.join(",", deck.getDeckList(Deck.DeckType.LRIG)));
    }

    /**
     * Makes a receiver the game's receiver: it gets the game packets kept since
     * the game started, then the next ones.
     */
    public synchronized void startGameReceiver(RedirectedReceiver receiver)
    {
        gameReceiver = receiver;
        for (String line : keptGamePackets)
            receiver.receive(line);
        keptGamePackets.clear();
    }

    public synchronized RedirectedReceiver getGameReceiver()
    {
        return gameReceiver;
    }

    private void read(Socket readSocket, BufferedReader reader)
    {
        try (readSocket) {
            String line;
            while ((line = reader.readLine()) != null)
                if (!line.isEmpty())
                    onLine(new PacketParser(line), line);
        }
        catch (IOException ignored) {
            // connection closed
        }
        synchronized (this) {
            if (socket == readSocket)
                socket = null;
        }
        onLine(new PacketParser(TOKEN_DISCONNECTED), null);
    }

    private void onLine(PacketParser packet, String line)
    {
        String token = packet.getToken();
        boolean isLobby = LOBBY_TOKENS.contains(token);
        // a new game's packets begin (a spectated game's when SPEC succeeds)
        boolean isNewGame = token.equals("GSTART") || (token.equals("SPEC") && packet.getDataArgsNum() > 0
                && packet.getDataArgument(0).equals("!1"));
        if (line != null && (isNewGame || !isLobby)) {
            synchronized (this) {
                if (isNewGame) {
                    gameReceiver = null;
                    keptGamePackets.clear();
                }
                if (!isLobby || token.equals("GSTART")) {
                    if (gameReceiver != null)
                        gameReceiver.receive(line);
                    else
                        keptGamePackets.add(line);
                }
            }
        }
        Consumer<PacketParser> handler = isLobby ? handlers.get(token) : null;
        if (handler != null)
            RedirectedReceiver.post(() -> handler.accept(packet));
    }
}
