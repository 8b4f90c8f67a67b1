/*
 * Shows a recipient's avatar in a dialog-styled activity with add-contact, message, call,
 * video-call and info buttons, and morphs between an avatar bitmap and the dialog using
 * shared-element transitions. onCreate runs a fixed setup sequence. Views are bound first, then
 * the recipient is resolved from the "recipientId" extra, and every later step reads it through
 * avatarRecipient. The transition is built from the contact photo bitmap or a generated fallback
 * drawable. The Glide listener callbacks call startPostponedEnterTransition whether the avatar
 * load succeeds or fails. Dismissal, by back press or by an outside touch, hides the content and
 * finishes after the return transition.
 */
package org.velreno.securesms.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.transition.ArcMotion
import android.transition.Transition
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import org.msb.vatan.R
import org.velreno.securesms.MediaPreviewActivity
import org.velreno.securesms.PassphraseRequiredActivity
import org.velreno.securesms.RecipientPreferenceActivity
import org.velreno.securesms.animation.MorphDialogToImage
import org.velreno.securesms.animation.MorphImageToDialog
import org.velreno.securesms.color.MaterialColor
import org.velreno.securesms.conversation.ConversationActivity
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.mms.GlideRequests
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.CommunicationActions
import org.velreno.securesms.util.ThemeUtil
import org.velreno.securesms.util.views.gone
import org.velreno.securesms.util.views.show

/**
 * Implementing RequestListener lets this activity receive the avatar load result directly, so it
 * can start the postponed enter transition.
 */
