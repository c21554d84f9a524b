// Stand-in for ExoPlayer v1 (com.google.android.exoplayer.metadata.TxxxMetadata): an ID3 TXXX (user text) frame as a value.
package com.google.android.exoplayer.metadata;

public final class TxxxMetadata {
    public static final String TYPE = "TXXX";

    public final String description;
    public final String value;

    public TxxxMetadata(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
