package open.batoru.networking;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Utility methods to compute hash digests.
 */
public final class UtilHash
{
    /**
     * Computes the SHA-256 digest of a file.
     *
     * @param path Path of the file
     * @return Digest as a lowercase hex string, or an empty string if the file
     * can't be read
     */
    public static String generateFileHash(Path path)
    {
        if (!Files.isRegularFile(path))
            return "";

        try (InputStream in = Files.newInputStream(path))
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                digest.update(buffer, 0, read);
            return HexFormat.of().formatHex(digest.digest());
        }
        catch (IOException | NoSuchAlgorithmException ex) {
            System.err.println("Hash Error: " + ex.getMessage());
            return "";
        }
    }

    private UtilHash() {}
}
