/*
 * Creates an exam for a group or channel conversation and reports the outcome through LiveData.
 * createExam checks the address on the calling thread, and a null address posts NetworkError at
 * once. Otherwise it launches a coroutine that awaits sendCreateExamMessage and assigns that
 * result. sendCreateExamMessage runs on the IO dispatcher, reduces the serialized address to an id
 * and hands off to ExamMessageManager.createExam.
 */
package org.velreno.securesms.exam

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.Address
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.v2.base.BaseViewModel

/**
 * ViewModel for ExamCreateActivity.
 * Handles exam creation business logic.
 */
class ExamCreateActivityViewModel(application: Application) : BaseViewModel(application) {

    companion object

    /**
     * Receives NetworkError for a null address; otherwise it receives the result of
     * sendCreateExamMessage.
     */
    val returnMessageToView = MutableLiveData<ExamOperationResult>()

    fun createExam(
        context: Context,
        address: Address?,
        title: String,
        questions: List<ExamQuestion>,
        dueDate: Long?
    ) {
        if (address == null) {
            Log.w("ExamCreateVM", "[EXAM] createExam: null address, cannot create exam")
            returnMessageToView.value = ExamOperationResult.NetworkError
            return
        }
        // The title is trimmed here, so surrounding whitespace never reaches the exam content.
        launch {
            returnMessageToView.value =
                sendCreateExamMessage(context, address, title.trim(), questions, dueDate)
        }
    }

    suspend fun sendCreateExamMessage(
        context: Context,
        address: Address,
        title: String,
        questions: List<ExamQuestion>,
        dueDate: Long?
    ): ExamOperationResult = withContext(Dispatchers.IO) {
        try {
            // If no reduced id can be derived, the !! below throws, and the catch turns that into
            // NetworkError.
            val reducedId = GroupUtil.getReducedGroupOrChannelId(address.serialize())
            val isOpenGroup = address.isChannel

            ExamMessageManager.createExam(
                context,
                reducedId!!,
                isOpenGroup,
                ExamContent(title, questions),
                dueDate
            )
        } catch (e: Exception) {
            Log.e("ExamCreateVM", "[EXAM] sendCreateExamMessage: unexpected error while creating exam", e)
            ExamOperationResult.NetworkError
        }
    }
}
