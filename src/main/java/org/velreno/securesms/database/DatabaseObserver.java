/*
 * Tells the screens that list conversations, calls, channels, exams, tasks and broadcasts that
 * the data behind them changed. Each list has a LiveData that its screen observes.
 */
package org.velreno.securesms.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class DatabaseObserver {

  /** Changes to the conversation list that come closer together than this are told once. */
  private static final long CONVERSATION_LIST_DELAY = 300;

  private final Handler handler = new Handler(Looper.getMainLooper());

  private final MutableLiveData<Boolean> reloadConversationList = new MutableLiveData<>();
  private final MutableLiveData<Boolean> reloadCallLogList      = new MutableLiveData<>();
  private final MutableLiveData<Boolean> reloadPTTChannels      = new MutableLiveData<>();
  private final MutableLiveData<Boolean> reloadExamList         = new MutableLiveData<>();
  private final MutableLiveData<Boolean> reloadTaskList         = new MutableLiveData<>();
  private final MutableLiveData<Boolean> reloadBroadcastList    = new MutableLiveData<>();
  private final MutableLiveData<String>  examEnded              = new MutableLiveData<>();
  private final MutableLiveData<String>  examDeleted            = new MutableLiveData<>();

  private final Runnable conversationListChanged = () -> reloadConversationList.setValue(true);

  public LiveData<Boolean> getReloadConversationList() {
    return reloadConversationList;
  }

  public LiveData<Boolean> getReloadCallLogList() {
    return reloadCallLogList;
  }

  public LiveData<Boolean> getReloadPTTChannels() {
    return reloadPTTChannels;
  }

  public LiveData<Boolean> getReloadExamList() {
    return reloadExamList;
  }

  public LiveData<Boolean> getReloadTaskList() {
    return reloadTaskList;
  }

  public LiveData<Boolean> getReloadBroadcastList() {
    return reloadBroadcastList;
  }

  /** The uuid of each exam that ended. */
  public LiveData<String> getExamEnded() {
    return examEnded;
  }

  /** The uuid of each exam that was deleted. */
  public LiveData<String> getExamDeleted() {
    return examDeleted;
  }

  /** Reloads the conversation list once a burst of changes is over. */
  public void notifyConversationList() {
    handler.removeCallbacks(conversationListChanged);
    handler.postDelayed(conversationListChanged, CONVERSATION_LIST_DELAY);
  }

  /** Reloads the conversation list now. */
  public void notifyConversationListForce() {
    handler.removeCallbacks(conversationListChanged);
    reloadConversationList.postValue(true);
  }

  public void notifyCallLogList() {
    reloadCallLogList.postValue(true);
  }

  public void notifyPTTChannels() {
    reloadPTTChannels.postValue(true);
  }

  public void notifyExamList() {
    reloadExamList.postValue(true);
  }

  public void notifyTaskList() {
    reloadTaskList.postValue(true);
  }

  public void notifyBroadcastDatabase() {
    reloadBroadcastList.postValue(true);
  }

  public void notifyExamEnded(@NonNull String uuid) {
    examEnded.postValue(uuid);
  }

  public void notifyExamDeleted(@NonNull String uuid) {
    examDeleted.postValue(uuid);
  }
}
