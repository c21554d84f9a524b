/*
 * Turns one chat message from the backend's JSON into a row of the local chat table. Jackson fills
 * the private fields by their JSON keys and skips keys it does not know. getChatEntity then builds
 * the Chat row, using the logged-in member's id to decide which side of the message is the
 * conversation partner.
 */
package net.caldetra.mea.model.entity.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.model.greenDao.Chat;

/**
 * A chat message as sent by the backend (message list of a conversation).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatResponse {

    @JsonProperty(value = "chat_id")
    private Long chatId;

    @JsonProperty(value = "from_id")
    private String fromId;

    @JsonProperty(value = "to_id")
    private String toId;

    @JsonProperty(value = "message")
    private String message;

    @JsonProperty(value = "unix_ts")
    private Long unixTs;

    @JsonProperty(value = "read")
    private String read;

    @JsonProperty(value = "from_firstname")
    private String fromFirstname;

    @JsonProperty(value = "from_lastname")
    private String fromLastname;

    @JsonProperty(value = "to_firstname")
    private String toFirstname;

    @JsonProperty(value = "to_lastname")
    private String toLastname;

    @JsonProperty(value = "convention_id")
    private Long conventionId;

    /**
     * @return the message as chat table entry; partner and names are those of the other person of the conversation
     */
    public Chat getChatEntity() {
        // Reads the session on every call and has no null checks along the chain, so a login with
        // a profile must exist before any message is converted.
        String ownId = SessionController.getInstance().getLoginData().getProfile().getMemberId();
        // A null own id makes every message count as received, so the sender becomes the partner.
        boolean sentByMe = ownId != null && ownId.equals(fromId);

        Chat chat = new Chat();
        chat.setMessageID(chatId);
        chat.setFromID(fromId);
        chat.setToID(toId);
        // Example: own id "7", fromId "7", toId "9" gives partner "9" with the to_* names; with
        // fromId "9" and toId "7" the partner is still "9", now with the from_* names.
        chat.setPartner(sentByMe ? toId : fromId);
        chat.setText(message);
        // Backend seconds become milliseconds, e.g. 1500000000 becomes 1500000000000; a missing
        // timestamp stays null.
        chat.setUnix_ts(unixTs != null ? unixTs * 1000 : null);
        chat.setFirstname(sentByMe ? toFirstname : fromFirstname);
        chat.setLastname(sentByMe ? toLastname : fromLastname);
        // Only the exact string "yes" marks the message as read; null or any other text gives
        // false.
        chat.setReadMsg("yes".equals(read));
        chat.setConvention_id(conventionId);
        return chat;
    }
}
