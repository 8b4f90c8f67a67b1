/*
 * A settings screen for data and storage: which media types download automatically on mobile data,
 * Wi-Fi and roaming, each type's size limit, the call bandwidth mode and a link to storage
 * management. onCreate calls initializeDownloadLimitPrefs, which writes a summary for each network
 * preference and opens showAllowedMediaDialog when one is tapped. The dialog loads that network's
 * stored limits and allowed types into the fields allowedDownloadLimit and newCheckedDownloadList.
 * DownloadLimitAdapter rows edit those same fields in place, the OK button writes them back, and
 * closing the dialog rebuilds the summaries. The host activity must be MainActivity, which is cast
 * for the toolbar title and the shared-preference listener.
 */
package org.velreno.securesms.preferences.presentation;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.msb.vatan.R;
import org.velreno.securesms.permissions.Permissions;
import org.velreno.securesms.storagemanagement.StorageManagementListActivity;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.v2.base.FlavorsValue;
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity;
import org.velreno.securesms.webrtc.CallBandwidthMode;

public class DataAndStoragePreferenceFragment extends ListSummaryPreferenceFragment {

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The preferences must already be loaded from onCreatePreferences, so the lookups in
        // initializeDownloadLimitPrefs can find them.
        initializeDownloadLimitPrefs();

        this.findPreference("preference_category_manage_storage").setOnPreferenceClickListener(new DataAndStoragePreferenceFragment.CategoryClickListener("preference_category_manage_storage"));

