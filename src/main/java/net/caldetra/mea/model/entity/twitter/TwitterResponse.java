/*
 * Maps a Twitter response from JSON with Jackson: one hashtag and the list of messages for it.
 * Unknown fields are ignored, and the class is marked Serializable.
 */
package net.caldetra.mea.model.entity.twitter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TwitterResponse implements Serializable {

    private static final long serialVersionUID = 0L;
    private String hashtag;
    private List<TwitterMessage> messages;

    public List<TwitterMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<TwitterMessage> messages) {
        this.messages = messages;
    }

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

}
