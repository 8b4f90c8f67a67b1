/*
 * Holds per-network media auto-download settings for the data and storage screen.
 */
package org.velreno.securesms.preferences.presentation.datastorage

data class DataAndStorageEnvironment(val mediaSettings: Map<MediaDownloadNetwork, MediaDownloadSettings>)