        Preference callBandwidthModePreference = findPreference("pref_data_call_bandwidth");
        // The listener saves the chosen mode as a code through TextSecurePreferences before the
        // preference stores its own value.
        callBandwidthModePreference.setOnPreferenceChangeListener(new CallBandwidthChangeListener());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on start and removed in onStop, so MainActivity hears preference changes only
        // while this screen is visible. The cast requires the host to be MainActivity.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener((MainActivity) getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on each resume and cleared again in onPause, so it shows only while
        // this screen is in the foreground.
        MainActivity.class.cast(requireActivity()).setToolbarTitleForFragment(getString(R.string.preferences__storage_management),true);
    }


    @Override
    public void onPause() {
        super.onPause();
        MainActivity.class.cast(requireActivity()).setToolbarTitleForFragment(null, false);
    }

    @Override
    public void onStop() {
        super.onStop();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener((MainActivity) getActivity());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Hands the result to the shared Permissions helper, which matches it against requests
        // made from this fragment.
        Permissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Changes to the call bandwidth list are turned into a stored mode code before the base
     * listener handles the change.
     */
    public class CallBandwidthChangeListener extends ListSummaryListener {
        public CallBandwidthChangeListener() {
            super();
        }

        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            ListPreference listPreference = (ListPreference) p;

            List<CharSequence> entryValues = Arrays.asList(listPreference.getEntryValues());
            // The mode is found by the new value's position in the entry values, not by the value
            // itself. For example, choosing the second entry gives index 1, and the mode stored is
            // fromCode(1).getCode().
            int index = entryValues.indexOf(newValue);
            TextSecurePreferences.setCallBandwidthMode(getContext(), CallBandwidthMode.fromCode(index).getCode());

            // The base listener's result decides whether the preference keeps the new value.
            return super.onPreferenceChange(p, newValue);
        }
    }

    /**
     * Holds the media types ticked in the open dialog. It is shared by the dialog, which fills and
     * saves it, and the adapter's checkboxes, which add and remove types.
     */
    public Set<String> newCheckedDownloadList = new HashSet<>();
    /**
     * These three keys only tell showAllowedMediaDialog which network it is editing. They are
     * compared with equals and are never used as stored preference keys.
     */
    public String downloadMobileDataLimit = "downloadMobileDataLimit";
    public String downloadWifiLimit = "downloadWifiLimit";
    public String downloadRoamingLimit = "downloadRoamingLimit";
    /**
     * Size limits in MiB, indexed like mediaTypes. The starting values are replaced by the stored
     * limits each time a dialog opens.
     */
    public int[] allowedDownloadLimit = new int[]{5,5,5,5};

    /**
     * The seek bar maximum for each media type. With 200 MiB the label reads 210 MB.
     */
    public final int[] maxDownloadLimit = new int[]{200,200,200,200};
    /**
     * This order fixes the index used by allowedDownloadLimit, maxDownloadLimit and the dialog
     * rows.
     */
    public final String[] mediaTypes = new String[]{"image", "audio", "video", "documents"};
    /**
     * Called at creation and again after every dialog closes. Each call rereads the stored sets,
     * rewrites the three summaries and attaches the click listeners again.
     */
    public void initializeDownloadLimitPrefs() {
        Preference mobileDownload = (Preference) findPreference("pref_media_download_mobile");
        Preference wifiDownload = (Preference) findPreference("pref_media_download_wifi");
        Preference roamingDownload = (Preference) findPreference("pref_media_download_roming");

        Set<String> mobileDownloadList = TextSecurePreferences.getMobileMediaDownloadAllowed(requireContext());
        Set<String> wifiDownloadList = TextSecurePreferences.getWifiMediaDownloadAllowed(requireContext());
        Set<String> roamingDownloadList = TextSecurePreferences.getRoamingMediaDownloadAllowed(requireContext());

        setAllowedMediaTypesForSections(mobileDownloadList, mobileDownload);
        setAllowedMediaTypesForSections(wifiDownloadList, wifiDownload);
        setAllowedMediaTypesForSections(roamingDownloadList, roamingDownload);

        mobileDownload.setOnPreferenceClickListener(preference -> {
            showAllowedMediaDialog(downloadMobileDataLimit, getString(R.string.preferences_chats__when_using_mobile_data));
            return true;
        });

        wifiDownload.setOnPreferenceClickListener(preference -> {
            showAllowedMediaDialog(downloadWifiLimit, getString(R.string.preferences_chats__when_using_wifi));
            return true;
        });

        roamingDownload.setOnPreferenceClickListener(preference -> {
            showAllowedMediaDialog(downloadRoamingLimit, getString(R.string.preferences_chats__when_roaming));
            return true;
        });
    }

    /**
     * Location is removed from the set before counting, so the summary reflects only the four
     * media types. The passed set itself is changed.
     */
    public final void setAllowedMediaTypesForSections(Set<String>downloadList, Preference downloadPref){
        downloadList.remove("location");

        if(downloadList.isEmpty()){
            downloadPref.setSummary(getString(R.string.preferences_no_media));
        } else if(downloadList.size()>=4){
            downloadPref.setSummary(getString(R.string.preferences_all_media));
        } else {
            // Names are added in the fixed order images, audio, video, documents, each followed by
            // ", ". For example, {"video","audio"} gives "audio-name, video-name, ", and the last
            // two characters are trimmed off.
            StringBuilder mediaSummary = new StringBuilder();
            if(downloadList.contains("image")){
                mediaSummary.append(getString(R.string.arrays__images));
                mediaSummary.append(", ");
            }
            if(downloadList.contains("audio")){
                mediaSummary.append(getString(R.string.arrays__audio));
                mediaSummary.append(", ");
            }
            if(downloadList.contains("video")){
                mediaSummary.append(getString(R.string.arrays__video));
                mediaSummary.append(", ");
            }
            if(downloadList.contains("documents")){
                mediaSummary.append(getString(R.string.arrays__documents));
                mediaSummary.append(", ");
            }
            String mediaSummaryResult = null;
            if(mediaSummary.length()>0){
                mediaSummaryResult = mediaSummary.substring(0, mediaSummary.length()-2);
            } else {
                // Reached when the set has entries but none of them is one of the four known
                // types, which leaves the summary blank.
                mediaSummaryResult = "";
            }
            downloadPref.setSummary(mediaSummaryResult);
        }

    }


   public void showAllowedMediaDialog(String preferenceKey,String title){
        List<DownloadItem> downloadList = new ArrayList<>();

        // Cleared first because the same set serves every dialog, so ticks from an earlier network
        // must not carry over.
        newCheckedDownloadList.clear();
        String[] mediaNames = new String[]{getString(R.string.arrays__images), getString(R.string.arrays__audio), getString(R.string.arrays__video), getString(R.string.arrays__documents), getString(R.string.arrays__location)};
        // Load the stored size limits and allowed media types for the chosen network
        if(preferenceKey.equals(downloadMobileDataLimit)){
            allowedDownloadLimit = TextSecurePreferences.getMobileDataAttachmentSizeLimit(getContext());
            newCheckedDownloadList.addAll(TextSecurePreferences.getMobileMediaDownloadAllowed(getContext()));
        } else if(preferenceKey.equals(downloadWifiLimit)){
            allowedDownloadLimit = TextSecurePreferences.getWifiAttachmentSizeLimit(getContext());
            newCheckedDownloadList.addAll(TextSecurePreferences.getWifiMediaDownloadAllowed(getContext()));
        } else {
            allowedDownloadLimit = TextSecurePreferences.getRoamingAttachmentSizeLimit(getContext());
            newCheckedDownloadList.addAll(TextSecurePreferences.getRoamingMediaDownloadAllowed(getContext()));
        }
        // One row is built for each of the four mediaTypes. The name, tick state, limit and
        // maximum are paired with it by index.
        for(int i = 0; i < mediaTypes.length; i++){
            downloadList.add(new DownloadItem(mediaNames[i], newCheckedDownloadList.contains(mediaTypes[i]), allowedDownloadLimit[i],maxDownloadLimit[i],mediaTypes[i]));
        }
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(getContext());
        View  allowedMediaDialog = getLayoutInflater().inflate(R.layout.media_download_dialog,null);
        // The save action sits on the negative button. Closing the dialog any other way leaves the
        // stored values as they were. The edited fields are then discarded, because they are
        // reloaded the next time a dialog opens.
        downloadDialog.setNegativeButton(getString(R.string.ok), (d, w) -> {

            if(preferenceKey.equals(downloadMobileDataLimit)){
                TextSecurePreferences.setMobileDataAttachmentSizeLimit(getContext(), allowedDownloadLimit);
                // The set is copied into a new list before being stored.
                TextSecurePreferences.setMobileMediaDownloadAllowed(getContext(),new ArrayList<>(newCheckedDownloadList));
            } else if(preferenceKey.equals(downloadWifiLimit)){
                TextSecurePreferences.setWifiAttachmentSizeLimit(getContext(),allowedDownloadLimit);
                TextSecurePreferences.setWifiMediaDownloadAllowed(getContext(),new ArrayList<>(newCheckedDownloadList));
            } else {
                TextSecurePreferences.setRoamingAttachmentSizeLimit(getContext(),allowedDownloadLimit);
                TextSecurePreferences.setRoamingMediaDownloadAllowed(getContext(),new ArrayList<>(newCheckedDownloadList));
            }

        });
        downloadDialog.setView(allowedMediaDialog);
        ListView listView = allowedMediaDialog.findViewById(R.id.listView);
        AlertDialog alert = downloadDialog.create();
        alert.setTitle(title);
        DownloadLimitAdapter adapter1 = new DownloadLimitAdapter(getContext(), R.layout.media_download_dialog_item, downloadList);
        listView.setAdapter(adapter1);
        alert.show();
        // The listener is attached after show, but it still runs on the later dismiss. It rebuilds
        // the summaries whether or not OK was pressed.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                initializeDownloadLimitPrefs();
            }
        });
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_storage);
    }

    /**
     * Only the manage storage key starts an activity. Every click returns true, so it always
     * counts as handled.
     */
    public class CategoryClickListener implements Preference.OnPreferenceClickListener {

        public String category;

        public CategoryClickListener(String category) {
            this.category = category;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (this.category.equals("preference_category_manage_storage")) {
                startActivity(new Intent(getActivity(), StorageManagementListActivity.class));
            }
            return true;
        }
    }

    /**
     * Treats the value as MiB and shows it as decimal megabytes, rounded. For example, 5 MiB is
     * 5,242,880 bytes, which is 5.24 and shows as "5 MB". The 1024L factor makes the product a
     * long, so large inputs do not overflow int.
     */
    public final String formatMiBAsDecimalMB(int mib) {
        long bytes = mib * 1024L * 1024L;
        return (int) Math.round(bytes / 1000_000.0) + " MB";
    }

    /**
     * Caches a row's views in its tag, so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public TextView nameTextView;
        public TextView sizeTextView;
        public CheckBox  checkBox;
        public SeekBar seek;
    }

    /**
     * Each row's limit and tick state are read from and written to the fragment's
     * allowedDownloadLimit and newCheckedDownloadList, not the DownloadItem. Saving therefore
     * needs no pass over the rows.
     */
    public class DownloadLimitAdapter extends ArrayAdapter<DownloadItem> {

        public Context myContext;
        public LayoutInflater inflater;
        /**
         * The rows, kept so getView can look up a row's name, maximum and type by position.
         */
        public List<DownloadItem> newList;


        public DownloadLimitAdapter(Context context, int textViewResourceId, List<DownloadItem> list) {
            super(context, textViewResourceId, list);
            myContext = context;
            newList = list;
            inflater = LayoutInflater.from(myContext);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View view = convertView;

            // Views are looked up only when a row is first inflated. Text, seek range, progress
            // and check state are bound on every call, so a reused view shows its new position.
            if (null == convertView) {


                holder = new ViewHolder();
                view = inflater.inflate(R.layout.media_download_dialog_item, null);

                holder.nameTextView = (TextView) view.findViewById(R.id.downloadName);
                holder.sizeTextView = (TextView) view.findViewById(R.id.downloadLimit);
                holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
                holder.seek = (SeekBar) view.findViewById(R.id.seekBar);

                // When the FlavorsValue check for "vatan" is false, the size label is recolored to
                // the primary color.
                if(!FlavorsValue.equals("vatan")) {
                    holder.sizeTextView.setTextColor(getResources().getColor(R.color.textsecure_primary));
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Cleared before the new range and progress are set, so a listener left from this
            // view's earlier position cannot overwrite that position's limit.
            holder.seek.setOnSeekBarChangeListener(null);
            holder.nameTextView.setText(newList.get(position).getMediaName());
            holder.seek.setMax(newList.get(position).getMediaMaxDownloadSize());
            // The previous seek listener is cleared above and the new one attached after this
            // call, so setting the progress does not write into allowedDownloadLimit.
            holder.seek.setProgress(allowedDownloadLimit[position]);
            holder.sizeTextView.setText(formatMiBAsDecimalMB(allowedDownloadLimit[position]));
            // The tick state comes from the shared set, not DownloadItem.isChecked, so a recycled
            // row shows ticks made earlier in this dialog.
            boolean rowChecked = newCheckedDownloadList.contains(newList.get(position).type);
            holder.checkBox.setChecked(rowChecked);
            // An unticked type's slider is disabled, so its limit can be changed only while the
            // type is allowed.
            holder.seek.setEnabled(rowChecked);

            final ViewHolder viewHolder = holder;

            // A new listener is attached on every bind, so it captures the current position.
            // Dragging updates the label and writes straight into allowedDownloadLimit at that
            // index.
            viewHolder.seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    viewHolder.sizeTextView.setText(formatMiBAsDecimalMB(progress));
                    allowedDownloadLimit[position]=progress;
                }
            });

            // Ticking adds the type and enables the slider. Unticking removes the type and
            // disables it. Since the list is a set, adding a type twice has no effect.
            viewHolder.checkBox.setOnClickListener(v -> {
                CheckBox c = (CheckBox) v;
                if (c.isChecked()) {
                        viewHolder.seek.setEnabled(true);
                        newCheckedDownloadList.add(newList.get(position).type);
                } else{
                        viewHolder.seek.setEnabled(false);
                        newCheckedDownloadList.remove(newList.get(position).type);
                }

            });

            return view;
        }
    }

    /**
     * Holds the data for one dialog row. The check state and size are copied in when the dialog
     * opens, and the adapter uses the name, maximum and type from here.
     */
    public class DownloadItem {
        public String typeName;
        public boolean isChecked;
        public int size;
        public int maxDownloadSize;
        public String type;

        public String getMediaName() {
            return typeName;
        }

        public boolean MediaIsChecked() {
            return isChecked;
        }

        public int getMediaSize() {
            return size;
        }

        public int getMediaMaxDownloadSize() {
            return maxDownloadSize;
        }

        public DownloadItem(String typeName, boolean isChecked, int size, int maxDownloadSize, String type) {
            this.typeName = typeName;
            this.isChecked = isChecked;
            this.size = size;
            this.maxDownloadSize = maxDownloadSize;
            this.type = type;
        }

    }

}
