/*
 * Stand-in for the MP3PlayerListener of jaco.mp3.player_v2 (JACo MP3 Player), which no registry serves.
 * Only what the program calls; written from its callers.
 */
package jaco.mp3.player_v2;

public interface MP3PlayerListener {
    void onPlay(MP3Player player);

    void onPause(MP3Player player);

    void onStop(MP3Player player);

    void onSetVolume(MP3Player player, int volume);

    void onSetShuffle(MP3Player player, boolean shuffle);

    void onSetRepeat(MP3Player player, boolean repeat);

    void onComplete(MP3Player player);
}
