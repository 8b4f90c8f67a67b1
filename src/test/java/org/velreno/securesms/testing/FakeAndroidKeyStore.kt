/*
 * Registers, at most once per JVM, a security provider named "AndroidKeyStore" that serves a
 * KeyStore of that type and an AES KeyGenerator, both backed by the shared keys map. A key
 * generated through AesGenerator after init with a KeyGenParameterSpec comes from the SunJCE AES
 * generator at 256 bits and is filed under the spec's alias. A later KeyStore.getKey on that alias
 * therefore returns the same SecretKey. The store holds no certificates, and load and store do
 * nothing, so entries exist only in memory.
 */
package org.velreno.securesms.testing

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** The Android key store is not on the JVM: an in-memory "AndroidKeyStore" provider for secret keys. */
object FakeAndroidKeyStore {

  /**
   * Shared by every Store and AesGenerator instance; it is the whole content of the key store,
   * keyed by alias.
   */
  val keys = HashMap<String, Key>()

  /**
   * Looks the provider up by name first, so repeated calls, one per application onCreate, register
   * it only once; Security.addProvider places it after the providers already present.
   */
  fun install() {
    if (Security.getProvider("AndroidKeyStore") == null) {
      Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "in-memory Android key store for tests") {
        init {
          // The JCA maps each "Type.Algorithm" entry to a class name and instantiates that class
          // by reflection, which needs the public nested classes with no-argument constructors
          // below.
          put("KeyStore.AndroidKeyStore", Store::class.java.name)
          put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
      })
    }
  }

  class Store : KeyStoreSpi() {
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String): Date? = null
    /**
     * Password and chain are ignored; a second key under the same alias replaces the first.
     */
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    /**
     * Copies the aliases to a list so the enumeration does not reflect later changes to the map.
     */
    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineSize() = keys.size
    /**
     * Every entry is a key entry, since certificate entries cannot be stored.
     */
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    /**
     * KeyStore.load must still be called before the store is used; here it just returns.
     */
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
  }

  class AesGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    override fun engineInit(random: SecureRandom?) {}
    /**
     * The cast means this init accepts only a KeyGenParameterSpec, and any other spec throws
     * ClassCastException; only the alias is kept, and no other setting of the spec is applied.
     */
    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
    override fun engineInit(keysize: Int, random: SecureRandom?) {}
    /**
     * Stores the new key under the alias from the last spec-based init; without such an init,
     * alias!! throws.
     */
    override fun engineGenerateKey(): SecretKey =
      KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey().also { keys[alias!!] = it }
  }
}
