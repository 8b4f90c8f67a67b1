// Stand-in for the service library's JSON helper: Jackson, reading and writing fields as well as
// getters, and ignoring names it does not know.
package org.whispersystems.signalservice.internal.util

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import java.io.IOException

object JsonUtil {

  @JvmStatic
  val mapper: ObjectMapper = ObjectMapper()
    .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)

  @JvmStatic
  fun toJson(value: Any?): String = try {
    mapper.writeValueAsString(value)
  } catch (e: IOException) {
    throw IllegalArgumentException(e)
  }

  @JvmStatic
  @Throws(IOException::class)
  fun <T> fromJson(json: String?, type: Class<T>): T = mapper.readValue(json ?: "null", type)
}
