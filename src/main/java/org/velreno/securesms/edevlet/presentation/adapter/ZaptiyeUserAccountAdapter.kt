/*
 * Shows one institution's user accounts as RecyclerView rows and passes the tapped row's account
 * to onAccountClick. submitList replaces the whole list and redraws every row, so callers must
 * pass the full set each time. Each row shows the account's pbikId and a name built from the first
 * and last name, with fallbacks when these are blank.
 */
package org.velreno.securesms.edevlet.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.msb.vatan.R
import org.velreno.securesms.edevlet.model.ZaptiyeInstitution
import org.velreno.securesms.logging.Log
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO

class ZaptiyeUserAccountAdapter(
    private val institution: ZaptiyeInstitution,
    private val onAccountClick: (UserTypeResponseDTO) -> Unit
) : RecyclerView.Adapter<ZaptiyeUserAccountAdapter.UserAccountViewHolder>() {

    companion object {
        private const val TAG = "ZaptiyeUserAccountAdapter"
    }

    /**
     * The backing list is owned by the adapter and changed only by submitList, so getItemCount and
     * onBindViewHolder always read the same contents.
     */
    private val items = mutableListOf<UserTypeResponseDTO>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserAccountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_zaptiye_user_account, parent, false)
        return UserAccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserAccountViewHolder, position: Int) {
        holder.bind(items[position], institution, onAccountClick)
    }

    override fun getItemCount(): Int = items.size

    fun submitList(accounts: List<UserTypeResponseDTO>) {
        Log.d(TAG, "Submitting ${accounts.size} accounts for institution=${institution.id}")
        // The elements are copied into items, so later changes to the caller's list don't show
        // until it is submitted again. An empty list leaves no rows.
        items.clear()
        items.addAll(accounts)
        // There is no diffing here, so every visible row is rebound.
        notifyDataSetChanged()
    }

    class UserAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val pbikId: TextView = itemView.findViewById(R.id.pbikId)
        private val name: TextView = itemView.findViewById(R.id.accountName)

        fun bind(
            account: UserTypeResponseDTO,
            institution: ZaptiyeInstitution,
            onAccountClick: (UserTypeResponseDTO) -> Unit
        ) {
            val context = itemView.context
            // A null pbikId, or one that is only whitespace, shows as "-".
            pbikId.text = account.pbikId?.takeIf { it.isNotBlank() } ?: "-"

            // Each part is trimmed and null becomes empty. Blank parts are dropped, so no stray
            // spaces are joined in. For example, " Ali " with a null last name gives "Ali".
            val fullName = listOf(
                account.firstname?.trim().orEmpty(),
                account.lastname?.trim().orEmpty()
            ).filter { it.isNotBlank() }
                .joinToString(" ")

            name.text = fullName.ifBlank { context.getString(R.string.institution_user_list_name_fallback) }

            // Setting the listener on every bind replaces the previous one, so a recycled row
            // reports the account it now shows.
            itemView.setOnClickListener {
                onAccountClick(account)
            }
        }
    }
}
