/*
 * Jackson-mapped ranking profile for a person in a convention, with rank, score and a gamification
 * flag. The response may hold these values at the top level or inside a nested "profile" object,
 * which is parsed into another instance of this class. Each getter returns its own field when set
 * and otherwise asks the nested instance, so either JSON shape reads the same way.
 */
package net.caldetra.mea.model.RequestMapperObjects;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RankingProfileEntity implements Serializable {

    private static final String TAG = RankingProfileEntity.class.getSimpleName();

    /**
     * Nested copy filled from the "profile" key; getters fall back to it only when their own field
     * is null.
     */
    @JsonProperty(value = "profile")
    @Nullable
    private RankingProfileEntity selfInstance;
    private static final long serialVersionUID = 77L;

    @JsonProperty(value = "person_id")
    @Nullable
    private String personId;

    @JsonProperty(value = "convention_id")
    @Nullable
    private Long conventionId;

    @JsonProperty(value = "person_rank")
    @Nullable
    private Integer rank;

    @JsonProperty(value = "person_score")
    @Nullable
    private Integer score;

    @JsonProperty(value = "gamification_notification")
    @Nullable
    private Boolean firstGamificationPoints;

    public RankingProfileEntity() {
    }

    public void setSelfInstance(RankingProfileEntity selfInstance) {
        this.selfInstance = selfInstance;
    }

    public RankingProfileEntity getSelfInstance() {
        return this.selfInstance;
    }

    /**
     * For {"profile":{"gamification_notification":true}}, the top level has no flag, so this
     * returns the nested true; with neither level set it returns false, never null.
     */
    public Boolean isFirstGamificationPoints() {

        if (null == this.firstGamificationPoints && null != this.selfInstance) {
            return this.selfInstance.isFirstGamificationPoints();
        } else if (null == this.firstGamificationPoints) {
            return false;
        }
        return this.firstGamificationPoints;
    }

    /**
     * Takes a primitive, so once set the flag is never null and the nested value is no longer
     * consulted.
     */
    public void setFirstGamificationPoints(boolean firstGamificationPoints) {
        this.firstGamificationPoints = firstGamificationPoints;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setConventionId(@Nullable Long conventionId) {
        this.conventionId = conventionId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Delegation can recurse down several nested levels until a non-null value or a missing nested
     * instance is reached.
     */
    public String getPersonId() {

        if (null == this.personId && null != this.selfInstance) {
            return this.selfInstance.getPersonId();
        }
        return this.personId;
    }

    public Long getConventionId() {

        if (null == this.conventionId && null != this.selfInstance) {
            return this.selfInstance.getConventionId();
        }
        return this.conventionId;
    }

    /**
     * For {"profile":{"person_rank":5}} this returns 5; if no level has a rank it returns null,
     * unlike the gamification flag.
     */
    public Integer getRank() {

        if (null == this.rank && null != this.selfInstance) {
            return this.selfInstance.getRank();
        }

        return this.rank;
    }

    public Integer getScore() {

        if (null == this.score && null != this.selfInstance) {
            return this.selfInstance.getScore();
        }

        return this.score;
    }
}
