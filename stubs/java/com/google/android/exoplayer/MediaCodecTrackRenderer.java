// Stand-in for ExoPlayer r1: only the decoder initialisation error that callers inspect.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer {

    public static class DecoderInitializationException extends Exception {

        /** The mime type a decoder was wanted for. */
        public final String mimeType;
        /** Whether a secure decoder was required. */
        public final boolean secureDecoderRequired;
        /** The decoder that failed to start, or null when no decoder was found. */
        public final String decoderName;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, String decoderName, Throwable cause) {
            super("Decoder init failed: " + decoderName + ", " + mimeType, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
