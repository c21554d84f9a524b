/*
 * Plain holder of one url string, the only column of WHITE_LIST_ENTRY; either constructor may
 * leave it null.
 */
package net.caldetra.mea.model.greenDao;

/**
 * Entity mapped to table "WHITE_LIST_ENTRY".
 */
public class WhiteListEntry {

    private String url;

    public WhiteListEntry() {
    }

    public WhiteListEntry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
