package org.velreno.securesms.htmlBackup;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.components.FromTextView;
import org.velreno.securesms.database.model.ThreadRecord;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.recipients.RecipientModifiedListener;
import org.velreno.securesms.util.Util;

/**
 * Contiene a cada usuario del listado de conversaciones.
 * Utilizado por el adaptador HtmlBackupThreadListAdapter.
 */
public class HtmlBackupThreadListItem extends RelativeLayout
                                      implements HtmlBackupThreadListAdapter.BindableHtmlBackupThreadListItem,
                                                 RecipientModifiedListener
{
    public FromTextView    fromView;
    public Recipient       recipient;
    public AvatarImageView contactPhotoImage;
    public GlideRequests   gliderRequests;
    /**
     * Set by bind together with recipient. Both hold their previous values until the next bind.
     */
    public long            threadId;
    public CheckBox        select;

    public HtmlBackupThreadListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        this.fromView = findViewById(R.id.from);
        this.contactPhotoImage = findViewById(R.id.contact_photo_image);
        // bind reads these views, so it requires inflation to have finished first.
        this.select = findViewById(R.id.select_checkbox);
    }

    @Override
    public void bind(@NonNull GlideRequests glideRequests,
                     @NonNull ThreadRecord thread,
                     @NonNull List<String> selectedThreads) {
        this.recipient = thread.getRecipient();
        this.threadId = thread.getThreadId();
        this.gliderRequests = glideRequests;

        fromView.setText(recipient, true);
        contactPhotoImage.setAvatar(glideRequests, recipient, false);
        // The selection is matched by the recipient's serialized address, not by threadId.
        select.setChecked(selectedThreads.contains(recipient.getAddress().serialize()));
        // Each bind adds a listener. unbind removes it only from the current recipient, so unbind
        // has to run before the item is bound to another thread.
        recipient.addListener(this);
    }

    /**
     * Obtiene el destinatario (Recipient) de la conversación.
     *
     * @return El destinatario devuelto por el método *getRecipient()* de ThreadRecord.
     */
    public Recipient getRecipient() {
        return recipient;
    }

    /**
     * Obtiene el identificador numérico de la conversación de la base de datos.
     *
     * @return Numérico.
     */
    public long getThreadId() {
        return threadId;
    }

    /**
     * Desvincula el item del listado del destinatario (Recipient) actual,
     * dejando de escuchar sus cambios.
     */
    @Override
    public void unbind() {
        if (recipient != null) recipient.removeListener(this);
    }

    @Override
    public void onModified(final Recipient recipient) {
        // Recipient changes may be reported off the main thread, so the views are updated on the
        // main thread with the GlideRequests kept from bind.
        Util.runOnMain(() -> {
            fromView.setText(recipient);
            contactPhotoImage.setAvatar(gliderRequests, recipient, false);
        });
    }
}
