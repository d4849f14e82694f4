package com.sylato.mediaplayer;

/**
 * What an AndroidUBIAMediaPlayer tells its owner, on the player's notification thread.
 */
public interface AndroidUBIAMediaPlayerDelegate {
    void onPrepared();

    void onCompletion();

    void onErrorWithErrorType(int errorType, int streamIndex);

    void onMediaPlayerEvent(MPMediaPlayerEvent event);

    void onInfoWithInfoType(int infoType, int extra);

    void onSeekComplete();

    void onVideoSizeChangedWithVideoWidth(int width, int height);
}
