package open.batoru;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javafx.stage.FileChooser;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.networking.UtilHash;
import open.batoru.parsers.LanguageParser;
import open.batoru.parsers.SettingsParser;
import open.batoru.ui.UI;

/**
 * Singleton used to store game-wide settings, which are loaded and saved
 * through a SettingsParser.
 */
public final class Settings
{
    /**
     * Determines the source of a specific deck file used by the game.
     */
    public static enum DeckSource
    {
        /**Deck management or testing deck*/
        EDIT,
        /**Deck used in ranked and public games*/
        PLAY,
        ;
    }

    /**
     * Singleton instance of this class.
     */
    public static final Settings INSTANCE = new Settings();

    private String gameVersionClient;
    private String autoUpdateServiceHash;
    private String gameLang;
    private SettingsParser parser;
    private final EnumMap<DeckSource, Deck> decks = new EnumMap<>(DeckSource.class);
    private boolean attemptedDeckSyncWhileWaitingInRoom;

    private Settings()
    {
    }

    /**
     * Initializes the settings, the game language and the current decks.
     */
    public void init()
    {
        if (parser != null)
            return; //if this has already been called once or more, don't repeat

        //get game version from the jar manifest
        try (JarInputStream jarStream = new JarInputStream(getClass().getProtectionDomain()
                .getCodeSource().getLocation().openStream()))
        {
            Manifest manifest = jarStream.getManifest();
            if (manifest != null)
            {
                Attributes attr = manifest.getMainAttributes();
                gameVersionClient = attr.getValue("Client-Version");
            }
            else
                System.err.println("Error: Couldn't find MANIFEST.MF in the JAR file.");
        }
        catch (IOException ex) {
            System.err.println("Error: Couldn't read the JAR file or open it.");
        }

        autoUpdateServiceHash = UtilHash.generateFileHash(Path.of("downloads/update.jar"));

        parser = new SettingsParser();
        gameLang = parser.getValue("LANG");
        LanguageParser.gatherAvailableLanguages();
        LanguageParser.load(gameLang);

        File deckFile = new File(parser.getValue("DECK"));
        decks.put(DeckSource.EDIT, new Deck(deckFile));
        decks.put(DeckSource.PLAY, new Deck(deckFile));

        clearTempFiles();
    }

    private boolean areDecksSynced()
    {
        return decks.get(DeckSource.EDIT).getSourceFileName()
                .equals(decks.get(DeckSource.PLAY).getSourceFileName());
    }

    private boolean isNotWaitingInRoom()
    {
        return Player.getCurrentRoom() == null
                || (Game.getCurrentGame() != null && Game.getCurrentGame().isActiveGame());
    }

