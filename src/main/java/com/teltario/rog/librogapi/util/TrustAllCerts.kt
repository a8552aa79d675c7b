/*
 * Supplies a TLS socket factory and a hostname verifier for HTTPS clients. The trust manager
 * rejects a null server chain and otherwise hands the check to the platform's default X509 trust
 * manager, which it builds lazily. createSSLSocketFactory wraps a new instance in a TLS context
 * and returns null if setup throws. The nested verifier hands each hostname check to
 * HttpsURLConnection's default verifier.
 */
package com.teltario.rog.librogapi.util

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustAllCerts : X509TrustManager {

    /**
     * Built once, on the first server check or issuer request, from the default-algorithm factory
     * initialised with a null key store; the first X509 manager the factory offers is used.
     */
    private val defaultTrustManager: X509TrustManager by lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    override fun checkServerTrusted(x509Certificates: Array<X509Certificate>?, authType: String?) {
        // A null chain fails with IllegalArgumentException before the default manager is
        // consulted.
        requireNotNull(x509Certificates) { "  Check Server x509Certificates is null" }
        defaultTrustManager.checkServerTrusted(x509Certificates, authType)
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> {
        return defaultTrustManager.acceptedIssuers
    }

    override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {
    }

    companion object {
        fun createSSLSocketFactory(): SSLSocketFactory? {
            var sSLSocketFactory: SSLSocketFactory? = null
            try {
                val sc = SSLContext.getInstance("TLS")
                sc.init(null, arrayOf<TrustManager>(TrustAllCerts()), SecureRandom())
                sSLSocketFactory = sc.socketFactory
            } catch (e: Exception) {
                //do nothing
            }
            return sSLSocketFactory
        }
    }

    class TrustAllHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }
}
