// Stand-in for the call media server (this fork's LiveKit server), in memory: the call rooms, the
// devices that joined each (ringing or in the call) with their published tracks, and the call
// state of every number invited. It ends a room when its call is over and tells each device why.
// Its address is the system property livekit.server.host.
package io.livekit.server

import io.livekit.android.events.DisconnectReason
import io.livekit.android.room.Room
import io.livekit.android.room.SignalConnectException
import io.livekit.android.room.participant.ParticipantPermission
import io.livekit.android.room.participant.ParticipantState
import io.livekit.android.room.track.Track
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** One device in a call room: ringing, or in the call with its tracks (source, muted). */
internal class Member(val identity: String, val client: Room, var state: ParticipantState, val name: String? = null) {
    var tracks: List<Pair<Track.Source, Boolean>> = emptyList()
    val number: String get() = MediaServer.numberOf(identity)
}

object MediaServer {

    /** A push-to-talk room lets each device straight in, without ringing. */
    class ServerRoom(val name: String, val conference: Boolean, val pushToTalk: Boolean = false) {
        internal val devices = LinkedHashMap<String, Member>()
        /** Every number asked to join, with its call state. */
        val invited = LinkedHashMap<String, ParticipantState>()
        /** Two devices have been in the call together. */
        var answered = false
            internal set
        var closed = false
            internal set
    }

    private val rooms = HashMap<String, ServerRoom>()
    private val tokens = HashMap<String, Pair<String, String>>()
    private val tokenNames = HashMap<String, String>()
    private val closeListeners = CopyOnWriteArrayList<(ServerRoom) -> Unit>()

    val host: String
        get() = System.getProperty("livekit.server.host", "localhost:7880")

    fun numberOf(identity: String): String = identity.substringBefore(".")

    /** Called with each room that ends, after its devices were told. */
    fun onRoomClosed(listener: (ServerRoom) -> Unit) {
        closeListeners += listener
    }

    @Synchronized
    fun createRoom(name: String, conference: Boolean, invitees: Collection<String>, pushToTalk: Boolean = false): ServerRoom {
        val room = ServerRoom(name, conference, pushToTalk)
        invitees.forEach { room.invited[it] = ParticipantState.INVITED }
        rooms[name] = room
        return room
    }

    @Synchronized
    fun room(name: String): ServerRoom? = rooms[name]?.takeIf { !it.closed }

    /** Adds numbers to a running room; those already in it keep their state. */
    @Synchronized
    fun invite(name: String, numbers: Collection<String>) {
        val room = room(name) ?: return
        numbers.forEach { room.invited.putIfAbsent(it, ParticipantState.INVITED) }
        broadcast(room)
    }

    @Synchronized
    fun setState(name: String, number: String, state: ParticipantState) {
        val room = room(name) ?: return
        room.invited[number] = state
        broadcast(room)
        checkEnd(room)
    }

    /** A token that lets [identity] ("number.device") join [roomName], shown to the others as [name]. */
    @Synchronized
    fun token(roomName: String, identity: String, name: String? = null): String =
        UUID.randomUUID().toString().also { token ->
            tokens[token] = roomName to identity
            name?.let { tokenNames[token] = it }
        }

    /** The identities of the devices in the call of [name]. */
    @Synchronized
    fun inRoom(name: String): List<String> =
        room(name)?.devices?.values?.filter { it.state == ParticipantState.ACTIVE }?.map { it.identity } ?: emptyList()

    /** Whether a device of [number] is ringing or in a call. */
    @Synchronized
    fun isBusy(number: String): Boolean = rooms.values.any { room ->
        !room.closed && room.devices.values.any { it.number == number && (it.state == ParticipantState.ACTIVE || it.state == ParticipantState.RINGING) }
    }

    // ---------------------------------------------------------------- what the rooms ask

    @Synchronized
    internal fun join(client: Room, url: String, token: String, connectOnly: Boolean) {
        val address = url.substringAfter("://").trimEnd('/')
        if (address != host) throw SignalConnectException("No call server at $url", null, null, IOException("Unknown host $address"))
        val (roomName, identity) = tokens[token] ?: throw SignalConnectException("Token rejected", 401, 200, null)
        val room = room(roomName) ?: throw SignalConnectException("Room $roomName is closed", 404, 200, null)
        room.devices.remove(identity)?.let { it.client.onDisconnected(DisconnectReason.DUPLICATE_IDENTITY) }
        val member = Member(identity, client, if (connectOnly || room.pushToTalk) ParticipantState.ACTIVE else ParticipantState.RINGING, tokenNames[token])
        room.devices[identity] = member
        if (member.state == ParticipantState.ACTIVE || room.invited[member.number] != ParticipantState.ACTIVE) {
            room.invited[member.number] = member.state
        }
        client.onJoined(roomName, identity)
        client.onPermissions(permissionOf(member))
        markAnswered(room)
        broadcast(room)
    }

