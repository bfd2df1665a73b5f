/*
 * Declares the suspend endpoints that Retrofit implements: posting a reaction, fetching one
 * track's summary for a device, the top likes list, and a device's reactions paged by limit and
 * offset. These must be called from a coroutine.
 */
package ro.dortator.data

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

private const val BASE_URL = "https://radio80s-api.example/"

interface Radio80sApiService {
    
    /**
     * Returns Unit, so no response body is decoded.
     */
    @POST("api/reaction")
    suspend fun sendReaction(@Body reactionRequest: ReactionRequest)
    
    @GET("api/reaction/summary/{track_id}")
    suspend fun getSummary(
        @Path("track_id") trackId: Int,
        @Query("device_id") deviceId: String
    ): SummaryResponse
    
    @GET("api/top10likes")
    suspend fun getTopLikes(): List<TopLikesItem>

    @GET("api/reaction/by_device")
    suspend fun getMyReactions(
        @Query("device_id") deviceId: String,
        @Query("limit") limit: Int,
        @Query("offset") offset: Int
    ): DeviceReactionsResponse
}
