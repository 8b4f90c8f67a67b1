/*
 * The debug screen's message counts (FragmentMessageCountBinding over MessageCountViewModel):
 * all messages, incoming, outgoing and edited, read when the screen opens.
 */
package org.velreno.securesms.debugMessages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import org.velreno.securesms.databinding.FragmentMessageCountBinding

class MessageCountFragment : Fragment() {

  private val viewModel: MessageCountViewModel by viewModels()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val binding = FragmentMessageCountBinding.inflate(inflater, container, false)
    binding.viewModel = viewModel
    viewModel.load()
    return binding.root
  }
}
