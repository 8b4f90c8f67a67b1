/*
 * Stand-in for argon2kt (com.lambdapioneer.argon2kt), whose native library cannot load on the JVM:
 * the called members, handing the hashing on to Bouncy Castle's Argon2BytesGenerator.
 */
package com.lambdapioneer.argon2kt

import org.bouncycastle.crypto.generators.Argon2BytesGenerator
import org.bouncycastle.crypto.params.Argon2Parameters

enum class Argon2Mode(internal val type: Int) {
  ARGON2_D(Argon2Parameters.ARGON2_d),
  ARGON2_I(Argon2Parameters.ARGON2_i),
  ARGON2_ID(Argon2Parameters.ARGON2_id)
}

enum class Argon2Version(internal val version: Int) {
  V10(Argon2Parameters.ARGON2_VERSION_10),
  V13(Argon2Parameters.ARGON2_VERSION_13)
}

class Argon2KtResult(private val rawHash: ByteArray) {
  fun rawHashAsByteArray(): ByteArray = rawHash.copyOf()
}

class Argon2Kt {

  /**
   * Parallelism, hash length and version have no defaults in this stub, unlike argon2kt's hash,
   * which supplies them.
   */
  fun hash(
    mode: Argon2Mode,
    password: ByteArray,
    salt: ByteArray,
    tCostInIterations: Int,
    mCostInKibibyte: Int,
    parallelism: Int,
    hashLengthInBytes: Int,
    version: Argon2Version
  ): Argon2KtResult {
    val parameters = Argon2Parameters.Builder(mode.type)
      .withVersion(version.version)
      .withIterations(tCostInIterations)
      .withMemoryAsKB(mCostInKibibyte)
      .withParallelism(parallelism)
      .withSalt(salt)
      .build()

    val generator = Argon2BytesGenerator()
    generator.init(parameters)

    val out = ByteArray(hashLengthInBytes)
    generator.generateBytes(password, out)
    return Argon2KtResult(out)
  }
}
