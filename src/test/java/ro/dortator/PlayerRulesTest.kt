/*
 * Tests the mapping from an AzuraCastResponse to a NowPlayingBundle, and the mm:ss formatter. Both
 * are private top-level functions of PlayerViewModel.kt. Such functions live as static methods of
 * the class PlayerViewModelKt, so the test looks each one up by name and makes it accessible. Each
 * is invoked with a null receiver.
 */
package ro.dortator

import org.junit.Assert.assertEquals
import org.junit.Test
import ro.dortator.data.AzuraCastResponse
import ro.dortator.data.HistoryItemRaw
import ro.dortator.data.NowPlayingBundle
import ro.dortator.data.NowPlayingInfo
import ro.dortator.data.NowPlayingRaw
import ro.dortator.data.SongRaw
import ro.dortator.data.TrackItem

/** The rules of PlayerViewModel.kt's private helpers, called as the view model calls them. */
class PlayerRulesTest {
    private val facade = Class.forName("ro.dortator.PlayerViewModelKt")

    private fun map(response: AzuraCastResponse) =
        facade.getDeclaredMethod("mapResponseToBundle", AzuraCastResponse::class.java)
            .apply { isAccessible = true }.invoke(null, response) as NowPlayingBundle

    private fun format(millis: Long) =
        facade.getDeclaredMethod("formatMillisToMmSs", Long::class.java)
            .apply { isAccessible = true }.invoke(null, millis) as String

    /**
     * Maps a response that holds only a now-playing entry. Duration and elapsed go in as seconds
     * and come back as milliseconds, so 200 becomes 200_000.
     */
    private fun now(song: SongRaw?, duration: Long = 0, elapsed: Long = 0) =
        map(AzuraCastResponse(NowPlayingRaw(song, duration, elapsed), null, null)).now

    private fun song(fields: Map<String, String?>?, id: String = "12", text: String = "A - T", artist: String = "A", title: String = "T") =
        SongRaw(id = id, text = text, artist = artist, title = title, customFields = fields)

    @Test
    fun onlyCanLikeYesGivesATrackIdUniqueIdFirst() {
        // can_like matches yes in any letter case, and a numeric uniqueId becomes the track id.
        val liked = now(song(mapOf("can_like" to "yEs", "uniqueId" to "7", "year_of_release" to "1984")), 200, 30)
        assertEquals(NowPlayingInfo("T", "A", "1984", 200_000, 30_000, 7, true), liked)
        // A non-numeric uniqueId falls back to the song's id, 12.
        assertEquals(12, now(song(mapOf("can_like" to "Yes", "uniqueId" to "x"))).trackId)
        // With no uniqueId and a non-numeric song id, trackId stays null.
        assertEquals(null, now(song(mapOf("can_like" to "Yes", "uniqueId" to null), id = "abc")).trackId)
        // Anything but a yes gives no track id and no reactions, even when uniqueId is set. That
        // covers a "No", a null value and no custom fields at all.
        for (fields in listOf(mapOf("can_like" to "No", "uniqueId" to "7"), mapOf("can_like" to null), null)) {
            val info = now(song(fields))
            assertEquals(null to false, info.trackId to info.canReact)
        }
    }

    @Test
    fun emptyArtistOrTitleFallsBackToTextThenToTheStation() {
        // Empty artist and title are taken from the text, split around " - ". When the text is
        // empty too, or there is no song, the station's default artist and title are used.
        assertEquals("B" to "C", now(song(null, text = "B - C", artist = "", title = "")).let { it.artist to it.title })
        assertEquals("Radio 80's" to "Live Stream", now(song(null, text = "", artist = "", title = "")).let { it.artist to it.title })
        assertEquals("Radio 80's" to "Live Stream", now(null).let { it.artist to it.title })
        // A response with no now-playing entry maps to the default NowPlayingInfo.
        assertEquals(NowPlayingInfo(), map(AzuraCastResponse(null, null, null)).now)
    }

    @Test
    fun historyDropsEntriesWithoutASongAndKeepsFive() {
        // Of seven history entries, the second has no song and is dropped. Of the six left, only
        // the first five (1, 3, 4, 5, 6) are kept.
        val history = (1..7).map { HistoryItemRaw(if (it == 2) null else song(null, artist = "A$it")) }
        val bundle = map(AzuraCastResponse(null, history, HistoryItemRaw(song(null, artist = "N"))))
        assertEquals(listOf(1, 3, 4, 5, 6).map { TrackItem("A$it", "T") }, bundle.history)
        assertEquals(listOf(TrackItem("N", "T")), bundle.upcoming)
        // A next entry without a song gives an empty upcoming list.
        assertEquals(emptyList<TrackItem>(), map(AzuraCastResponse(null, null, HistoryItemRaw(null))).upcoming)
    }

    @Test
    fun timeLeftIsMinutesAndSecondsNeverNegative() {
        // Negative input clamps to 00:00. 59 999 ms truncates to 00:59 rather than rounding up.
        // Minutes are not capped at 59, so 3 725 000 ms is 62:05.
        assertEquals("00:00", format(-1))
        assertEquals("00:59", format(59_999))
        assertEquals("62:05", format(3_725_000))
    }
}
