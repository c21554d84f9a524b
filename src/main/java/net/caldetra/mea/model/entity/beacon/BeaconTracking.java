package net.caldetra.mea.model.entity.beacon;

import java.util.Locale;

/**
 * Entering or leaving of a beacon region, reported to the backend by the TrackingRequest.
 */
public class BeaconTracking {

    public enum Type {
        ENTER,
        LEAVE
    }

    private String mRegionID;
    private Type mType;

    public BeaconTracking(String regionID, Type type) {
        this.mRegionID = regionID;
        this.mType = type;
    }

    public String getRegionID() {
        return mRegionID;
    }

    /**
     * @return "enter" or "leave"
     */
    public String getTrackingType() {
        return mType.name().toLowerCase(Locale.US);
    }
}
