/*
 * Wraps System.currentTimeMillis as a Function0 value for the rate limiter to read the time.
 */
package org.velreno.securesms.emergency

import kotlin.jvm.functions.Function0

/** Wall-clock source for the emergency send rate limiter. */
@Suppress("ObjectLiteralToLambda")
internal val CurrentTimeMillis = object : Function0<Long> {
  override fun invoke(): Long = System.currentTimeMillis()
}
