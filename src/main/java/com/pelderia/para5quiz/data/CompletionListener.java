/*
 * Callback that MediaManager runs when a sound it started finishes playing.
 */
package com.pelderia.para5quiz.data;

public interface CompletionListener {
    void onComplete();
}
