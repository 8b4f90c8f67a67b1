/*
 * Shows a list of user accounts for one institution and reports which account the user picks.
 * newInstance packs the institution id and the account list into the arguments, and onCreate reads
 * them back. onViewCreated binds the list to the adapter. Each tap reads the access token from the
 * parent fragment's view model and passes the account, token and institution to the listener.
 */
package org.velreno.securesms.edevlet.presentation

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.edevlet.model.ZaptiyeInstitution
import org.velreno.securesms.edevlet.presentation.adapter.ZaptiyeUserAccountAdapter
import org.velreno.securesms.logging.Log
import org.whispersystems.signalservice.internal.push.UserTypeResponseDTO

class EDevletUserListFragment : Fragment(R.layout.fragment_zaptiye_user_list) {

    /**
     * Implemented by the parent fragment or the host; it only receives accounts for which a
     * non-blank token was found.
     */
    interface Listener {
        fun onAccountSelected(
            account: UserTypeResponseDTO,
            accessToken: String,
            institution: ZaptiyeInstitution
        )
    }

    // Shared with the parent fragment, which holds the access token.
    val parentViewModel: EDevletLoginViewModel by viewModels(
        ownerProducer = { requireParentFragment() }
    )

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ZaptiyeUserAccountAdapter
    lateinit var institution: ZaptiyeInstitution
    lateinit var userList: ArrayList<UserTypeResponseDTO>

    @JvmField
    var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins over the host context; if neither implements Listener, it stays
        // null and taps are dropped silently.
        listener = parentFragment as? Listener ?: context as? Listener
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        val institutionId = args.getString(ARG_INSTITUTION_ID)
        // A missing or unknown id makes fromId return null, so a fragment built without
        // newInstance fails here.
        institution = ZaptiyeInstitution.fromId(institutionId)
            ?: throw IllegalStateException("Institution missing in user list fragment arguments")
        @Suppress("UNCHECKED_CAST")
        userList = args.getSerializable(ARG_USER_LIST) as? ArrayList<UserTypeResponseDTO>
            ?: throw IllegalStateException("User list missing in fragment arguments")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.userAccountsRecyclerView)
        adapter = ZaptiyeUserAccountAdapter(institution) { account ->
            val accessToken = parentViewModel.accessToken.value
            // A null, empty or whitespace-only token only logs a warning; nothing is forwarded.
            if (accessToken.isNullOrBlank()) {
                Log.w(TAG, "Access token missing before opening registration")
            } else {
                listener?.onAccountSelected(account, accessToken, institution)
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        adapter.submitList(userList)
    }

    companion object {
        private const val TAG = "EDevletUserList"
        private const val ARG_INSTITUTION_ID = "arg_institution_id"
        private const val ARG_USER_LIST = "arg_user_list"

        fun newInstance(institution: ZaptiyeInstitution, users: ArrayList<UserTypeResponseDTO>): EDevletUserListFragment {
            return EDevletUserListFragment().apply {
                arguments = Bundle().apply {
                    // Only the id is stored; onCreate maps it back through fromId.
                    putString(ARG_INSTITUTION_ID, institution.id)
                    putSerializable(ARG_USER_LIST, users)
                }
            }
        }
    }
}
