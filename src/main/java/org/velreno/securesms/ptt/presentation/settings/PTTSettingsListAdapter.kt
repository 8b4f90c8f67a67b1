/*
 * Lists channel members ten at a time, with a trailing show-more row that adds ten more per tap.
 * getItemCount and getItemViewType both read displayedItemCount, so the one row past the shown
 * members is the show-more row. loadMoreItems raises the count and redraws the whole list. Member
 * taps reach onClick only when the local user is an admin.
 */
package org.velreno.securesms.ptt.presentation.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.velreno.securesms.databinding.ItemPttSettingsMemberBinding
import org.velreno.securesms.databinding.ItemPttSettingsShowMoreBinding
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.mms.GlideRequests
import org.velreno.securesms.util.TextSecurePreferences
import kotlin.math.min

class PTTSettingsListAdapter(
    private val settings: List<PTTSettingsUserModel>?,
    private val glideRequests: GlideRequests,
    private val onClick: (recipient: PTTSettingsUserModel) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Number of member rows shown. Only loadMoreItems changes it, and it caps the value at the
     * list size.
     */
    private var displayedItemCount = 10
    /**
     * Set in onCreateViewHolder, which runs before any bind, so onBindViewHolder can use it to
     * look up names.
     */
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return when (viewType) {
            0 -> {
                val binding = ItemPttSettingsMemberBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                MemberViewHolder(binding)
            }
            1 -> {
                val binding = ItemPttSettingsShowMoreBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                ShowMoreViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    // One extra row for the "show more" item while not all members are displayed
    override fun getItemCount(): Int {
        val settingsSize = settings?.size ?: 0
        // With 25 members this gives 11 rows, then 21, then 25 once the count is capped, leaving
        // no show-more row. With 10 or fewer members it is just the list size.
        return if (settingsSize > displayedItemCount && settingsSize > 0) displayedItemCount + 1 else settingsSize
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the shown members gets type 1, since getItemCount adds at
        // most one row.
        return if (position < displayedItemCount) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MemberViewHolder) {
            val user = settings?.get(position)
            holder.binding.apply {
                ftvMemberName.text = user?.recipient?.getPTTRecipientName(context)
                ftvMemberLevel.text = if (user?.isAdmin == true) "Admin" else ""
                ivMemberAvatar.setAvatar(glideRequests, user?.recipient, false)
                val localUserNumber =
                    TextSecurePreferences.getLocalNumber(ApplicationDependencies.getApplication())
                // Only a local admin may act on other members
                root.setOnClickListener {
                    // Checked at tap time against the whole list, not only the shown rows. Tapping
                    // one's own row does nothing.
                    if (user != null && user.recipientId != localUserNumber && settings?.any { it.recipientId == localUserNumber && it.isAdmin } == true) {
                        onClick.invoke(user)
                    }
                }
            }
        } else if (holder is ShowMoreViewHolder) {
            holder.binding.root.setOnClickListener {
                loadMoreItems()
            }
        }
    }

    fun loadMoreItems() {
        val settingsSize = settings?.size ?: 0
        // Example: with 15 members this gives min(20, 15) = 15, which drops the show-more row.
        displayedItemCount = min(displayedItemCount + 10, settingsSize)
        // Full refresh, because both the row count and the show-more row's position change.
        notifyDataSetChanged()
    }

    class MemberViewHolder(val binding: ItemPttSettingsMemberBinding) :
        RecyclerView.ViewHolder(binding.root)

    class ShowMoreViewHolder(val binding: ItemPttSettingsShowMoreBinding) :
        RecyclerView.ViewHolder(binding.root)
}
