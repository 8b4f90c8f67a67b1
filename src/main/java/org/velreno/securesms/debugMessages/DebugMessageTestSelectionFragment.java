/*
 * Shows three buttons that each ask the host activity, through
 * DebugMessageTestSelectionFragmentListener, to open one of three screens: debug message sending,
 * data insertion or message counts. The host activity has to implement the listener. onAttach
 * stores it, and each click handler makes a single call on it.
 */
package org.velreno.securesms.debugMessages;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dd.CircularProgressButton;

import org.msb.vatan.R;
import org.velreno.securesms.util.ViewUtil;

public class DebugMessageTestSelectionFragment extends Fragment{

    public DebugMessageTestSelectionFragmentListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.debug_message_test_selection_fragment, container, false);

        CircularProgressButton debugMessageButton = ViewUtil.findById(v, R.id.debug_message_fragment_button);
        CircularProgressButton dataInsertButton = ViewUtil.findById(v, R.id.debug_message_data_insert_fragment_button);
        CircularProgressButton messageCountButton = ViewUtil.findById(v, R.id.message_count_fragment_button);

        debugMessageButton.setOnClickListener(v1 -> startDebugMessageFragment());
        dataInsertButton.setOnClickListener(v1 -> startDebugMessageDataInsertFragment());
        messageCountButton.setOnClickListener(v1 -> startMessageCountFragment());

        return v;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement
        // DebugMessageTestSelectionFragmentListener. It is set on attach, before any button can be
        // clicked.
        this.listener = (DebugMessageTestSelectionFragmentListener) activity;
    }


    private void startDebugMessageFragment(){
        this.listener.startDebugMessageFragment();
    }


    private void startDebugMessageDataInsertFragment(){
        this.listener.startDebugMessageDataInsertFragment();
    }


    private void startMessageCountFragment(){
        this.listener.startMessageCountFragment();
    }


    /**
     * Implemented by the host activity. Each method is called once for each click on its button.
     */
    public interface DebugMessageTestSelectionFragmentListener {
        void startDebugMessageFragment();
        void startDebugMessageDataInsertFragment();
        void startMessageCountFragment();
    }
}
