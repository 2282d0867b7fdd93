/*
 * BatoruServer: a plain STAND-IN for the Open Batoru game server, which is not part of this project and is not
 * rebuilt. It only lets the client run against something on this machine.
 *
 * Start: "$(ls -d /usr/lib/jvm/temurin-2[5-9]-jdk-* | head -1)/bin/java" stubs/BatoruServer.java [port]
 *        (the build's JDK, 21+; game on TCP <port>, default 7300; HTTP on <port>+1)
 * Point a client at it with its settings SERVER_HOST / SERVER_PORT and SERVICE_HOST (defaults: this machine).
 *
 * What it does: sign-in by name, rooms (create, list, join, leave), the play decks sent on joining, game start
 * (game id, roles, first player at random), and during a game: the decks' order and shuffles, the hidden cards each
 * player may see (RQD, RQDINFO), every player's choice echoed to both under its order id, surrender, time-out and
 * game end. Every packet of a game is recorded as replay data, downloadable over HTTP (GET .../replay/<sha256>),
 * also as spectators' backlog. Reports (HTTP POST to any path) are printed and answered "response=!1".
 * It deals and relays; it does not play: the clients run the rules. Protocol: see the client's networking package.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class BatoruServer
{
    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();
    static final String DEFAULT_VERSION = "0.13.0";
    static final int END_NORMAL = 0, END_SURRENDER = 1, END_DISCONNECT = 2, END_TIME_LIMIT = 3;

    static final Map<String, String> keys = new HashMap<>(); // name -> key proving it
    static final List<Client> clients = new ArrayList<>(); // signed in
    static final Map<Integer, Room> rooms = new TreeMap<>();
    static final Map<String, byte[]> gameData = new ConcurrentHashMap<>(); // sha256 -> replay file
    static int lastRoomId, lastGameId = (int) (System.currentTimeMillis() / 1000); // game ids unique across runs

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7300;
        HttpServer http = HttpServer.create(new InetSocketAddress(port + 1), 0);
        http.createContext("/", BatoruServer::serveHttp);
        http.start();
        try (ServerSocket server = new ServerSocket(port)) {
            System.out.println("BatoruServer (stand-in): game on port " + port + ", HTTP on port " + (port + 1));
            while (true) {
                Client client = new Client(server.accept());
                new Thread(client::run).start();
            }
        }
    }

    static void serveHttp(HttpExchange exchange) throws IOException
    {
        byte[] body;
        int status = 200;
        if (exchange.getRequestMethod().equals("POST")) {
            StringBuilder report = new StringBuilder("Report to " + exchange.getRequestURI().getPath() + ":");
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                report.append("\n  ").append(decode(kv[0])).append(": ").append(kv.length > 1 ? decode(kv[1]) : "");
            }
            System.out.println(report);
            body = "response=!1\n".getBytes(StandardCharsets.UTF_8);
        } else {
            String path = exchange.getRequestURI().getPath();
            body = gameData.get(path.substring(path.lastIndexOf('/') + 1));
            if (body == null) {
                status = 404;
                body = "response=!3\n".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String decode(String s)
    {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static void broadcast(String line)
    {
        for (Client client : clients)
            client.send(line);
    }

    static String join(Object... fields)
    {
        StringBuilder builder = new StringBuilder();
        for (Object field : fields)
            builder.append(builder.isEmpty() ? "" : "|").append(field);
        return builder.toString();
    }

    /** Stores game data under its SHA-256 checksum, which it returns. */
    static String store(String text)
    {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            String checksum = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
            gameData.put(checksum, bytes);
            return checksum;
        }
        catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** A connected client: a player (in a room or game) or a spectator. */
    static class Client
    {
        final Socket socket;
        final BufferedWriter out;
        String name, version = DEFAULT_VERSION;
        String[] deck; // main deck and LRIG deck image sets, comma separated
        Room room;
        Game game;
        int role; // 1 host, 2 guest, 0 spectator

        Client(Socket socket) throws IOException
        {
            this.socket = socket;
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        void run()
        {
            try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    synchronized (LOCK) {
                        try {
                            handle(line);
                        }
                        catch (RuntimeException ex) {
                            System.out.println("Bad packet from " + name + ": " + line + " (" + ex + ")");
                        }
                    }
                }
            }
            catch (IOException ignored) {
                // connection lost
            }
            synchronized (LOCK) {
                clients.remove(this);
                if (game != null && role == 0) {
                    game.spectators.remove(this);
                    broadcast(game.room.line());
                } else if (game != null)
                    game.end(3 - role, END_DISCONNECT);
                else if (room != null)
                    leaveRoom();
            }
        }

        void send(String line)
        {
            try {
                out.write(line);
                out.newLine();
                out.flush();
            }
            catch (IOException ignored) {
                // the reader notices the lost connection
            }
        }

        void handle(String line)
        {
            String[] p = line.split("\\|", -1);
            if (!p[0].equals("LOGIN") && name == null) {
                send(p[0] + "|!3|NOT_SIGNED_IN");
                return;
            }
            switch (p[0]) {
                case "LOGIN" -> login(p);
                case "CREATE" -> {
                    if (room != null || game != null) {
                        send("CREATE|!3|IN_ROOM");
                        return;
                    }
                    room = new Room(++lastRoomId, Integer.parseInt(p[1]), p[2], Integer.parseInt(p[3]), this);
                    rooms.put(room.id, room);
                    deck = null;
                    send("CREATE|!1|" + room.id);
                    broadcast(room.line());
                    System.out.println(name + " created room " + room.id);
                }
                case "JOIN" -> {
                    Room joined = rooms.get(Integer.parseInt(p[1]));
                    if (room != null || game != null)
                        send("JOIN|!3|IN_ROOM");
                    else if (joined == null)
                        send("JOIN|!3|NO_ROOM");
                    else if (joined.guest != null || joined.game != null)
                        send("JOIN|!3|ROOM_FULL");
                    else {
                        room = joined;
                        room.guest = this;
                        deck = null;
                        send("JOIN|!1|" + room.id);
                        broadcast(room.line());
                        System.out.println(name + " joined room " + room.id);
                    }
                }
                case "LEAVE" -> {
                    if (room == null || game != null)
                        send("LEAVE|!3|NOT_IN_ROOM");
                    else
                        leaveRoom();
                }
                case "DECK" -> {
                    if (room == null || game != null || p.length < 3 || p[1].isEmpty()) {
                        send("DECK|!3|NO_DECK");
                        return;
                    }
                    deck = new String[] {p[1], p[2]};
                    if (room.guest != null && room.host.deck != null && room.guest.deck != null)
                        new Game(room);
                }
                case "SPEC" -> {
                    Room watched = rooms.get(Integer.parseInt(p[1]));
                    if (room != null || game != null)
                        send("SPEC|!3|IN_ROOM");
                    else if (watched == null || watched.game == null)
                        send("SPEC|!3|NO_GAME");
                    else
                        watched.game.addSpectator(this);
                }
                default -> {
                    if (game != null && role != 0)
                        game.onPacket(this, p, line);
                }
            }
        }

        void login(String[] p)
        {
            String wanted = p.length > 1 ? p[1].replaceAll("[,:\\p{Cntrl}]", "").trim() : "";
            String base = wanted.replaceAll("#.*$", "").trim();
            String key = p.length > 2 ? p[2] : "";
            if (name != null) {
                send("LOGIN|!3|SIGNED_IN");
                return;
            }
            if (base.isEmpty() || base.length() > 24) {
                send("LOGIN|!3|" + (base.isEmpty() ? "NAME_EMPTY" : "NAME_LONG"));
                return;
            }
            // a name is taken when someone uses it or another key proves it: then name#2, name#3...
            String given = wanted;
            for (int n = 1; (keys.containsKey(given) && !keys.get(given).equals(key)) || isOnline(given); )
                given = base + "#" + (++n);
            if (!keys.containsKey(given))
                keys.put(given, key.isEmpty() ? Long.toHexString(RANDOM.nextLong()) : key);
            name = given;
            if (p.length > 3 && p[3].matches("\\d+(\\.\\d+){0,2}(-.*)?"))
                version = p[3];
            clients.add(this);
            send("LOGIN|!1|" + name + "|" + keys.get(name));
            for (Room listed : rooms.values())
                send(listed.line());
            System.out.println(name + " signed in");
        }

        static boolean isOnline(String name)
        {
            return clients.stream().anyMatch(client -> client.name.equals(name));
        }

        void leaveRoom()
        {
            Room left = room;
            room = null;
            deck = null;
            send("LEAVE|!1");
            if (left.host == this) {
                if (left.guest != null) {
                    left.guest.room = null;
                    left.guest.deck = null;
                    left.guest.send("LEAVE|!1");
                }
                rooms.remove(left.id);
                broadcast("ROOMDEL|" + left.id);
            } else {
                left.guest = null;
                broadcast(left.line());
            }
        }
    }

    static class Room
    {
        final int id, formatId, minutes;
        final String timeLimit;
        Client host, guest;
        Game game;

        Room(int id, int formatId, String timeLimit, int minutes, Client host)
        {
            this.id = id;
            this.formatId = formatId;
            this.timeLimit = timeLimit;
            this.minutes = minutes;
            this.host = host;
        }

        String line()
        {
            return join("ROOM", id, host.name, guest != null ? guest.name : "", formatId, timeLimit, minutes,
                    game != null ? "PLAYING" : "WAITING", game != null ? game.spectators.size() : 0);
        }
    }

    /** A game: holds the decks, answers the requests, relays the choices, records everything. */
    static class Game
    {
        final int id;
        final Room room;
        final Client[] players = new Client[3]; // by role id
        final long start = System.currentTimeMillis();
        final Map<Integer, String> imageSets = new HashMap<>();
        final Map<String, List<Integer>> decks = new HashMap<>(); // roleId + MAIN/LRIG -> ids in the deck, top first
        // index 0: spectators (the host's view, every card shown), 1: host, 2: guest
        final List<List<String>> streams = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        final List<Client> spectators = new ArrayList<>();
        final Map<String, Integer> results = new HashMap<>(); // token|orderId|k -> result of the k-th such request
        final Map<String, Integer> counts = new HashMap<>(); // roleId|token|orderId -> requests from that client
        final Map<String, String[]> held = new HashMap<>(); // token|orderId|k -> request with card id 0 waiting for its pair
        final Set<Integer> known = new HashSet<>(); // deck ids a player saw there (RET, DINFO) since their last shuffle
        boolean isOver;

        Game(Room room)
        {
            this.id = ++lastGameId;
            this.room = room;
            room.game = this;
            players[1] = room.host;
            players[2] = room.guest;
            int first = 1 + RANDOM.nextInt(2);
            for (int r = 1; r <= 2; r++) {
                players[r].game = this;
                players[r].role = r;
                int cardId = r == 1 ? 1 : 1001;
                for (int part = 0; part < 2; part++) {
                    List<Integer> ids = new ArrayList<>();
                    for (String imageSet : players[r].deck[part].split(",")) {
                        if (!imageSet.isBlank()) {
                            imageSets.put(cardId, imageSet.trim());
                            ids.add(cardId++);
                        }
                    }
                    if (part == 0)
                        Collections.shuffle(ids, RANDOM);
                    decks.put(r + (part == 0 ? "MAIN" : "LRIG"), ids);
                }
            }
            for (int r = 1; r <= 2; r++)
                send(r, join("GSTART", id, r, first, players[1].name, players[2].name, start, room.formatId,
                        room.timeLimit, room.minutes, room.id), null);
            for (int owner = 1; owner <= 2; owner++) {
                List<Integer> lrig = decks.get(owner + "LRIG");
                StringBuilder shown = new StringBuilder("GDECK|" + owner + "|LRIG"), hidden = new StringBuilder(shown);
                for (int cardId : lrig) {
                    shown.append('|').append(shortData(cardId, true));
                    hidden.append('|').append(cardId);
                }
                for (int r = 1; r <= 2; r++) {
                    send(r, "GDECK|" + owner + "|MAIN|" + decks.get(owner + "MAIN").size(), null);
                    send(r, (r == owner ? shown : hidden).toString(), shown.toString());
                }
            }
            broadcast(room.line());
            System.out.println("Game " + id + " started in room " + room.id + ": " + players[1].name + " vs "
                    + players[2].name + ", first " + players[first].name);
        }

        /** Sends a packet to a player and records it; what the host gets also goes to spectators (specLine if set). */
        void send(int r, String line, String specLine)
        {
            streams.get(r).add(line);
            players[r].send(line);
            if (r == 1) {
                streams.getFirst().add(specLine != null ? specLine : line);
                for (Client spectator : spectators)
                    spectator.send(specLine != null ? specLine : line);
            }
        }

        String shortData(int cardId, boolean isShown)
        {
            return cardId != 0 && isShown ? cardId + ":" + imageSets.get(cardId) : String.valueOf(cardId);
        }

        /**
         * The k-th request of a token under an order id from either client is the same request: done once. A request
         * with card id 0 (RQD, RET) waits for the other client's, and the one that names a card decides.
         */
        void request(int r, String[] p)
        {
            String key = p[0] + "|" + p[1] + "|" + counts.merge(r + "|" + p[0] + "|" + p[1], 1, Integer::sum);
            Integer result = results.get(key);
            if (result == null) {
                String[] other = held.remove(key);
                boolean hasId = p[0].equals("SHUF") || Integer.parseInt(p[5]) != 0;
                if (other == null && !hasId) {
                    held.put(key, p);
                    return;
                }
                String[] decided = hasId ? p : other;
                result = switch (p[0]) {
                    case "RQD" -> takeCard(decided);
                    case "RET" -> putBack(decided);
                    default -> shuffle(decided);
                };
                results.put(key, result);
                if (other != null)
                    answer(3 - r, other, result);
            }
            answer(r, p, result);
        }

        void answer(int r, String[] p, int result)
        {
            if (p[0].equals("RQD")) { // image set shown as the request's visibility allows
                boolean isShown = p[6].equals("ALL") || (p[6].equals("OWNER") && r == Integer.parseInt(p[2]));
                send(r, "RQD|" + p[1] + "|" + shortData(result, isShown), "RQD|" + p[1] + "|" + shortData(result, true));
            } else
                send(r, p[0] + "|" + p[1] + (p[0].equals("SHUF") ? "|" + result : ""), null);
        }

        // RQD|orderId|roleId|location|position|cardId|visibility: the card's id (0 when the deck is empty)
        int takeCard(String[] p)
        {
            int cardId = Integer.parseInt(p[5]);
            boolean isDeck = p[3].startsWith("DECK");
            List<Integer> ids = decks.get(p[2] + (p[3].equals("DECK_LRIG") ? "LRIG" : "MAIN"));
            if (cardId != 0 || ids == null || ids.isEmpty()) { // a card named anywhere but in its deck has left it
                decks.values().forEach(list -> list.remove((Integer) cardId));
                return cardId;
            }
            if (isDeck)
                return p[4].equals("BOTTOM") ? ids.removeLast() : ids.removeFirst();
            // an anonymous card that left the main deck unseen (e.g. into the life cloth)
            Integer id = unknown(ids);
            ids.remove(id);
            return id;
        }

        // RET|orderId|roleId|deckType|position|cardId: the id goes back to the top or bottom (an unknown one for id 0)
        int putBack(String[] p)
        {
            Integer cardId = Integer.valueOf(p[5]);
            List<Integer> ids = decks.get(p[2] + p[3]);
            if (cardId == 0 && ids.isEmpty())
                return 0;
            if (cardId == 0)
                cardId = unknown(ids);
            else
                known.add(cardId);
            Integer id = cardId;
            decks.values().forEach(list -> list.remove(id));
            ids.add(p[4].equals("BOTTOM") ? ids.size() : 0, id);
            return 0;
        }

        // SHUF|orderId|roleId|deckType[|range|position]: range -1 = the whole deck; answers the deck's size
        int shuffle(String[] p)
        {
            List<Integer> ids = decks.get(p[2] + p[3]);
            int range = p.length > 5 ? Integer.parseInt(p[4]) : -1, count = range < 0 ? ids.size() : Math.min(range, ids.size());
            List<Integer> part = p.length > 5 && p[5].equals("BOTTOM") ? ids.subList(ids.size() - count, ids.size()) : ids.subList(0, count);
            Collections.shuffle(part, RANDOM);
            known.removeAll(part);
            return ids.size();
        }

        // the first id from the top that no player saw in the deck since its last shuffle, else the bottom one
        Integer unknown(List<Integer> ids)
        {
            return ids.stream().filter(id -> !known.contains(id)).findFirst().orElse(ids.getLast());
        }

        void onPacket(Client client, String[] p, String line)
        {
            if (isOver)
                return;
            int r = client.role;
            switch (p[0]) {
                case "RQD", "RET", "SHUF" -> request(r, p);
                case "RQDINFO" -> { // RQDINFO|orderId|chunkId: own main deck from the top, 10 a chunk
                    List<Integer> ids = decks.get(r + "MAIN");
                    int from = Integer.parseInt(p[2]) * 10;
                    StringBuilder info = new StringBuilder("DINFO");
                    for (int i = from; i >= 0 && i < Math.min(from + 10, ids.size()); i++) {
                        info.append('|').append(shortData(ids.get(i), true));
                        known.add(ids.get(i));
                    }
                    send(r, info.length() > 5 ? info.toString() : "DINFO|0", null);
                }
                case "SURR" -> end(3 - r, END_SURRENDER);
                case "TOUT" -> end(3 - r, END_TIME_LIMIT);
                case "GAMEEND" -> end(Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                default -> { // a choice TOKEN|orderId|...: echoed to both players
                    if (p.length > 1 && p[1].matches("\\d+")) {
                        send(1, line, null);
                        send(2, line, null);
                    } else
                        System.out.println("Unknown packet from " + client.name + ": " + line);
                }
            }
        }

        /** Replay data of a stream: header, Info line, packets. */
        String replay(int stream, int winner, int reason)
        {
            int r = stream == 0 ? 1 : stream;
            String header = join("O!b", players[r].version, players[r].name, players[3 - r].name, r, id, room.formatId, start);
            String info = join("Info", 0, winner == 0 ? "" : winner == r, "", "", "", "", "", "", 0, 0, "", "", reason);
            return header + "\n" + info + "\n" + String.join("\n", streams.get(stream)) + "\n";
        }

        void addSpectator(Client client)
        {
            String checksum = store(replay(0, 0, END_NORMAL));
            client.game = this;
            client.role = 0;
            client.send(join("SPEC", "!1", room.id, checksum));
            spectators.add(client);
            broadcast(room.line());
        }

        void end(int winner, int reason)
        {
            if (isOver)
                return;
            isOver = true;
            String line = join("GEND", winner, reason);
            for (int stream = 0; stream <= 2; stream++)
                streams.get(stream).add(line);
            for (int r = 1; r <= 2; r++) {
                players[r].send(join(line, store(replay(r, winner, reason))));
                players[r].game = null;
                players[r].room = null;
                players[r].deck = null;
                players[r].role = 0;
            }
            String checksum = store(replay(0, winner, reason));
            for (Client spectator : spectators) {
                spectator.send(join(line, checksum));
                spectator.game = null;
            }
            rooms.remove(room.id);
            broadcast("ROOMDEL|" + room.id);
            System.out.println("Game " + id + " ended: winner " + winner + ", reason " + reason);
        }
    }
}
