/*
 * Stops playback on the media session behind the given token once a broadcast with the clear-key
 * action arrives. The init block builds a controller from that token; register adds this receiver
 * to the context as not exported, so only broadcasts from inside the app reach it, and unregister
 * removes it. onReceive calls stop on the controller's transport controls. The registered flag
 * makes repeated register or unregister calls do nothing.
 */
package org.velreno.securesms.broadcast.voice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.core.content.ContextCompat

/**
 * Receiver that stops media playback when the clear key event broadcast is received.
 */
class KeyClearedReceiver(val context: Context, token: MediaSessionCompat.Token) : BroadcastReceiver() {
    private val controller: MediaControllerCompat
    /**
     * Tracks registration so unregister never passes an unregistered receiver to
     * unregisterReceiver, which throws IllegalArgumentException in that case.
     */
    private var registered = false

    fun register() {
        if (!registered) {
            ContextCompat.registerReceiver(context, this, KEY_CLEARED_FILTER, ContextCompat.RECEIVER_NOT_EXPORTED)

            registered = true
        }
    }

    fun unregister() {
        if (registered) {
            context.unregisterReceiver(this)
            registered = false
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        controller.transportControls.stop()
    }

    companion object {
        private val KEY_CLEARED_FILTER = IntentFilter(
            "org.msb.vatantest.service.action.CLEAR_KEY_EVENT"
        )
    }

    init {
        controller = MediaControllerCompat(context, token)
    }
}
