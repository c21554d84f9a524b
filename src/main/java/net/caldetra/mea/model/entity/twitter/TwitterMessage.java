/*
 * Holds one message that Jackson maps from JSON, skipping unknown properties and reading "unix_ts"
 * into unixTs. Its setter turns seconds into milliseconds, and getTime cuts the clock part out of
 * the timestamp string.
 */
package net.caldetra.mea.model.entity.twitter;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterMessage implements Serializable {
    private String text;
    private String timestamp;

    @JsonProperty("unix_ts")
    private Long unixTs;
    private TwitterUser user;

    public void setUnixTs(Long unixTs) {
        if (unixTs != null) {
            // Seconds become milliseconds, so 1500 is stored as 1500000.
            this.unixTs = unixTs * 1000;
        } else {
            // A null input is stored as -1 rather than null.
            this.unixTs = -1l;
        }
    }

    @NonNull
    public Long getUnixTs() {
        return unixTs;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public TwitterUser getUser() {
        return user;
    }

    public void setUser(TwitterUser user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return parseTime(this.timestamp);
    }

    private String parseTime(String dateString) {
        // Keeps characters 11 to 18. For example, "2017-03-05 14:22:09" gives "14:22:09". A string
        // shorter than 19 characters throws StringIndexOutOfBoundsException.
        return dateString.substring(11, 19);
    }
}
