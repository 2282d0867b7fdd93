/*
 * Keeps the client's view of the server lobby and turns the user's clicks into lobby requests.
 * attach() registers handlers for the lobby packets. Room entries are kept in a map sorted by id
 * and shown in the list. Answers to create, join, leave, deck and spectate requests update
 * Player's current room and a status label. RoomControls enables its buttons from the list
 * selection and Player's current room, and the handlers that change either call update()
 * afterwards. A GSTART packet builds the room and Game, opens the game tab and hands the
 * connection to a game receiver; spectating downloads the game's data first and plays it as a
 * replay.
 */
package open.batoru.ui.rooms;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.util.StringConverter;

import open.batoru.Settings;
import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.rooms.Room;
import open.batoru.data.CardConst;
import open.batoru.networking.NetworkFrame;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.UsernameData;
import open.batoru.networking.service.GameDataDownloadService;
import open.batoru.parsers.LanguageParser;
import open.batoru.replays.ReplayDataParser;
import open.batoru.replays.ReplayStartProcedure;
import open.batoru.ui.UI;
import open.batoru.ui.UITab;

/**
 * Rooms tab: the server's rooms, where a player creates a room or joins one
 * with the play deck, or spectates a running game. Starts the live game when
 * the server does.
 */
public class UITabRooms extends UITab
{
    /**
     * A room of the server's list.
     */
    private record RoomEntry(int id, String host, String guest, int formatId, String timeLimit, int minutes,
            boolean isPlaying, int spectators)
    {
        /**
         * Reads eight data arguments in order: id, host, guest, format id, time limit name,
         * minutes, status and spectator count; only the status "PLAYING" marks a running game, and
         * a non-numeric id, format, minutes or count makes parseInt throw NumberFormatException.
         */
        static RoomEntry of(PacketParser packet)
        {
            return new RoomEntry(Integer.parseInt(packet.getDataArgument(0)), packet.getDataArgument(1),
                    packet.getDataArgument(2), Integer.parseInt(packet.getDataArgument(3)), packet.getDataArgument(4),
                    Integer.parseInt(packet.getDataArgument(5)), packet.getDataArgument(6).equals("PLAYING"),
                    Integer.parseInt(packet.getDataArgument(7)));
        }

        Room toRoom()
        {
            // Builds a Room from the entry's settings only, without player names; the format
            // lookup may give null, as toString() allows for.
            return new Room(id, CardConst.PlayFormat.getPlayFormatById(formatId), Room.TimeLimit.getByName(timeLimit), minutes);
        }

        @Override
        public String toString()
        {
            CardConst.PlayFormat format = CardConst.PlayFormat.getPlayFormatById(formatId);
            // Produces a line such as "#3   host - guest   |   format   |   time   |   status";
            // the guest part is left out while the guest is empty, an unknown format shows "?",
            // and a running game adds its spectator count.
            return "#" + id + "   " + UsernameData.getClean(host) + (guest.isEmpty() ? "" : " - " + UsernameData.getClean(guest))
                    + "   |   " + (format != null ? format.label : "?") + "   |   " + timeLimitText(Room.TimeLimit.getByName(timeLimit), minutes)
                    + "   |   " + (isPlaying ? LanguageParser.getString("UI_ROOMS_PLAYING") + " (" + spectators + " "
                    + LanguageParser.getString("UI_ROOMS_SPECTATORS") + ")" : LanguageParser.getString("UI_ROOMS_WAITING"));
        }
    }

    /**
     * The tab's controls: the play deck, creating, joining, leaving and
     * spectating rooms.
     */
    public class RoomControls extends VBox
    {
        private final Label labelDeck = new Label();
        private final Button buttonLoadDeck = new Button(LanguageParser.getString("UI_ROOMS_DECK_LOAD"));
        private final ComboBox<CardConst.PlayFormat> boxFormat = new ComboBox<>();
        private final ComboBox<Room.TimeLimit> boxTimeLimit = new ComboBox<>();
        /**
         * Minutes range from 1 to 60, starting at 10.
         */
        private final Spinner<Integer> spinnerMinutes = new Spinner<>(1, 60, 10);
        private final Button buttonCreate = new Button(LanguageParser.getString("UI_ROOMS_CREATE"));
        private final Button buttonJoin = new Button(LanguageParser.getString("UI_ROOMS_JOIN"));
        private final Button buttonSpectate = new Button(LanguageParser.getString("UI_ROOMS_SPECTATE"));
        private final Button buttonLeave = new Button(LanguageParser.getString("UI_ROOMS_LEAVE"));
        private final Label labelStatus = new Label();
        /**
         * Set when the play deck's file changed while in a room; leaveRoom() then reloads the
         * deck.
         */
        private boolean isDeckOutdated;

