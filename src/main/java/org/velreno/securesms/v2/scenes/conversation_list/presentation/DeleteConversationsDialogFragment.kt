/*
 * Builds the confirmation dialog for deleting the conversations selected in the parent fragment's
 * ConversationListViewModel, which it shares by scoping the view model to requireParentFragment.
 * The first selected item decides the layout: a group recipient gets an inflated view with clear,
 * clear-and-archive, leave and cancel buttons, and any other recipient gets a plural message with
 * delete, cancel and sometimes clear buttons. Clear actions first check the selection for favorite
 * messages, then open either a yes/no favorite warning or a plain confirmation before calling the
 * view model's delete methods. After each confirmed action, the parent, which must implement
 * DeleteDialogListener, gets onDialogActionFinished. Most steps read the selection from the view
 * model again instead of passing it along.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import org.msb.vatan.R
import org.velreno.securesms.components.AppProgressDialog

class DeleteConversationsDialogFragment : DialogFragment() {

    /**
     * The parent fragment implements this to hear that a delete, clear or leave action was started
     * from the dialog.
     */
    interface DeleteDialogListener {
        fun onDialogActionFinished()
    }

    /**
     * Set in onCreate. The safe calls below let actions still run if it stays null.
     */
    private var listener: DeleteDialogListener? = null
    /**
     * Scoped to the parent fragment so the dialog reads the same selection the list holds; a model
     * scoped to the dialog would be a separate instance.
     */
    private val viewModel by viewModels<ConversationListViewModel>({ requireParentFragment() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A parent that does not implement the interface fails here with a ClassCastException
            // naming it, so the error shows when the dialog is created, not at the first button
            // press.
            listener = parentFragment as DeleteDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$parentFragment must implement DeleteDialogListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val selectedItems = viewModel.getSelectedItems()

        // With nothing selected, the plain DialogFragment dialog comes back with no title, message
        // or buttons.
        if (selectedItems.isEmpty()) {
            return super.onCreateDialog(savedInstanceState)
        }

        // Only the first item is checked, so a mixed selection that starts with a group gets the
        // group options for every item.
        val isGroup = selectedItems.firstOrNull()?.recipient?.isGroupRecipient == true
        // Created once here and passed to whichever handler runs, then on to the view model calls.
        val progressDialog = AppProgressDialog(
            requireActivity(),
            requireActivity().getString(R.string.ConversationListFragment_deleting_selected_conversations)
        )

        // The count is passed twice, once to pick the plural form and once as the format argument,
        // so 3 selected items give the plural title with 3 filled in.
        val builder = AlertDialog.Builder(requireContext())
            .setIconAttribute(R.attr.dialog_alert_icon)
            .setTitle(
                resources.getQuantityString(
                    R.plurals.ConversationListFragment_delete_selected_conversations,
                    selectedItems.size,
                    selectedItems.size
                )
            )
            .setCancelable(true)

        if (isGroup) {
            // Inflated without a parent because setView attaches it as the dialog's custom
            // content.
            val v = layoutInflater.inflate(R.layout.alert_dialog_delete_conversations, null)
            setupGroupDeleteView(v, progressDialog)
            builder.setView(v)
        } else {
            builder.setMessage(
                resources.getQuantityString(
                    R.plurals.ConversationListFragment_this_will_permanently_delete_all_n_selected_conversations,
                    selectedItems.size,
                    selectedItems.size
                )
            )
            setupPersonalDeleteButtons(builder, progressDialog)
        }

        return builder.create()
    }

    /**
     * Each action button dismisses this dialog before its follow-up opens, so the follow-up dialog
     * is not stacked on top of it.
     */
    private fun setupGroupDeleteView(view: View, progressDialog: AppProgressDialog) {
        val btnClearMessages = view.findViewById<View>(R.id.alert_dialog_clear_messages_button)
        val btnClearAndArchive = view.findViewById<View>(R.id.alert_dialog_clear_messages_and_archive_button)
        val btnCancel = view.findViewById<View>(R.id.alert_dialog_cancel_button)
        val btnLeaveGroup = view.findViewById<View>(R.id.alert_dialog_leave_group__button)

        // Made visible here whatever visibility the layout gives it.
        btnClearAndArchive.visibility = View.VISIBLE

        btnClearMessages.setOnClickListener {
            dismiss()
            handleClearMessages(progressDialog)
        }

        btnClearAndArchive.setOnClickListener {
            dismiss()
            handleClearAndArchiveMessages(progressDialog)
        }

        btnCancel.setOnClickListener {
            dismiss()
        }

        btnLeaveGroup.setOnClickListener {
            dismiss()
            handleLeaveGroup(progressDialog)
        }
    }

    private fun setupPersonalDeleteButtons(builder: AlertDialog.Builder, progressDialog: AppProgressDialog) {
        val selectedItems = viewModel.getSelectedItems()

        // Clear is offered only below two items. Since empty selections return early, that means
        // exactly one.
        if (selectedItems.size < 2) {
            builder.setNeutralButton(R.string.StorageManagementDetailsActivity_clear_messages) { _, _ ->
                handleClearMessages(progressDialog)
            }
        }

        // Uses the list captured when the buttons were set up, not one read at click time.
        // isLongClick keeps its default here, while the clear paths pass false.
        builder.setPositiveButton(R.string.delete) { _, _ ->
            viewModel.deleteSelectedItemsFromDb(
                selectedThreads = selectedItems,
                isArchived = false,
                isFav = false,
                progressDialog = progressDialog
            )
            // Runs right after the view model call returns. Whether the deletion has finished by
            // then depends on the view model.
            listener?.onDialogActionFinished()
        }
        builder.setNegativeButton(android.R.string.cancel, null)
    }

    private fun handleClearMessages(progressDialog: AppProgressDialog) {
        val selectedItems = viewModel.getSelectedItems()
        // If any selected item holds a favorite message, the warning replaces the plain
        // confirmation. Both of its answers still clear the messages.
        if (viewModel.haveSelectedItemsFavoriteMessage(selectedItems)) {
            showFavoriteMessageWarningDialog(progressDialog, clearMessages = true)
        } else {
            showConfirmationDialog(
                R.string.StorageManagementDetailsActivity_clear_messages,
                R.string.ConversationListFragment_are_you_sure_to_clear_messages
            ) {
                // isFav is false because this branch only runs when no favorite was found.
                viewModel.deleteSelectedItemsFromDb(
                    selectedThreads = selectedItems,
                    isArchived = false,
                    isFav = false,
                    progressDialog = progressDialog,
                    isLongClick = false
                )
                listener?.onDialogActionFinished()
            }
        }
    }

    private fun handleClearAndArchiveMessages(progressDialog: AppProgressDialog) {
        val selectedItems = viewModel.getSelectedItems()

        // Same favorite check as clearing, but it leads to the archive variant.
        if (viewModel.haveSelectedItemsFavoriteMessage(selectedItems)) {
            showFavoriteMessageWarningDialog(progressDialog, clearAndArchive = true)
        } else {
            showConfirmationDialog(
                R.string.ConversationListFragment_clear_and_archive_messages,
                R.string.ConversationListFragment_are_you_sure_to_clear_and_archive_messages
            ) {
                viewModel.deleteAndArchiveSelectedItems(
                    selectedThreads = selectedItems,
                    isFav = false,
                    progressDialog = progressDialog
                )
                listener?.onDialogActionFinished()
            }
        }
    }

    /**
     * The two flags pick the action. If neither is true, both buttons only notify the listener.
     */
    private fun showFavoriteMessageWarningDialog(
        progressDialog: AppProgressDialog,
        clearMessages: Boolean = false,
        clearAndArchive: Boolean = false
    ) {
        val selectedItems = viewModel.getSelectedItems()
        AlertDialog.Builder(requireContext())
            .setIconAttribute(R.attr.dialog_info_icon)
            .setTitle(getString(R.string.ConversationListActivity_permission_approval_do_not_delete_favorite))
            .setCancelable(true)
            .setPositiveButton(R.string.yes) { _, _ ->
                if (clearMessages) {
                    // Yes differs from No only by isBlock = true. Both pass isFav = true.
                    viewModel.deleteSelectedItemsFromDb(
                        selectedThreads = selectedItems,
                        isArchived = false,
                        isFav = true,
                        isBlock = true,
                        progressDialog = progressDialog,
                        isLongClick = false
                    )
                } else if (clearAndArchive) {
                    // The archive variant of the Yes answer, also with isBlock = true.
                    viewModel.deleteAndArchiveSelectedItems(
                        selectedThreads = selectedItems,
                        isFav = true,
                        isBlock = true,
                        progressDialog = progressDialog
                    )
                }
                listener?.onDialogActionFinished()
            }
            .setNegativeButton(R.string.no) { _, _ ->
                if (clearMessages) {
                    // No still clears the messages, just without isBlock.
                    viewModel.deleteSelectedItemsFromDb(
                        selectedThreads = selectedItems,
                        isArchived = false,
                        isFav = true,
                        progressDialog = progressDialog,
                        isLongClick = false
                    )
                } else if (clearAndArchive) {
                    viewModel.deleteAndArchiveSelectedItems(
                        selectedThreads = selectedItems,
                        isFav = true,
                        progressDialog = progressDialog
                    )
                }
                listener?.onDialogActionFinished()
            }
            .show()
    }

    /**
     * Shared yes/no prompt. Only Yes runs onConfirm, so No or cancelling leaves the listener
     * unnotified.
     */
    private fun showConfirmationDialog(titleRes: Int, messageRes: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext())
            .setIconAttribute(R.attr.dialog_info_icon)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setCancelable(true)
            .setPositiveButton(R.string.yes) { _, _ ->
                onConfirm()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    private fun handleLeaveGroup(progressDialog: AppProgressDialog) {
        val selectedItems = viewModel.getSelectedItems()
        // Again only the first item decides between the channel and group wording.
        val isChannel = selectedItems.firstOrNull()?.recipient?.isChannel == true
        val title = if (isChannel) getString(R.string.ConversationActivity_leave_channel)
        else getString(R.string.ConversationActivity_leave_group)
        // The plural message gets the count only as the quantity, with no format argument.
        AlertDialog.Builder(requireContext())
            .setIconAttribute(R.attr.dialog_info_icon)
            .setTitle(title)
            .setMessage(
                resources.getQuantityString(
                    R.plurals.ConversationActivity_are_you_sure_you_want_to_leave_this_group,
                    selectedItems.size
                )
            )
            .setCancelable(true)
            .setPositiveButton(R.string.yes) { dialogInterface, i ->
                viewModel.deleteSelectedItemsFromDb(
                    selectedThreads = selectedItems,
                    isArchived = true,
                    isFav = false,
                    progressDialog = progressDialog
                )
                listener?.onDialogActionFinished()
            }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    companion object {
        /**
         * Needs no arguments because the selection comes from the shared view model.
         */
        fun newInstance() = DeleteConversationsDialogFragment()
    }
}
