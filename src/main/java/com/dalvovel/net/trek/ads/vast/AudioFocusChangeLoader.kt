/*
 * Ties an ExoPlayer's volume and a mute icon to Android audio focus. Construction builds a
 * transient-gain focus request on API 26+, with this object as its listener, and starts muted.
 * requestAudioFocus unmutes only when focus is granted at once, and releaseAbandonAudioFocus gives
 * focus back and mutes. System focus changes then mute or unmute on loss or gain. After destroy
 * the request is null, so on API 26+ a later requestAudioFocus records -1 and stays muted.
 */
package com.dalvovel.net.trek.ads.vast

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.os.Build
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.ExoPlayer

class AudioFocusChangeLoader: AudioManager.OnAudioFocusChangeListener {

    private val context: Context
    private val player: ExoPlayer?
    private val volumeImageView: ImageView
    private var TAG = "AudioFocusChangeLoader"

    private var audioManager: AudioManager
    // -1 until a focus request has been made
    private var focusRequest = -1
    /**
     * Both stay null below API 26, where the stream-based focus calls are used instead.
     */
    private var audioAttributes: AudioAttributes? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    constructor(context: Context, player: ExoPlayer?, volumeImageView: ImageView) {
        this.context = context
        this.player = player
        this.volumeImageView = volumeImageView
        this.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        initializeAbandonAudioFocus()
    }

    /**
     * Codes not listed, such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, leave the volume unchanged.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AUDIOFOCUS_GAIN -> setMuted(false)
            AUDIOFOCUS_LOSS -> setMuted(true)
            AUDIOFOCUS_LOSS_TRANSIENT -> setMuted(true)
            AUDIOFOCUS_GAIN_TRANSIENT -> setMuted(false)
        }
    }

    private fun initializeAbandonAudioFocus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()

            audioFocusRequest = audioAttributes?.let {
                // Delayed gain lets the request return AUDIOFOCUS_REQUEST_DELAYED.
                // requestAudioFocus then stays muted, and unmuting only happens later through
                // onAudioFocusChange with AUDIOFOCUS_GAIN.
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(it)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build()
            }
        }

        // Playback starts silent until a granted request or a gain callback unmutes it.
        setMuted(true)
    }


    /**
     * The icon and the volume are switched together. With a null player, only the icon changes.
     */
    fun setMuted(isMute: Boolean) {
        if (!isMute) {
            volumeImageView.setImageDrawable(ContextCompat.getDrawable(
                context,
                android.R.drawable.ic_lock_silent_mode_off
            ))
            player?.volume = 1f
        } else {
            volumeImageView.setImageDrawable(ContextCompat.getDrawable(
                context,
                android.R.drawable.ic_lock_silent_mode
            ))
            player?.volume = 0f
        }
    }

    fun requestAudioFocus() {
        // On API 26+ a missing request yields -1, which never equals AUDIOFOCUS_REQUEST_GRANTED,
        // so the player stays muted.
        focusRequest = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.requestAudioFocus(it)
            } ?: -1
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        }

        if (focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // 可以执行操作
            setMuted(false)
        }
    }

    /**
     * This mutes whether or not focus was actually held, so it also serves as the "mute" action of
     * the volume button.
     */
    fun releaseAbandonAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let {
                audioManager.abandonAudioFocusRequest(it)
            }
        } else {
            audioManager.abandonAudioFocus(this)
        }

        setMuted(true)
    }

    fun destroy() {
        releaseAbandonAudioFocus()
        audioAttributes = null
        audioFocusRequest = null
    }
}
