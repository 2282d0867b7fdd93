/*
 * Reads a replay file into memory, checks its pipe-separated header and an optional "Info" summary
 * line, and exposes the values through getters. Callers construct it with a path, call parse()
 * once, then check getParseResult() before using anything else. Until parse() runs, every field
 * keeps its default. On failure, fields set before the failing step stay set. On SUCCESS,
 * getData() returns the remaining lines with the header and Info line removed, ready for a game
 * receiver.
 */
package open.batoru.replays;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.data.CardConst;
import open.batoru.parsers.LanguageParser;

public class ReplayDataParser {

    /**
     * Uses the same encoding that parse() applies to a version, major*10000 + minor*100 + patch,
     * so 1300 is 0.13.0; the string constant below is the form shown to the user.
     */
    public static final int MIN_SUPPORTED_REPLAY_VERSION = 1300;
    public static final String MIN_SUPPORTED_REPLAY_VERSION_STRING = "0.13.0-beta";

    public enum ParseResult {
        FAILED_TO_READ, INVALID_FORMAT, VERSION_NOT_SUPPORTED, SUCCESS;
    }

    /**
     * Info field 13 stores the ordinal, so the declaration order here is part of the file format,
     * and reordering or inserting constants changes how existing replays decode. Each label is
     * resolved through LanguageParser once, when the enum is initialised.
     */
    public enum GameEndReason {
        NORMAL(""),
        SURRENDER("UI_REPLAY_GAME_END_REASON_SURRENDER"),
        DISCONNECT("UI_REPLAY_GAME_END_REASON_DISCONNECT"),
        TIME_LIMIT("UI_REPLAY_GAME_END_REASON_TIME_LIMIT");

        public final String label;

        GameEndReason(String label) {
            this.label = LanguageParser.getString(label);
        }
    }

    private final Path path;
    /**
     * Holds every line of the file; parse() removes the header and Info line from this same list,
     * so after success it holds only the recorded game lines.
     */
    private List<String> data;

    private String replayVersion;
    private ParseResult parseResult;
    private String username;
    private String usernameOP;
    private Game.GamePlayerRole rolePlayer;
    private int gameId;
    private CardConst.PlayFormat playFormat;
    /**
     * Stays 0 when the header has only seven fields.
     */
    private long timestampGameStart;

    // "Info"
    private int totalTurns;
    /**
     * Boxed so that a missing result can be kept as null, distinct from a loss.
     */
    private Boolean isWin;
    private String imageSetOwnCenterLRIG;
    private String imageSetOwnAssistLeftLRIG;
    private String imageSetOwnAssistRightLRIG;
    private String imageSetOPCenterLRIG;
    private String imageSetOPAssistLeftLRIG;
    private String imageSetOPAssistRightLRIG;
    private int lifeClothOwnCount;
    private int lifeClothOPCount;
    private String imageSetsOwnKeys;
    private String imageSetsOPKeys;
    private GameEndReason gameEndReason;

    public ReplayDataParser(Path path) {
        this.path = path;
    }

    /**
     * Must run before any getter is meaningful. Each failure sets parseResult and returns early,
     * so SUCCESS is reached only after the header parsed and the version check passed.
     */
    public void parse() {
        // Read and parse the file
        // In this part we make sure the files can be parsed and meet our criteria
        try {
            this.data = Files.readAllLines(path);
        }
        catch (IOException | NullPointerException ex) {
            this.parseResult = ParseResult.FAILED_TO_READ;
            return;
        }
        // Requires at least the header plus two more lines; the Info line, if present, is consumed
        // below.
        if (data.size() < 3) {
            this.parseResult = ParseResult.INVALID_FORMAT;
            return;
        }
        // The -1 limit keeps trailing empty fields, so an empty last field still counts toward the
        // seven required and does not shift the indices.
        String[] headerArgs = data.getFirst().split("\\|", -1);
        // The version must be one to three dot-separated groups of one to four digits, with an
        // optional dash suffix such as 0.13.0-beta. This guarantees that the later
        // Integer.parseInt calls on the version cannot fail or overflow.
        if (headerArgs.length >= 7 && headerArgs[0].equals("O!b") && headerArgs[1].matches("\\d{1,4}(\\.\\d{1,4}){0,2}(-.*)?")) {
            String version = headerArgs[1];
            username = headerArgs[2];
            usernameOP = headerArgs[3];
            try {
                rolePlayer = Game.GamePlayerRole.getRoleById(Integer.parseInt(headerArgs[4]));
                gameId = Integer.parseInt(headerArgs[5]);
                playFormat = CardConst.PlayFormat.getPlayFormatById(Integer.parseInt(headerArgs[6]));
                if (headerArgs.length > 7) {
                    timestampGameStart = Long.parseLong(headerArgs[7]);
                }
            }
            catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ex) {
                this.parseResult = ParseResult.INVALID_FORMAT;
                return;
            }

            // Retrieve replay info if logged
            if (data.get(1).startsWith("Info")) {
                // Retrieve replay info
                String[] infoArgs = data.get(1).split("\\|", -1);
                try {
                    totalTurns = Integer.parseInt(infoArgs[1]);
                    // An empty field means no result; any other text that is not "true" (ignoring
                    // case) parses as false.
                    isWin = !infoArgs[2].isEmpty() ? Boolean.parseBoolean(infoArgs[2]) : null;
                    imageSetOwnCenterLRIG = infoArgs[3];
                    imageSetOwnAssistLeftLRIG = infoArgs[4];
                    imageSetOwnAssistRightLRIG = infoArgs[5];
                    imageSetOPCenterLRIG = infoArgs[6];
                    imageSetOPAssistLeftLRIG = infoArgs[7];
                    imageSetOPAssistRightLRIG = infoArgs[8];
                    lifeClothOwnCount = Integer.parseInt(infoArgs[9]);
                    lifeClothOPCount = Integer.parseInt(infoArgs[10]);
                    imageSetsOwnKeys = infoArgs[11];
                    imageSetsOPKeys = infoArgs[12];
                    if (infoArgs.length > 13) {
                        // Indexes by ordinal; an out-of-range or negative value throws
                        // ArrayIndexOutOfBoundsException and is caught below.
                        gameEndReason = GameEndReason.values()[Integer.parseInt(infoArgs[13])];
                    }
                }
                catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ex) {
                    System.err.println("Warning: Invalid \"Info\" format in replay: " + path.getFileName() + " (" + ex.getMessage() + ")");
                }
                // Remove "Info" line from data
                data.remove(1);
            }
            else {
                System.err.println("Warning: Missing \"Info\" data in replay: " + path.getFileName());
            }

