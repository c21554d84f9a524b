// Stand-in for ExoPlayer v1 (com.google.android.exoplayer.extractor.mp4.Mp4Extractor): names the MP4 container for the renderer builder; nothing is parsed.
package com.google.android.exoplayer.extractor.mp4;

public final class Mp4Extractor {
}
