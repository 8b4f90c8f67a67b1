/*
 * Map entries gathered back into a map (what filtering a map's entries leaves).
 */
package org.velreno.securesms.groupsv2

fun <K, V> Iterable<Map.Entry<K, V>>.toMap(): Map<K, V> = associate { it.key to it.value }