            this.replayVersion = version;
            // Example: "0.13.0-beta" keeps "0.13.0", giving 0, 13, 0 and 0*10000 + 13*100 + 0 =
            // 1300, exactly the minimum. "1.2" gives 10000 + 200 + 0 = 10200, with a missing part
            // counting as 0.
            String[] parts = version.split("-");
            String[] semver = parts[0].split("\\.");
            int major = Integer.parseInt(semver[0]);
            int minor = semver.length > 1 ? Integer.parseInt(semver[1]) : 0;
            int patch = semver.length > 2 ? Integer.parseInt(semver[2]) : 0;
            int replayVersion = major * 10000 + minor * 100 + patch;
            // On rejection the header line stays in data, because it is removed only after this
            // check.
            if (replayVersion < ReplayDataParser.MIN_SUPPORTED_REPLAY_VERSION) {
                this.parseResult = ReplayDataParser.ParseResult.VERSION_NOT_SUPPORTED;
                return;
            }
            // The Info line was removed first, at index 1, while the header still sat at index 0;
            // swapping the two removals would leave Info at index 0 and remove a game line
            // instead.
            data.removeFirst();
        }
        else {
            this.parseResult = ReplayDataParser.ParseResult.INVALID_FORMAT;
            return;
        }

        this.parseResult = ParseResult.SUCCESS;
    }

    public String getFileName() {
        return this.path.getFileName().toString();
    }

    public List<String> getData() {
        return this.data;
    }

    public ParseResult getParseResult() {
        return this.parseResult;
    }

    public String getReplayVersion() {
        return this.replayVersion;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUsernameOP() {
        return this.usernameOP;
    }

    public Game.GamePlayerRole getPlayerRole() {
        return this.rolePlayer;
    }

    public int getGameId() {
        return this.gameId;
    }

    public CardConst.PlayFormat getPlayFormat() {
        return this.playFormat;
    }

    // Returns timestampGameStart (may return 0 if missing)
    public long getTimestampGameStart() {
        return this.timestampGameStart;
    }

    public int getTotalTurns() {
        return this.totalTurns;
    }

    // Returns true if player won, false if lost and null if undetermined
    public Boolean isWin() {
        return this.isWin;
    }

    public String getOwnCenterLRIGImageSet() {
        return this.imageSetOwnCenterLRIG;
    }

    public String getOwnAssistLeftLRIGImageSet() {
        return this.imageSetOwnAssistLeftLRIG;
    }

    public String getOwnAssistRightLRIGImageSet() {
        return this.imageSetOwnAssistRightLRIG;
    }

    public String getOPCenterLRIGImageSet() {
        return this.imageSetOPCenterLRIG;
    }

    public String getOPAssistLeftLRIGImageSet() {
        return this.imageSetOPAssistLeftLRIG;
    }

    public String getOPAssistRightLRIGImageSet() {
        return this.imageSetOPAssistRightLRIG;
    }

    public int getOwnLifeClothCount() {
        return this.lifeClothOwnCount;
    }

    public int getOPLifeClothCount() {
        return this.lifeClothOPCount;
    }

    public String getOwnKeysImageSets() {
        return this.imageSetsOwnKeys;
    }

    public String getOPKeysImageSets() {
        return this.imageSetsOPKeys;
    }

    // Returns GameEndReason.NORMAL if missing
    public GameEndReason getGameEndReason() {
        // This also covers an Info line that was absent or failed to parse before field 13.
        return this.gameEndReason != null ? this.gameEndReason : GameEndReason.NORMAL;
    }

}