    @Synchronized
    internal fun setActive(client: Room) {
        val (room, member) = find(client) ?: return
        member.state = ParticipantState.ACTIVE
        room.invited[member.number] = ParticipantState.ACTIVE
        client.onPermissions(permissionOf(member))
        markAnswered(room)
        broadcast(room)
    }

    @Synchronized
    internal fun publish(client: Room, tracks: List<Pair<Track.Source, Boolean>>) {
        val (room, member) = find(client) ?: return
        member.tracks = tracks
        broadcast(room)
    }

    @Synchronized
    internal fun leave(client: Room) {
        val (room, member) = find(client) ?: return
        room.devices.remove(member.identity)
        val others = room.devices.values.filter { it.number == member.number }
        if (others.none { it.state == ParticipantState.ACTIVE }) {
            room.invited[member.number] = when {
                member.state == ParticipantState.ACTIVE -> ParticipantState.LEFT
                member.state == ParticipantState.RINGING && others.isEmpty() -> ParticipantState.NO_ANSWER
                else -> room.invited[member.number] ?: ParticipantState.LEFT
            }
        }
        broadcast(room)
        checkEnd(room)
    }

    /** A device declines: it ends with DECLINED, the number's other ringing devices with DECLINED_ELSEWHERE. */
    @Synchronized
    internal fun deny(urlWithHttp: String, token: String, roomId: String, identity: String) {
        if (urlWithHttp.substringAfter("://").trimEnd('/') != host) throw IOException("No call server at $urlWithHttp")
        if (tokens[token] != roomId to identity) throw IOException("Token rejected")
        val room = room(roomId) ?: throw IOException("Room $roomId is closed")
        val number = numberOf(identity)
        room.invited[number] = ParticipantState.DENIED
        room.devices.values.filter { it.number == number }.forEach { device ->
            room.devices.remove(device.identity)
            device.client.onDisconnected(if (device.identity == identity) DisconnectReason.DECLINED else DisconnectReason.DECLINED_ELSEWHERE)
        }
        broadcast(room)
        checkEnd(room)
    }

    // ---------------------------------------------------------------- rules

    private fun find(client: Room): Pair<ServerRoom, Member>? {
        val room = client.name?.let { room(it) } ?: return null
        val member = room.devices.values.firstOrNull { it.client === client } ?: return null
        return room to member
    }

    private fun permissionOf(member: Member): ParticipantPermission {
        val active = member.state == ParticipantState.ACTIVE
        return ParticipantPermission(canPublish = active, canSubscribe = true, canPublishData = active)
    }

    private fun markAnswered(room: ServerRoom) {
        if (room.devices.values.count { it.state == ParticipantState.ACTIVE } >= 2) room.answered = true
    }

    private fun broadcast(room: ServerRoom) {
        val states = LinkedHashMap<String, ParticipantState>()
        room.invited.forEach { (number, state) -> if (room.devices.values.none { it.number == number }) states[number] = state }
        room.devices.values.forEach { states[it.identity] = it.state }
        for (device in room.devices.values) {
            val remotes = room.devices.values
                .filter { it !== device && it.state == ParticipantState.ACTIVE }
                .associate { it.identity to it.tracks }
            device.client.onServerUpdate(remotes, states, room.devices.values.associate { it.identity to it.name })
        }
    }

    /**
     * A one-to-one call ends when a device is alone in it after the call was answered, or when
     * nobody is left to answer; a conference when nobody is in it.
     */
    private fun checkEnd(room: ServerRoom) {
        if (room.closed) return
        val active = room.devices.values.filter { it.state == ParticipantState.ACTIVE }
        val pending = room.invited.filter { (number, state) ->
            (state == ParticipantState.INVITED || state == ParticipantState.RINGING) && active.none { it.number == number }
        }
        val over = active.isEmpty() || (!room.conference && active.size == 1 && (room.answered || pending.isEmpty()))
        if (!over) return
        room.closed = true
        val states = room.invited.values
        for (device in room.devices.values.toList()) {
            device.client.onDisconnected(
                when {
                    room.answered -> DisconnectReason.SUCCESS
                    device.state != ParticipantState.ACTIVE -> DisconnectReason.CANCELLED
                    ParticipantState.DENIED in states -> DisconnectReason.REMOTE_DECLINED
                    ParticipantState.BUSY in states -> DisconnectReason.REMOTE_BUSY
                    ParticipantState.NOT_REACHABLE in states -> DisconnectReason.REMOTE_NOT_REACHABLE
                    ParticipantState.NO_ANSWER in states -> DisconnectReason.REMOTE_NOT_ANSWERED
                    else -> DisconnectReason.CANCELLED
                }
            )
        }
        room.devices.clear()
        closeListeners.forEach { it(room) }
    }
}
