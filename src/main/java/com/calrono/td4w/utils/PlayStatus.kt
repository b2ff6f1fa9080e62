/*
 * Commands that setPlayStatus turns into play, pause, loop on and loop off.
 */
package com.calrono.td4w.utils

enum class PlayStatus {
    PLAY, STOP, LOOP, NO_LOOP
}
