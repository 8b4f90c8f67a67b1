/*
 * Stand-in for Google Play services' Task (play-services-tasks): a result that is already known
 * when the task is made, handed to the listeners added for it.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Task<TResult> {

  private final TResult   result;
  private final Exception exception;

  private Task(@Nullable TResult result, @Nullable Exception exception) {
    this.result    = result;
    this.exception = exception;
  }

  public static <T> Task<T> forResult(@Nullable T result) {
    return new Task<>(result, null);
  }

  public static <T> Task<T> forException(@NonNull Exception exception) {
    return new Task<>(null, exception);
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  public @Nullable TResult getResult() {
    return result;
  }

  public @Nullable Exception getException() {
    return exception;
  }

  public @NonNull Task<TResult> addOnSuccessListener(@NonNull OnSuccessListener<? super TResult> listener) {
    if (exception == null) listener.onSuccess(result);
    return this;
  }

  public @NonNull Task<TResult> addOnFailureListener(@NonNull OnFailureListener listener) {
    if (exception != null) listener.onFailure(exception);
    return this;
  }
}