        private RoomControls()
        {
            buttonLoadDeck.setOnAction(e -> Settings.INSTANCE.loadDeckFile(Settings.DeckSource.PLAY));
            updateCurrentDeckFileName();

            boxFormat.getItems().setAll(CardConst.PlayFormat.values());
            boxFormat.setConverter(converter(format -> format.label));
            CardConst.PlayFormat format = CardConst.PlayFormat.getPlayFormatById(Settings.INSTANCE.getLastSelectedDeckBuilderFormat());
            // Starts on the last format saved in Settings, or on the first format when the saved
            // id matches none.
            boxFormat.getSelectionModel().select(format != null ? format : CardConst.PlayFormat.values()[0]);
            boxFormat.valueProperty().addListener((obs, oldValue, newValue) ->
                    Settings.INSTANCE.setLastSelectedDeckBuilderFormat(newValue.id));
            boxTimeLimit.getItems().setAll(Room.TimeLimit.values());
            // Passing -1 minutes keeps minutes out of the drop-down labels.
            boxTimeLimit.setConverter(converter(timeLimit -> timeLimitText(timeLimit, -1)));
            boxTimeLimit.getSelectionModel().select(Room.TimeLimit.NONE);
            // Minutes matter only with a time limit, so the spinner is disabled while NONE is
            // chosen.
            spinnerMinutes.disableProperty().bind(boxTimeLimit.valueProperty().isEqualTo(Room.TimeLimit.NONE));
            spinnerMinutes.setPrefWidth(70);

            // Create and join need a non-empty main deck; spectate and leave don't, as the second
            // argument of request() says.
            buttonCreate.setOnAction(e -> request(() -> Player.getNetworkFrame().createRoom(boxFormat.getValue().id,
                    boxTimeLimit.getValue().name(), spinnerMinutes.getValue()), true));
            // The selected entry is read at click time; update() keeps Join and Spectate disabled
            // while nothing is selected.
            buttonJoin.setOnAction(e -> request(() -> Player.getNetworkFrame().joinRoom(listRooms.getSelectionModel().getSelectedItem().id()), true));
            buttonSpectate.setOnAction(e -> request(() -> Player.getNetworkFrame().spectateRoom(listRooms.getSelectionModel().getSelectedItem().id()), false));
            buttonLeave.setOnAction(e -> request(() -> Player.getNetworkFrame().leaveRoom(), false));

            HBox lineDeck = new HBox(10, new Label(LanguageParser.getString("UI_ROOMS_DECK")), labelDeck, buttonLoadDeck);
            HBox lineCreate = new HBox(10, new Label(LanguageParser.getString("UI_ROOMS_FORMAT")), boxFormat,
                    new Label(LanguageParser.getString("UI_ROOMS_TIME_LIMIT")), boxTimeLimit, spinnerMinutes, buttonCreate);
            HBox lineRoom = new HBox(10, buttonJoin, buttonSpectate, buttonLeave, labelStatus);
            for (HBox line : new HBox[] {lineDeck, lineCreate, lineRoom})
                line.setAlignment(Pos.CENTER_LEFT);
            getChildren().setAll(lineDeck, lineCreate, lineRoom);
            setSpacing(10);
        }

        /**
         * Shows the file name of the play deck.
         */
        public void updateCurrentDeckFileName()
        {
            // Passing false also clears the outdated flag.
            updateCurrentDeckFileName(false);
        }

        /**
         * Shows the file name of the play deck.
         *
         * @param isOutdated True when the file changed while the deck is used
         * in a room: the deck is read again after leaving the room
         */
        public void updateCurrentDeckFileName(boolean isOutdated)
        {
            isDeckOutdated = isOutdated;
            labelDeck.setText(Settings.INSTANCE.getCurrentPlayDeck().getSourceFileName()
                    + (isOutdated ? " " + LanguageParser.getString("UI_ROOMS_DECK_OUTDATED") : ""));
        }

