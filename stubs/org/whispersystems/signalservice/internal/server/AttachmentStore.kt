// Part of the in-memory server replacement: the attachment (object) store behind presigned URLs.
// Objects are kept in memory per bucket and key; a small HTTP/1.1 listener answers PUT and GET on
// the URLs it hands out. It binds to the host named by the system property
// "signalservice.attachments.host" (this machine by default) on a free port.
package org.whispersystems.signalservice.internal.server

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class AttachmentStore {

  private class Grant(val key: String, val method: String, val expiresAt: Long)

  private val objects = ConcurrentHashMap<String, ByteArray>()
  private val grants = ConcurrentHashMap<String, Grant>()
  private val host: String = System.getProperty("signalservice.attachments.host", "localhost")

  private val listener: ServerSocket by lazy {
    ServerSocket(0, 50, InetAddress.getByName(host)).also { socket ->
      thread(isDaemon = true, name = "attachment-store") {
        while (!socket.isClosed) {
          val client = try { socket.accept() } catch (e: Exception) { break }
          thread(isDaemon = true) { client.use { serve(it) } }
        }
      }
    }
  }

  fun contains(key: String): Boolean = objects.containsKey(key)

  fun get(key: String): ByteArray? = objects[key]

  /** A URL that lets its holder run [method] on [key] for [validMillis]. */
  fun presign(key: String, method: String, validMillis: Long = 15 * 60 * 1000L): String {
    val token = UUID.randomUUID().toString()
    grants[token] = Grant(key, method.uppercase(), System.currentTimeMillis() + validMillis)
    return "http://$host:${listener.localPort}/$token"
  }

  private fun serve(socket: Socket) {
    val input = BufferedInputStream(socket.getInputStream())
    val requestLine = readLine(input) ?: return
    var length = 0
    while (true) {
      val header = readLine(input) ?: return
      if (header.isEmpty()) break
      if (header.lowercase().startsWith("content-length:")) length = header.substringAfter(':').trim().toInt()
    }
    val parts = requestLine.split(' ')
    val method = parts[0].uppercase()
    val token = parts.getOrElse(1) { "" }.trimStart('/').substringBefore('?')
    val body = ByteArray(length).also { var read = 0; while (read < length) { val n = input.read(it, read, length - read); if (n < 0) break; read += n } }

    val grant = grants[token]
    val (status, reply) = when {
      grant == null -> 404 to ByteArray(0)
      grant.expiresAt < System.currentTimeMillis() -> 403 to "Request has expired".toByteArray()
      grant.method != method -> 403 to "SignatureDoesNotMatch".toByteArray()
      method == "PUT" -> { objects[grant.key] = body; 200 to ByteArray(0) }
      else -> objects[grant.key]?.let { 200 to it } ?: (404 to "NoSuchKey".toByteArray())
    }
    val out = socket.getOutputStream()
    out.write("HTTP/1.1 $status ${if (status == 200) "OK" else "Error"}\r\nContent-Length: ${reply.size}\r\nConnection: close\r\n\r\n".toByteArray())
    out.write(reply)
    out.flush()
  }

  private fun readLine(input: InputStream): String? {
    val line = ByteArrayOutputStream()
    while (true) {
      val c = input.read()
      if (c < 0) return if (line.size() == 0) null else line.toString()
      if (c == '\n'.code) return line.toString().trimEnd('\r')
      line.write(c)
    }
  }
}
