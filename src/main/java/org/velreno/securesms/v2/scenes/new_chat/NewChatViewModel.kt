/*
 * Drives a new-chat picker screen that runs in one of three modes chosen by newChatType: local
 * contacts, an LDAP directory search fetched page by page through the account manager, or bots.
 * Every mode rebuilds one mixed list in _listItems, which the view observes. That list holds
 * header models, recipient models, Int markers, an info String, and no-result or error models. The
 * isCursorClosed flag is a busy guard shared by the loaders, so a load that starts while another
 * is running is skipped. currentPage and the organization, corporation and filter selections feed
 * each directory request. Recipients shown in the list get this view model as their listener, and
 * those listeners are removed before each rebuild, so onModified only touches current rows.
 */
package org.velreno.securesms.v2.scenes.new_chat

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.Pair
import org.msb.vatan.R
import org.velreno.securesms.contacts.FrequentRecipientsManager
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.Address.fromSerialized
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.notifications.NotificationChannels
import org.velreno.securesms.profiles.ThumbnailHelper
import org.velreno.securesms.push.AccountManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.recipients.RecipientModifiedListener
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.ExceptionHandlerUtil.captureException
import org.velreno.securesms.util.NumberUtil
import org.velreno.securesms.util.ResourceUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.components.filters.OrganizationFilterViewModelContract
import org.velreno.securesms.v2.components.filters.OrganizationMemoryStore
import org.velreno.securesms.v2.components.filters.SearchFilterMemoryStore
import org.velreno.securesms.v2.components.filters.SearchFilterViewModelContract
import org.velreno.securesms.v2.dal.NewChatBotResultCursorLoader
import org.velreno.securesms.v2.dal.NewChatBotResultReader
import org.velreno.securesms.v2.dal.NewChatContactCursorLoader
import org.velreno.securesms.v2.dal.NewChatContactResultReader
import org.velreno.securesms.v2.dal.NewChatGroupCursorLoader
import org.velreno.securesms.v2.dal.NewChatGroupResultReader
import org.whispersystems.signalservice.internal.push.Corporation
import org.whispersystems.signalservice.internal.push.EncryptedLdapInfoListDTO
import org.whispersystems.signalservice.internal.push.LdapAccountInfo
import org.whispersystems.signalservice.internal.push.Organization
import org.whispersystems.signalservice.internal.push.SearchFilterDefinitionsDTO
import org.whispersystems.signalservice.internal.push.SearchFilterItem

/**
 * Takes the mode string and an isCall flag at construction. Both stay fixed for its lifetime and
 * decide which header items, sections and loaders apply. It implements the organization and
 * search-filter contracts so shared filter components can read and change its selections.
 */
