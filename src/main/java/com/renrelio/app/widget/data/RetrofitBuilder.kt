/*
 * Builds the Retrofit API for the widget snapshot service and a second Retrofit API for token
 * refresh, both aimed at the environment host read through AuthTokenUtil. Each request passes an
 * interceptor that refreshes an expired stored token, when an authenticator is present, and then
 * adds the Authorization header. A 451 response whose body deserializes to a redirect is sent once
 * more to the host it names. The token API client has no authenticator, so its interceptor never
 * refreshes. The snapshot client also registers TokenAuthenticator as OkHttp's authenticator.
 */
package com.renrelio.app.widget.data

import com.renrelio.app.MainApplication
import com.renrelio.app.widget.config.AuthTokenUtil
import com.renrelio.app.widget.data.token_api.TokenRefreshApi
import com.renrelio.app.widget.data.widget_snapshot_sevice.ApiService
import com.renrelio.app.widget.data.widget_snapshot_sevice.TokenAuthenticator
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetRedirectResponse
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetResponseDeserializer
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.KpiWidgetResponseDto
import com.renrelio.app.widget.data.widget_snapshot_sevice.dto.ResponseType
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

/**
 * Builds Retrofit instance and refreshes auth token if needed
 */
object RetrofitBuilder {

    const val RENRELIO_AUTH_TOKEN = "RenrelioAuthToken"
    const val AUTHORIZATION_HEADER = "Authorization"
    private const val EMULATOR_URL = "10.0.2.2:8080"
    private const val LOCAL_URL = "localhost:8080"
    private const val HTTP_STATUS_CODE_451_UNAVAILABLE_LEGAL_REASON = 451
    private const val SNAPSHOT_SERVICE = "/a/snapshot-widget-snapshot/"

    /**
     * Must stay above apiService: object properties initialize in order, and getRetrofit passes
     * this instance into TokenAuthenticator.
     */
    private val tokenApiService: TokenRefreshApi = buildTokenApi()

    private fun getRetrofit(): Retrofit {
        // The custom deserializer turns responses into KpiWidgetResponseDto; the 451 handling
        // below also uses it.
        val gson = GsonBuilder()
            .registerTypeAdapter(KpiWidgetResponseDto::class.java, KpiWidgetResponseDeserializer())
            .create()
        return Retrofit.Builder()
            .client(
                getRetrofitClient(
                    TokenAuthenticator(
                        MainApplication.getAppContext(),
                        tokenApiService
                    )
                )
            )
            .baseUrl(buildBaseUrl() + SNAPSHOT_SERVICE)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    private fun buildBaseUrl() : String {
        val environmentBaseUrl = AuthTokenUtil.getEnvironmentBaseUrl(MainApplication.getAppContext())

        return if (environmentBaseUrl == EMULATOR_URL || environmentBaseUrl == LOCAL_URL) {
            "http://$environmentBaseUrl"
        }else {
            "https://$environmentBaseUrl"
        }
    }

    /**
     * Builds the ok http client and sets the authenticator
     */
    private fun getRetrofitClient(authenticator: TokenAuthenticator? = null): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val authTokenValidation =
                        AuthTokenUtil.getAuthTokenValidation(MainApplication.getAppContext())
                    // The refresh runs before the request is sent, so the header below carries the
                    // new token.
                    if (authTokenValidation.isExpired) {
                        // Token expired
                        if (authenticator != null) {
                                // runBlocking holds the OkHttp thread until the suspend refresh
                                // finishes. A null result leaves the stored token unchanged.
                                runBlocking {
                                    authenticator.executeRefreshToken(authTokenValidation)?.let {
                                        authTokenValidation.authTokenObject?.tokenValue = it.accessToken
                                        // expiresIn is in seconds and is converted to an epoch
                                        // time in milliseconds. For example, 3600 gives now +
                                        // 3,600,000 ms.
                                        authTokenValidation.authTokenObject?.expiresAt = it.expiresIn?.let { seconds -> System.currentTimeMillis() + seconds * 1000 }
                                        authTokenValidation.authTokenObject?.let { token -> SecureStorageRepository.saveTokenToStorage(MainApplication.getAppContext(), token) }
                                    }

                            }
                        }
                    }
                    val token = "$RENRELIO_AUTH_TOKEN ${authTokenValidation.authTokenObject?.tokenValue}"

                    var request =  chain.request().newBuilder()
                        .addHeader(AUTHORIZATION_HEADER, token)
                        .build()

                    var response = chain.proceed(request)

                    if(response.code == HTTP_STATUS_CODE_451_UNAVAILABLE_LEGAL_REASON && response.body != null) {
                        // Retry on the host given by a redirect response
                        try {
                            val responseBody =
                                JsonParser().parse(response.peekBody(Long.MAX_VALUE).string()).asJsonObject
                            val deserializer = KpiWidgetResponseDeserializer()
                            var kpiWidgetResponse =
                                deserializer.deserialize(responseBody, null, null)

                            if (kpiWidgetResponse.responseType == ResponseType.redirect) {
                                val redirectResponse =
                                    kpiWidgetResponse.payload as KpiWidgetRedirectResponse
                                // Only the host is replaced. Scheme, port, path and query are kept
                                // from the first request.
                                val newUrl =
                                    request.url.newBuilder().host(redirectResponse.redirectUrl)
                                        .build()
                                // The first response is closed before the chain proceeds again,
                                // which releases its connection.
                                response.close()
                                // The request is rebuilt from chain.request() rather than from
                                // request, so it carries only one Authorization header.
                                request = chain.request().newBuilder().url(newUrl)
                                    .addHeader(AUTHORIZATION_HEADER, token)
                                    .build()
                                response = chain.proceed(request)
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    return response
                }
            })
        // OkHttp calls the authenticator on 401 and 407 responses, in addition to the refresh done
        // before sending.
        authenticator?.let {  builder.authenticator(it) }

        return builder.build()
    }

    private fun buildTokenApi() : TokenRefreshApi {
        return Retrofit.Builder()
            .baseUrl(buildBaseUrl())
            .client(getRetrofitClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TokenRefreshApi::class.java)
    }

    /**
     * Built once, when the object is first used. The base URL is read at that time and later
     * environment changes are not picked up.
     */
    val apiService: ApiService = getRetrofit().create(ApiService::class.java)
}
