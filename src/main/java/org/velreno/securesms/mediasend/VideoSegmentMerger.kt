/*
 * Concatenates several MP4 segment files into one MP4 by copying encoded samples through
 * MediaExtractor and MediaMuxer without decoding. merge takes the track formats and rotation from
 * the first segment, adds one video track and at most one audio track to the muxer, then calls
 * copyTrack for each segment and track. A running time offset shifts each segment's timestamps so
 * the segments play back to back. One ByteBuffer sized by pickBufferSize and one BufferInfo are
 * reused for every sample. A single segment is copied byte for byte, and any failure deletes the
 * partial output.
 */
package org.velreno.securesms.mediasend

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.max
import org.velreno.securesms.logging.Log

/**
 * N個の MP4（1セグメント1ファイル前提）を時系列に沿って1本の MP4 に連結する。
 *
 * MediaExtractor/MediaMuxer の直接コピーで連結する。
 *
 * 入力セグメントは先頭セグメントと同一のトラック形式であることを前提とする。
 */
object VideoSegmentMerger {

  private const val TAG = "VideoSegmentMerger"
  /**
   * Floor for the sample buffer, used when no track declares a max input size or the declared size
   * is small.
   */
  private const val MIN_BUFFER_BYTES = 256 * 1024
  /** おおよそ 30fps のサンプル1枠分。セグメント境界で重複タイムスタンプが出ないようにする。 */
  private const val TIME_GAP_US = 33_000L

  @JvmStatic
  @Throws(IOException::class)
  fun merge(segments: List<File>, output: File) {
    if (segments.isEmpty()) {
      throw IOException("No segments to merge")
    }
    // With one segment, no muxer is involved, so the output is an exact byte copy of the input.
    if (segments.size == 1) {
      try {
        copyFile(segments[0], output)
      } catch (e: IOException) {
        deletePartial(output)
        throw e
      }
      return
    }

    var muxer: MediaMuxer? = null
    var muxerStarted = false
    try {
      val formats = readFormats(segments[0])
      val outputVideoFormat = formats.video ?: throw IOException("First segment has no video track")

      // The orientation hint and addTrack must come before start(). muxerStarted records whether
      // stop() may be called in finally.
      muxer = MediaMuxer(output.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
      val rotation = readRotation(outputVideoFormat)
      if (rotation != 0) {
        muxer.setOrientationHint(rotation)
        Log.d(TAG, "Merge orientation hint applied: ${rotation}°")
      }
      val muxerVideoTrack = muxer.addTrack(outputVideoFormat)
      // -1 means the first segment had no audio track, so audio in later segments is never copied.
      val muxerAudioTrack = formats.audio?.let { muxer.addTrack(it) } ?: -1
      muxer.start()
      muxerStarted = true

      val bufferSize = pickBufferSize(outputVideoFormat, formats.audio)
      val buffer = java.nio.ByteBuffer.allocate(bufferSize)
      val info = MediaCodec.BufferInfo()
      var timeOffsetUs = 0L
      Log.d(TAG, "Sample buffer size: $bufferSize bytes")

      // Each segment is opened twice, once per track, and its video is written in full before its
      // audio.
      for ((index, segment) in segments.withIndex()) {
        val videoMax = copyTrack(segment, "video/", muxer, muxerVideoTrack, timeOffsetUs, buffer, info)
        val audioMax = if (muxerAudioTrack >= 0) {
          copyTrack(segment, "audio/", muxer, muxerAudioTrack, timeOffsetUs, buffer, info)
        } else {
          0L
        }
        // For example, if video peaks at 4,966,000 us and audio at 4,990,000 us, the next
        // segment's samples are shifted by 5,023,000 us. A next segment whose own timestamps start
        // at 0 therefore begins 33 ms after the last sample.
        timeOffsetUs = max(videoMax, audioMax) + TIME_GAP_US
        Log.d(TAG, "Merged segment ${index + 1}/${segments.size} (video maxOutputPts=${videoMax}us, audio maxOutputPts=${audioMax}us, nextOffset=${timeOffsetUs}us)")
      }
      muxerStarted = false
      muxer.stop()
    } catch (e: IOException) {
      deletePartial(output)
      throw IOException("Segment merge failed", e)
    } catch (e: IllegalArgumentException) {
      deletePartial(output)
      throw IOException("Segment merge failed", e)
    } catch (e: IllegalStateException) {
      deletePartial(output)
      throw IOException("Segment merge failed", e)
    } finally {
      // Errors from stop and release are swallowed so they cannot replace the exception or result
      // already produced.
      muxer?.let {
        if (muxerStarted) {
          try {
            it.stop()
          } catch (_: Exception) {
          }
        }
        try {
          it.release()
        } catch (_: Exception) {
        }
      }
    }
  }

  /** マージ失敗時に残った不完全な出力ファイルを削除する。 */
  fun deletePartial(output: File) {
    // A missing file is not an error, and a failed delete is only logged.
    if (output.exists() && !output.delete()) {
      Log.w(TAG, "Failed to delete partial merge output: $output")
    }
  }

  /**
   * セグメントから指定 MIME 種別のトラックを抽出してマージ出力へ流す。
   * @return このセグメントで出力した（オフセット加算後の）最大PTS（マイクロ秒）。トラックが無ければ 0
   */
  @Throws(IOException::class)
  fun copyTrack(
    segment: File,
    mimePrefix: String,
    muxer: MediaMuxer,
    muxerTrack: Int,
    timeOffsetUs: Long,
    buffer: java.nio.ByteBuffer,
    info: MediaCodec.BufferInfo
  ): Long {
    // A fresh extractor is created on each call and released in finally, including on the early
    // return.
    val extractor = MediaExtractor()
    try {
      extractor.setDataSource(segment.absolutePath)
      val trackIndex = findTrack(extractor, mimePrefix)
      // Returning 0 for a missing track leaves the next offset to be set by the other track.
      if (trackIndex < 0) {
        return 0L
      }
      extractor.selectTrack(trackIndex)

      var segmentMaxPtsUs = 0L
      while (true) {
        // clear() resets the position and limit so each sample is read from offset 0. That is why
        // info.offset is always 0.
        buffer.clear()
        val sampleSize = extractor.readSampleData(buffer, 0)
        if (sampleSize < 0) {
          break
        }
        val segmentPtsUs = extractor.sampleTime
        // Samples without a valid time are skipped and never written.
        if (segmentPtsUs < 0L) {
          extractor.advance()
          continue
        }
        val outputPtsUs = segmentPtsUs + timeOffsetUs
        info.offset = 0
        info.size = sampleSize
        info.presentationTimeUs = outputPtsUs
        info.flags = mapSampleFlags(extractor.sampleFlags)
        muxer.writeSampleData(muxerTrack, buffer, info)
        // The maximum is kept, not the last value, because presentation times need not rise in
        // read order.
        if (outputPtsUs > segmentMaxPtsUs) {
          segmentMaxPtsUs = outputPtsUs
        }
        extractor.advance()
      }
      return segmentMaxPtsUs
    } finally {
      extractor.release()
    }
  }

  /** マージ出力バッファサイズを、トラックの max-input-size から算出して確保する。 */
  @JvmStatic
  fun pickBufferSize(videoFormat: MediaFormat?, audioFormat: MediaFormat?): Int {
    // For example, a video size of 1,000,000 and an audio size of 8,192 give 1,500,000 bytes. When
    // neither size is set, the estimate is 0 and the 262,144-byte floor applies.
    val videoSize = readMaxInputSize(videoFormat)
    val audioSize = readMaxInputSize(audioFormat)
    val estimated = (max(videoSize, audioSize) * 1.5f).toInt()
    return max(MIN_BUFFER_BYTES, estimated)
  }

  /** コーデック設定の MediaFormat.KEY_MAX_INPUT_SIZE を読む（無ければ 0）。 */
  fun readMaxInputSize(format: MediaFormat?): Int {
    if (format == null) return 0
    return if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
      format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
    } else {
      0
    }
  }

