package open.batoru.networking;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Properties;

import open.batoru.Settings;

/**
 * An HTTP POST of a form to one of the game's web services, whose answer is a
 * list of {@code key=value} lines.
 */
public class HTTPPostRequest
{
    private static final Duration TIMEOUT = Duration.ofSeconds(15);

    /**
     * Sends a form.
     *
     * @param url Address of the service; its scheme and host are replaced by the
     * setting SERVICE_HOST when that is set
     * @param form Form data, URL-encoded ({@code key=value&...})
     * @return The answer's properties
     */
    public Properties send(String url, String form) throws IOException, InterruptedException
    {
        HttpRequest request = HttpRequest.newBuilder(toServiceURI(url))
                .timeout(TIMEOUT)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form))
                .build();
        HttpResponse<String> response;
        try (HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).build()) {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        }
        Properties properties = new Properties();
        properties.load(new StringReader(response.body()));
        return properties;
    }

    /**
     * @return The address with its scheme and host replaced by the setting
     * SERVICE_HOST (when set)
     */
    public static URI toServiceURI(String url)
    {
        URI uri = URI.create(url);
        String serviceHost = Settings.INSTANCE.getParser() != null ? Settings.INSTANCE.getParser().getValue("SERVICE_HOST") : null;
        if (serviceHost == null || serviceHost.isBlank())
            return uri;
        String path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        return URI.create(serviceHost.replaceAll("/+$", "") + path);
    }
}
