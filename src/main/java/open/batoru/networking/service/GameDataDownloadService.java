package open.batoru.networking.service;

import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Consumer;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;

import open.batoru.Log;
import open.batoru.networking.HTTPPostRequest;
import open.batoru.networking.UtilHash;
import open.batoru.parsers.LanguageParser;

/**
 * Downloads a game's data (a finished game's replay, or a running game's
 * backlog for spectators) from the game service into {@code downloads/temp/}.
 * The data is named by its SHA-256 checksum, which the download must match.
 */
public class GameDataDownloadService extends Service<Path>
{
    private static final String URL_GAME_DATA = "https://service.example/replay/";
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private final String checksum;

    /**
     * @param checksum Checksum of the data, as the server gave it
     * @param handlerDownloaded Handler of the downloaded file (FX thread)
     */
    public GameDataDownloadService(String checksum, Consumer<Path> handlerDownloaded)
    {
        this.checksum = checksum;
        setOnSucceeded(event -> handlerDownloaded.accept(getValue()));
        setOnFailed(event -> {
            Log.printMessage("Game data download failed: " + getException());
            new Alert(Alert.AlertType.ERROR, LanguageParser.getString("UI_ALERT_DOWNLOAD_FAIL")).show();
        });
    }

    @Override
    protected Task<Path> createTask()
    {
        return new Task<>() {
            @Override
            protected Path call() throws Exception
            {
                return download(checksum);
            }
        };
    }

    private static Path download(String checksum) throws IOException, InterruptedException
    {
        if (checksum == null || !checksum.matches("[0-9a-f]{64}"))
            throw new IOException("Invalid checksum: " + checksum);
        Path directory = Files.createDirectories(Path.of("downloads/temp"));
        Path path = directory.resolve(checksum + ".replay");
        HttpRequest request = HttpRequest.newBuilder(HTTPPostRequest.toServiceURI(URL_GAME_DATA + checksum))
                .timeout(TIMEOUT).GET().build();
        HttpResponse<Path> response;
        try (HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build()) {
            response = client.send(request, HttpResponse.BodyHandlers.ofFile(path));
        }
        if (response.statusCode() != 200 || !UtilHash.generateFileHash(path).equals(checksum)) {
            Files.deleteIfExists(path);
            throw new IOException("Bad game data (HTTP " + response.statusCode() + ")");
        }
        return path;
    }
}
