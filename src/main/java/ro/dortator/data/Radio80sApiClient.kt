/*
 * Builds one Retrofit service for the reaction API. Its OkHttp client adds a bearer Authorization
 * header to every request, and its JSON converter ignores unknown response keys. Callers reach the
 * API only through service, which is created on first access and then shared.
 */
package ro.dortator.data

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object Radio80sApiClient {
    
    private const val TOKEN = "YOUR_API_TOKEN"
    
    private val json = Json {
        // Lets responses carry fields that the data classes lack without failing decoding.
        ignoreUnknownKeys = true
    }
    
    private val authInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val newRequest = originalRequest.newBuilder()
            .header("Authorization", "Bearer $TOKEN")
            .build()
        chain.proceed(newRequest)
    }
    
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .build()
    
    val service: Radio80sApiService by lazy {
        Retrofit.Builder()
            .baseUrl("https://radio80s-api.example/")
            .client(okHttpClient)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build()
            .create(Radio80sApiService::class.java)
    }
}