        /**
         * True while in a room, as update() sets it.
         */
        public boolean isDeckLoadButtonDisabled()
        {
            return buttonLoadDeck.isDisabled();
        }

        private void update()
        {
            RoomEntry selected = listRooms.getSelectionModel().getSelectedItem();
            // Every button state is derived from the selection and Player's current room,
            // recomputed on each call.
            boolean isInRoom = Player.getCurrentRoom() != null;
            buttonLoadDeck.setDisable(isInRoom);
            buttonCreate.setDisable(isInRoom);
            // Join requires a selected room that is not playing and whose guest field is empty.
            buttonJoin.setDisable(isInRoom || selected == null || selected.isPlaying() || !selected.guest().isEmpty());
            buttonSpectate.setDisable(isInRoom || selected == null || !selected.isPlaying());
            // Leave stays disabled during an active game, even while in a room.
            buttonLeave.setDisable(!isInRoom || (Game.getCurrentGame() != null && Game.getCurrentGame().isActiveGame()));
        }

        private void showStatus(String text, boolean isError)
        {
            labelStatus.setText(text);
            // Shows errors in red and other messages in gray.
            labelStatus.setTextFill(isError ? Color.RED : Color.GRAY);
        }
    }

    private interface Request
    {
        /**
         * Wraps a send call so request() can catch its UnknownHostException in one place.
         */
        void send() throws UnknownHostException;
    }

    /**
     * Keyed by room id; TreeMap keeps values in ascending id order, which becomes the order of the
     * list.
     */
    private final Map<Integer, RoomEntry> rooms = new TreeMap<>();
    private final ListView<RoomEntry> listRooms = new ListView<>();
    /**
     * Declared after listRooms, which RoomControls' handlers and update() read through the outer
     * instance.
     */
    private final RoomControls controls = new RoomControls();

    public UITabRooms()
    {
        listRooms.setPlaceholder(new Label(LanguageParser.getString("UI_ROOMS_EMPTY")));
        // Each selection change re-evaluates the buttons.
        listRooms.getSelectionModel().selectedItemProperty().addListener((obs, oldValue, newValue) -> controls.update());
        // Sets the button states once before any packet arrives, with an empty list and no room.
        controls.update();
        addToTab(listRooms, Position.CENTER, new Insets(10, 10, 0, 10));
        addToTab(controls, Position.BOTTOM, new Insets(10));
    }

    public RoomControls getControls()
    {
        return controls;
    }

    /**
     * Handles the lobby packets of a connection.
     */
    public void attach(NetworkFrame frame)
    {
        // A ROOM packet adds a new entry or replaces the one with the same id; for the room the
        // player is in, the spectator count is also copied into the current Room's property.
        frame.setPacketHandler("ROOM", packet -> {
            RoomEntry entry = RoomEntry.of(packet);
            rooms.put(entry.id(), entry);
            if (Player.getCurrentRoom() != null && Player.getCurrentRoom().getRoomId() == entry.id())
                Player.getCurrentRoom().getSpectatorCountProperty().set(entry.spectators());
            updateList();
        });
        // When the deleted room is the player's own, the player leaves it locally, with no LEAVE
        // request sent.
        frame.setPacketHandler("ROOMDEL", packet -> {
            int roomId = Integer.parseInt(packet.getDataArgument(0));
            rooms.remove(roomId);
            if (Player.getCurrentRoom() != null && Player.getCurrentRoom().getRoomId() == roomId)
                leaveRoom();
            updateList();
        });
        // Create and join answers are handled alike, since both put the player in a room.
        frame.setPacketHandler("CREATE", packet -> onRoomEntered(packet));
        frame.setPacketHandler("JOIN", packet -> onRoomEntered(packet));
        frame.setPacketHandler("LEAVE", packet -> {
            if (isSuccess(packet)) {
                leaveRoom();
                controls.showStatus("", false);
            }
        });
        // isSuccess shows any error in the status label; its boolean result is ignored here.
        frame.setPacketHandler("DECK", this::isSuccess); // only errors are answered
        frame.setPacketHandler("SPEC", this::onSpectate);
        frame.setPacketHandler("GSTART", this::startGame);
    }

