/*
 * Declares an empty final class with no members or behavior.
 */
package cynelia.com.occasio.utils;

public final class UtilityHolder
{
}
