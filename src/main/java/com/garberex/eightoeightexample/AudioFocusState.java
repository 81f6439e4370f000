package com.garberex.eightoeightexample;

/** Indicates whether the service currently has audio focus. */
enum AudioFocusState {
    Focused, // we have full audio focus
    NoFocusCanDuck, // we don't have focus, but can play at a low volume ("ducking")
    NoFocusNoDuck // we don't have audio focus, and can't duck
}
