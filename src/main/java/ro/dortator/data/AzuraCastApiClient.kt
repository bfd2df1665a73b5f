/*
 * Builds one Retrofit implementation of AzuraCastApiService on the first access to service, and
 * decodes JSON bodies with kotlinx.serialization.
 */
package ro.dortator.data

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.Retrofit

object AzuraCastApiClient {
    /**
     * Unknown JSON keys are skipped instead of failing decoding, so extra server fields do not
     * break parsing.
     */
    private val json = Json { ignoreUnknownKeys = true }

    val service: AzuraCastApiService by lazy {
        Retrofit.Builder()
            .baseUrl("https://azuracast.radio80s.example/")
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(AzuraCastApiService::class.java)
    }
}
