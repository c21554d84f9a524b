/*
 * Shows a list of weather forecast rows built from the entries a WeatherFeed returns, recycling
 * row views through a ViewHolder kept in each row's tag. Each bind fills the row from its
 * WeatherData, then decides what is shown around it: a header with headline, info text and day
 * only on the first row, a day caption wherever the day differs from the row above, and a
 * last-update stamp only on the last row. Day and time text come from parsing the entry's time
 * string, shifting it by the device zone's current offset, and formatting it to the user's date
 * and time preferences.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.feeds.WeatherFeed;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class WeatherAdapter extends BaseAdapter {

    /**
     * Layout inflated for each new row.
     */
    private int mLayoutResourceId;
    private Activity mActivity;
    private WeatherFeed mFeedHelper;
    private GlobalPreferences mGlobalPreferences;
    /**
     * Whole hours of the default zone's raw offset, set once in the constructor by
     * calculateTimezoneOffset.
     */
    private int mTimezoneOffset = 0;
    /**
     * Taken once from the feed in the constructor; getCount, getView and the day comparison all
     * read this same list.
     */
    private List<WeatherData> mWeatherDataList;

    private MeaColor mColors;

    public WeatherAdapter(Activity activity, int layResId, WeatherFeed feedHelper) {
        mActivity = activity;
        mLayoutResourceId = layResId;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mFeedHelper = feedHelper;
        mWeatherDataList = mFeedHelper.getWeatherData();
        this.mColors = MeaColor.getInstance();
        calculateTimezoneOffset();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mWeatherDataList != null ? mWeatherDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that already carries its ViewHolder and its
        // background colours.
        View row = convertView;

        ViewHolder holder;

        // The entry is read before inflation because the header, day and time helpers all need it.
        WeatherData resource = mWeatherDataList.get(position);

        if (row == null) {
            row = mActivity.getLayoutInflater().inflate(mLayoutResourceId, parent, false);
            // Background colours are set only when a row is inflated; a recycled row keeps them.
            row.setBackgroundColor(mColors.getLighterBackgroundColor());
            holder = new ViewHolder();

            holder.headerLayout = (LinearLayout) row.findViewById(R.id.weatherHeaderLayout);
            holder.headerLayout.setBackgroundColor(mColors.getBackgroundColor());

            holder.day = (MeaRegularTextView) row.findViewById(R.id.day);
            holder.day.setBackgroundColor(mColors.getBackgroundColor());

            holder.headline = (MeaRegularTextView) row.findViewById(R.id.headline);
            holder.infoText = (MeaRegularTextView) row.findViewById(R.id.infoText);
            holder.time = (MeaRegularTextView) row.findViewById(R.id.time);
            holder.temp = (MeaRegularTextView) row.findViewById(R.id.temperature);
            holder.tempIcon = (ImageView) row.findViewById(R.id.tempIcon);
            holder.weatherIcon = (ImageView) row.findViewById(R.id.weatherIcon);
            holder.listDivider = row.findViewById(R.id.listDivider);
            holder.timestamp = (MeaRegularTextView) row.findViewById(R.id.weatherTimeStamp);
            holder.timestamp.setBackgroundColor(mColors.getBackgroundColor());

            // Storing the holder in the tag lets later binds skip the findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Header, day and timestamp visibility are set again on every bind, because a recycled row
        // may still show the state of the row it was used for before.
        checkHeaderShown(resource, position, holder);
        checkDayShown(resource, position, holder);

        holder.time.setTextColor(mColors.getFontColor());
        holder.time.setText(createTime(resource));

        holder.temp.setText(resource.mTemp);
        holder.tempIcon.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.baro));
        holder.tempIcon.setColorFilter(mColors.getFontColor());

        holder.weatherIcon.setImageDrawable(setWeatherIcon(resource));
        holder.weatherIcon.setColorFilter(mColors.getFontColor());

        holder.listDivider.setBackgroundColor(mColors.getSeparatorColor());

        checkTimestampShown(position, holder);

        return row;
    }

    /**
     * Shows the day caption only when this row's formatted day differs from the previous row's; at
     * position 0 it leaves the caption alone, since checkHeaderShown has already filled and shown
     * it there.
     */
    private void checkDayShown(WeatherData resource, int position, ViewHolder holder) {
        boolean newDayCheck = true;

        if(position > 0){
            // Days are compared as formatted strings, so two entries on the same date match even
            // at different hours, and two entries that both failed to parse match on the shared
            // error text.
            if(createDay(resource).equals(createDay(mWeatherDataList.get(position-1)))) newDayCheck = false;

            if(newDayCheck){
                holder.day.setTextColor(mColors.getLighterFontColor());
                holder.day.setText(createDay(resource));
                holder.day.setVisibility(View.VISIBLE);
            } else {
                holder.day.setVisibility(View.GONE);
            }
        }
    }

    private void checkHeaderShown(WeatherData resource,int position, ViewHolder holder) {
        //Has to be shown for first item in list
        if(position == 0) {
            holder.headerLayout.setVisibility(View.VISIBLE);

            holder.headline.setTextColor(mColors.getFontColor());
            // The first entry's mID is parsed with Long.valueOf and passed along with the feed
            // headline.
            holder.headline.setText(Utils.prepareContent(mFeedHelper.getHeadline(), Long.valueOf(resource.mID)));
            holder.infoText.setTextColor(mColors.getFontColor());
            holder.infoText.setText(Utils.prepareContent(mFeedHelper.getInfoText()));

            holder.day.setTextColor(mColors.getLighterFontColor());
            holder.day.setText(createDay(resource));
            holder.day.setVisibility(View.VISIBLE);

        }
        else{
            holder.headerLayout.setVisibility(View.GONE);
        }
    }

    private void checkTimestampShown(int position, ViewHolder holder) {
        // Only the last row, at index getCount() - 1, shows the last-update time; every other row
        // hides it.
        if(position == getCount()-1){
            holder.timestamp.setVisibility(View.VISIBLE);
            holder.timestamp.setTextColor(mColors.getLighterFontColor());
            holder.timestamp.setText(L.get("features//weather//label//lbl_last_update") + " " + Format.convert(mGlobalPreferences.getLastWeatherUpdateTime(), Format.eDateTimeFormats.dateTime));
        }
        else{
            holder.timestamp.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the weekday and date of the entry, or the error text if its time string does not
     * match yyyy-MM-dd HH:mm:ss.
     */
    private String createDay(WeatherData resource){
        String day = "Day Format Error";
        try {
            SimpleDateFormat sdf = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter;

            // The preference value "DMY" selects a German day-first form such as "Montag,
            // 3.7.2023"; any other value gives an English month-first form such as "Monday,
            // 07/03/2023".
            if (mGlobalPreferences.getDateFormat().equals("DMY")) {
                formatter = Format.createSimpleDateFormat("EEEE, d.M.yyyy", Locale.GERMAN);
            } else {
                formatter = Format.createSimpleDateFormat("EEEE, MM/dd/yyyy", Locale.ENGLISH);
            }

            Date date = addTimezoneOffset(sdf.parse(resource.mTime));
            day = formatter.format(date);

        } catch (ParseException e) {
        }
        return day;
    }

    /**
     * Returns the entry's clock time after the same parse and zone shift that createDay uses, or
     * the error text if parsing fails.
     */
    private String createTime(WeatherData resource){
        String time = "Time Format Error";
        try {
            SimpleDateFormat sdf = Format.createSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat formatter;

            // "24" selects 24-hour output, so an hour of 14:05 prints as "14:05"; any other value
            // prints it as "2:05 PM".
            if (mGlobalPreferences.getTimeFormat().equals("24")) {
                formatter = Format.createSimpleDateFormat("HH:mm", Locale.GERMAN);
            } else {
                formatter = Format.createSimpleDateFormat("h:mm a", Locale.ENGLISH);
            }

            Date date = sdf.parse(resource.mTime);
            date = addTimezoneOffset(date);
            time = formatter.format(date);

        } catch (ParseException e) {
        }
        return time;
    }

    /**
     * Integer division drops partial hours and the raw offset leaves out daylight saving, so a
     * zone 5 h 30 min ahead of UTC (19,800,000 ms) yields 5.
     */
    private void calculateTimezoneOffset() {
        int millisecondsInHour = 1000 * 60 * 60;
        Calendar cal = new GregorianCalendar();
        mTimezoneOffset = cal.getTimeZone().getRawOffset() / millisecondsInHour;
    }

    /**
     * Moves the instant forward by the default zone's full offset at that moment, daylight saving
     * included; a zone two hours ahead adds 7,200,000 ms, so 10:00 becomes 12:00.
     */
    private Date addTimezoneOffset(Date date){
        Calendar calendar = Format.createCalendarInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(date.getTime()));
        return calendar.getTime();
    }

    @Deprecated
    private String createTimeFromTimestamp(WeatherData resource){
        // mTimeStamp holds seconds; multiplying by 1000L makes milliseconds in long arithmetic.
        long offset = resource.mTimeStamp * 1000L;

        TimeZone tz = TimeZone.getDefault();

        long gmtOffset = offset;

        // Daylight saving time is added only when the default zone is in daylight time at that
        // instant.
        if (tz.inDaylightTime(new Date(gmtOffset))) {
            gmtOffset = gmtOffset + tz.getDSTSavings();
        }

        SimpleDateFormat dateFormat = Format.createSimpleDateFormat("HH:mm");

        return dateFormat.format(new Date(gmtOffset));
    }

    /**
     * Maps the entry's icon code to a drawable; a code with no case leaves d null, and setting a
     * null drawable clears the icon.
     */
    private Drawable setWeatherIcon(WeatherData resource) {
        Drawable d = null;

        String id = resource.mIcon;

        switch (id) {
            case "01d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_one_d);
                break;
            case "01n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_one_n);
                break;
            case "02d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_two_d);
                break;
            case "02n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_two_n);
                break;
            case "03d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_three_d);
                break;
            case "03n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_three_n);
                break;
            case "04d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_four_d);
                break;
            case "04n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_four_n);
                break;
            case "09d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_nine_d);
                break;
            case "09n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_nine_n);
                break;
            case "10d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_ten_d);
                break;
            case "10n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_ten_n);
                break;
            case "11d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_eleven_d);
                break;
            case "11n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_eleven_n);
                break;
            case "13d":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_thirteen_d);
                break;
            case "13n":
                d = this.mActivity.getResources().getDrawable(R.drawable.weather_thirteen_n);
                break;
        }

        return d;
    }


    /**
     * Caches the row's child views so a recycled row is rebound without searching the view tree
     * again.
     */
    static class ViewHolder {
        LinearLayout headerLayout;
        MeaRegularTextView day;
        MeaRegularTextView headline;
        MeaRegularTextView infoText;
        MeaRegularTextView time;
        MeaRegularTextView temp;
        ImageView tempIcon;
        ImageView weatherIcon;
        View listDivider;
        MeaRegularTextView timestamp;
    }


}
