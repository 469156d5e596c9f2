/*
 * Formats and parses timestamps in two ISO-like forms: a UTC form ending in a literal Z, and a
 * form with a numeric offset. The single instance holds one formatter per form. format picks by
 * the calendar's zone id, and parse picks by whether the text contains Z.
 */
package cynelia.com.occasio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class IsoDateFormatter
{
    private static IsoDateFormatter instance;
    public final Locale locale;
    private final SimpleDateFormat utcFormat;
    private final SimpleDateFormat offsetFormat;

    public static IsoDateFormatter getInstance()
    {
        if(instance == null)
        {
            instance = new IsoDateFormatter();
        }

        return instance;
    }

    private IsoDateFormatter()
    {
        // The POSIX variant of en_US keeps digits and field text the same whatever the device
        // locale.
        this.locale = new Locale("en", "US", "POSIX");
        this.utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", this.locale);
        this.offsetFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ", this.locale);
        // The Z form is UTC time, whatever the device's zone is.
        this.utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String format(Calendar calendar)
    {
        // Only a zone whose id is exactly "UTC" takes the Z form. Any other zone, GMT included,
        // gets the offset form, written in the default time zone that offsetFormat was created
        // with.
        if("UTC".equals(calendar.getTimeZone().getID()))
        {
            return this.utcFormat.format(calendar.getTime());
        }
        else
        {
            return this.offsetFormat.format(calendar.getTime());
        }
    }

    public String formatDate(Date date)
    {
        // Calendar.getInstance uses the default zone, so this gives the Z form only when that
        // zone's id is "UTC".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return format(calendar);
    }

    public Date parse(final String dateString) throws ParseException
    {
        // Any Z anywhere in the text selects the UTC pattern; offset text such as +0200 contains
        // none. A null string throws NullPointerException here, which parseOrNull does not catch.
        if(dateString.contains("Z"))
        {
            return this.utcFormat.parse(dateString);
        }
        else
        {
            return this.offsetFormat.parse(dateString);
        }
    }

    public Date parseOrNull(final String dateString)
    {
        try
        {
            return this.parse(dateString);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return null;
    }

}
