/*
 * What can go wrong on the emergency help screen: sending with no contacts, saving contacts the
 * server refuses or can't be reached for, and fetching them with or without a cached list.
 */
package org.velreno.securesms.emergency

enum class EmergencyError {
  NO_CONTACTS,
  LIMIT_EXCEEDED,
  USER_NOT_FOUND,
  NETWORK_ERROR,
  FETCH_NETWORK_NO_CACHE,
  FETCH_SERVER_NO_CACHE,
  FETCH_NETWORK_CACHED,
  FETCH_SERVER_CACHED
}
