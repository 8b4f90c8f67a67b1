/*
 * The server's periodic view of the account's PTT channels: for each channel its id, how many
 * members are in its room and how many it has.
 */
package org.velreno.securesms.ptt.model

typealias PTTSyncChannelInfos = org.whispersystems.signalservice.internal.push.PTTSyncChannelInfos

typealias PTTSyncInfo = org.whispersystems.signalservice.internal.push.PTTSyncInfo
