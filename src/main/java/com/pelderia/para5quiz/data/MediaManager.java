/*
 * Plays sound resources through a static list of MediaPlayer instances and lets callers pause,
 * resume or stop the current one or all of them. play creates a player, starts it, appends it and
 * makes it current; its completion callback releases it through releasePlayer and may run the
 * caller's CompletionListener. currentIndex is the list position of the current player, or -1 when
 * there is none, and each removal path resets or shifts it. init must run first: it stores the
 * context play needs and creates the list the other methods walk.
 */
package com.pelderia.para5quiz.data;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;

// This class manages a list of mediaplayer instances
public class MediaManager {
    // The list of players
    private static ArrayList<MediaPlayer> players;
    // A list of players against what file they play
    private static HashMap<Integer, MediaPlayer> playersByResId;
    // The completion listener to invoke when playback completed
    private static CompletionListener completionListener;
    // If set, actionAll and releasePlayer do nothing and play looks up
    // the players by resource id instead of creating them.
    private static boolean initialized;

    // The current index into the players arraylist
    private static int currentIndex = -1;
    // The application context of the calling activity
    private static Context context;
    
    // You must call this function before any playback occurs
    public static void init(Context context) {
        // Must precede play, actionCurrent and actionAll, which read players in the default mode;
        // a second call starts a new, empty list.
        MediaManager.context = context;
        players = new ArrayList<MediaPlayer>();
    }

    public static void actionCurrent(int action) {
    	// Covers -1, meaning no current player, and any index outside the list.
    	if (currentIndex < 0 || currentIndex >= players.size()) {
    		return;
    	}
        MediaPlayer mp = players.get(currentIndex);

        if (mp != null) {
            // Action codes: 0 stops, releases and removes the player, 1 pauses it, 2 starts it;
            // each is applied only while the player is playing.
            if (mp.isPlaying()) {
                if (action == 0) {
                    // Removal shifts later players down and the current one is gone, so
                    // currentIndex stays -1 until the next play.
                    mp.stop(); mp.release(); players.remove(currentIndex);
                    currentIndex = -1;
                } else if (action == 1) {
                    mp.pause();
                } else if (action == 2) {
                    mp.start();
                }
            }
        }
    }


    /**
     * Uses the same action codes as actionCurrent, applied to each player in the list. Here action
     * 0 also stops paused players.
     */
    public static void actionAll(int action) {
        if (!initialized) {
            for (int i = 0; i < players.size(); i++) {
                GameManager.log("MediaManager.actionAll", "Working with mp at location i=" + i);
                MediaPlayer mp = players.get(i);

                if (mp != null) {
                    GameManager.log("MediaManager.actionAll", "Not null");

                    if (mp.isPlaying() || action == 0) {
                        GameManager.log("MediaManager.actionAll", "isPlaying so invoking stop");
                        if (action == 0) {
                            mp.stop(); mp.release(); players.remove(i);
                            // The next player has moved into this position
                            i--;
                            // Any removal can shift the current player's slot, so the selection is
                            // cleared rather than tracked.
                            currentIndex = -1;
                        } else if (action == 1) {
                            mp.pause();
                        } else if (action == 2) {
                            mp.start();
                        }
                    }
                    GameManager.log("MediaManager.actionAll", "Releasing and removing from arraylist");
                    
                }
            }
        } else {
            GameManager.log("MediaManager.actionAll", "IsInitialized is true so we will do nothing");
        }
    }

    public static void play(int resId, CompletionListener completionListener) {
        if (initialized) {
            GameManager.log("MediaManager.play", "Flag set to Initialized so will play " + resId);
            MediaPlayer mp = playersByResId.get(resId);

            if (mp != null) {
                GameManager.log("MediaManager.play", "Found mediaplayer for this resid!");
                if (completionListener != null) {
                    GameManager.log("MediaManager.play", "Set completion listener.");
                    // The listener sits in a static field that the callback reads when playback
                    // ends, so it runs whichever listener the latest play call stored.
                    MediaManager.completionListener = completionListener;
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                       
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            MediaManager.releasePlayer(mp);
                            MediaManager.completionListener.onComplete();
                        }
                    });

                    currentIndex = resId;

                } else {
                    GameManager.log("MediaManager.play", "No completion listener specified.");
                }

                GameManager.log("MediaManager.play", "calling start method of mediaplayer");
                mp.start();
            } else {
                GameManager.log("MediaManager.play", "MediaPlayer not found for this resid");
            }
        } else {

            GameManager.log("MediaManager.play", "Flag not set to Initialized!");

            if (context != null) {

                // MediaPlayer.create returns a prepared player, so start can follow at once; the
                // new player becomes current as the last list entry.
                MediaPlayer mp = MediaPlayer.create(context, resId);
                mp.start();
                players.add(mp);
                currentIndex = players.size() - 1;
                MediaPlayer.OnCompletionListener onc;

                if (completionListener != null) {
                    GameManager.log("MediaManager.play", "Set completion listener.");
                    MediaManager.completionListener = completionListener;
                    onc = new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The caller's listener runs before the player is released, the
                            // reverse of the order in the map-based branch above.
                            MediaManager.completionListener.onComplete();
                            MediaManager.releasePlayer(mp);
                        }
                    };
                } else {
                    GameManager.log("MediaManager.play", "Set INTERNAL completion listener.");
                    onc = new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Without a caller listener the player is still released when it ends,
                            // so finished sounds leave the list.
                            MediaManager.releasePlayer(mp);
                        }
                    };

                }

                mp.setOnCompletionListener(onc);
            }
        }
    }
    /**
     * Stops, releases and removes the current player, if it is playing.
     */
    public static void stopCurrent() {
        actionCurrent(0);
    }

    public static void releasePlayer(MediaPlayer player) {
        // Matching is by identity, so a player not in the list leaves the list and currentIndex
        // unchanged.
        if (!initialized) {
            for (int i = 0; i < players.size(); i++) {
                GameManager.log("MediaManager.actionAll", "Working with mp at location i=" + i);
                MediaPlayer mp = players.get(i);

                if (mp == player) {
                    player.stop();
                    player.release();
                    players.remove(i);
                    // Clearing player keeps the remaining iterations from matching it again.
                    player = null;
                    // Example: with players [A, B, C] and currentIndex 2, releasing A leaves [B,
                    // C] and currentIndex 1, still pointing at C; releasing C itself would give
                    // -1.
                    if (i == currentIndex) {
                        currentIndex = -1;
                    } else if (i < currentIndex) {
                        // The current player has moved down one slot
                        currentIndex--;
                    }
                }
            }
        }
    }

    /**
     * Unlike stopCurrent, this removes each non-null player, playing or paused, and clears the
     * current selection.
     */
    public static void stopAll() {
        actionAll(0);
    }
}
