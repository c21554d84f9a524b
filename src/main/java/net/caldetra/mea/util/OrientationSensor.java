/*
 * Turns accelerometer readings into one of four device orientations (0, 90, 180 or 270) and calls
 * every registered OrientationListener when the orientation changes. One lazily created instance
 * owns the sensor registration; startSensor adds a listener and starts readings, and stopSensor
 * stops them and removes the listener.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.interfaces.OrientationListener;

public class OrientationSensor {

    private static OrientationSensor                sInstance;
    private SensorManager                           mSensorManager;
    private SensorEventListener                     mSensorEventListener;
    private List<OrientationListener>               mOrientationListener;

    /**
     * Last classified orientation, starting at 0 (portrait) before any reading.
     */
    int mOrientation = 0;

    public static OrientationSensor getInstance(){
        if(sInstance == null){
            sInstance = new OrientationSensor();
        }
        return sInstance;
    }

    /**
     * Takes the SensorManager from the current activity, so one must exist on the first
     * getInstance call.
     */
    private OrientationSensor() {
        mSensorEventListener = new Listener();
        mOrientationListener = new ArrayList<>();
        mSensorManager = (SensorManager) Controller.getInstance().getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
    }

    public void startSensor(OrientationListener orientationListener) {
        addOrientationListener(orientationListener);

        mSensorManager.registerListener(mSensorEventListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Unregisters the shared sensor listener, which stops readings for every OrientationListener,
     * not just the one removed.
     */
    public void stopSensor(OrientationListener orientationListener) {
        mSensorManager.unregisterListener(mSensorEventListener);
        removeOrientationListener(orientationListener);
    }

    public int getCurrentOrientation() {
        return mOrientation;
    }

    /**
     * Add new OrientationListener. Do not forget to call {@link #removeOrientationListener} later!
     *
     * @param orientationListener object, which implements OrientationListener interface
     */
    public void addOrientationListener(OrientationListener orientationListener){
        if (orientationListener != null && !mOrientationListener.contains(orientationListener)){
            mOrientationListener.add(orientationListener);
        }
    }

    /**
     * Remove OrientationListener.
     *
     * @param orientationListener object, which implements OrientationListener interface
     */
    public void removeOrientationListener(OrientationListener orientationListener){
        if (orientationListener != null && mOrientationListener.contains(orientationListener)){
            mOrientationListener.remove(orientationListener);
        }
    }

    /**
     * Only called when the value differs, so each listener hears of each change once, in the order
     * the listeners were added.
     */
    private void setOrientation(int newOrientation) {
        mOrientation = newOrientation;

        // Need to update all listeners about orientation change
        for (int i = 0; i < mOrientationListener.size(); i++) {
            mOrientationListener.get(i).orientationChanged(mOrientation);
        }
    }

    private class Listener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Gravity along the device's x and y axes in m/s²; about 9.8 falls on the axis
            // pointing down, so 5 marks which side is lowest.
            float ax=event.values[0];
            float ay=event.values[1];

            // Example: ax=0.3, ay=9.7 gives 0, and ax=-9.6, ay=0.4 gives 90. When the device is
            // tilted near 45 degrees or lying flat, no branch matches and the previous orientation
            // is kept.
            if(ax<5 && ax>-5 && ay>5){  //Portrait
                if(mOrientation != 0)
                    setOrientation(0);
            }else if(ax<-5 && ay<5 && ay>-5){//Landscape (right side up)
                if(mOrientation != 90)
                    setOrientation(90);
            } else if(ax<5 && ax>-5 && ay<-5){//Upside down
                if(mOrientation != 180)
                    setOrientation(180);
            } else if(ax>5 && ay<5 && ay>-5){//Landscape (left side up)
                if(mOrientation != 270)
                    setOrientation(270);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // nothing to be done here
        }
    }
}
