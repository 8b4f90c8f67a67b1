/*
 * How the storage screen orders its conversations.
 */
package org.velreno.securesms.storagemanagement

enum class StorageSortType {
  BY_SIZE,
  BY_NAME
}
