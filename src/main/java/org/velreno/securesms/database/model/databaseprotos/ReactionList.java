package org.velreno.securesms.database.model.databaseprotos;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.velreno.securesms.database.model.ReactionRecordModel;

/**
 * The reactions a message holds after a reaction arrived: the list a reaction update writes back.
 */
public class ReactionList {

  private final List<ReactionRecordModel> reactions;

  public ReactionList(@NonNull List<ReactionRecordModel> reactions) {
    this.reactions = new ArrayList<>(reactions);
  }

  public @NonNull List<ReactionRecordModel> getReactionsList() {
    return reactions;
  }
}
