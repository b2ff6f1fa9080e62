/*
 * Plays one bundled sound through a single MediaPlayer, which is created in onCreate and stopped
 * and released in onDestroy. Commands arrive in two ways: as a string extra on a start intent,
 * which onStartCommand maps to a PlayStatus, or from bound clients calling setPlayStatus through
 * the binder. Every player call is null-safe, so if MediaPlayer.create returns null, each command
 * does nothing.
 */
package com.calrono.td4w

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.os.IBinder

import com.calrono.td4w.services.EXTRA_COMMAND_WIDGET
import com.calrono.td4w.utils.PlayStatus

class MediaPlayerService : Service() {
    /**
     * Binder that hands out this service instance to bound clients.
     */
    inner class MediaPlayerBinder : Binder() {
        val service: MediaPlayerService
            get() = this@MediaPlayerService
    }

    private val binder = MediaPlayerBinder()
    private var mMediaPlayer: MediaPlayer? = null


    /**
     * On this implementation we only using simple MediaPlayer to play just one sound.
     */
    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // just create de mediaplayer instance
        if (mMediaPlayer == null) mMediaPlayer = MediaPlayer.create(this, R.raw.sound)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Only PLAY and LOOP_FALSE are acted on here. A null intent, a missing extra or any other
        // string is ignored.
        when (intent?.getStringExtra(EXTRA_COMMAND_WIDGET)) {
            "PLAY" -> setPlayStatus(PlayStatus.PLAY)
            "LOOP_FALSE" -> setPlayStatus(PlayStatus.NO_LOOP)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Receives commands to play, stop, loop and no loop sound.
     */
    fun setPlayStatus(status: PlayStatus) {
        when (status) {
            PlayStatus.PLAY -> playSound()
            PlayStatus.STOP -> stopSound()
            PlayStatus.LOOP -> mMediaPlayer?.isLooping = true
            PlayStatus.NO_LOOP -> mMediaPlayer?.isLooping = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
    }

    private fun playSound() {
        // A sound that is already playing is only rewound, so a repeated PLAY restarts it from the
        // beginning.
        if (mMediaPlayer?.isPlaying == true) mMediaPlayer?.seekTo(0) else {
            mMediaPlayer?.seekTo(0)
            mMediaPlayer?.start()
        }
    }

    private fun stopSound() {
        // Pause keeps the player prepared, so a later PLAY can seek to zero and start again.
        if (mMediaPlayer?.isPlaying == true) mMediaPlayer?.pause()
    }
}
