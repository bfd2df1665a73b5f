package ro.dortator

import ro.dortator.data.AzuraCastResponse
import ro.dortator.data.NowPlayingBundle
import ro.dortator.data.NowPlayingInfo
import ro.dortator.data.TrackItem
import java.util.concurrent.TimeUnit

/**
 * Maps [AzuraCastResponse] to [NowPlayingBundle].
 */
private fun mapResponseToBundle(response: AzuraCastResponse): NowPlayingBundle {
    val np = response.nowPlaying
    val nowPlaying = if (np != null) {
        val song = np.song
        // Only "Yes", in any case, enables reactions; otherwise the track id stays null.
        val canReact = song?.customFields?.get("can_like")
            ?.equals("Yes", ignoreCase = true) == true
        val currentTrackId = if (canReact) {
            // Prefers a numeric uniqueId, then the song id; null if neither parses.
            song?.customFields?.get("uniqueId")?.toIntOrNull() ?: song?.id?.toIntOrNull()
        } else {
            null
        }
        // "A - B" gives artist "A" and title "B", used only for empty fields.
        val parsedArtistSong = (song?.text?.split(" - ") ?: emptyList())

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

        NowPlayingInfo(
            title = safeTitle,
            artist = safeArtist,
            yearOfRelease = song?.customFields?.get("year_of_release"),
            durationMs = np.duration * 1000L,
            elapsedMs = np.elapsed * 1000L,
            currentTrackId = currentTrackId,
            canReact = canReact,
        )
    } else {
        NowPlayingInfo()
    }

    // Drops entries without a song, then keeps the first five.
    val previousTracks = response.songHistory
        ?.mapNotNull { it.song?.let { song -> TrackItem(song.artist, song.title) } }
        ?.take(5)
        ?: emptyList()

    val playingNextItems = response.playingNext?.song?.let { listOf(TrackItem(it.artist, it.title)) } ?: emptyList()

    return NowPlayingBundle(nowPlaying, previousTracks, playingNextItems)
}

/** Radio 80's live HLS stream URL. */
private const val HLS_URL = "https://radio.example/hls/station.radio/live.m3u8"

/**
 * Minutes are not capped, e.g. 3725000 gives "62:05"; negatives give "00:00".
 */
private fun formatMillisToMmSs(millis: Long): String {
    if (millis < 0) return "00:00"
    val m = TimeUnit.MILLISECONDS.toMinutes(millis)
    val s = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(m)
    return String.format("%02d:%02d", m, s)
}
