// Stand-in for ExoPlayer v1 (com.google.android.exoplayer.metadata.PrivMetadata): an ID3 PRIV (private) frame as a value.
package com.google.android.exoplayer.metadata;

public final class PrivMetadata {
    public static final String TYPE = "PRIV";

    public final String owner;

    public PrivMetadata(String owner) {
        this.owner = owner;
    }
}
