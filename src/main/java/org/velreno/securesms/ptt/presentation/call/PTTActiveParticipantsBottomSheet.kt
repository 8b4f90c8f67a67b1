/*
 * Shows a bottom sheet that lists the participants passed to newInstance, with one row per
 * participant showing a display name and an avatar. newInstance writes the list and the Glide
 * handle straight onto the fragment's fields, and onViewCreated then builds the adapter from that
 * list. The adapter and its view holder are inner classes, so bind reads the fragment's
 * glideRequests and context directly. Each row's text is built from the recipient's name, a
 * desktop suffix and, when present, an LDAP title and department.
 */
package org.velreno.securesms.ptt.presentation.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import org.msb.vatan.R
import org.velreno.securesms.databinding.ItemPttParticipantBinding
import org.velreno.securesms.mms.GlideRequests
import org.whispersystems.signalservice.internal.push.LdapAccountInfo

class PTTActiveParticipantsBottomSheet : BottomSheetDialogFragment() {

    /**
     * Assigned in onViewCreated, so reading it before the view exists throws.
     */
    lateinit var adapter: ParticipantsAdapter
    lateinit var recyclerView: RecyclerView
    /**
     * Read only once, in onViewCreated, so assigning a new list after that leaves the shown rows
     * unchanged.
     */
    var participants: List<ActiveParticipant> = emptyList()
    var glideRequests: GlideRequests? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_ptt_active_participants, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recyclerViewParticipants)
        adapter = ParticipantsAdapter(participants)
        recyclerView.adapter = adapter
    }

    companion object {
        fun newInstance(participants: List<ActiveParticipant>, glideRequests: GlideRequests): PTTActiveParticipantsBottomSheet {
            val fragment = PTTActiveParticipantsBottomSheet()
            fragment.participants = participants
            fragment.glideRequests = glideRequests
            return fragment
        }
    }

    inner class ParticipantsAdapter(private val participants: List<ActiveParticipant>) :
        RecyclerView.Adapter<ParticipantsAdapter.ParticipantViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParticipantViewHolder {
            val binding = ItemPttParticipantBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ParticipantViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ParticipantViewHolder, position: Int) {
            holder.bind(participants[position])
        }

        override fun getItemCount(): Int = participants.size

        inner class ParticipantViewHolder(private val binding: ItemPttParticipantBinding) :
            RecyclerView.ViewHolder(binding.root) {

            fun bind(participant: ActiveParticipant) {
                val syncIndicator = if (participant.isSync) " (Desktop)" else ""
                // This context is the fragment's, reached through the enclosing inner classes.
                val baseName = participant.recipient.getPTTRecipientName(context)
                
                // With LDAP info whose title and department are both non-empty, the text spans
                // three lines: name X with isSync true, title T and department D gives "X
                // (Desktop)\nT\nD". If either field is empty or there is no LDAP info, the text is
                // a newline followed by the name and suffix, so the name sits on the second line.
                val displayName = participant.recipient.getUserLdapInfo()?.let {
                    val ldapInfo = LdapAccountInfo.deserialize(it)
                    if (ldapInfo.title.isNotEmpty() && ldapInfo.department.isNotEmpty()) {
                        "$baseName$syncIndicator\n${ldapInfo.title}\n${ldapInfo.department}"
                    } else {
                        "\n$baseName$syncIndicator"
                    }
                } ?: "\n$baseName$syncIndicator"
                
                binding.tvParticipantName.text = displayName
                
                // With no Glide handle, the avatar view is left as it was.
                glideRequests?.let { requests ->
                    binding.ivParticipantImage.setAvatar(requests, participant.recipient, false)
                }
            }
        }
    }
}
