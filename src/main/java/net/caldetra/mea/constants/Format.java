package net.caldetra.mea.constants;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.caldetra.mea.controll.ConventionController;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.IConvention;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;

/**
 * Holds the shared date and time formats and the current convention's date order, clock style,
 * locale and timezone, all as statics. Values come from a background load, so they may still be
 * null or stale right after startup or a convention change.
 */
public class Format {

    private static final String TAG = Format.class.getSimpleName();

    /**
     * Starts loading the convention settings in the background.
     */
    static
    {
        // Static initializers run in textual order, so this runs before the fields below are
        // assigned. The worker thread touches Format's statics, so JVM class-initialization rules
        // make it wait until every field initializer has run. The formats and the listener it uses
        // therefore already exist when it reaches them.
        initialize();
    }

    //system definitions
    public static final String DE = "DE";
    public static final String EN = "EN";
    public static final String MDY = "MDY";
    public static final String DMY = "DMY";
    public static final String H24 = "24";
    public static final String H12 = "12";

    //internal members
    private static volatile boolean initializing = false;
    /**
     * Stays null until the worker sets it. It also stays null when the language is empty or is
     * neither EN nor DE, and the no-locale factories then use the JVM default locale.
     */
    private static volatile Locale currentLocale = null;
    private static volatile Long currentConvention = null;
    private static volatile String conventionTimeZone = TimeZone.getDefault().getID();
    /**
     * Null until the first load finishes. In both convert(String, ...) overloads, equals() on null
     * throws inside their try, so the input comes back unchanged.
     */
    private static volatile String conventionDateFormat = null;
    private static volatile String conventionTimeFormat = null;
    /**
     * Re-runs initialize() on every convention change so the annotated formats follow the new
     * convention's timezone. It calls initialize() directly, bypassing the initializing check in
     * reInitialize().
     */
    private static volatile IConvention.IConventionState conventionStateListener = new IConvention.IConventionState() {
        @Override
        public void conventionStateChanged(@Nullable Long oldConventionId, @Nullable Long newConventionId) {
            initialize();
        }
    };

