package cynelia.com.occasio.api;

import java.util.UUID;

/**
 * A fresh random key per request, so a server can tell a repeated request from a new one.
 */
public final class IdempotencyKey
{
    private IdempotencyKey()
    {
    }

    public static String generate()
    {
        return UUID.randomUUID().toString();
    }
}
