/*
 * Runs a media browser service whose media session is created in onCreate and released in
 * onDestroy. The session handles media buttons and transport controls and reports play and
 * play/pause as its available actions. Its token is published so clients can reach the session.
 */
package com.Dortetec;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat {
    private MediaSessionCompat mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaSession = new MediaSessionCompat(this, "MusicService");
        mediaSession.setCallback(null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE )
                .build());
        // The token lets clients build a controller for this session; it is set once here, because
        // the base class rejects a second token.
        setSessionToken(mediaSession.getSessionToken());
    }

    @Override
    public void onDestroy() {
        // Releasing the session before the base teardown stops it from taking media button events
        // once the service is gone.
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Returning null makes the base class refuse every browsing client's connection.
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {

    }
}
