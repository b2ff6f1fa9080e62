/*
 * Robolectric tests drive the app's media service, watch-message handling and widget provider
 * through shadowed Android components. Media tests register a fake sound with ShadowMediaPlayer
 * and capture the player the code creates, so registerSound must run before the service builds its
 * player. Time moves only when idle advances the main looper. The two legacy-looper tests run
 * posted work at once, and one of them hands started services to onStartCommand itself.
 */
package com.calrono.td4w

import android.appwidget.AppWidgetManager
import android.content.*
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.widget.*
import com.calrono.td4w.services.PlayAppWidgetProvider
import com.calrono.td4w.utils.Constants
import com.calrono.td4w.utils.PlayStatus
import com.google.android.gms.wearable.MessageEvent
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val media = ComponentName(app, MediaPlayerService::class.java)
    private lateinit var player: MediaPlayer

    private fun registerSound() {
        val uri = Uri.parse("android.resource://com.calrono.td4w/" + R.raw.sound)
        // MediaInfo(500, 0) gives the sound a 500 ms duration and no preparation delay, so
        // playback can begin on the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(500, 0))
        // Keeps whichever player the code under test creates, so the assertions read the service's
        // own instance.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
    }

    /**
     * Advances the paused main-looper clock by ms and runs everything scheduled up to that time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * A stub event with an empty payload on path "/play" stands in for a message from a paired
     * watch.
     */
    private fun sendWatchMessage() = Robolectric.setupService(WearService::class.java)
        .onMessageReceived(object : MessageEvent {
            override fun getData() = ByteArray(0)
            override fun getPath() = "/play"
            override fun getRequestId() = 1
            override fun getSourceNodeId() = "watch"
        })

    @Test
    fun startsAsAppCore() = assertTrue(app is AppCore)

    @Test
    fun boundClientControlsTheSound() {
        registerSound()
        val binder = Robolectric.setupService(MediaPlayerService::class.java).onBind(Intent())
        val service = (binder as MediaPlayerService.MediaPlayerBinder).service
        service.setPlayStatus(PlayStatus.PLAY)
        idle(200)
        // A second PLAY after 200 ms of playback must rewind: the position reads 0, not 200.
        service.setPlayStatus(PlayStatus.PLAY)
        idle(0)
        assertEquals(0, player.currentPosition)
        idle(100)
        service.setPlayStatus(PlayStatus.STOP)
        assertFalse(player.isPlaying)
        // After STOP, PLAY again starts from position 0.
        service.setPlayStatus(PlayStatus.PLAY)
        idle(0)
        assertTrue(player.isPlaying)
        assertEquals(0, player.currentPosition)
        service.setPlayStatus(PlayStatus.LOOP)
        assertTrue(player.isLooping)
        service.setPlayStatus(PlayStatus.NO_LOOP)
        assertFalse(player.isLooping)
    }

    @Test
    fun withoutAPlayerCommandsDoNothing() {
        val controller = Robolectric.buildService(MediaPlayerService::class.java).create()
        // The service is created but never given a sound, so the test passes only if no status
        // throws.
        PlayStatus.values().forEach { controller.get().setPlayStatus(it) }
        controller.destroy()
    }

    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    fun watchMessageBroadcastsPlayThenLoopFalse() {
        val commands = mutableListOf<String?>()
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                commands += intent.getStringExtra("command")
            }
        }, IntentFilter(Constants.MESSAGE))
        sendWatchMessage()
        // One watch message must yield exactly two broadcasts, in this order.
        assertEquals(listOf("PLAY", "LOOP_FALSE"), commands)
    }

    @Test
    @LooperMode(LooperMode.Mode.LEGACY)
    fun watchMessagePlaysTheSoundWithoutLoop() {
        registerSound()
        val service = Robolectric.setupService(MediaPlayerService::class.java)
        // Drains the started-service queue, checks that each intent targets the media service, and
        // delivers it by hand.
        fun runStartedServices() = generateSequence { shadowOf(app).nextStartedService }.forEach {
            assertEquals(media, it.component)
            service.onStartCommand(it, 0, 1)
        }
        app.sendBroadcast(Intent(Constants.MESSAGE).putExtra("command", "PAUSE"))
        runStartedServices()
        assertFalse(player.isPlaying)
        // Looping is switched on first, so the final assertion proves that the watch message
        // turned it off.
        player.isLooping = true
        sendWatchMessage()
        runStartedServices()
        assertTrue(player.isPlaying)
        assertFalse(player.isLooping)
    }

    @Test
    fun widgetUpdateGivesEveryWidgetThePlayLayout() {
        val manager = AppWidgetManager.getInstance(app)
        val other = android.R.layout.simple_list_item_1
        val ids = shadowOf(manager).createWidgets(PlayAppWidgetProvider::class.java, other, 2)
        manager.updateAppWidget(ids, RemoteViews(app.packageName, other))
        // Only the first id is named, yet both widgets, which start on another layout, must end on
        // the play layout with a FrameLayout root.
        app.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, PlayAppWidgetProvider::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(ids[0]))
        )
        idle(0)
        ids.forEach { assertTrue(shadowOf(manager).getViewFor(it) is FrameLayout) }
    }

    @Test
    fun restoringTheWidgetStopsTheMediaService() {
        // Restoring old id 1 as new id 2 must stop the media service.
        PlayAppWidgetProvider().onRestored(app, intArrayOf(1), intArrayOf(2))
        assertEquals(media, shadowOf(app).nextStoppedService.component)
    }
}
