/*
 * Builds one shared Retrofit IApiService on first use and returns the cached instance afterwards.
 * Every request passes through an interceptor that adds a decrypted session id and fixed device
 * headers. The client uses 30-second connect and read timeouts, Gson for bodies and RxJava2 for
 * call types. addTrustCertificateOkHttpClient can put a TLS socket factory on any OkHttp builder,
 * but newInstance does not call it.
 */
package vn.cyretro.taskgov.service

import android.os.Build

import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovConstant
import vn.cyretro.taskgov.utils.PreferenceHelper

object ServiceRetrofit {
    // Trust manager backed by the system trust store
    private fun getX509TrustManager(): X509TrustManager {
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        // first() throws NoSuchElementException if no X509 manager comes back.
        trustManagerFactory.init(null as KeyStore?)
        return trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    @Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
    fun addTrustCertificateOkHttpClient(
        client: OkHttpClient.Builder
    ) {
        val trustManager : X509TrustManager = getX509TrustManager()
        val sslContext = SSLContext.getInstance("SSL")
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        val sslSocketFactory = sslContext.socketFactory
        // OkHttp needs the trust manager alongside the socket factory to check certificate chains.
        // The builder is changed in place, so this must run before build().
        client.sslSocketFactory(sslSocketFactory, trustManager)
    }

    /**
     * Public and mutable: setting it to null makes the next newInstance call build a fresh client
     * and service.
     */
    var apiService: IApiService? = null
    private val interceptor = Interceptor { chain ->
        val original = chain.request()
        // addHeader appends, so an x-sessionid already on the request is kept next to this one,
        // while each header call replaces any earlier value. COOKIE is read and decrypted on every
        // request, so a new session applies without rebuilding the client.
        val requestBuilder = original.newBuilder()
            .addHeader(
                "x-sessionid",
                GovCommon.decrypt(  PreferenceHelper.getInstance()
                    .get("COOKIE", String::class.java) ?: ""
                )
            )
            .header("AppVersion", "2.2")
            .header("Content-Type","DEFAULT_CONTENT_TYPE")
            .header("DeviceOS", "Android")
            .header("DeviceName", Build.MODEL)
            .header("AppCode", "Task")
            .header("DeviceId", GovCommon.deviceID)
            .method(original.method, original.body)
        val request = requestBuilder.build()
        chain.proceed(request)
    }

    fun newInstance(): IApiService {
        if (apiService == null) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            val clientBuilder = OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
            clientBuilder.addInterceptor(loggingInterceptor)
            // Interceptors run in the order they were added. The logger, at Level.NONE, writes no
            // request or response body to the device log.
            clientBuilder.addInterceptor(interceptor)

            // Retrofit's build() throws IllegalArgumentException unless this base URL ends with a
            // slash.
            val retrofit: Retrofit = Retrofit.Builder().baseUrl(GovConstant.serverUrl("https://api.example"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GovCommon.createGsonISODate()))
                .client(clientBuilder.build())
                .build()
            apiService = retrofit.create(IApiService::class.java)
        }
        return apiService!!
    }
}