class AvatarDialogActivity : PassphraseRequiredActivity(), RequestListener<Drawable> {
    lateinit var glideRequests: GlideRequests
    lateinit var avatarHeader: TextView
    lateinit var avatarImg: AvatarImageView
    lateinit var addButton: ImageButton
    lateinit var messageButton: ImageButton
    lateinit var callButton: ImageButton
    lateinit var videoCallButton: ImageButton
    lateinit var infoButton: ImageButton
    lateinit var container: ViewGroup
    lateinit var buttonsBackground: LinearLayout
    /**
     * Assigned only in initializeRecipient; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var avatarRecipient: Recipient

    override fun onPreCreate() {
        // setTheme only affects views inflated afterward, so it has to run before the layout is
        // set.
        initializeTheme()
    }

    override fun onCreate(savedInstanceState: Bundle?, ready: Boolean) {
        // The order matters: views must be bound before anything touches them, and the recipient
        // must be resolved before listeners, transitions, visibilities and the image load read it.
        setContentView(R.layout.avatar_dialog_new)
        glideRequests = GlideApp.with(this)
        initializeViews()
        initializeRecipient()
        initializeListeners()
        initializeBackPressCallback()
        setDialogBackground()
        setTransitions()
        setVisibilities()
        setAvatarImage()
    }

    fun initializeTheme() {
        setTheme(R.style.AppTheme_AvatarDialog)
        val decor = window.decorView
        // A semi-transparent black decor background dims whatever lies behind the dialog.
        decor.setBackgroundResource(R.color.transparent_black_60)
    }

    @SuppressLint("SetTextI18n")
    fun setVisibilities() {
        // Groups, self and both bot kinds lose call, video call and add. The header reads "note to
        // self" for self, and the short name otherwise. Individuals also get the profileName
        // suffix.
        val isSelf = avatarRecipient.isSelf
        val isGroup = avatarRecipient.isGroupRecipient
        val isBot = avatarRecipient.isStandartBot
        val isMasterBot = avatarRecipient.isMasterBot

        if (isGroup || isSelf || isBot || isMasterBot) {
            gone(callButton)
            gone(addButton)
            gone(videoCallButton)
            avatarHeader.text = if (isSelf) getText(R.string.note_to_self) else avatarRecipient.toShortString()
        } else {
            show(callButton)
            show(videoCallButton)
            if (avatarRecipient.contactUri != null) gone(addButton) else show(addButton)
            avatarHeader.text = avatarRecipient.toShortString() + profileName
        }

        gone(addButton)
        if (isSelf) {
            gone(callButton)
            gone(videoCallButton)
        }

        if (isBot || isMasterBot) {
            gone(addButton)
            gone(callButton)
            gone(videoCallButton)
        }
    }

    private val profileName: String
        get() {
            // Yields "~" plus the profile name only when the recipient has no name and a non-empty
            // profile name; otherwise it returns an empty string. For example, a null name with
            // profile name Ann makes the header short string followed by "~Ann".
            return if (avatarRecipient.name == null && !TextUtils.isEmpty(avatarRecipient.profileName)) {
                "~${avatarRecipient.profileName}".trimIndent()
            } else ""
        }

    fun initializeListeners() {
        // The add, message and info buttons finish this activity after launching their target. The
        // call buttons and avatar taps leave it open.
        addButton.setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_INSERT_OR_EDIT)
            // An email address fills the contact insert form's email field; any other address goes
            // in as a phone number.
            if (avatarRecipient.address.isEmail) {
                sendIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, avatarRecipient.address.toEmailString())
            } else sendIntent.putExtra(ContactsContract.Intents.Insert.PHONE, avatarRecipient.address.toPhoneString())
            sendIntent.type = ContactsContract.Contacts.CONTENT_ITEM_TYPE
            startActivity(sendIntent)
            finish()
        }
        messageButton.setOnClickListener {
            val messageIntent = Intent(this, ConversationActivity::class.java)
            messageIntent.putExtra("address", avatarRecipient.address)
            messageIntent.putExtra("source", "AvatarDialogActivity")
            messageIntent.putExtra("thread_id", threadId)
            startActivity(messageIntent)
            finish()
        }
        callButton.setOnClickListener { handleDial(avatarRecipient, this) }
        videoCallButton.setOnClickListener { handleVideoDial(avatarRecipient, this) }
        infoButton.setOnClickListener {
            val infoIntent = Intent(this, RecipientPreferenceActivity::class.java)
            infoIntent.putExtra("recipient_address", avatarRecipient.address)
            infoIntent.putExtra("thread_id", threadId)
            infoIntent.putExtra("from_info_button", true)
            startActivity(infoIntent)
            finish()
        }
        avatarImg.setOnClickListener {
            // A preview opens only when a contact photo exists and yields a bitmap, so generated
            // fallback avatars are not clickable.
            if (avatarRecipient.contactPhoto != null && avatarRecipient.contactPhoto?.getBitmap(this) != null) {
                val intent = Intent(this@AvatarDialogActivity, MediaPreviewActivity::class.java)

                // Grants the preview activity read access to the photo URI it is handed.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(avatarRecipient.contactPhoto?.getUri(this), "image/jpeg")
                intent.putExtra("outgoing", false)
                intent.putExtra("avatar_extra", true)
                intent.putExtra("address", avatarRecipient.address)
                intent.putExtra("left_is_recent", false)

                startActivity(intent)
            }
        }
    }

    fun initializeBackPressCallback() {
        // Routes back presses through dismissDialog, so the return morph plays instead of a plain
        // finish.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissDialog()
            }
        })
    }

    private val threadId: Long
        get() = DatabaseFactory.getThreadDatabase(this).getThreadIdIfExistsFor(avatarRecipient)

    fun setTransitions() {
        // Shared elements are paired by transition name, so the container takes the recipient's
        // serialized form as its name.
        val recipientId = avatarRecipient.serialize()
        container.transitionName = recipientId
        setupSharedElementTransition()
    }

    fun setDialogBackground() = buttonsBackground.setBackgroundColor(backgroundColor)

    val backgroundColor: Int
        get() {
            val isDarkTheme = ThemeUtil.isDarkTheme(this)
            return if (isDarkTheme) {
                ContextCompat.getColor(this, R.color.signal_background_dialog_dark)
            } else {
                ContextCompat.getColor(this, R.color.signal_background_dialog)
            }
        }

    fun initializeRecipient() {
        // Resolves the recipient from the "recipientId" string extra through Address.fromExternal.
        avatarRecipient = Recipient.from(this, Address.fromExternal(this, intent.getStringExtra("recipientId")), false)
    }

    private fun initializeViews() {
        avatarHeader = findViewById(R.id.avatar_header)
        avatarImg = findViewById(R.id.avatar)
        addButton = findViewById(R.id.add)
        messageButton = findViewById(R.id.message)
        callButton = findViewById(R.id.call)
        infoButton = findViewById(R.id.info)
        videoCallButton = findViewById(R.id.video_call)
        container = findViewById(R.id.container)
        buttonsBackground = findViewById(R.id.avatar_buttons_background)
    }

    // Touches outside the centered dialog area dismiss the dialog.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Treats the dialog as a centered 250×300 dp box. On a 1080×2340 px screen at density 3,
        // the box is 750×900 px, so leftEdge is 165 and topEdge is 720. Touches with x outside
        // 165–915 or y outside 720–1620 dismiss.
        val dm: DisplayMetrics = resources.displayMetrics
        val x: Float = event.x
        val y: Float = event.y
        val w = dm.widthPixels
        val h = dm.heightPixels

        val dialogW = (250 * dm.density).toInt()
        val dialogH = (300 * dm.density).toInt()

        val leftEdge = (w - dialogW) / 2
        val topEdge = (h - dialogH) / 2
        if (x < leftEdge || x > w - leftEdge || y < topEdge || y > h - topEdge) {
            dismissDialog()
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch outside the decor view's hit rect triggers the back dispatcher, which reaches
        // dismissDialog through the registered callback. The event is still passed to super
        // afterward.
        val view = window.decorView
        val location = Rect()
        view.getHitRect(location)
        if (!location.contains(ev.x.toInt(), ev.y.toInt())) {
            onBackPressedDispatcher.onBackPressed()
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setupSharedElementTransition() {
        initializeTransition(getSharedElementBitmap())
    }

    fun getSharedElementBitmap(): Bitmap? {
        // Prefers the real contact photo bitmap. Otherwise it rasterizes the local-number avatar
        // or the layered fallback drawable, so the transition always has something to morph.
        return if (avatarRecipient.contactPhoto != null && avatarRecipient.contactPhoto?.getBitmap(this) != null) {
            avatarRecipient.contactPhoto?.getBitmap(this)
        } else {
            val avatarDrawable = if (avatarRecipient.isLocalRecipient(this)) getDrawableForLocal() else getDrawableForGroupsAndRecipient()
            avatarDrawable.toBitmap()
        }
    }

    fun getDrawableForLocal(): Drawable {
        // Layers the local photo over a default-color background and rasterizes it to a 50 dp
        // square. At density 2, that is 100×100 px.
        val drawable = avatarRecipient.photoForLocalNumber.asDrawable(
            this,
            MaterialColor.DEFAULT.toConversationColor(this),
            false
        )
        val background = ColorDrawable(MaterialColor.DEFAULT.toConversationColor(this))
        val layer = LayerDrawable(arrayOf(background, drawable))
        val size = (50 * resources.displayMetrics.density).toInt()
        return resizeTo(layer, this, size)
    }

    fun getDrawableForGroupsAndRecipient(): Drawable {
        // Puts the fallback photo over the theme's profile background color. It is not resized, so
        // toBitmap uses the layer's intrinsic size.
        val drawable = avatarRecipient.getFallbackContactPhotoDrawable(this, false)
        val background = ColorDrawable(avatarBackgroundColor)
        return LayerDrawable(arrayOf(background, drawable))
    }

    /**
     * Renders the drawable into a size×size bitmap and wraps it using the given context's
     * resources.
     */
    fun resizeTo(drawable: Drawable, context: Context, size: Int): BitmapDrawable =
        BitmapDrawable(
            context.resources,
            drawable.toBitmap(size, size)
        )

