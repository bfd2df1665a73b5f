/*
 * Drives live playback and the now-playing display. An ExoPlayer starts the HLS stream as soon as
 * the view model is built, and a 10-second loop polls AzuraCast and maps each response into a
 * NowPlayingBundle. A 1-second ticker, running only while audio plays, interpolates progress and
 * time left between polls. When a poll reports a different track id, the reaction state is reset
 * and, for tracks that allow reactions, a 20-second loop refreshes like and dislike counts from
 * Radio80sApiClient. All results go out through read-only StateFlows, and onCleared stops the
 * loops it holds jobs for and releases the player.
 */
package ro.dortator

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ro.dortator.data.AzuraCastApiClient
import ro.dortator.data.AzuraCastResponse
import ro.dortator.data.DeviceIdentity
import ro.dortator.data.NowPlayingBundle
import ro.dortator.data.NowPlayingInfo
import ro.dortator.data.Radio80sApiClient
import ro.dortator.data.ReactionRequest
import ro.dortator.data.ReactionType
import ro.dortator.data.TrackItem

/**
 * Maps [AzuraCastResponse] to [NowPlayingBundle].
 */
private fun mapResponseToBundle(response: AzuraCastResponse): NowPlayingBundle {
    val np = response.nowPlaying
    val nowPlaying = if (np != null) {
        val song = np.song
        // Reactions are allowed only when the song's can_like custom field equals Yes, ignoring
        // case; a missing song or field counts as not allowed.
        val canReact = song?.customFields?.get("can_like")
            ?.equals("Yes", ignoreCase = true) == true
        // Prefers the numeric uniqueId custom field and falls back to the song id, each parsed as
        // Int; the id stays null while reactions are off, and changes in it are what trigger
        // reaction resets and polling.
        val currentTrackId = if (canReact) {
            song?.customFields?.get("uniqueId")?.toIntOrNull() ?: song?.id?.toIntOrNull()
        } else {
            null
        }
        // Used only when the artist or title field is an empty string; it splits on every " - ",
        // so "A - B - C" gives artist A and title B, and text with no separator leaves the title
        // at Live Stream.
        val parsedArtistSong = (song?.text?.ifEmpty { null }?.split(" - ") ?: emptyList())

        // A null artist field skips the parsed text and falls straight back to the station name.
        val safeArtist = when {
            song == null -> "Radio 80's"
            song.artist != null -> song.artist.ifEmpty {
                parsedArtistSong.getOrNull(0) ?: "Radio 80's"
            }

            else -> "Radio 80's"
        }

        val safeTitle = when {
            song == null -> "Live Stream"
            song.title != null -> song.title.ifEmpty {
                parsedArtistSong.getOrNull(1) ?: "Live Stream"
            }

            else -> "Live Stream"
        }

        // Duration and elapsed are multiplied by 1000 to get milliseconds, e.g. 215 becomes
        // 215000, the unit the ticker compares with wall-clock time.
        NowPlayingInfo(
            title = safeTitle,
            artist = safeArtist,
            year = song?.customFields?.get("year_of_release"),
            duration = np.duration * 1000L,
            elapsed = np.elapsed * 1000L,
            trackId = currentTrackId,
            canReact = canReact,
        )
    } else {
        NowPlayingInfo()
    }

    // Entries without a song are dropped before the limit, so up to five valid history tracks are
    // kept.
    val previousTracks = response.songHistory
        ?.mapNotNull { it.song?.let { song -> TrackItem(song.artist, song.title) } }
        ?.take(5)
        ?: emptyList()

    // At most one upcoming track is listed; a missing next song gives an empty list.
    val playingNextItems = response.playingNext?.song?.let { listOf(TrackItem(it.artist, it.title)) } ?: emptyList()

    return NowPlayingBundle(nowPlaying, previousTracks, playingNextItems)
}

/** Radio 80's live HLS stream URL. */
private const val HLS_URL = "https://radio.example/hls/station.radio/live.m3u8"

/**
 * Example: 125000 ms gives 2 minutes and 5 seconds, "02:05"; minutes are not capped at 59, and a
 * negative value, reached once a track runs past its duration, shows "00:00".
 */
