package com.garberex.eightoeightexample;

/** Indicates whether the player is stopped, playing or paused. */
enum PlayerState {
    Stopped,
    Playing,
    Paused
}