    fun initializeTransition(startBitmap: Bitmap?) {
        // ArcMotion with 50° minimum angles moves the shared element along a curve rather than a
        // straight line.
        val pathMotion = ArcMotion()
        pathMotion.minimumHorizontalAngle = 50f
        pathMotion.minimumVerticalAngle = 50f
        val interpolator: Interpolator =
            AnimationUtils.loadInterpolator(this, android.R.interpolator.fast_out_slow_in)
        // The same start bitmap feeds both the enter and return morphs. Both target only the
        // container, so the image animates in and back out symmetrically.
        val sharedEnter: Transition = MorphImageToDialog(startBitmap, this)
        sharedEnter.pathMotion = pathMotion
        sharedEnter.interpolator = interpolator
        val sharedExit: Transition = MorphDialogToImage(startBitmap, this)
        sharedExit.pathMotion = pathMotion
        sharedExit.interpolator = interpolator
        sharedEnter.addTarget(container)
        sharedExit.addTarget(container)
        val window = window
        window.sharedElementEnterTransition = sharedEnter
        window.sharedElementReturnTransition = sharedExit
    }

    fun handleDial(recipient: Recipient, context: Context) {
        // The cast requires a FragmentActivity context; callers pass this activity.
        CommunicationActions.startVoiceCall(context as FragmentActivity, recipient)
    }