    /**
     * Displays a file selection dialog to load another deck file.
     * 
     * @param deckSource Indication if this is for the edit deck or the play deck
     */
    public void loadDeckFile(DeckSource deckSource)
    {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Load Deck");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Deck File", "*.deck"));
        fileChooser.setInitialDirectory(new File("decks/"));
        File deckFile = fileChooser.showOpenDialog(Main.getStage());

        if (deckFile != null)
        {
            boolean wasSynced = areDecksSynced() || attemptedDeckSyncWhileWaitingInRoom;

            loadNewDeck(deckSource, deckFile);

            if (deckSource == DeckSource.EDIT)
            {
                UI.getTabDeck().getDeckBuilder().reloadDeck();
                UI.getTabDeck().updateCurrentDeckFileName();

                if (wasSynced) {
                    if (isNotWaitingInRoom())
                    {
                        loadNewDeck(DeckSource.PLAY, deckFile); //keep the play deck synced with the edit deck
                        UI.getTabRooms().getControls().updateCurrentDeckFileName();
                        attemptedDeckSyncWhileWaitingInRoom = false;
                    }
                    else //mark for sync to happen after room exit
                        attemptedDeckSyncWhileWaitingInRoom = true;
                }
            }
            else
            {
                UI.getTabRooms().getControls().updateCurrentDeckFileName();
                attemptedDeckSyncWhileWaitingInRoom = false;
            }
        }
    }

    /**
     * Displays a file selection dialog to save the current deck
     */
    public void saveDeckFile()
    {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Deck");
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Deck File", "*.deck"));
            try {
                Path directory = Path.of("decks/");
                if (!Files.exists(directory))
                    Files.createDirectory(directory);
                fileChooser.setInitialDirectory(directory.toFile());
            }
            catch (IOException ex) {
                fileChooser.setInitialDirectory(new File("."));
            }
            File newFile = fileChooser.showSaveDialog(Main.getStage());
            
            if (newFile != null)
            {
                if (!newFile.getPath().endsWith(".deck")) {
                    newFile = new File(newFile.getPath() + ".deck");
                }

                try (BufferedWriter writer = new BufferedWriter(new FileWriter(newFile)))
                {
                    List<String> deckList = decks.get(DeckSource.EDIT).getDeckList();
                    for (String imageSet : deckList) {
                        writer.append(imageSet);
                        writer.newLine();
                    }
                }

                if (areDecksSynced() || attemptedDeckSyncWhileWaitingInRoom) {
                    //if the play deck is the same as the edit deck, they need to stay synced
                    if (isNotWaitingInRoom())
                    {
                        loadNewDeck(DeckSource.PLAY, newFile);
                        UI.getTabRooms().getControls().updateCurrentDeckFileName();
                        attemptedDeckSyncWhileWaitingInRoom = false;
                    }
                    else
                    {
                        //if we're in a room, mark the sync to happen after the room exits
                        attemptedDeckSyncWhileWaitingInRoom = true;
                        //but, to give some reactivity to the change, we'll at least try to update the UI
                        if (areDecksSynced() && UI.getTabRooms().getControls().isDeckLoadButtonDisabled())
                            UI.getTabRooms().getControls().updateCurrentDeckFileName(true);
                    }
                }
                loadNewDeck(DeckSource.EDIT, newFile);
                if (areDecksSynced() && UI.getTabRooms().getControls().isDeckLoadButtonDisabled())
                    UI.getTabRooms().getControls().updateCurrentDeckFileName(true);
                
                UI.getTabDeck().getDeckBuilder().reloadDeck();
                UI.getTabDeck().updateCurrentDeckFileName();
            }
        }
        catch (IOException ex) {
            System.err.println("Deck Error: " + ex.getMessage());
        }
    }

    /**
     * Reloads the current deck.
     * 
     * @param deckSource Source of the deck
     */
    public void reloadDeck(DeckSource deckSource) {
        loadNewDeck(deckSource, decks.get(deckSource).getSourceFile());
    }

    private void loadNewDeck(DeckSource deckSource, File newDeckFile)
    {
        decks.put(deckSource, new Deck(newDeckFile));
        loadDeckCards(deckSource);
        parser.updateValue("DECK", newDeckFile.getPath());
        parser.writeSettings();
    }

    /**
     * Loads the cards for a deck from a deck file
     * 
     * @param deckSource Source of the deck
     */
    public void loadDeckCards(DeckSource deckSource)
    {
        Deck deck = decks.get(deckSource);
        try (BufferedReader reader = new BufferedReader(new FileReader(deck.getSourceFile())))
        {
            String imageSet;
            while ((imageSet = reader.readLine()) != null) {
                if (!imageSet.isEmpty()) {
                    if (deck.addCard(imageSet) == -1) {
                        System.err.println("Warning: Attempted to load an invalid card from deck ("
                                + imageSet + "). Ignored.");
                    }
                }
            }
        }
        catch (IOException ex) {
            System.err.println("Deck Error: " + ex.getMessage());
        }
    }

    private void clearTempFiles()
    {
        Path pathTemp = Path.of("downloads/temp");
        try (Stream<Path> pathStream = Files.walk(pathTemp))
        {
            pathStream.sorted(Comparator.reverseOrder()).forEach(path -> {
                try {
                    if (Files.isRegularFile(path) && path.toString().endsWith(".replay")) {
                        Files.delete(path);
                    }
                    else if (Files.isDirectory(path) && path != pathTemp)
                    {
                        try (Stream<Path> subStream = Files.list(path)) {
                            if (subStream.findAny().isEmpty()) {
                                Files.delete(path);
                            }
                        }
                    }
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());
                }
            });
        }
        catch (IOException ex) {
            System.err.println(ex.getMessage());
        }
    }

    /**
     * Retrieves the parser used for the game settings.
     * @return Instance of SettingsParser
     */
    public SettingsParser getParser()
    {
        return parser;
    }
    
    /**
     * Updates the current game language
     * 
     * @param lang Language identifier
     */
    public void setGameLanguage(String lang)
    {
        parser.updateValue("LANG", lang);
        parser.writeSettings();
    }
    
    /**
     * Determines if card preview should always show the image set of the card.
     * 
     * @return Flag for the setting
     */
    public boolean shouldAlwaysShowImageSetInPreview()
    {
        return parser.getValue("ALWAYS_SHOW_PREVIEW_IMAGESET").equals("1");
    }
    
    /**
     * Sets if card preview should always show the image set of the card
     * @param set Shows image set if true
     */
    public void setShouldAlwaysShowImageSetInPreview(boolean set)
    {
        parser.updateValue("ALWAYS_SHOW_PREVIEW_IMAGESET", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should display an animation when switching between
     * turn phases or not.
     * @return Flag for the setting
     */
    public boolean shouldPlayPhaseAnimation()
    {
        return parser.getValue("PLAY_ANI_PHASE").equals("1");
    }
    
    /**
     * Sets if the game should display an animation when switching between
     * turn phases or not.
     * @param set Animation is displayed if true
     */
    public void setShouldPlayPhaseAnimation(boolean set)
    {
        parser.updateValue("PLAY_ANI_PHASE", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should save replays automatically.
     * @return Flag for the setting
     */
    public boolean shouldAutoSaveReplays()
    {
        return parser.getValue("AUTO_SAVE_REPLAYS").equals("1");
    }
    
    /**
     * Sets if the game should auto-save replays.
     * @param set Auto-saves matches if true
     */
    public void setShouldAutoSaveReplays(boolean set)
    {
        parser.updateValue("AUTO_SAVE_REPLAYS", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if in-game chat messages should be muted.
     * @return Flag for the setting
     */
    public boolean shouldMuteInGameChat()
    {
        return parser.getValue("MUTE_GAME_CHAT").equals("1");
    }
    
    /**
     * Sets if in-game chat messages should be muted.
     * @param set Mutes in-game chat if true
     */
    public void setShouldMuteInGameChat(boolean set)
    {
        parser.updateValue("MUTE_GAME_CHAT", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the dark UI theme is being used.
     * @return Flag for the setting
     */
    public boolean isUsingDarkTheme()
    {
        return parser.getValue("UI_THEME").equals("dark");
    }
    
    /**
     * Sets the theme of the game.
     * @param set Uses the dark theme if true
     */
    public void setUseDarkTheme(boolean set)
    {
        parser.updateValue("UI_THEME", set ? "dark" : "default");
        parser.writeSettings();
    }
    
    /**
     * Obtains the pixel size used for card text in the UI
     * @return Text size in pixels
     */
    public int getUITextSize()
    {
        return parser.getIntegerValue("UI_CARD_TEXT_SIZE");
    }
    
    /**
     * Determines if the game should automatically confirm a SIGNI zone
     * selection when placing SIGNI cards on the field.
     * @return Flag for the setting
     */
    public boolean shouldAutoConfirmSIGNIPlacement()
    {
        return parser.getValue("AUTO_CONFIRM_SIGNI").equals("1");
    }
    
    /**
     * Sets if the game should automatically confirm a SIGNI zone selection when
     * placing SIGNI cards on the field.
     * @param set Auto-confirms the selection if true
     */
    public void setShouldAutoConfirmSIGNIPlacement(boolean set)
    {
        parser.updateValue("AUTO_CONFIRM_SIGNI", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should automatically confirm the use of Spell
     * cards.
     * @return Flag for the setting
     */
    public boolean shouldAutoConfirmSpellUsage()
    {
        return parser.getValue("AUTO_CONFIRM_SPELL").equals("1");
    }
    
    /**
     * Sets if the game should automatically confirm the use of Spell cards.
     * @param set Auto-confirms the usage if true
     */
    public void setShouldAutoConfirmSpellUsage(boolean set)
    {
        parser.updateValue("AUTO_CONFIRM_SPELL", set ? "1" : "0");
        parser.writeSettings();
    }

    /**
     * Determines if a confirmation choice should be automatically set when
     * activating actions on the field
     * @return Flag for the setting
     */
    public boolean shouldAutoConfirmActionActivation()
    {
        return parser.getValue("AUTO_CONFIRM_ACTION").equals("1");
    }
    
    /**
     * Sets if a confirmation choice should be set when activating actions on
     * the field
     * @param set Automatically confirms action use if true
     */
    public void setShouldAutoConfirmActionActivation(boolean set)
    {
        parser.updateValue("AUTO_CONFIRM_ACTION", set ? "1" : "0");
        parser.writeSettings();
    }

    /**
     * Determines if a confirmation choice should be automatically set when
     * using LRIG cards from the LRIG deck
     * @return Flag for the setting
     */
    public boolean shouldAutoConfirmUseFromLRIGDeck()
    {
        return parser.getValue("AUTO_CONFIRM_LRIG").equals("1");
    }
    
    /**
     * Sets if a confirmation choice should be set when using LRIG cards from
     * the LRIG deck
     * @param set Automatically confirms action use if true
     */
    public void setShouldAutoConfirmUseFromLRIGDeck(boolean set)
    {
        parser.updateValue("AUTO_CONFIRM_LRIG", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should automatically confirm selected cards.
     * @return Flag for the setting
     */
    public boolean shouldAutoConfirmChosenCards()
    {
        return parser.getValue("AUTO_CONFIRM_TARGETS").equals("1");
    }
    
    /**
     * Sets if the game should automatically confirm selected cards.
     * @param set Auto-confirms the selections if true
     */
    public void setShouldAutoConfirmChosenCards(boolean set)
    {
        parser.updateValue("AUTO_CONFIRM_TARGETS", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should automatically consider a question about
     * responding to a cut-in effect to be no.
     * @return Flag for the setting
     */
    public boolean shouldAutoSkipCutInResponse()
    {
        return parser.getValue("AUTO_SKIP_CUTIN").equals("1");
    }
    
    /**
     * Sets if the game should automatically consider a question about
     * responding to a cut-in effect to be no.
     * @param set Skips the question about cut-in responses if true
     */
    public void setShouldAutoSkipCutInResponse(boolean set)
    {
        parser.updateValue("AUTO_SKIP_CUTIN", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should automatically skip the SIGNI attack phase
     * @return Flag for the setting
     */
    public boolean shouldAutoSkipSIGNIAttackPhase()
    {
        return parser.getValue("AUTO_SKIP_SIGNI").equals("1");
    }
    
    /**
     * Sets if the game should automatically skip the SIGNI attack phase
     * @param set Automatically skips the SIGNI attack phase if true
     */
    public void setShouldAutoSkipSIGNIAttackPhase(boolean set)
    {
        parser.updateValue("AUTO_SKIP_SIGNI", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should automatically skip the LRIG attack phase
     * @return Flag for the setting
     */
    public boolean shouldAutoSkipLRIGAttackPhase()
    {
        return parser.getValue("AUTO_SKIP_LRIG").equals("1");
    }
    
    /**
     * Sets if the game should automatically skip the LRIG attack phase
     * @param set Automatically skips the LRIG attack phase if true
     */
    public void setShouldAutoSkipLRIGAttackPhase(boolean set)
    {
        parser.updateValue("AUTO_SKIP_LRIG", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should expand the ener payment window by
     * default.
     * @return Flag for the setting
     */
    public boolean shouldExpandEnerPay() {
        return parser.getValue("EXPAND_ENER_PAY").equals("1");
    }
    
    /**
     * Sets if the game should expand the ener payment window by default.
     * @param set Expands ener payment window if true
     */
    public void setShouldExpandEnerPay(boolean set) {
        parser.updateValue("EXPAND_ENER_PAY", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should reorder cards all at once instead of
     * confirming each ordering step.
     * @return Flag for the setting
     */
    public boolean shouldReorderAtOnce() {
        return parser.getValue("REORDER_AT_ONCE").equals("1");
    }
    
    /**
     * Sets if the game should reorder cards all at once instead of confirming
     * each ordering step.
     * @param set Reorders at once if true
     */
    public void setShouldReorderAtOnce(boolean set) {
        parser.updateValue("REORDER_AT_ONCE", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should notify users of relevant game events by
     * flashing the window
     * @return Flag for the setting
     */
    public boolean isNotificationWindowFlashEnabled() {
        return parser.getValue("NOTIFY_WINDOW_FLASH").equals("1");
    }
    
    /**
     * Sets if the game should notify users of relevant game events by flashing
     * the window
     * @param set Flashes the game window if true
     */
    public void setNotificationWindowFlashEnabled(boolean set) {
        parser.updateValue("NOTIFY_WINDOW_FLASH", set ? "1" : "0");
        parser.writeSettings();
    }
    
    /**
     * Determines if the game should notify users of relevant game events by
     * playing a sound.
     * @return Flag for the setting
     */
    public boolean isNotificationAlertSoundEnabled() {
        return parser.getValue("NOTIFY_ALERT_SOUND").equals("1");
    }
    
    /**
     * Sets if the game should notify users of relevant game events by playing
     * a sound
     * @param set Plays alert sounds if true
     */
    public void setNotificationAlertSoundEnabled(boolean set) {
        parser.updateValue("NOTIFY_ALERT_SOUND", set ? "1" : "0");
        parser.writeSettings();
    }

    /**
     * Retrieves the last remembered username used to log into the client
     * @return Username from the last login
     */
    public String getLastRememberedLoginUsername()
    {
        return parser.getValue("LAST_AUTH_REMEMBER_USERNAME");
    }

    /**
     * Retrieves the last remembered login key
     * @return Key from the last login
     */
    public String getLastRememberedLoginKey()
    {
        return parser.getValue("LAST_AUTH_REMEMBER_KEY");
    }

    /**
     * Updates the remembered username and key from the login window.
     * @param username Username obtained from a successful login
     * @param key Key obtained from a successful login
     */
    public void setLastRememberedLoginInfo(String username, String key)
    {
        parser.updateValue("LAST_AUTH_REMEMBER_USERNAME", username);
        parser.updateValue("LAST_AUTH_REMEMBER_KEY", key);
        parser.writeSettings();
    }

    /**
     * Forgets the login information remembered from the last login performed
     */
    public void forgetRememberedLoginInfo()
    {
        setLastRememberedLoginInfo("", "");
    }

    /**
     * Retrieves the last format selected in the deck builder.
     * @return Play format identifier
     */
    public int getLastSelectedDeckBuilderFormat()
    {
        return parser.getIntegerValue("LAST_DECK_FORMAT");
    }

    /**
     * Sets the last format selected in the deck builder.
     * @param id Play format identifier
     */
    public void setLastSelectedDeckBuilderFormat(int id)
    {
        parser.updateValue("LAST_DECK_FORMAT", String.valueOf(id));
        parser.writeSettings();
    }

    /**
     * Retrieves the client revision string obtained from "Client-Version"
     * attribute in the JAR manifest
     * @return Client revision string
     */
    public String getGameVersionClient()
    {
        return gameVersionClient;
    }
    
    /**
     * Retrieves the hash digest for the auto-update service application.
     * @return Hash digest
     */
    public String getAutoUpdateServiceHash()
    {
        return autoUpdateServiceHash;
    }
    
    /**
     * Retrieves the game language used by the client.
     * @return Language identifier
     */
    public String getGameLanguage()
    {
        return gameLang;
    }
    
    /**
     * Retrieves the loaded deck by the current player
     * @return Deck object storing all the cards in the current deck
     */
    public Deck getCurrentDeck()
    {
        return decks.get(DeckSource.EDIT);
    }
    
    /**
     * Retrieves the loaded deck by the current player for use in ranked and
     * public matches
     * @return Deck object storing all the cards in the play deck
     */
    public Deck getCurrentPlayDeck()
    {
        return decks.get(DeckSource.PLAY);
    }
    
    /**
     * Retrieves the animation speed setting.
     * @return Animation speed
     */
    public double getAnimationSpeed()
    {
        return parser.getDoubleValue("ANI_SPEED");
    }
}
