/*
 * Holds one block of the user's default agenda, as Jackson reads it from the "blocks" list of the
 * profile JSON. The fields are read-only after deserialization, and keys not listed here are
 * ignored.
 */
package net.caldetra.mea.model.entity.login;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * A block of the default agenda of the user, added to the planner (see ScheduleHelper.addDefaultToMyPlanner).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DefaultBlocks implements Serializable {

    /**
     * Fixed because Profile, which holds a list of these blocks, is Serializable; changing it
     * would make older serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    @JsonProperty(value = "block_id")
    private String blockId;

    /**
     * Start, end and all ids stay the strings the backend sent; nothing here parses or converts
     * them, so callers handle their format themselves.
     */
    @JsonProperty(value = "block_start")
    private String blockStart;

    @JsonProperty(value = "block_end")
    private String blockEnd;

    @JsonProperty(value = "block_room")
    private String blockRoom;

    @JsonProperty(value = "block_parent_id")
    private String blockParentId;

    @JsonProperty(value = "event_id")
    private String eventId;

    @JsonProperty(value = "day_id")
    private String dayId;

    public String getBlockId() {
        return blockId;
    }

    public String getBlockStart() {
        return blockStart;
    }

    public String getBlockEnd() {
        return blockEnd;
    }

    public String getBlockRoom() {
        return blockRoom;
    }

    public String getBlockParentId() {
        return blockParentId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getDayId() {
        return dayId;
    }
}
