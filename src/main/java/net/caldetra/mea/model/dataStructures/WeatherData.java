/*
 * Public-field holder for weather values that callers fill in directly; the no-arg constructor
 * leaves numbers at zero and strings null.
 */
package net.caldetra.mea.model.dataStructures;

public class WeatherData {

    public long mID;
    public long mTimeStamp;
    public String mLongInfo;
    public String mShortInfo;
    public String mIcon;
    /**
     * Kept as text, unlike the numeric minimum and maximum.
     */
    public String mTemp;
    public double mTempMin;
    public double mTempMax;
    public double mPressure;
    public double mSeaLevel;
    public double mGroundLevel;
    public long mHumidity;
    public double mWindSpeed;
    public double mWindDeg;
    public long mClouds;
    public String mTime;

    public WeatherData() {

    }
}