    /**
     * Forgets the rooms once the connection is lost.
     */
    public void onDisconnected()
    {
        // Without a connection, the list and the current room are both dropped locally.
        rooms.clear();
        if (Player.getCurrentRoom() != null)
            leaveRoom();
        updateList();
    }

    private void request(Request request, boolean needsDeck)
    {
        // Checks the main part only; when it is empty, the request is not sent and an error is
        // shown.
        if (needsDeck && Settings.INSTANCE.getCurrentPlayDeck().getDeckList(Deck.DeckType.MAIN).isEmpty()) {
            controls.showStatus(LanguageParser.getString("UI_ROOMS_ERROR_DECK_EMPTY"), true);
            return;
        }
        try {
            request.send();
        }
        catch (UnknownHostException ex) {
            controls.showStatus(LanguageParser.getString("UI_ROOMS_ERROR_CONNECTION"), true);
        }
    }

    private boolean isSuccess(PacketParser packet)
    {
        // Success is a first argument of exactly "!1"; any other packet is an error whose text key
        // is UI_ROOMS_ERROR_ plus the second argument (a second argument X gives
        // UI_ROOMS_ERROR_X), or the bare prefix when there is none.
        if (packet.getDataArgsNum() >= 1 && packet.getDataArgument(0).equals("!1"))
            return true;
        controls.showStatus(LanguageParser.getString("UI_ROOMS_ERROR_" + (packet.getDataArgsNum() >= 2 ? packet.getDataArgument(1) : "")), true);
        return false;
    }

    // room created or joined: the server gets the play deck
    private void onRoomEntered(PacketParser packet)
    {
        if (!isSuccess(packet))
            return;
        // The second data argument holds the room id.
        int roomId = Integer.parseInt(packet.getDataArgument(1));
        RoomEntry entry = rooms.get(roomId);
        // A room missing from the list gets a placeholder with no format and no time limit.
        Player.setCurrentRoom(entry != null ? entry.toRoom() : new Room(roomId, null, Room.TimeLimit.NONE, 0));
        controls.showStatus(LanguageParser.getString("UI_ROOMS_IN_ROOM") + " #" + roomId, false);
        controls.update();
        // The deck check was done before the create or join request, so it is skipped here.
        request(() -> Player.getNetworkFrame().sendDeck(Settings.INSTANCE.getCurrentPlayDeck()), false);
    }

    private void leaveRoom()
    {
        Player.setCurrentRoom(null);
        // Reads the deck file again only if it changed while in the room;
        // updateCurrentDeckFileName() below then clears the flag.
        if (controls.isDeckOutdated)
            Settings.INSTANCE.reloadDeck(Settings.DeckSource.PLAY);
        controls.updateCurrentDeckFileName();
        controls.update();
    }

    private void updateList()
    {
        // setAll replaces every item, and a record compares all its fields, so an entry whose
        // spectators or guest changed no longer equals the old one; the selection is restored by
        // looking the id up again, so a room that gets a guest stays selected.
        RoomEntry selected = listRooms.getSelectionModel().getSelectedItem();
        listRooms.getItems().setAll(rooms.values());
        if (selected != null && rooms.containsKey(selected.id()))
            listRooms.getSelectionModel().select(rooms.get(selected.id()));
        controls.update();
    }

    // the backlog of the spectated game is downloaded, then played; its live packets follow
    private void onSpectate(PacketParser packet)
    {
        if (!isSuccess(packet))
            return;
        int roomId = Integer.parseInt(packet.getDataArgument(1));
        // Data arguments: 1 is the room id, 2 the checksum of the game data to download.
        String checksum = packet.getDataArgument(2);
        RoomEntry entry = rooms.get(roomId);
        controls.showStatus(LanguageParser.getString("UI_ROOMS_SPECTATE_LOADING"), false);
        // The service fetches the data by checksum and hands the file path to this callback once
        // start() has launched it.
        new GameDataDownloadService(checksum, path -> {
            controls.showStatus("", false);
            ReplayDataParser replayData = new ReplayDataParser(path);
            replayData.parse();
            // A room absent from the list is rebuilt from the replay's format, with no time limit.
            Room room = entry != null ? entry.toRoom() : new Room(roomId, replayData.getPlayFormat(), Room.TimeLimit.NONE, 0);
            room.getSpectatorCountProperty().set(entry != null ? entry.spectators() : 0); // the others
            ReplayStartProcedure.playAsSpectator(replayData, room);
            // Sets the checksum only if playAsSpectator made a game for this same Room object the
            // current game.
            if (Game.getCurrentGame() != null && Game.getCurrentGame().getRoom() == room)
                Game.getCurrentGame().setSourceReplayChecksum(checksum);
        }).start();
    }

