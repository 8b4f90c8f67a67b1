/*
 * What a kw2 key wrap carries a key for. Panel wraps are accepted only for groups and PTT channels.
 */
package org.velreno.securesms.crypto.kw2

enum class Kw2Use {
    GROUP,
    PTT,
    CALL
}
