/*
 * Caches a list of StatusColorDTO entries, each a color plus a map of language code to text stored
 * as JSON, and answers lookups from a user's about text. saveAll replaces the whole table, and
 * every reader goes through queryAll, which parses rows back into color and language-map pairs.
 * Lookups match the about text against the text in any language, ignoring case, and resolveText
 * then picks which translation to show.
 */
package org.velreno.securesms.database

import android.content.ContentValues
import android.content.Context
import java.util.Locale
import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.helpers.SQLCipherOpenHelper
import org.whispersystems.signalservice.internal.push.http.StatusColorDTO
import org.whispersystems.signalservice.internal.util.JsonUtil

class StatusColorDatabase(context: Context, databaseHelper: SQLCipherOpenHelper) :
  Database(context, databaseHelper) {
  
  fun saveAll(statuses: List<StatusColorDTO>?) {
    if (statuses == null) return
    val db = databaseHelper.writableDatabase
    // The delete and the inserts share one transaction, so a failure mid-loop rolls back and the
    // old rows remain; a null list leaves the table untouched, while an empty list clears it.
    db.beginTransaction()
    try {
      db.delete("status_color", null, null)
      for (dto in statuses) {
        val values = ContentValues().apply {
          put("id", dto.id)
          put("color", dto.color)
          put("languages", JsonUtil.toJson(dto.languages))
        }
        db.insertWithOnConflict("status_color", null, values, SQLiteDatabase.CONFLICT_REPLACE)
      }
      db.setTransactionSuccessful()
    } finally {
      db.endTransaction()
    }
  }
  
  /**
   * Returns the color of the first entry whose text in any language equals about, e.g. "busy"
   * matches a stored "Busy".
   */
  fun getColorForAbout(about: String?): String? {
    if (about.isNullOrEmpty()) return null
    return queryAll().firstOrNull { (_, languages) ->
      languages.values.any { it.equals(about, ignoreCase = true) }
    }?.first
  }
  
  /**
   * Uses the same match as getColorForAbout but returns that entry's text chosen by resolveText,
   * so an about written in one language can come back in the device language.
   */
  fun getLocalizedTextForAbout(about: String?): String? {
    if (about.isNullOrEmpty()) return null
    val pair = queryAll().firstOrNull { (_, languages) ->
      languages.values.any { it.equals(about, ignoreCase = true) }
    }
    return pair?.second?.let { resolveText(it) }
  }
  
  /** The text of the first status the service lists, its "no status" entry; null when none is stored. */
  val defaultLocalizedText: String?
    get() = queryAll().firstOrNull()?.let { resolveText(it.second) }

  /**
   * Entries whose language map is empty give null and are dropped.
   */
  fun getAllLocalizedTexts(): List<String> {
    return queryAll().mapNotNull { (_, languages) -> resolveText(languages) }
  }
  
  /**
   * Tries the device language, then "en", then any value, e.g. a "de" device with only
   * {"en":"Busy","fr":"Occupé"} gets "Busy"; an empty map gives null.
   */
  fun resolveText(languages: Map<String, String>): String? {
    return languages[Locale.getDefault().language]
        ?: languages["en"]
        ?: languages.values.firstOrNull()
  }
  
  @Suppress("UNCHECKED_CAST")
  fun queryAll(): List<Pair<String, Map<String, String>>> {
    val results = mutableListOf<Pair<String, Map<String, String>>>()
    val db = databaseHelper.readableDatabase
    db.query(
      "status_color",
      arrayOf("color", "languages"),
      null, null, null, null, null
    ).use { cursor ->
      while (cursor.moveToNext()) {
        val colorIndex = cursor.getColumnIndexOrThrow("color")
        // Rows with a null color or languages column are skipped.
        val color = cursor.getString(colorIndex) ?: continue
        val languagesIndex = cursor.getColumnIndexOrThrow("languages")
        val languagesJson = cursor.getString(languagesIndex) ?: continue
        // The cast only checks for a Map, so its values are not verified to be strings; anything
        // else skips the row.
        val languages = JsonUtil.fromJson(languagesJson, Map::class.java) as? Map<String, String> ?: continue
        results.add(color to languages)
      }
    }
    return results
  }
  
}