private fun formatMillisToMmSs(millis: Long): String {
    if (millis < 0) return "00:00"
    val m = TimeUnit.MILLISECONDS.toMinutes(millis)
    val s = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(m)
    return String.format("%02d:%02d", m, s)
}

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _nowPlayingBundle =
        MutableStateFlow(NowPlayingBundle(NowPlayingInfo(), emptyList(), emptyList()))
    val nowPlayingBundle: StateFlow<NowPlayingBundle> = _nowPlayingBundle.asStateFlow()

    private val _lastError = MutableStateFlow<String?>(null)
    val lastError: StateFlow<String?> = _lastError.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val _timeLeftText = MutableStateFlow("")
    val timeLeftText: StateFlow<String> = _timeLeftText.asStateFlow()

    // State-ul UI pentru react-urile utilizatorului. Inițializat "fără voce" și
    // sincronizat din /summary la fiecare schimbare de piesă. Dacă API-ul cade,
    // app-ul continuă să meargă normal — doar react-urile sunt dezactivate.
    private val _reactionState = MutableStateFlow(ReactionState())
    val reactionState: StateFlow<ReactionState> = _reactionState.asStateFlow()

    private val _reactionsApiAvailable = MutableStateFlow(true)
    val reactionsApiAvailable: StateFlow<Boolean> = _reactionsApiAvailable.asStateFlow()

    // Identitatea stabilă a dispozitivului (vezi DeviceIdentity).
    private val deviceId: String = DeviceIdentity.getId(application.applicationContext)

    // Job-ul coroutine-ului care ține barele interpolate între polling-uri.
    private var tickJob: Job? = null
    /**
     * Anchor for interpolation: the server's elapsed time and the wall-clock time it was recorded.
     * The ticker adds the time since lastFetchAt, and both are reset only when the track id
     * changes.
     */
    private var lastServerElapsed: Long = 0L
    private var lastFetchAt: Long = 0L

    // Job-ul pentru polling-ul de reactions. Pornit doar când piesa curentă
    // permite reacții (`can_react=true`), oprit în rest.
    private var reactionPollingJob: Job? = null

    /**
     * Built in init and released in onCleared; after that, only onPlayPauseClick and the listener
     * below use it.
     */
    private val player: ExoPlayer

    init {
        player = ExoPlayer.Builder(application.applicationContext).build().apply {
            val attrs = AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .build()
            // Passing true lets ExoPlayer manage audio focus, pausing or lowering volume when
            // another app takes focus.
            setAudioAttributes(attrs, true)
            setMediaItem(
                MediaItem.fromUri("https://stream.example/hls/station.radio/live.m3u8")
            )
            addListener(object : Player.Listener {
                // Playback state drives the ticker, so progress advances only while audio is
                // actually playing and stops during pauses, focus loss or buffering.
                override fun onIsPlayingChanged(isPlayingValue: Boolean) {
                    _isPlaying.value = isPlayingValue
                    if (isPlayingValue) {
                        startTicking()
                    } else {
                        stopTicking()
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    // Player errors lack the API Error: prefix, so a later successful poll does
                    // not clear them.
                    _lastError.value = error.localizedMessage ?: "An unknown player error occurred"
                }
            })
            // prepare followed by play starts the stream as soon as the view model exists, with no
            // user action needed.
            prepare()
            volume = 1f
            play()
        }

        startPolling()
    }

    /**
     * The previous ticker is cancelled first, so repeated play events never leave two loops
     * writing progress.
     */
    private fun startTicking() {
        stopTicking()
        tickJob = viewModelScope.launch {
            while (isActive) {
                val bundle = _nowPlayingBundle.value
                // Example: duration 200000 ms and lastServerElapsed 50000 ms recorded 10000 ms ago
                // give progress 0.3 and 140000 ms left, shown as "02:20".
                if (bundle.now.duration > 0) {
                    val elapsedSinceFetch = System.currentTimeMillis() - lastFetchAt
                    val totalElapsed = lastServerElapsed + elapsedSinceFetch
                    _progress.value = (totalElapsed.toFloat() / bundle.now.duration).coerceIn(0f, 1f)
                    val timeLeftMillis = bundle.now.duration - totalElapsed
                    _timeLeftText.value = formatMillisToMmSs(timeLeftMillis)
                } else {
                    // A non-positive duration gives an empty bar and no time text.
                    _progress.value = 0f
                    _timeLeftText.value = ""
                }
                delay(1000)
            }
        }
    }

    private fun stopTicking() {
        tickJob?.cancel()
    }

    private fun startPolling() {
        // Runs on the IO dispatcher for the view model's whole lifetime, whether or not audio
        // plays; the first fetch happens immediately, then one every 10 seconds.
        viewModelScope.launch(Dispatchers.IO) {
            while (isActive) {
                fetchNowPlayingData()
                delay(10000)
            }
        }
    }

    private suspend fun fetchNowPlayingData() {
        try {
            val response = AzuraCastApiClient.service.getNowPlaying()
            val newBundle = mapResponseToBundle(response)
            val oldTrackId = _nowPlayingBundle.value.now.trackId
            val newTrackId = newBundle.now.trackId

            // Trigger reaction summary refetch la fiecare schimbare de piesă
            if (newTrackId != oldTrackId) {
                _reactionState.value = ReactionState()
                lastServerElapsed = newBundle.now.elapsed
                lastFetchAt = System.currentTimeMillis()
                // Reactions stay marked unavailable until the first summary for the new track
                // succeeds.
                _reactionsApiAvailable.value = false

                if (newBundle.now.canReact && newTrackId != null) {
                    startReactionPolling(newTrackId)
                } else {
                    stopReactionPolling()
                }
            }
            // Published only after the checks above, because they read the old track id from the
            // current bundle.
            _nowPlayingBundle.value = newBundle
            // Only poll errors are cleared by a successful poll; reaction and player errors
            // remain.
            if (_lastError.value?.startsWith("API Error:") == true) {
                _lastError.value = null
            }
        } catch (e: Exception) {
            _lastError.value = "API Error: ${e.message}"
        }
    }

    /**
     * Launches its own coroutine and returns at once. On success it overwrites the counts and this
     * device's reaction but keeps isSendingReaction; on failure the last counts stay visible.
     */
    private fun fetchReactionSummary(trackId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val summary = Radio80sApiClient.service.getSummary(trackId, deviceId)
                _reactionState.update { current ->
                    current.copy(
                        likeCount = summary.likes,
                        dislikeCount = summary.dislikes,
                        myReaction = summary.deviceReaction
                    )
                }
                _reactionsApiAvailable.value = true
            } catch (e: Exception) {
                // Eșecul nu e fatal — react-urile sunt marcate indisponibile.
                _reactionsApiAvailable.value = false
            }
        }
    }

    private fun startReactionPolling(trackId: Int) {
        stopReactionPolling()
        reactionPollingJob = viewModelScope.launch(Dispatchers.IO) {
            // Fetch imediat, apoi la fiecare 20s cât timp se redă și piesa
            // curentă e tot aceeași.
            fetchReactionSummary(trackId)
            delay(20000)
            while (isActive) {
                // Fetches are skipped while paused or once the current track no longer matches,
                // but the loop keeps running until stopReactionPolling or the next track change
                // cancels it.
                if (_isPlaying.value) {
                    val currentTrackId = _nowPlayingBundle.value.now.trackId
                    if (currentTrackId == trackId) {
                        fetchReactionSummary(trackId)
                    }
                }
                delay(20000)
            }
        }
    }

    private fun stopReactionPolling() {
        reactionPollingJob?.cancel()
        reactionPollingJob = null
    }

    /**
     * Trimite o reacție pentru piesa curentă, apoi resincronizează din /summary.
     *
     * Nu face nimic dacă nu există piesă curentă sau dacă o reacție e deja în curs.
     */
    fun sendReaction(reactionType: ReactionType) {
        // The track id is read before launching, so the reaction goes to the track shown when
        // tapped even if a poll changes the track meanwhile.
        val trackId = _nowPlayingBundle.value.now.trackId ?: return
        if (_reactionState.value.isSendingReaction) return

        viewModelScope.launch(Dispatchers.IO) {
            _reactionState.update { it.copy(isSendingReaction = true) }
            try {
                val request = ReactionRequest(
                    trackId = trackId,
                    reaction = reactionType,
                    deviceId = deviceId,
                    source = "android"
                )
                Radio80sApiClient.service.sendReaction(request)
                // Refetch summary — server-ul e sursa de adevăr.
                fetchReactionSummary(trackId)
                // fetchReactionSummary runs in its own coroutine, so the finally block clears
                // isSendingReaction before the new counts arrive, and the summary's outcome may
                // later overwrite this availability flag.
                _reactionsApiAvailable.value = true
            } catch (e: Exception) {
                _lastError.value = "Reaction Error: ${e.message}"
                _reactionsApiAvailable.value = false
            } finally {
                _reactionState.update { it.copy(isSendingReaction = false) }
            }
        }
    }

    fun onPlayPauseClick() {
        if (player.isPlaying) {
            player.pause()
        } else {
            // Force re-buffer: reset volume, seek to default position, then play.
            player.volume = 1f
            // On a live stream the default position is the live edge, so resuming after a pause
            // jumps to current audio instead of the point where it stopped.
            player.seekToDefaultPosition()
            player.play()
        }
    }

    override fun onCleared() {
        // The ticker and reaction loop are cancelled explicitly; the now-playing loop and pending
        // summary fetches end with viewModelScope, and the player is released last.
        super.onCleared()
        stopTicking()
        stopReactionPolling()
        player.release()
    }
}