    // GSTART|gameId|ownRoleId|firstRoleId|hostName|guestName|startMillis|formatId|timeLimitName|minutes|roomId
    private void startGame(PacketParser packet)
    {
        int gameId = Integer.parseInt(packet.getDataArgument(0));
        Game.GamePlayerRole role = Game.GamePlayerRole.getRoleById(Integer.parseInt(packet.getDataArgument(1)));
        // Arguments 3 and 4 are the host and guest names; the role at argument 1 decides which one
        // is this player's.
        String nameHost = UsernameData.getClean(packet.getDataArgument(3));
        String nameGuest = UsernameData.getClean(packet.getDataArgument(4));
        // Arguments 9, 6, 7 and 8 give the room id, format id, time limit name and minutes, as
        // listed above.
        Room room = new Room(Integer.parseInt(packet.getDataArgument(9)),
                CardConst.PlayFormat.getPlayFormatById(Integer.parseInt(packet.getDataArgument(6))),
                Room.TimeLimit.getByName(packet.getDataArgument(7)), Integer.parseInt(packet.getDataArgument(8)));
        room.getPlayerData(Game.GamePlayerRole.HOST).setPlayerName(nameHost);
        room.getPlayerData(Game.GamePlayerRole.GUEST).setPlayerName(nameGuest);
        Player.setCurrentRoom(room);
        controls.showStatus("", false);

        // Own name comes first: a GUEST role gives "guest vs host".
        UI.getTabGame().prepareNewGame(role == Game.GamePlayerRole.HOST ? nameHost : nameGuest,
                role == Game.GamePlayerRole.HOST ? nameGuest : nameHost);
        Game game = new Game(Game.FLAG_ACTIVE, gameId, role, room);
        Game.setCurrentGame(game);
        // Must follow prepareNewGame(), which sets the title to ": host vs guest"; the game id is
        // then appended, so game 42 adds " [#42]".
        UI.setTabInfo(UI.getTabGame(), UI.getTabInfo(UI.getTabGame()) + " [#" + gameId + "]");
        game.setGameState(Game.GameState.GAME_SETUP);
        // initNewGame() reads Game.getCurrentGame() for the room and the player role, so
        // setCurrentGame() has to come first.
        UI.getTabGame().initNewGame();
        // From here on, game packets go to the game receiver on the same connection.
        Player.getNetworkFrame().startGameReceiver(new RedirectedReceiver(Player.getNetworkFrame()));
        // Re-evaluates the buttons now that a game exists, as Leave depends on whether it is
        // active.
        controls.update();
        game.initStartActions();
    }

    private static String timeLimitText(Room.TimeLimit timeLimit, int minutes)
    {
        // The key is UI_ROOMS_TIME_ plus the limit's name; minutes are appended only for a limit
        // other than NONE and for minutes of 0 or more, so 10 gives "<text> 10 min".
        String text = LanguageParser.getString("UI_ROOMS_TIME_" + timeLimit.name());
        return timeLimit == Room.TimeLimit.NONE || minutes < 0 ? text : text + " " + minutes + " min";
    }

    private static <T> StringConverter<T> converter(Function<T, String> toText)
    {
        return new StringConverter<>() {
            @Override
            public String toString(T object)
            {
                // Null values, as with an empty selection, show as empty text.
                return object != null ? toText.apply(object) : "";
            }

            @Override
            public T fromString(String string)
            {
                // Text is never turned back into a value, since the boxes are only picked from,
                // never typed in.
                return null;
            }
        };
    }
}
