/*
 * The storage details action button: manage (enter selection), delete the selection, or disabled.
 */
package org.velreno.securesms.storagemanagement

enum class StorageDeleteButtonState {
  MANAGE,
  DELETE,
  DISABLED
}