class NewChatViewModel(
    application: Application,
    val newChatType: String,
    val isCall: Boolean
) : BaseViewModel(application), RecipientModifiedListener, OrganizationFilterViewModelContract, SearchFilterViewModelContract {

    /**
     * Backing list for the screen. Loaders build a fresh list and assign it, while pagination,
     * retry and row updates change the current list in place and reassign it so observers fire.
     */
    private val _listItems = MutableLiveData<MutableList<Any>>(ArrayList())
    val listItems: LiveData<MutableList<Any>> = _listItems
    /**
     * Carries the recipient chosen for opening plus its existing thread id, set by
     * openConversationViaRecipient.
     */
    private val returnContactItemToView: MutableLiveData<Pair<Recipient, Long>> = MutableLiveData()
    /**
     * Set true only when a pagination page fails, so the view can bring the appended error row
     * into view.
     */
    private val scrollToBottom: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Index of the next directory page to request. It is 0 after a fresh search, and 0 also tells
     * searchLDAPPagination that no further page should be fetched.
     */
    private var currentPage = 0
    /**
     * Holds the latest searchLDAP coroutine so a newer search can cancel it.
     */
    private var ldapServiceJob: Job? = null
    /**
     * Drives the spinner; loaders set it when they start work and clear it after publishing.
     */
    var isLoadingList: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Current query as accepted by the search methods; contact and bot searches store an empty
     * string when the query is too short.
     */
    val searchText: MutableLiveData<String> = MutableLiveData("")
    val corporationList: MutableLiveData<List<Corporation>> = MutableLiveData()
    override val organizationList: MutableLiveData<MutableList<Organization>> = MutableLiveData(mutableListOf<Organization>())
    /**
     * Starts at -1 until handleCorporationChange sets it, and is sent unchanged with each
     * directory request.
     */
    var corporationId: Int = -1
        private set
    /**
     * Insertion-ordered, so toList() sends ids in the order they were added; the change checks
     * elsewhere compare it as a set.
     */
    override val organizationIds: MutableSet<Long> = LinkedHashSet()
    /**
     * Full organization list, including entries hidden from organizationList, kept for
     * getAllOrganizationIds.
     */
    private var allOrganizations: List<Organization> = emptyList()
    override val dutyStations: MutableLiveData<MutableList<SearchFilterItem>> = MutableLiveData(mutableListOf())
    override val ranks: MutableLiveData<MutableList<SearchFilterItem>> = MutableLiveData(mutableListOf())
    override val selectedDutyStationIds: MutableSet<Int> = LinkedHashSet()
    override val selectedRankIds: MutableSet<Int> = LinkedHashSet()

    /**
     * True when no list load is running; loaders return early while it is false and set it back
     * when they finish.
     */
    private var isCursorClosed = true;

    /**
     * Starts the first load for the mode; an unknown type string loads nothing.
     */
    init {
        when (newChatType) {
            "NEW_CHAT_TYPE_CONTACT" -> {
                refreshAndLoadContacts()
            }
            "NEW_CHAT_TYPE_LDAP" -> {
                loadLDAP()
            }
            "NEW_CHAT_TYPE_BOT" -> {
                refreshAndLoadBots()
            }
        }
    }

    fun getScrollToBottom(): MutableLiveData<Boolean> {
        return scrollToBottom;
    }

    /**
     * True when at least one duty station or rank is chosen; with this set, a directory search
     * runs even for an empty or one-character query.
     */
    val hasActiveFilterSelection: Boolean
        get() = selectedDutyStationIds.isNotEmpty() || selectedRankIds.isNotEmpty()

    /**
     * Ignores a query equal to the stored one, then routes it by mode; only the directory search
     * receives the filter state.
     */
    fun search(query: String?) {
        if (searchText.value == query) {
            return
        }

        when (newChatType) {
            "NEW_CHAT_TYPE_CONTACT" -> searchContact(query);
            "NEW_CHAT_TYPE_LDAP" -> searchLDAP(query, hasActiveFilterSelection)
            "NEW_CHAT_TYPE_BOT" -> searchBot(query);
        }
    }

    /**
     * A null query or one shorter than three characters resets searchText and lists all bots; for
     * example "ab" lists every bot while "abc" filters.
     */
    fun searchBot(query: String?) {
        searchText.value = query ?: ""
        if ((query != null) && (query.length >= 3)) {
            loadBot(query)
        } else {
            searchText.value = ""
            loadBot("")
        }
    }

    /**
     * Same three-character rule as searchBot: a null or short query clears searchText and lists
     * all contacts, so a typed "ab" behaves like an empty field.
     */
    fun searchContact(query: String?) {
        searchText.value = query ?: ""
        if ((query != null) && (query.length >= 3)) {
            loadContacts(query)
        } else {
            searchText.value = ""
            loadContacts("");
        }
    }

    /**
     * Cancels any running directory search before starting a new one and clears the busy flag and
     * spinner itself, because the cancelled coroutine returns without resetting them.
     */
    fun searchLDAP(query: String? = null, hasFilterSelection: Boolean = false) {
        if (ldapServiceJob?.isActive == true) {
            ldapServiceJob?.cancel()
            isCursorClosed = true
            isLoadingList.value = false
        }

        ldapServiceJob = launch {
            // Resetting the page inside the coroutine means getLdapAccountList below requests page
            // 0.
            currentPage = 0

            searchText.value = query ?: ""

            // Another loader is still busy, so this search is dropped after the query has been
            // recorded.
            if (!isCursorClosed)
                return@launch

            // Without filters, a null or one-character query falls back to the default list from
            // loadLDAP; for example "a" shows frequent recipients while "ab" searches.
            if (!hasFilterSelection && (query == null || query.length < 2)) {
                loadLDAP()
                return@launch
            }

            isCursorClosed = false
            isLoadingList.value = true;
            val listItems = mutableListOf<Any>()
            // The info item is hidden while searching, so only action items come before the
            // results.
            listItems.addAll(getNewChatHeader(getApplication(), true))

            try {
                // A null query is sent as an empty string; a null can only reach this point when a
                // filter selection is active.
                val encryptedLdapInfos = getLdapAccountList(query ?: "")

                // Listeners on the rows being replaced are removed before the new recipients
                // subscribe.
                removeRecipientUpdateListeners()

                if (encryptedLdapInfos.isEmpty()) {
                    listItems.add(getNoResultItem())
                } else {
                    // Stores the fetched accounts in the recipient database before the result rows
                    // are built.
                    insertRecipientDatabase(encryptedLdapInfos)

                    val contactHeaderName =
                        ResourceUtil.getResources(getApplication())
                            .getString(R.string.SearchFragment_header_contacts)

                    listItems.add(NewChatHeaderModel(contactHeaderName))

                    val myNumber = TextSecurePreferences.getLocalNumber(getApplication())

                    // The local user's own entry is skipped by comparing the local number with
                    // pbikId.
                    encryptedLdapInfos.forEach {
                        if (myNumber != it.pbikId) {
                            val recipient =
                                Recipient.from(getApplication(), fromSerialized(it.pbikId), false)
                            recipient.addListener(this@NewChatViewModel)
                            listItems.add(NewChatModel(recipient, it.about))
                        }
                    }

                    // A full page of 20 means more may follow, so the next page is armed. For
                    // example, 20 results set currentPage to 1, while 13 results leave it at 0 and
                    // end pagination.
                    if (encryptedLdapInfos.size % 20 == 0) {
                        currentPage++
                    }
                }
            } catch (e: CancellationException) {
                // Job is cancelled, no need to insert an error item or update UI state.
                return@launch
            } catch (e: Exception) {
                // Any other failure still publishes the list, with the header items followed by an
                // error row that retryLdapLoad can remove.
                listItems.add(getErrorItem())
            }

            _listItems.value = listItems
            isCursorClosed = true
            isLoadingList.value = false
        }
    }

    /**
     * Uses the organizations held in OrganizationMemoryStore, fetching and storing them only when
     * none are held.
     */
    override fun loadOrganization() {
        launch {
            try {
                val cachedOrganizations = OrganizationMemoryStore.getOrganizations()
                val organizations = cachedOrganizations
                    ?: getOrganizationList().also(OrganizationMemoryStore::setOrganizations)

                allOrganizations = organizations
                // On the first load with nothing selected, every organization id is selected,
                // including organizations that are not visible.
                val shouldRefreshForInitialSelection =
                    organizationIds.isEmpty() && organizations.isNotEmpty()
                if (shouldRefreshForInitialSelection) {
                    organizationIds.addAll(organizations.mapNotNull { it.id })
                }

                // Only visible organizations are offered for selection.
                organizationList.value = organizations.filter { it.isVisible }.toMutableList()

                // After that initial select-all, the directory list is rebuilt to reflect it. An
                // empty search text reloads the default list; otherwise the search reruns without
                // filter forcing.
                if (shouldRefreshForInitialSelection && newChatType == "NEW_CHAT_TYPE_LDAP") {
                    currentPage = 0
                    if (searchText.value == "") {
                        loadLDAP()
                    } else {
                        searchLDAP(searchText.value, false)
                    }
                }
            } catch (e: Exception) {
                // On failure the offered list becomes empty and the existing selection is left as
                // it was.
                captureException(e)
                organizationList.value = mutableListOf()
            }
        }
    }

    override fun getAllOrganizationIds(): List<Long> {
        return allOrganizations.mapNotNull { it.id }
    }

    /**
     * Compares as sets, so a reordered or duplicated list with the same ids counts as unchanged
     * and triggers no reload.
     */
    override fun handleOrganizationChange(newOrganizationIds: List<Long>) {
        val hasChanged = organizationIds != newOrganizationIds.toMutableSet()
        if (hasChanged) {
            organizationIds.clear()
            organizationIds.addAll(newOrganizationIds)

            // Other modes only record the selection.
            if (newChatType == "NEW_CHAT_TYPE_LDAP") {
                currentPage = 0
                if (searchText.value == "") {
                    loadLDAP()
                } else {
                    searchLDAP(searchText.value, false)
                }
            }
        }
    }

    /**
     * Replaces the row whose recipient address matches previousItem, keeping its position. A row
     * for that address must be present, because indexOf gives -1 otherwise and removeAt fails.
     */
    fun updateNewChatListItems(previousItem: NewChatModel, updatedItem: NewChatModel) {
        val listItems = _listItems.value!!;
        val oldItem = listItems.firstOrNull {
            it is NewChatModel && it.recipient.address.serialize() == previousItem.recipient.address.serialize()
        }
        val index = listItems.indexOf(oldItem)

        listItems.removeAt(index)
        listItems.add(index, updatedItem)
        _listItems.value = listItems
    }

    /**
     * Returns early when the id equals the current one. Otherwise it stores the id and reloads the
     * directory list from page 0, choosing the default list or the search by searchText.
     */
    fun handleCorporationChange(corporationId: Int) {
        val hasChanged = this.corporationId == corporationId
        if (hasChanged) return
        this.corporationId = corporationId
        currentPage = 0
        if (searchText.value == "") {
            loadLDAP()
        } else {
            searchLDAP(searchText.value, false)
        }
    }

    /**
     * Uses definitions from SearchFilterMemoryStore when present, fetching and storing them
     * otherwise; a missing duty station or rank list becomes an empty list.
     */
    override fun loadSearchFilterDefinitions() {
        launch {
            try {
                val cachedDefinitions = SearchFilterMemoryStore.getDefinitions()
                val definitions = cachedDefinitions ?: getSearchFilterDefinitions()
                    .also(SearchFilterMemoryStore::setDefinitions)

                dutyStations.value = definitions.dutyStations.orEmpty().toMutableList()
                ranks.value = definitions.ranks.orEmpty().toMutableList()
            } catch (e: Exception) {
                captureException(e)
                dutyStations.value = mutableListOf()
                ranks.value = mutableListOf()
            }
        }
    }

    /**
     * Detects a change by comparing both id lists as sets. A change is stored in every mode, but
     * only the directory mode reruns the search, starting again from page 0.
     */
    override fun applySearchFilters(dutyStationIds: List<Int>, rankIds: List<Int>) {
        val hasSelectionChanged =
            selectedDutyStationIds != dutyStationIds.toMutableSet() ||
                selectedRankIds != rankIds.toMutableSet()

        if (!hasSelectionChanged) {
            return
        }

        selectedDutyStationIds.clear()
        selectedDutyStationIds.addAll(dutyStationIds)
        selectedRankIds.clear()
        selectedRankIds.addAll(rankIds)

        if (newChatType != "NEW_CHAT_TYPE_LDAP") {
            return
        }

        currentPage = 0
        searchLDAP(searchText.value, hasActiveFilterSelection)
    }

    suspend fun getSearchFilterDefinitions(): SearchFilterDefinitionsDTO {
        return withContext(Dispatchers.IO) {
            fetchSearchFilterDefinitions()
        }
    }

    /**
     * Runs on the IO dispatcher and reads currentPage, corporationId and the organization, duty
     * station and rank selections at the moment it runs, so callers must set these first.
     */
    suspend fun getLdapAccountList(query: String): Array<LdapAccountInfo> {
        return withContext(Dispatchers.IO) {
            val signalServiceAccountManager =
                AccountManagerFactory.createManager(getApplication())

            // Two-character queries are sent with a trailing space
            val searchModel = if (query.length == 2) "$query " else query

            signalServiceAccountManager.getLdapAccountListPage(
                EncryptedLdapInfoListDTO(
                    searchModel,
                    currentPage,
                    corporationId,
                    organizationIds.toList(),
                    selectedDutyStationIds.toList(),
                    selectedRankIds.toList()
                )
            )
        }
    }

    suspend fun getOrganizationList(): List<Organization> {
        return withContext(Dispatchers.IO) {
            fetchOrganizationList()
        }
    }

    /**
     * Runs on IO. It marks every fetched account as registered, writes each one's contact data
     * through a bulk operator, then refreshes notification channel names.
     */
    suspend fun insertRecipientDatabase(encryptedLdapInfos: Array<LdapAccountInfo>) {
        withContext(Dispatchers.IO) {
            val context = getApplication<Application>().applicationContext
            val recipientDatabase = DatabaseFactory.getRecipientDatabase(context)

            val registeredReceipt = ArrayList<Address>(encryptedLdapInfos.size)

            encryptedLdapInfos.forEach {
                registeredReceipt.add(fromSerialized(it.pbikId))
            }

            recipientDatabase.setRegistered(registeredReceipt, emptyList())

            val operator = recipientDatabase.getBulkOperator(false)

            try {
                encryptedLdapInfos.forEach {
                    val address = fromSerialized(it.pbikId)

                    // Trims spaces and control characters at or below ' ' from both ends of each
                    // name, changing the passed objects themselves.
                    it.name = it.name.trim { c -> c <= ' ' }
                    it.lastname = it.lastname.trim { c -> c <= ' ' }

                    val serialize = it.fullName
                    val pbik = it.serialize()
                    val uuid = it.uuid
                    val about = it.about

                    // For a thumbnail, the decoded bytes are hashed with MD5 and the Base64 of
                    // that hash is stored instead of the image. The image itself is rewritten only
                    // when that hash differs from the recipient's stored thumbnail value.
                    var base64 = it.thumbnail

                    if (!TextUtils.isEmpty(base64)) {
                        try {
                            val bytes: ByteArray = Base64.decode(base64!!)
                            val messageDigest = MessageDigest.getInstance("MD5")
                            messageDigest.update(bytes)

                            val thumbnailHash: String = Base64.encodeBytes(messageDigest.digest())
                            val recipient2: Recipient =
                                Recipient.from(context, address, false)
                            val oldRecipientThumbnail = recipient2.getProfileThumbnail()

                            base64 = if (!TextUtils.isEmpty(oldRecipientThumbnail)
                                && oldRecipientThumbnail.equals(thumbnailHash)
                            ) {
                                thumbnailHash
                            } else {
                                ThumbnailHelper().setThumbnail(context, address, bytes)

                                // Only the rewrite path stores a new random thumbnail id, so an
                                // unchanged hash leaves this preference as it was.
                                TextSecurePreferences.setProfileThumbnailIdPref(
                                    context,
                                    SecureRandom().nextInt()
                                )

                                thumbnailHash
                            }
                        } catch (e: NoSuchAlgorithmException) {
                            captureException(e)
                            base64 = null
                        } catch (e: IOException) {
                            captureException(e)
                            base64 = null
                        }
                    } else {
                        // An empty or null thumbnail is stored as null.
                        base64 = null
                    }

                    operator.setContactInfo(
                        address,
                        serialize, null, null, null, null, pbik,
                        null, base64, uuid, false, about, null
                    )
                }
            } finally {
                // Runs in finally, so the bulk operator is finished even when writing an account
                // throws.
                operator.finish(false)
            }

            // Only where notification channels are supported, each recipient that owns a channel
            // gets its channel name refreshed after the contact data above was written.
            if (NotificationChannels.supported()) {
                DatabaseFactory.getRecipientDatabase(context).getRecipientsWithNotificationChannels()
                    .use { cursor ->
                        while (true) {
                            val r = cursor.next ?: break
                            NotificationChannels.updateContactChannelName(context, r)
                        }
                    }
            }
        }
    }

    /**
     * Removes the error row by equality with a freshly built error item, then retries: the pending
     * page when currentPage is set, otherwise the whole search.
     */
    fun retryLdapLoad() {
        val listItems = _listItems.value as MutableList<Any>?
        listItems?.remove(getErrorItem())
        _listItems.value = listItems

        if (currentPage != 0) {
            searchLDAPPagination()
        } else {
            searchLDAP(searchText.value, hasActiveFilterSelection)
        }
    }

    /**
     * Appends the next directory page to the current list.
     */
    fun searchLDAPPagination() {
        launch {
            // Stops when no further page is armed or another load is running.
            if (currentPage == 0 || !isCursorClosed) {
                return@launch
            }

            val listItems = _listItems.value as MutableList<Any>?

            if (listItems?.contains(getErrorItem()) == true) {
                return@launch
            }

            isCursorClosed = false
            // The progress marker is added to the current list in place, and the list is
            // reassigned to notify observers.
            _listItems.value = _listItems.value.also {
                it?.add(getProgressItem())
            }

            val newListItem = mutableListOf<Any>()

            try {
                val query = searchText.value ?: ""
                val encryptedLdapInfos = getLdapAccountList(query)

                if (encryptedLdapInfos.isNotEmpty()) {
                    val myNumber = TextSecurePreferences.getLocalNumber(getApplication())
                    encryptedLdapInfos.forEach {
                        if (myNumber != it.pbikId) {
                            val recipient =
                                Recipient.from(getApplication(), fromSerialized(it.pbikId), false)
                            recipient.addListener(this@NewChatViewModel)
                            newListItem.add(NewChatModel(recipient, it.about))
                        }
                    }
                }

                // An empty page, or one holding only the local user, ends pagination.
                if (newListItem.isEmpty()) {
                    currentPage = 0
                } else {
                    insertRecipientDatabase(encryptedLdapInfos)

                    // A full page of 20 arms the next page; a shorter page was the last, so
                    // currentPage returns to 0. For example, pages of 20, 20 and 7 fetch pages 0,
                    // 1 and 2, then stop.
                    if (encryptedLdapInfos.size % 20 == 0) {
                        currentPage++
                    } else {
                        currentPage = 0
                    }
                    val items = _listItems.value as MutableList<Any>?
                    items?.addAll(newListItem)
                    _listItems.value = items
                }
                val oldItems = _listItems.value as MutableList<Any>?
                oldItems?.remove(getProgressItem())
                _listItems.value = oldItems
            } catch (e: Exception) {
                // On failure the progress marker is swapped for an error row and currentPage is
                // kept, so retryLdapLoad refetches the same page.
                val oldItem = _listItems.value as MutableList<Any>?
                oldItem?.remove(getProgressItem())
                oldItem?.add(getErrorItem())
                _listItems.value = oldItem

                scrollToBottom.value = true
            }
            // The busy flag is released whether the page succeeded or failed.
            isCursorClosed = true
        }
    }

    /**
     * Builds the default directory list shown when there is no search. It holds the header items,
     * then frequent recipients, and queues a profile refresh job for each recipient shown.
     */
    fun loadLDAP() {
        launch {
            removeRecipientUpdateListeners()

            val listItems = mutableListOf<Any>()
            listItems.addAll(getNewChatHeader(getApplication(), false))

            // Call mode lists frequent recipients, loaded on the IO dispatcher, under their own
            // header.
            if (isCall) {
                val recipients = withContext(Dispatchers.IO) {
                    loadFrequentRecipients()
                }

                if (recipients.isNotEmpty()) {
                    val frequentContactHeaderName =
                        ResourceUtil.getResources(getApplication())
                            .getString(R.string.ContactsCursorLoader_frequent_contacts)

                    listItems.add(NewChatHeaderModel(frequentContactHeaderName))
                    recipients.forEach { recipient ->
                        ApplicationDependencies.getJobManager()
                            .add(RetrieveProfileJob(recipient, false))
                        recipient.addListener(this@NewChatViewModel)
                        listItems.add(NewChatModel(recipient, recipient.userAboutInfo))
                    }
                }
            }

            // Message mode reads frequently messaged addresses and resolves each into a Recipient
            // on the current coroutine context.
            if (!isCall) {
                val recipients = FrequentRecipientsManager(getApplication()).getFrequentlyMessagedRecipients()

                if (recipients.isNotEmpty()) {
                    val frequentMessageContactHeaderName =
                        ResourceUtil.getResources(getApplication())
                            .getString(R.string.ContactSelectionListFragment_frequently_messaged)

                    listItems.add(NewChatHeaderModel(frequentMessageContactHeaderName))
                    recipients.forEach {
                        val recipient =
                            Recipient.from(
                                getApplication(), fromSerialized(it), false
                            )
                        ApplicationDependencies.getJobManager().add(RetrieveProfileJob(recipient, false))
                        recipient.addListener(this@NewChatViewModel)
                        listItems.add(NewChatModel(recipient, recipient.userAboutInfo))
                    }
                }
            }

            // Unlike the other loaders this does not touch isCursorClosed, so it can run while a
            // search holds the busy flag.
            _listItems.value = listItems
            isLoadingList.value = false
        }

    }

    /**
     * Refreshes bots on IO, then reloads the bot list with the current search text; the spinner is
     * turned on before the refresh.
     */
    fun refreshAndLoadBots() {
        launch {
            isLoadingList.value = true

            withContext(Dispatchers.IO) {
                refreshBots()
            }

            loadBot(searchText.value ?: "")
        }
    }

    /**
     * Same sequence for contacts: refresh on IO, then loadContacts with the current search text.
     */
    fun refreshAndLoadContacts() {
        launch {
            isLoadingList.value = true

            withContext(Dispatchers.IO) {
                refreshContacts()
            }

            loadContacts(searchText.value ?: "")
        }
    }

    /**
     * Every mode other than the contact mode refreshes bots.
     */
    fun refreshList() {
        if (newChatType == "NEW_CHAT_TYPE_CONTACT") {
            refreshAndLoadContacts()
        } else {
            refreshAndLoadBots()
        }
    }

    /**
     * Builds the contact-mode list in this order: header items, contacts, matching groups, a
     * new-number row, then a no-result row. It returns at once if another load is running.
     */
    fun loadContacts(query: String) {
        launch {
            if (!isCursorClosed)
                return@launch

            isLoadingList.value = true;
            isCursorClosed = false;

            val listItems = mutableListOf<Any>()

            // headerCount holds the header items themselves; its size marks where the contact rows
            // begin.
            val headerCount = getNewChatHeader(getApplication(), isCall)

            listItems.addAll(headerCount)

            removeRecipientUpdateListeners()

            // CONTACT
            val contactCursor = NewChatContactCursorLoader(getApplication(), query).getCursor()
            NewChatContactResultReader(getApplication(), contactCursor).use {
                var lastContactHeaderName: Char? = null;
                // The first contact of each new initial letter carries that letter; for example
                // Ali, Arda, Berk give A, none and B. Letters are uppercased first, so "ali" and
                // "Arda" share A.
                while (it.next) {
                    val name = it.current.getRecipientName(getApplication()).first().uppercaseChar()
                    val recipient = it.current;

                    recipient.addListener(this@NewChatViewModel)

                    if (lastContactHeaderName == null || lastContactHeaderName != name) {
                        lastContactHeaderName = name;
                        listItems.add(NewChatModel(recipient, null, firstLetter = name.toString()))
                    } else {
                        listItems.add(NewChatModel(recipient, null))
                    }
                }
            }

            // CONTACT TITLE
            if (!isCall && listItems.size > headerCount.size) {
                // The contacts header goes between the header items and the first contact, and
                // only when contacts were added.
                val contactHeaderName =
                    ResourceUtil.getResources(getApplication())
                        .getString(R.string.SearchFragment_header_contacts)

                listItems.add(headerCount.size, NewChatHeaderModel(contactHeaderName))
            }

            // STATIC TITLE FOR EVERY CALL ITEM
            if (isCall && listItems.isNotEmpty()) {
                // In call mode the contacts header always goes first, and is added only to a
                // non-empty list.
                val contactHeaderName =
                    ResourceUtil.getResources(getApplication())
                        .getString(R.string.SearchFragment_header_contacts)

                listItems.add(0, NewChatHeaderModel(contactHeaderName))
            }

            // GROUP
            if (!isCall && query.isNotEmpty()) {
                // Groups are searched only when messaging with a non-empty query.
                val groupCursor =
                    NewChatGroupCursorLoader(getApplication(), query).getCursor()

                // Records where the group rows start, so the groups header can be inserted there
                // if any group was found.
                val isSizeEqual = listItems.size;

                NewChatGroupResultReader(getApplication(), groupCursor).use {
                    while (it.next) {
                        val item = it.current
                        listItems.add(NewChatModel(item, null))
                    }
                }

                if (isSizeEqual != listItems.size) {
                    val groupHeaderName =
                        ResourceUtil.getResources(getApplication())
                            .getString(R.string.ContactsCursorLoader_groups)

                    listItems.add(isSizeEqual, NewChatHeaderModel(groupHeaderName))
                }
            }

            // NEW PHONE NUMBER
            if (NumberUtil.isValidSms(query)) {
                // A query that passes NumberUtil.isValidSms adds a row for that number, so such a
                // query never shows the no-result row.
                listItems.add(NewChatNewTypeModel(query, isCall))
            }

            // Non-call mode shows the no-result row when nothing follows the header items, and
            // call mode when the list is entirely empty; an empty query never shows it.
            if (!isCall && listItems.size == headerCount.size && query.isNotEmpty()) {
                listItems.add(getNoResultItem())
            }
            if (isCall && listItems.isEmpty() && query.isNotEmpty()) {
                listItems.add(getNoResultItem())
            }

            _listItems.value = listItems;

            // The busy flag is released only after the list is published.
            isCursorClosed = true;
            isLoadingList.value = false
        }
    }

    /**
     * Lists every bot matching the query, with no header items, plus a no-result row for a
     * non-empty query with no matches; it is skipped while another load runs.
     */
    fun loadBot(query: String) {
        launch {
            if (!isCursorClosed)
                return@launch

            isLoadingList.value = true;
            isCursorClosed = false;

            val listItems = mutableListOf<Any>()

            // BOT
            val botCursor = NewChatBotResultCursorLoader(getApplication(), query).getCursor()

            // Listeners are removed after the cursor is opened but before the new bots subscribe.
            removeRecipientUpdateListeners()

            NewChatBotResultReader(getApplication(), botCursor).use {
                while (it.next) {
                    val recipient = it.current
                    recipient.addListener(this@NewChatViewModel)
                    listItems.add(NewChatModel(recipient, null))
                }
            }

            if (listItems.isEmpty() && query.isNotEmpty()) {
                listItems.add(getNoResultItem())
            }

            _listItems.value = listItems

            isLoadingList.value = false
            isCursorClosed = true

        }
    }

    /**
     * Returns the leading rows for the mode. Directory mode gets an optional info text, plus
     * note-to-self, create-group and, when channels are active, create-channel items when
     * messaging. Contact messaging puts create-group before note-to-self, and bot mode and
     * call-mode contacts get none.
     */
    fun getNewChatHeader(context: Context, hideInfoItem: Boolean): List<Any> {
        val mList = mutableListOf<Any>()

        if (newChatType == "NEW_CHAT_TYPE_LDAP") {

            if (!hideInfoItem) {
                val newChatHeader = if (isCall) {
                    R.string.ContactSelectionListFragment_search_call
                } else {
                    R.string.ContactSelectionListFragment_search_message
                }.let {
                    ResourceUtil.getResources(context)
                        .getString(it)
                }

                mList.add(getInfoItem(newChatHeader))
            }

            if (!isCall) {
                mList.addAll(listOf(getNoteToSelfItem(), getCreateGroupItem()))
                if (TextSecurePreferences.isChannelActive(getApplication())) mList.add(getCreateChannelItem())
            }
        } else if (newChatType == "NEW_CHAT_TYPE_CONTACT" && !isCall) {
            mList.addAll(listOf(getCreateGroupItem(), getNoteToSelfItem()))
            if (TextSecurePreferences.isChannelActive(getApplication())) mList.add(getCreateChannelItem())
        }

        return mList;
    }

    /**
     * Runs inside the view model's coroutine scope. It finds the row for the recipient's address,
     * copies its model with isRecipientUpdated set and swaps the copy in, so list observers see a
     * new item; a recipient not in the list is ignored.
     */
    override fun onModified(recipient: Recipient?) {
        launch {
            val listItems = _listItems.value ?: emptyList()
            val oldItem = listItems.find { it is NewChatModel && it.recipient.address.serialize() == recipient?.address?.serialize()  }
            if(oldItem != null){
                val newModel = (oldItem as NewChatModel).copy()
                newModel.isRecipientUpdated = true;
                updateNewChatListItems(oldItem, newModel)
            }
        }
    }

    /**
     * Looks up the thread id on the IO dispatcher.
     */
    suspend fun getExistingThreadId(recipient: Recipient): Long {
        return withContext(Dispatchers.IO) {
            DatabaseFactory.getThreadDatabase(getApplication()).getThreadIdIfExistsFor(recipient)
        }
    }

    /**
     * Posts the recipient with its existing thread id so the view can open the conversation.
     */
    fun openConversationViaRecipient(recipient: Recipient) {
        launch {
            val existingThreadId = getExistingThreadId(recipient);
            returnContactItemToView.value = Pair(recipient, existingThreadId)
        }
    }

     fun getReturnContactItemToView(): MutableLiveData<Pair<Recipient, Long>> {
        return returnContactItemToView
    }

    /**
     * Unsubscribes every recipient row in the current list; it is called before a list is replaced
     * so stale rows stop reporting changes.
     */
    fun removeRecipientUpdateListeners() {
        val listItems = _listItems.value
        listItems?.forEach {
            if (it is NewChatModel) {
                it.recipient.removeListener(this@NewChatViewModel)
            }
        }
    }

    /**
     * The note-to-self row is a model for the local user's own recipient.
     */
    fun getNoteToSelfItem(): NewChatModel {
        return NewChatModel(Recipient.self(), null);
    }

    fun getCreateGroupItem(): Int {
        return 7
    }

    fun getCreateChannelItem(): Int {
        return 9
    }

    /**
     * Compared by value, so remove(getProgressItem()) removes the marker added earlier.
     */
    fun getProgressItem(): Int {
        return 8;
    }

    fun getInfoItem(info:String): String {
        return info;
    }

    /**
     * Captures the search text when created, so the row shows the query that found nothing.
     */
    fun getNoResultItem(): NewChatNoResultModel {
        return NewChatNoResultModel(searchText.value ?: "")
    }

    /**
     * Builds a new error model from the string resource on each call.
     */
    fun getErrorItem(): NewChatErrorModel {
        var error = ResourceUtil.getResources(getApplication())
            .getString(R.string.NewChatFragment__error_text)

        return NewChatErrorModel(error)
    }

    companion object

}
