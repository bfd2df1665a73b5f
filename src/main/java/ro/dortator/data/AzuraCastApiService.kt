/*
 * Declares the now-playing request for one station, with the path built from the station shortcode
 * constant.
 */
package ro.dortator.data

import retrofit2.http.GET

private const val BASE_URL = "https://azuracast.radio80s.example/"
private const val STATION_SHORTCODE = "retro80s.radio"

interface AzuraCastApiService {
    @GET("api/nowplaying/$STATION_SHORTCODE")
    suspend fun getNowPlaying(): AzuraCastResponse
}