  /** ソースから表示回転を読み、0/90/180/270 に正規化する。 */
  fun readRotation(format: MediaFormat): Int {
    val degrees = when {
      // KEY_ROTATION is preferred, and "rotation-degrees" is only read when it is absent.
      format.containsKey(MediaFormat.KEY_ROTATION) -> format.getInteger(MediaFormat.KEY_ROTATION)
      format.containsKey("rotation-degrees") -> format.getInteger("rotation-degrees")
      else -> 0
    }
    return normalizeRotation(degrees)
  }

  fun normalizeRotation(degrees: Int): Int {
    // For example, -90 becomes 270, 450 becomes 90, and 45 stays 45 here but then maps to 0 below.
    val normalized = ((degrees % 360) + 360) % 360
    return when (normalized) {
      0, 90, 180, 270 -> normalized
      else -> 0
    }
  }

  /** MediaExtractor のサンプルフラグを MediaCodec の BufferInfo フラグへ対応付ける。 */
  @JvmStatic
  fun mapSampleFlags(sampleFlags: Int): Int {
    // Only the sync bit is carried over, and every other extractor flag is dropped.
    return if ((sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
      MediaCodec.BUFFER_FLAG_KEY_FRAME
    } else {
      0
    }
  }

  /**
   * This returns the first matching track in index order, the same choice readFormats makes.
   */
  fun findTrack(extractor: MediaExtractor, mimePrefix: String): Int {
    for (index in 0 until extractor.trackCount) {
      val mime = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME)
      if (mime != null && mime.startsWith(mimePrefix)) {
        return index
      }
    }
    return -1
  }

  /**
   * Holds the first video and first audio format found, each null when that kind of track is
   * absent.
   */
  class TrackFormats {
    var video: MediaFormat? = null
    var audio: MediaFormat? = null
  }

  @Throws(IOException::class)
  fun readFormats(file: File): TrackFormats {
    val extractor = MediaExtractor()
    try {
      extractor.setDataSource(file.absolutePath)
      val formats = TrackFormats()
      for (index in 0 until extractor.trackCount) {
        val format = extractor.getTrackFormat(index)
        // Tracks without a MIME type are skipped. The null checks below keep only the first track
        // of each kind.
        val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
        when {
          mime.startsWith("video/") && formats.video == null -> formats.video = format
          mime.startsWith("audio/") && formats.audio == null -> formats.audio = format
        }
      }
      return formats
    } finally {
      extractor.release()
    }
  }

  @Throws(IOException::class)
  fun copyFile(source: File, output: File) {
    // FileOutputStream creates or truncates the output, and each use block closes its stream or
    // channel, even on failure.
    FileInputStream(source).use { inputStreamHolder ->
      FileOutputStream(output).use { outputStream ->
        inputStreamHolder.channel.use { inChannel ->
          outputStream.channel.use { outChannel ->
            inChannel.transferTo(0L, inChannel.size(), outChannel)
          }
        }
      }
    }
  }

}