    //origin formats
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    @TimezoneToSet
    public static final SimpleDateFormat ORIGIN_TIME_FORMAT = new SimpleDateFormat("HH:mm");
    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, d. MMMM yyyy");
    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT_EN = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_EN = new SimpleDateFormat("EEEE, d. MMMM yyyy", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DAY_FORMAT_DE = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_DE = new SimpleDateFormat("EEEE, d. MMMM yyyy", Locale.GERMAN);

    //custom datetime formats depending on locale / system definitions
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_ENG = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_GER = new SimpleDateFormat("d.M.yyyy HH:mm", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_ENG = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_ENG_L = new SimpleDateFormat("M dd, yyyy", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_ENG_S = new SimpleDateFormat("MM/dd", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_GER = new SimpleDateFormat("d.M.yyyy", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_GER_L = new SimpleDateFormat("d.M yyyy", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_FORMAT_GER_S = new SimpleDateFormat("d.M.", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat TIME_FORMAT_GER = new SimpleDateFormat("HH:mm", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat TIME_FORMAT_ENG = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_GER_24_L = new SimpleDateFormat("d. MMMM yyyy HH:mm", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_GER_12_L = new SimpleDateFormat("d. MMMM yyyy h:mm a", Locale.GERMAN);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_ENG_24_L = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);
    @TimezoneToSet
    public static final SimpleDateFormat DATE_TIME_ENG_12_L = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);

    /**
     * Same pattern text as ORIGIN_DATE_TIME_FORMAT.
     */
    @Deprecated
    public static final String CHAT_DATE = "yyyy-MM-dd HH:mm:ss";

    private Format() {

    }

    /**
     * Returns at once and loads on a new thread. The timezone must be resolved before the loop
     * that retimes the formats, and the listener is registered last.
     */
    private static void initialize()
    {
        initializing = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                //
                // store values
                //
                currentConvention = GlobalPreferences.getInstance().getCurrentConventionLong();
                conventionDateFormat = GlobalPreferences.getInstance().getDateFormat();
                conventionTimeFormat = GlobalPreferences.getInstance().getTimeFormat();

                // Only EN or DE, compared case-insensitively, change the locale. Any other value
                // keeps the previous one. EN maps to a language-only locale, DE to one with a
                // country.
                if(!GlobalPreferences.getInstance().getCurrentLanguage().isEmpty())
                {
                    String lang = GlobalPreferences.getInstance().getCurrentLanguage();

                    if(lang.equalsIgnoreCase(EN))
                    {
                        currentLocale = Locale.ENGLISH;
                    }
                    else if(lang.equalsIgnoreCase(DE))
                    {
                        currentLocale = Locale.GERMANY;
                    }
                }

                //load timezone from database
                if(currentConvention != null) {
                    // With a current convention, the timezone comes from its stored row. Otherwise
                    // it falls back to the device default zone.
                    conventionTimeZone = DatabaseController.getDaoSession().getConventionDao().load(currentConvention).getTimezone();
                } else {
                    conventionTimeZone = TimeZone.getDefault().getID();
                }

                //iterate over all annotated SimpleDateFormat fields and set the convention timezone
                for(Field field : Format.class.getFields())
                {
                    field.setAccessible(true);

                    try
                    {
                        if(field.get(field) instanceof SimpleDateFormat && field.getAnnotation(TimezoneToSet.class) != null)
                        {
                            SimpleDateFormat sdf = (SimpleDateFormat) field.get(field);
                            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so
                            // a bad stored ID silently gives GMT.
                            sdf.setTimeZone(TimeZone.getTimeZone(conventionTimeZone));
                        }
                    }
                    catch (IllegalAccessException e)
                    {

                    }

                    field.setAccessible(false);
                }

                // The check keeps the listener registered at most once across repeated loads.
                if(conventionStateListener != null && !ConventionController.hasConventionStateListener(conventionStateListener))
                {
                    ConventionController.addConventionStateListener(conventionStateListener);
                }

                initializing = false;
            }
        }).start();
    }

    /**
     * Converts a string to another given format of date and time
     * @param origin - input date or time string
     * @param destFormat - unused
     * @param isLongFormat - if the destination format is long or not
     * @param isShortFormat - if the destination format is short or not (shows no year)
     * @param isDate - if the given string is a date (true) or time (false)
     * @return the converted string
     */
    public static String convert(String origin, SimpleDateFormat destFormat, boolean isLongFormat, boolean isShortFormat, boolean isDate) {
        // Since && binds tighter than ||, this rejects null or empty input, or long and short
        // requested together. All of these return the input as given.
        if (origin == null || origin.isEmpty() || isShortFormat && isLongFormat) {
            Log.e(TAG, "invalid parameters");
            return origin;
        }

        String result;

        try {
            // Date input must be "yyyy-MM-dd" and time input "HH:mm". Any date order other than
            // DMY, MDY included, uses the English patterns.
            if(isDate) {
                if (conventionDateFormat.equals(DMY)) {
                    if (isLongFormat) {
                        result = DATE_FORMAT_GER_L.format(ORIGIN_DATE_FORMAT.parse(origin));
                    } else if (isShortFormat) {
                        result = DATE_FORMAT_GER_S.format(ORIGIN_DATE_FORMAT.parse(origin));
                    } else {
                        result = DATE_FORMAT_GER.format(ORIGIN_DATE_FORMAT.parse(origin));
                    }
                    origin = result;
                } else {
                    if (isLongFormat) {
                        result = DATE_FORMAT_ENG_L.format(ORIGIN_DATE_FORMAT.parse(origin));
                    } else if (isShortFormat) {
                        result = DATE_FORMAT_ENG_S.format(ORIGIN_DATE_FORMAT.parse(origin));
                    } else {
                        result = DATE_FORMAT_ENG.format(ORIGIN_DATE_FORMAT.parse(origin));
                    }
                    origin = result;
                }
            } else {
                // Anything but "24", null excluded, gives 12-hour output: "14:05" becomes "2:05
                // PM", while 24-hour keeps "14:05".
                if (conventionTimeFormat.equals(H24)) {
                    result = TIME_FORMAT_GER.format(ORIGIN_TIME_FORMAT.parse(origin));
                    origin = result;
                } else {
                    result = TIME_FORMAT_ENG.format(ORIGIN_TIME_FORMAT.parse(origin));
                    origin = result;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error while converting string");
        }
        return origin;
    }

    /**
     * Converts a string to one of the hard-defined formats pre-defined with input of eDateTimeFormats
     * @param origin - the input string to convert
     * @param dateTimeFormats - the predefined format to convert to
     * @return the converted string
     */
    public static String convert(String origin, eDateTimeFormats dateTimeFormats) {
        // A null dateTimeFormats makes the switch throw NullPointerException. The catch below
        // absorbs it and origin is returned.
        if (origin == null || origin.isEmpty()) {
            Log.e(TAG, "invalid parameters");
            return origin;
        }

        String result;

        try {
            switch (dateTimeFormats) {
                // Expects "yyyy-MM-dd HH:mm:ss" input. The date, dateLarge and dateShort cases
                // expect "yyyy-MM-dd" and the time case expects "HH:mm".
                case dateTime:
                    if (conventionDateFormat.equals(DMY)) {
                        if (conventionTimeFormat.equals(H24)) {
                            result = DATE_TIME_GER.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        } else {
                            result = DATE_TIME_GER.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        }
                    } else {
                        if (conventionTimeFormat.equals(H24)) {
                            result = DATE_TIME_ENG.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        } else {
                            result = DATE_TIME_ENG.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        }
                    }
                    break;

                // news doesn't have a short or long date
                case news:
                    if (conventionDateFormat.equals(DMY)) {
                        if (conventionTimeFormat.equals(H24)) {
                            result = DATE_TIME_GER_24_L.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        } else {
                            result = DATE_TIME_GER_12_L.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        }
                    } else {
                        if (conventionTimeFormat.equals(H24)) {
                            result = DATE_TIME_ENG_24_L.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        } else {
                            result = DATE_TIME_ENG_12_L.format(ORIGIN_DATE_TIME_FORMAT.parse(origin));
                            origin = result;
                        }
                    }
                    break;

                case date:
                    if (conventionDateFormat.equals(DMY)) {
                        result = DATE_FORMAT_GER.format(ORIGIN_DATE_FORMAT.parse(origin));
                        origin = result;
                    } else {
                        result = DATE_FORMAT_ENG.format(ORIGIN_DATE_FORMAT.parse(origin));
                        origin = result;
                    }
                    break;

                case dateLarge:
                    if (conventionDateFormat.equals(DMY)) {
                        result = DATE_FORMAT_GER_L.format(ORIGIN_DATE_FORMAT.parse(origin));
                        origin = result;
                    } else {
                        result = DATE_FORMAT_ENG_L.format(ORIGIN_DATE_FORMAT.parse(origin));
                        origin = result;
                    }
                    break;

                case time:
                    if (conventionTimeFormat.equals(H24)) {
                        result = TIME_FORMAT_GER.format(ORIGIN_TIME_FORMAT.parse(origin));
                        origin = result;
                    } else {
                        result = TIME_FORMAT_ENG.format(ORIGIN_TIME_FORMAT.parse(origin));
                        origin = result;
                    }
                    break;

                case dateShort:
                    if (conventionDateFormat.equals(DMY)) {
                        result = DATE_FORMAT_GER_S.format(ORIGIN_DATE_FORMAT.parse(origin));
                        origin = result;
                    } else {
                        result = DATE_FORMAT_ENG_S.format(ORIGIN_DATE_FORMAT.parse(origin));
                        origin = result;
                    }
                    break;

                // Every current constant has a case, so this is reached only if a constant is
                // added without one.
                default:
                    Log.e(TAG, "no match for given type-format");
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "error while converting string");
        }

        return origin;
    }

    /**
     * Parses "yyyy-MM-dd" and returns the weekday-and-month-name form. DMY uses the default-locale
     * patterns; anything else, null included, uses English. If parsing fails, result keeps the
     * current time, so today's date is formatted.
     */
    public static String convertDayFormat(String dateString) {
        Date result = new Date();
        try {
            if (Format.DMY.equals(conventionDateFormat)) {
                result = Format.DAY_FORMAT.parse(dateString);
            } else {
                result = Format.DAY_FORMAT_EN.parse(dateString);
            }
        } catch (Exception e) {

        }

        String dateString2;
        if (Format.DMY.equals(conventionDateFormat)) {
            dateString2 = Format.DATE_FORMAT.format(result);
        } else {
            dateString2 = Format.DATE_FORMAT_EN.format(result);
        }

        return dateString2;
    }

    /**
     * Converts a unix-timestamp to the given format with given locale - timezone of the current
     * convention will be used
     * @param unixTs - the unix-timestamp to convert
     * @param targetPattern - the new pattern of the date / time to convert to
     * @param targetLocale - the locale to use for the format conversion
     * @return the converted format
     */
    public static String convert(long unixTs, String targetPattern, Locale targetLocale) {
        // unixTs is in milliseconds since the epoch. The timezone used is the convention's at the
        // moment of the call.
        Date date = new Date(unixTs);
        SimpleDateFormat format = createSimpleDateFormat(targetPattern, targetLocale);
        return format.format(date);
    }

    /**
     * Converts a string with defined pattern to another defined pattern - timezone of the current
     * convention will be used
     * @param origin - the original input date / time string
     * @param targetPattern - the new pattern of the date / time to convert to
     * @param targetLocale - the locale to use for the format conversion
     * @return the converted date / time string
     */
    public static String convert(String origin, String targetPattern, Locale targetLocale) {
        SimpleDateFormat simpleDateFormat = createSimpleDateFormat(targetPattern, targetLocale);
        String converted = null;
        try {
            // The same format parses and formats, so origin must already match targetPattern; this
            // re-renders it in targetLocale. Returns null when parsing fails.
            converted = simpleDateFormat.format(simpleDateFormat.parse(origin));
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return converted;
    }

    /**
     * Creates a date-object from the given inputs - timezone of the current convention will be used
     * @param unixTs - the unix-timestamp to create the date from
     * @param targetPattern - the target pattern of the date
     * @param targetLocale - the locale to use
     * @return the converted date-object
     */
    public static Date convertToDate(long unixTs, String targetPattern, Locale targetLocale) {
        // Formatting then parsing drops every field not in the pattern. With "HH:mm", only hour
        // and minute survive, on the epoch day in the convention timezone. Returns null on parse
        // failure.
        Date date = new Date(unixTs);
        SimpleDateFormat format = createSimpleDateFormat(targetPattern, targetLocale);
        Date converted = null;
        try {
            String dateString = format.format(date);
            converted = format.parse(dateString);
        } catch (ParseException ignore) {

        }
        return converted;
    }

    /**
     * Creates a date-object from the given inputs
     * @param origin - the original input date / time string
     * @param targetPattern - the target pattern of the date (output-format)
     * @param targetLocale - the timezone ID to use
     * @return the converted date-object
     */
    public static Date convertToDate(String origin, String targetPattern, String targetLocale) {
        // The third argument resolves to the pattern-and-timezone overload, so the locale comes
        // from currentLocale.
        SimpleDateFormat simpleDateFormat
                = createSimpleDateFormat(targetPattern, targetLocale);
        Date converted = null;
        try {
            converted = simpleDateFormat.parse(origin);
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return converted;
    }

    /**
     * Converts a date / time string with defined pattern to unix-timestamp in milliseconds -
     * timezone of the current convention will be used
     * @param origin - the original date / time string
     * @param originPattern - the pattern of the original date / time string
     * @return the converted unix-timestamp
     */
    public static long convertToUnix(String origin, String originPattern) {
        // Parses with the convention timezone and the current locale. Returns -1 when origin does
        // not match originPattern.
        SimpleDateFormat simpleDateFormat = createSimpleDateFormat(originPattern);
        long unix = -1L;
        try {
            unix = simpleDateFormat.parse(origin).getTime();
        } catch (ParseException ignore) {

        }
        return unix;
    }

    /**
     * Reinitializes the format; can be used after a convention has been changed or a similar job
     */
    public static void reInitialize()
    {
        // Skips when a load is already running; the convention listener does not make this check.
        if(!initializing)
        {
            initialize();
        }
    }

    /**
     * Returns if the format is actually in initializing-progress. If true you cannot rely on the
     * given results of the created format!
     * @return true if the Format is actually in initializing-progress, false if not
     */
    public static boolean isInitializing()
    {
        return initializing;
    }

    /**
     * Returns the timezone of the active convention
     * @return the active timezone
     */
    public static String getConventionTimeZone() {
        return conventionTimeZone;
    }

    /**
     * Returns the format of a date (DMY or MDY)
     * @return the format of a date - DMY, MDY, or null
     */
    public static String getConventionDateFormat()
    {
        return conventionDateFormat;
    }

    /**
     * Returns the format of the time (24 or 12)
     * @return the format of the time - 24, 12 or null
     */
    public static String getConventionTimeFormat()
    {
        return conventionTimeFormat;
    }

    /**
     * Creates a new SimpleDateFormat instance with the given pattern that already has recognized
     * the timezone of the currently active convention
     * @param pattern - the pattern the date has
     * @return the SimpleDateFormat-instance with integrated current convention timezone
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String pattern) {
        SimpleDateFormat simpleDateFormat;
        // The timezone is read once here. A later reload does not change formats created earlier.
        if (currentLocale == null) {
            simpleDateFormat = new SimpleDateFormat(pattern);
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern, currentLocale);
        }
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(conventionTimeZone));
        return simpleDateFormat;
    }

    /**
     * Creates a new SimpleDateFormat instance with the given pattern and the given locale
     * that already has recognized the timezone of the currently active convention
     * @param pattern - the pattern the date has
     * @param locale - the locale to use
     * @return the SimpleDateFormat-instance with integrated current convention timezone
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String pattern,
                                                          @NonNull Locale locale) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(pattern, locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(conventionTimeZone));
        return simpleDateFormat;
    }

    /**
     * Creates a new SimpleDateFormat instance with the given pattern and the given timezone ID
     * @param pattern - the pattern the date has
     * @param timezone - the timezone to use
     * @return the SimpleDateFormat-instance with given timezone
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String pattern,
                                                          @NonNull String timezone) {
        SimpleDateFormat simpleDateFormat;
        if (currentLocale != null) {
            simpleDateFormat = new SimpleDateFormat(pattern, currentLocale);
        } else {
            simpleDateFormat = new SimpleDateFormat(pattern);
        }
        // An unknown timezone ID gives GMT.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return simpleDateFormat;
    }

    /**
     * Creates a new SimpleDateFormat instance with the given pattern and the given timezone ID
     * @param pattern - the pattern the date has
     * @param locale - the used locale
     * @param timezone - the timezone to use
     * @return the SimpleDateFormat-instance with given timezone
     */
    public static SimpleDateFormat createSimpleDateFormat(@NonNull String pattern,
                                                          @NonNull Locale locale,
                                                          @NonNull String timezone) {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat(pattern, locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
        return simpleDateFormat;
    }

    /**
     * Creates a new Calendar-instance with the given timezone of the active convention
     * @return the Calendar-instance with timezone of the active convention
     */
    public static Calendar createCalendarInstance() {
        if (currentLocale == null) {
            // Reads the timezone from ConventionQueries on every call rather than the cached
            // conventionTimeZone.
            return Calendar.getInstance(TimeZone.getTimeZone(ConventionQueries.getInstance().getConventionTimezone()));
        } else {
            return Calendar.getInstance(TimeZone.getTimeZone(ConventionQueries.getInstance().getConventionTimezone()), currentLocale);
        }
    }

    /**
     * Creates a new Calendar-instance with the given timezone of the active convention and the
     * given locale
     * @return the Calendar-instance with timezone of the active convention
     */
    public static Calendar createCalendarInstance(@NonNull Locale locale) {
        return Calendar.getInstance(TimeZone.getTimeZone(ConventionQueries.getInstance().getConventionTimezone()), locale);
    }

    /**
     * Creates a new Calendar-instance with the given timezone ID
     * @return the Calendar-instance with the given timezone ID parsed to a java.util.TimeZone
     */
    public static Calendar createCalendarInstance(@NonNull String timezone) {
        Calendar calendar;
        if (currentLocale == null) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone));
        } else {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timezone), currentLocale);
        }
        return calendar;
    }

    /**
     * Creates a new Calendar-instance with the given timezone ID and the given locale
     * @return the Calendar-instance with the given timezone ID and locale parsed to a java.util.TimeZone
     */
    public static Calendar createCalendarInstance(@NonNull Locale locale, @NonNull String timezone) {
        return Calendar.getInstance(TimeZone.getTimeZone(timezone), locale);
    }

    /**
     * Chooses the branch in convert(String, eDateTimeFormats).
     */
    public enum eDateTimeFormats {
        dateTime, dateLarge, date, dateShort, time, news
    }

    /**
     * Marks public static SimpleDateFormat fields for initialize() to retime. RUNTIME retention is
     * required, otherwise getAnnotation returns null and no field is retimed.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    private @interface TimezoneToSet {

    }
}
