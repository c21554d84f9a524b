/*
 * Wraps the answer to the login and profile requests. Jackson fills status, identifier, error and
 * the nested profile from the JSON, and unknown keys are ignored. The profile goes through
 * Profile's own mapping, including its timestamp scaling and the merge of the nested "userprofile"
 * object.
 */
package net.caldetra.mea.model.entity.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Answer of the login and profile requests: status, session identifier and the profile of the user.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileResponse implements Serializable {

    /**
     * Fixed so a serialized response stays readable, together with the Serializable Profile it
     * holds.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty(value = "status")
    private String status;

    @JsonProperty(value = "identifier")
    private String identifier;

    /**
     * Stays null when the JSON has no "profile" key, so callers must check it before use.
     */
    @JsonProperty(value = "profile")
    private Profile profile;

    /**
     * Stays null when the backend sends no "error" key.
     */
    @JsonProperty(value = "error")
    private String error;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