    fun handleVideoDial(recipient: Recipient, context: Context) {
        CommunicationActions.startVideoCall(context as FragmentActivity, recipient)
    }

    val avatarDrawable: Drawable
        get() =
            if (avatarRecipient.isLocalRecipient(this)) avatarRecipient.photoForLocalNumber.asMediumDrawable(this)
            else avatarRecipient.fallbackContactPhoto.asMediumDrawable(this)
    /**
     * Serves as Glide's error drawable when loading the contact photo fails.
     */
    val fallbackContactPhoto: Drawable
        get() = avatarRecipient.fallbackContactPhoto.asMediumDrawable(this)

    fun setAvatarImage() {
        // Disk and memory caching are both disabled, so every open reloads the photo.
        glideRequests.load(avatarRecipient.contactPhoto)
            .fallback(avatarDrawable)
            .error(fallbackContactPhoto)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true).listener(this).into(avatarImg)

        // Scale type and background are set right after the load request is queued, based on the
        // recipient rather than on what Glide later delivers.
        setScaleType()
        setAvatarBackgroundColor()
    }

    fun setAvatarBackgroundColor() =
        if (avatarRecipient.isLocalRecipient()) avatarImg.setBackgroundColor(
            MaterialColor.DEFAULT.toConversationColor(
                this
            )
        )
        else avatarImg.setBackgroundColor(avatarBackgroundColor)

    val avatarBackgroundColor: Int
        get() {
            val isDarkTheme = ThemeUtil.isDarkTheme(this)
            return if (isDarkTheme) ContextCompat.getColor(
                this,
                R.color.signal_dark_profile_background
            )
            else ContextCompat.getColor(
                this,
                R.color.signal_light_profile_background
            )
        }

    fun setScaleType() {
        // Generated avatars are centered without cropping. Only a photo that yields a bitmap is
        // center-cropped to fill the view.
        if (avatarRecipient.contactPhoto == null)
            avatarImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
        else if (avatarRecipient.contactPhoto?.getBitmap(this) == null)
            avatarImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
        else avatarImg.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide still apply the error drawable. The enter transition starts
        // even when loading fails.
        startPostponedEnterTransition()
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        // Returning false lets Glide place the loaded drawable into avatarImg itself.
        startPostponedEnterTransition()
        return false
    }

    fun dismissDialog() {
        // Hides the buttons and image before finishAfterTransition, so only the container's morph
        // back to the avatar is visible.
        gone(buttonsBackground)
        gone(avatarImg)
        finishAfterTransition()
    }

    companion object
}
