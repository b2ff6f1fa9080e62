/*
 * Turns every message from the Wearable data layer into two broadcasts with action
 * com.calrono.MESSAGE, first carrying command PLAY, then LOOP_FALSE. The message's path and
 * payload are never read.
 */
package com.calrono.td4w

import android.content.Intent

import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService

class WearService : WearableListenerService() {
    override fun onMessageReceived(messageEvent: MessageEvent) {
        super.onMessageReceived(messageEvent)
        val intent = Intent(MESSAGE_ACTION)
        // sends a PLAY broadcast and then a LOOP_FALSE broadcast
        intent.putExtra(MESSAGE_KEY, PLAY_MESSAGE)
        this.sendBroadcast(intent)
        // The same intent is reused, so this replaces the PLAY value after the first broadcast has
        // already gone out.
        intent.putExtra(MESSAGE_KEY, LOOP_FALSE_MESSAGE)
        this.sendBroadcast(intent)
    }

    companion object {
        private const val LOOP_FALSE_MESSAGE = "LOOP_FALSE"
        private const val PLAY_MESSAGE = "PLAY"
        private const val MESSAGE_ACTION = "com.calrono.MESSAGE"
        private const val MESSAGE_KEY = "command"
    }
}
