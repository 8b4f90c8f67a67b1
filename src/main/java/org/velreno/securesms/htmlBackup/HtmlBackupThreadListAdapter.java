/*
 * The conversations of the HTML export's pick list, each with a check box. Ticks are kept by the
 * recipient's serialized address, the form the export job takes.
 */
package org.velreno.securesms.htmlBackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.database.model.ThreadRecord;
import org.velreno.securesms.mms.GlideRequests;

/**
 * Ticks live in the selected list of serialized addresses, which bound rows read directly. Every
 * change goes through toggle, selectAll, deselectAll or removeContact, and each one rebinds all
 * rows with notifyDataSetChanged.
 */
public class HtmlBackupThreadListAdapter extends RecyclerView.Adapter<HtmlBackupThreadListAdapter.ViewHolder> {

  public interface ItemClickListener {
    /**
     * selectAll is true when, after this pick, the number of ticked conversations equals the
     * number of listed ones.
     */
    void onContactSelected(String contact, boolean selectAll);
    void onContactDeselected(String contact);
  }

  public interface BindableHtmlBackupThreadListItem {
    void bind(@NonNull GlideRequests glideRequests, @NonNull ThreadRecord thread, @NonNull List<String> selectedThreads);
    void unbind();
  }

  private final Context                 context;
  private final GlideRequests           glideRequests;
  private final List<ThreadRecord>      threads;
  private final ItemClickListener       listener;
  /**
   * Holds no duplicates: toggle removes an address before it would add it again, and selectAll
   * skips addresses already present.
   */
  private final List<String>            selected = new ArrayList<>();

  public HtmlBackupThreadListAdapter(Context context, GlideRequests glideRequests, List<ThreadRecord> threads,
                                     ItemClickListener listener, HtmlBackupViewModel viewModel)
  {
    this.context       = context;
    this.glideRequests = glideRequests;
    this.threads       = threads;
    this.listener      = listener;

    // The state is null until the view model has a value; otherwise the ticks it holds are
    // restored, so a rebuilt adapter shows the earlier picks.
    HtmlBackupState state = viewModel.getState().getValue();
    if (state != null) selected.addAll(state.getAddress());
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    ViewHolder(View itemView) {
      super(itemView);
    }

    HtmlBackupThreadListItem getView() {
      return (HtmlBackupThreadListItem) itemView;
    }
  }

  @Override
  public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.html_backup_thread_list_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    ThreadRecord thread = threads.get(position);
    // Holders are reused, so the row is unbound from its previous thread before it is bound to
    // this one.
    holder.getView().unbind();
    holder.getView().bind(glideRequests, thread, selected);
    // The row and its check box both toggle the same address, so a tap on either has the same
    // effect.
    holder.itemView.setOnClickListener(v -> toggle(addressOf(thread)));
    holder.getView().select.setOnClickListener(v -> toggle(addressOf(thread)));
  }

  @Override
  public void onViewRecycled(@NonNull ViewHolder holder) {
    holder.getView().unbind();
  }

  @Override
  public int getItemCount() {
    return threads.size();
  }

  public boolean isAllSelected() {
    // An empty list never counts as all selected. For example, with 3 threads and 3 ticks this
    // returns true, and with 0 threads it returns false.
    return !threads.isEmpty() && selected.size() == threads.size();
  }

  public void selectAll() {
    for (ThreadRecord thread : threads) {
      String address = addressOf(thread);
      if (!selected.contains(address)) {
        selected.add(address);
        // The flag is computed after the add. With 2 threads and none ticked, the first call
        // reports false and the second reports true.
        listener.onContactSelected(address, selected.size() == threads.size());
      }
    }
    notifyDataSetChanged();
  }

  public void deselectAll() {
    // The loop walks a copy because removing from selected while iterating over it would throw
    // ConcurrentModificationException.
    for (String address : new ArrayList<>(selected)) {
      selected.remove(address);
      listener.onContactDeselected(address);
    }
    notifyDataSetChanged();
  }

  /** Unticks a conversation removed elsewhere (the selected strip). */
  public void removeContact(String contact) {
    // The listener is not told, because the removal already happened on the other side.
    selected.remove(contact);
    notifyDataSetChanged();
  }

  private void toggle(String address) {
    // remove returns true only if the address was ticked, so one call both tests and unticks.
    if (selected.remove(address)) {
      listener.onContactDeselected(address);
    } else {
      selected.add(address);
      listener.onContactSelected(address, selected.size() == threads.size());
    }
    notifyDataSetChanged();
  }

  private static String addressOf(ThreadRecord thread) {
    // This is the key both the listener and the restored state use for a conversation.
    return thread.getRecipient().getAddress().serialize();
  }
}
