/*
 * Plays a bundled black video as content so that the IMA ads loader can show the ads from an ad
 * tag URI over it inside a StyledPlayerView. initializePlayer builds the objects in order: the IMA
 * loader, then a media source factory whose provider hands out that loader, then the player, which
 * it wires to the view and the loader before preparing it paused. playPlayer and pausePlayer only
 * flip playWhenReady, and pausePlayer also gives up audio focus. releasePlayer undoes everything
 * and clears the fields. The class listens to its own player and reports READY to the listener. On
 * ENDED or IDLE it tears the player down and rebuilds it from the stored adTagUri.
 */
package com.dalvovel.net.trek.ads.vast

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.dalvovel.net.R
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import java.util.Locale

internal class PlayerLoader(
    private val context: Context,
    private val dalvovelPlayerViewListener: DalvovelPlayerView.DalvovelPlayerViewListener?,
    private var styledPlayerView: StyledPlayerView,
    private val volumeImageView: ImageView
) : Player.Listener {

    private val TAG = PlayerLoader::class.java.simpleName

    var player: ExoPlayer? = null

    /**
     * Kept after releasePlayer so that onPlaybackStateChanged can rebuild the player with the same
     * ad tag.
     */
    private var adTagUri: Uri? = null

    var imaAdsLoader: ImaAdsLoader? = null

    var audioFocusChangeLoader: AudioFocusChangeLoader? = null

    /**
     * The player is left prepared but not playing, and playback starts only when playPlayer is
     * called.
     */
    fun initializePlayer(adTagUri: Uri) {
        this.adTagUri = adTagUri

        val imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings().apply {
            language = getLanguage()
        }

        imaAdsLoader = ImaAdsLoader.Builder(context.applicationContext)
            .setImaSdkSettings(imaSdkSettings)
            .build()

        styledPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL

        val playerDataSourceFactory = DefaultDataSource.Factory(context.applicationContext)

        // The provider lambda reads the imaAdsLoader field when the factory asks for it, so the
        // field must already hold the loader built above.
        val mediaSourceFactory = DefaultMediaSourceFactory(playerDataSourceFactory)
            .setAdsLoaderProvider { imaAdsLoader }
            .setAdViewProvider(styledPlayerView)

        player = ExoPlayer.Builder(context.applicationContext)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()

        styledPlayerView.player = player

        // The loader is given the player here, before the prepare call below, so ad playback goes
        // through this player.
        imaAdsLoader?.setPlayer(player)

        // Builds an android.resource URI that names the raw black_video resource by its numeric
        // id. This video is the content that the ads are inserted into.
        val blackVideoUri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.packageName)
            .appendPath(R.raw.black_video.toString())
            .build()

        // Attaching the ad tag as the item's AdsConfiguration is what makes the media source
        // factory use the ads loader for this item.
        val adsConfiguration = MediaItem.AdsConfiguration.Builder(adTagUri).build()
        val mediaItem = MediaItem.Builder()
            .setUri(blackVideoUri)
            .setAdsConfiguration(adsConfiguration)
            .build()

        player?.apply {
            setMediaItem(mediaItem)
            // Registering this object routes the player's state changes and errors to the
            // overrides below.
            addListener(this@PlayerLoader)
            prepare()
            // Set after prepare so the player buffers and reaches READY without starting playback.
            playWhenReady = false
        }

        audioFocusChangeLoader = AudioFocusChangeLoader(context, player, volumeImageView)

        Log.i(TAG, "Player initialized.")
    }

    fun playPlayer() {
        // The guard makes a repeated call a no-op, and nothing happens while the player is null.
        if (player != null && player?.playWhenReady == false) {
            player?.playWhenReady = true
            Log.i(TAG, "Player played.")
        }
    }

    fun pausePlayer() {
        if (player != null && player?.playWhenReady == true) {
            // Audio focus is abandoned only when the player was actually set to play.
            audioFocusChangeLoader?.releaseAbandonAudioFocus()
            player?.playWhenReady = false
            Log.i(TAG, "Player paused.")
        }
    }

    fun releasePlayer() {
        // Pausing first also abandons audio focus before that helper is destroyed.
        pausePlayer()
        audioFocusChangeLoader?.destroy()

        imaAdsLoader?.apply {
            // The ads loader is detached from the player before it is released, and the field is
            // cleared inside the same block.
            setPlayer(null)
            release()
            imaAdsLoader = null
        }
        player?.apply {
            removeListener(this@PlayerLoader)
            release()
        }
        // With player null, playPlayer and pausePlayer do nothing until initializePlayer runs
        // again.
        player = null
        Log.i(TAG, "Player released.")
    }

    /**
     * Returns the bare language code, except that Chinese with country TW in either case becomes
     * "zh_tw". For example zh/TW gives "zh_tw", zh/CN gives "zh" and en/US gives "en".
     */
    private fun getLanguage(): String {
        val language = Locale.getDefault().language
        val country = Locale.getDefault().country
        var locale = language
        // Because && binds tighter than ||, this reads as (zh and TW) or (zh and tw).
        if (language == "zh" && country == "TW" || language == "zh" && country == "tw")
            locale = "${language}_tw"
        return locale
    }

    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)

        when (state) {
            Player.STATE_READY -> {
                // This fires each time the player becomes ready, including after every rebuild
                // below.
                dalvovelPlayerViewListener?.onVideoReady()
            }

            // 播放結束或閒置時重建播放器
            Player.STATE_ENDED, Player.STATE_IDLE -> {
                // The rebuilt player is again prepared with playWhenReady false, so it stays
                // paused until playPlayer is called.
                releasePlayer()
                adTagUri?.let { initializePlayer(it) }
            }

            else -> {  }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // Only audio focus is given up here; the player itself is not released on an error.
        audioFocusChangeLoader?.releaseAbandonAudioFocus()
    }
}
