/*
 * The override settings a conversation delete turns off while it runs and puts back afterwards
 * (the silent overview and the scheduled-call exception type of ConversationListViewModel's
 * delete). Nothing in the app holds such a setting: no table, column, preference or server call
 * carries these names. So there is no config to capture (getDatabaseConfig gives none) and the
 * delete runs as it is; the members below are only what that delete names.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import net.sqlcipher.database.SQLiteDatabase
import org.velreno.securesms.database.ThreadDatabase

internal object ScheduledMessageBuilderHelper {

    class DatabaseConfig(val config: Long) {
        fun hasExceptionType(): Boolean = false
        fun hasOverView(): Boolean = false
    }

    class OverrideState

    fun getDatabaseConfig(isLongClick: Boolean): DatabaseConfig? = null

    fun captureOldOverrideState(config: DatabaseConfig): OverrideState = OverrideState()

    fun restoreChatItemState(config: DatabaseConfig, previous: OverrideState?) {}

    fun restoreSilientMessageState(config: DatabaseConfig, previous: OverrideState?) {}
}

internal fun ThreadDatabase.setOverView(database: SQLiteDatabase?, config: Long, value: Int) {}

internal fun ThreadDatabase.setExceptionTypeSchCall(database: SQLiteDatabase?, config: Long, value: Int) {}
