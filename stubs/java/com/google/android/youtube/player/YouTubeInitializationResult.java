// Stand-in for the YouTube player library (not served here): why the player could not start.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    INTERNAL_ERROR,
    UNKNOWN_ERROR,
    SERVICE_DISABLED,
    SERVICE_INVALID,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    CLIENT_LIBRARY_UPDATE_REQUIRED,
    ERROR_CONNECTING_TO_SERVICE
}
