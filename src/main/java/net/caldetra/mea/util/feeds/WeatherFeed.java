/*
 * Parses a weather JSON object into headline and location metadata plus a list of forecast
 * entries, then trims the list to the configured number of calendar days. parseWeatherFeed fills
 * the instance fields, and the getters expose them. The same list object is cleared at the start
 * of every parse. Entries are sorted with WeatherDataComparator before removeDays runs. removeDays
 * expects entries of the same day to sit next to each other and drops everything after the last
 * allowed day.
 */
package net.caldetra.mea.util.feeds;

import android.text.Html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.caldetra.mea.model.dataStructures.WeatherData;
import net.caldetra.mea.util.comparators.WeatherDataComparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherFeed {
    private List<WeatherData> mWeatherDataList = new ArrayList<>();
    private String mWeatherHeadline;
    private String mWeatherText;
    private String mWeatherLatitude;
    private String mWeatherLongitude;
    private int mWeatherDays;
    /**
     * kelvinToCelsius reuses this builder for every temperature string, and each call resets it.
     */
    private StringBuilder mTempBuilder;


    public WeatherFeed() {
        mTempBuilder = new StringBuilder();
    }

    public String getHeadline() {
        return mWeatherHeadline;
    }

    public String getInfoText() {
        return mWeatherText;
    }

    public List<WeatherData> getWeatherData() {
        return mWeatherDataList;
    }

    public int getWeatherDayCount() {
        return mWeatherDays;
    }

    public String getWeatherLatitude() {
        return mWeatherLatitude;
    }

    public String getWeatherLongitude() {
        return mWeatherLongitude;
    }

    /**
     * Returns true only when every step succeeds. On any exception it returns false, and the list
     * and info fields may keep whatever was set before the failure.
     */
    public boolean parseWeatherFeed(String weatherFeed) {
        boolean parsed = false;
        mWeatherDataList.clear();
        try {
            JSONObject weatherData = new JSONObject(weatherFeed);

            JSONObject weatherInfo = weatherData.getJSONObject("info");

            mWeatherHeadline = weatherInfo.getString("weather_headline");
            mWeatherText = weatherInfo.getString("weather_text");
            mWeatherLatitude = weatherInfo.getString("weather_latitude");
            mWeatherLongitude = weatherInfo.getString("weather_longitude");
            // weather_days arrives as a string and is parsed here. A non-numeric value makes the
            // whole parse fail.
            mWeatherDays = Integer.parseInt(weatherInfo.getString("weather_days"));

            JSONArray weatherDataArray = weatherData.getJSONArray("data");

            JSONObject dataObject;
            JSONObject main;
            JSONArray weather;
            JSONObject clouds;
            JSONObject wind;
            WeatherData currentWeatherData;

            for (int IndexForWeather = 0; IndexForWeather < weatherDataArray.length(); IndexForWeather++) {
                dataObject = weatherDataArray.getJSONObject(IndexForWeather);
                main = dataObject.getJSONObject("main");
                weather = dataObject.getJSONArray("weather");
                clouds = dataObject.getJSONObject("clouds");
                wind = dataObject.getJSONObject("wind");

                currentWeatherData = new WeatherData();

                currentWeatherData.mTimeStamp = dataObject.getLong("dt");
                currentWeatherData.mTime = dataObject.getString("dt_txt");
                // Only the current temperature is converted to a rounded Celsius string. Min and
                // max keep the raw numbers from the feed.
                currentWeatherData.mTemp = kelvinToCelsius(main.getDouble("temp"));
                currentWeatherData.mTempMin = main.getDouble("temp_min");
                currentWeatherData.mTempMax = main.getDouble("temp_max");
                currentWeatherData.mPressure = main.getDouble("pressure");
                currentWeatherData.mSeaLevel = main.getDouble("sea_level");
                currentWeatherData.mGroundLevel = main.getDouble("grnd_level");
                currentWeatherData.mHumidity = main.getLong("humidity");

                // Only the first weather condition is read. With an empty array, these fields keep
                // WeatherData's defaults.
                if (weather.length() > 0) {

                    currentWeatherData.mID = weather.getJSONObject(0).getLong("id");
                    currentWeatherData.mShortInfo = weather.getJSONObject(0).getString("main");
                    currentWeatherData.mLongInfo = weather.getJSONObject(0).getString("description");
                    currentWeatherData.mIcon = weather.getJSONObject(0).getString("icon");
                }

                currentWeatherData.mClouds = clouds.getLong("all");
                currentWeatherData.mWindSpeed = wind.getDouble("speed");
                currentWeatherData.mWindDeg = wind.getDouble("deg");

                mWeatherDataList.add(currentWeatherData);
            }

            // Sorting must happen before removeDays, which counts a new day each time the date
            // prefix changes between neighbouring entries.
            Collections.sort(mWeatherDataList, new WeatherDataComparator());

            removeDays();

            parsed = true;
        } catch (Exception ignored) {
        }

        return parsed;
    }

    private void removeDays() {
        String currentDay = "---";
        boolean newDayCheck;
        int dayCounter = 0;
        int IndexForWeatherData;
        for (IndexForWeatherData = 0; IndexForWeatherData < mWeatherDataList.size(); IndexForWeatherData++) {
            // The first ten characters of dt_txt are taken as the day. A shorter string throws and
            // makes the parse fail.
            newDayCheck = !currentDay.equals(mWeatherDataList.get(IndexForWeatherData).mTime.substring(0, 10));

            if (newDayCheck) {
                dayCounter++;
            }

            // Stops at the first entry of day mWeatherDays + 1. With mWeatherDays = 2 and days A,
            // A, B, C, the loop breaks at index 3. With mWeatherDays = 0, it breaks at index 0 and
            // the whole list is removed.
            if (dayCounter > mWeatherDays) {
                break;
            }

            currentDay = mWeatherDataList.get(IndexForWeatherData).mTime.substring(0, 10);
        }

        int listSize = mWeatherDataList.size();
        // Removes entries from the end down to the break index. If no break happened, the index
        // equals the size and nothing is removed.
        for (int IndexForRemoval = listSize-1; IndexForRemoval >= IndexForWeatherData ; IndexForRemoval--) {
            mWeatherDataList.remove(IndexForRemoval);
        }
    }

    private String kelvinToCelsius(double kelvin) {
        double celsius = kelvin - 273.15;

        long celsiusInLong;
        // Rounding the magnitude moves halves away from zero, so -2.5 becomes -3, where Math.round
        // alone would give -2.
        if (celsius < 0) {
            celsiusInLong = Math.round(Math.abs(celsius)) * -1;
        } else {
            celsiusInLong = Math.round(celsius);
        }

        String celciusInString = Long.toString(celsiusInLong);

        mTempBuilder.setLength(0);

        // Html.fromHtml turns the entity into a degree sign followed by C, giving text such as
        // "21°C".
        mTempBuilder.append(celciusInString).append(Html.fromHtml("&#176;C"));

        return mTempBuilder.toString();
    }
}
