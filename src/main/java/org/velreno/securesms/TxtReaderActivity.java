/*
 * Displays a plain-text attachment as a scrollable list of lines, with case-insensitive search,
 * next/previous match stepping, line filtering and pinch-to-zoom. onCreate wires the views, then
 * loadTextFile either indexes the attachment in the background through Source.build or, given only
 * a "txt_uri" extra, offers to open it in another app. Source records each line's byte offset
 * once, then decodes lines on demand in pages of 256 kept in a small LRU cache, and rescans the
 * whole stream to find matching lines. LineAdapter maps adapter positions to line numbers through
 * an optional filter array, so the activity's match positions are recomputed whenever the filter
 * changes.
 */
package org.velreno.securesms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import j$.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.components.RecyclerViewFastScroller;
import org.velreno.securesms.components.SearchToolbar;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.DynamicNoActionBarTheme;
import org.velreno.securesms.util.DynamicTheme;
import org.velreno.securesms.util.ServiceUtil;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.WindowUtil;
import org.velreno.securesms.util.concurrent.SimpleTask;
import org.velreno.securesms.util.views.ViewExtensionsKt;

/**
 * Acts as the click listener for the previous, next and filter buttons, and as the search
 * toolbar's listener, which keeps searchedText current and runs searches.
 */
public class TxtReaderActivity extends  PassphraseRequiredActivity  implements View.OnClickListener, SearchToolbar.SearchEventKeyListener {
    public final DynamicTheme dynamicTheme = new DynamicNoActionBarTheme();

    private static final String TAG = "TxtReaderActivity";


    public ProgressBar progressBar;
    public Toolbar toolbar;
    public RecyclerView recycler;
    public RecyclerViewFastScroller fastScroller;
    public LinearLayout searchButtonsBackground;
    public Button previousButton;
    public Button nextButton;
    public SearchToolbar searchToolbar;
    public ImageView searchAction;
    /**
     * rowId and uniqueId come from intent extras and together form the AttachmentId that Source
     * reads.
     */
    public long rowId;
    public long uniqueId;
    public String txtName;
    /**
     * A size of 0 or less leaves the toolbar subtitle empty.
     */
    public long txtSize;



    public LineAdapter adapter;


    /**
     * searchedText follows what is typed, while matchesFor is the text that matches was computed
     * for; onClick compares the two to decide whether a fresh search is needed.
     */
    public String searchedText = "";
    /**
     * Holds adapter positions, not raw line numbers, and matchPos indexes into it.
     */
    public int[] matches;
    public int matchPos;
    public String matchesFor;


    public Button filterButton;
    public TextView filterInfoText;
    public boolean isFilterActive = false;
    /**
     * Keyword the current filter was built from; reset to empty when the filter is cleared.
     */
    public String filteredKeyword = "";


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState, boolean ready) {
        dynamicTheme.onCreate(this);
        setContentView(R.layout.activity_txt_reader);
        ApplicationContext.setIsPassphraseRequired(false);
        // initializeViews must come first because every later step dereferences the view fields it
        // assigns.
        initializeViews();
        initializeSearch();
        // The adapter is created here, before loadTextFile, so the background callback in
        // readTextFile always finds it.
        initializeRecycler();
        initializeToolbar();
        loadTextFile();
        WindowUtil.setLightNavigationBarFromTheme(this);
    }


    public final void loadTextFile() {
        Intent intent = getIntent();
        // Both id extras must be present; the -1 defaults are never used because presence is
        // checked first, and a missing name gives an empty title.
        if (intent.hasExtra("txt_row_id") && intent.hasExtra("txt_unique_id")) {

            rowId = getIntent().getLongExtra("txt_row_id", -1);
            uniqueId = getIntent().getLongExtra("txt_unique_id", -1);
            txtName = getIntent().hasExtra("txt_name") ? getIntent().getStringExtra("txt_name") : "";
            txtSize = getIntent().getLongExtra("txt_size", 0);

            // readTextFile returns at once, so the title is set from the extras while indexing
            // runs.
            readTextFile();
            setToolbarTitle();
        } else if (intent.hasExtra("txt_uri")){
            externalTxtReader();

        } else {
            Log.w(TAG, "Txt read error");
            Toast.makeText(this,R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show();
            finish();
        }

    }


    @SuppressLint("StaticFieldLeak")
    public final void readTextFile() {
        progressBar.setVisibility(View.VISIBLE);

        Context appCtx = getApplicationContext();
        // The ids and the application context are captured into locals so the background lambda
        // uses the values taken when the task starts.
        long rid = rowId;
        long uid = uniqueId;


            SimpleTask.run(
                    () -> {
                        try {
                            // Any failure while indexing yields null, which the main-thread
                            // callback turns into the external-viewer fallback.
                            return Source.build(appCtx, rid, uid);
                        } catch (Exception e) {
                            Log.w(TAG, "Txt index error");
                            return null;
                        }
                    },
                    source -> {
                        progressBar.setVisibility(View.GONE);
                        if (source == null) {
                            // Falls back to another app; externalTxtReader finishes with a toast
                            // if the intent carries no usable "txt_uri".
                            externalTxtReader();
                            return;
                        }
                        adapter.setSource(source);
                        // The fast scroller replaces the built-in scroll bar and shows line-number
                        // bubbles from LineAdapter.getBubbleText.
                        recycler.setVerticalScrollBarEnabled(false);
                        fastScroller.setVisibility(View.VISIBLE);
                        fastScroller.setRecyclerView(recycler);
                        // The search icon is revealed only once a source exists, and runSearch
                        // also returns early while the source is null.
                        ViewExtensionsKt.fadeVisibility(searchAction, 0, 250);

                    }
            );

        }


    @SuppressLint("SetTextI18n")
    public final void setToolbarTitle() {
        // The toolbar's second child is treated as the title TextView and shrunk to 15sp.
        TextView txtName = ((TextView)toolbar.getChildAt(1));
        txtName.setTextSize(15);

        Objects.requireNonNull(getSupportActionBar()).setTitle(this.txtName);
        // Shows the formatted file size in small markup only when a positive size was supplied;
        // otherwise the subtitle is cleared.
        getSupportActionBar().setSubtitle(txtSize > 0
                ? Html.fromHtml("<small>" + Util.getPrettyFileSize(txtSize) +"</small>")
                :null );
    }

    private void initializeToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener( v -> onBackPressed());
    }


    private void initializeSearch() {
        searchAction.setOnClickListener(v -> {
            searchButtonsBackground.setVisibility(View.VISIBLE);
            // The toolbar opens from the centre of the search icon, for example x 100 and width 48
            // give 124.
            searchToolbar.display(
                    searchAction.getX() + (searchAction.getWidth() / 2),
                    searchAction.getY() + (searchAction.getHeight() / 2));
        });
        searchToolbar.setEventKeyListener(this);
        // The previous, next and filter row stays hidden until search is opened.
        searchButtonsBackground.setVisibility(View.GONE);

        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
    }


    private void initializeViews() {
        progressBar = findViewById(R.id.progress_bar);
        toolbar = findViewById(R.id.toolbar);
        recycler = findViewById(R.id.recycler);
        fastScroller = findViewById(R.id.fast_scroller);
        searchButtonsBackground = findViewById(R.id.linearLayout);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        filterButton = findViewById(R.id.filterButton);
        searchAction = findViewById(R.id.search_action);
        searchToolbar = findViewById(R.id.search_toolbar);
        filterInfoText = findViewById(R.id.filterInfoText);

    }


    @SuppressLint("ClickableViewAccessibility")
    public final void initializeRecycler() {
        adapter = new LineAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        // Pinch to zoom the text size between 10sp and 40sp
        ScaleGestureDetector detector = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        // The scale factor multiplies the current size and the result is clamped,
                        // so 30sp pinched by 1.5 becomes 45 and is stored as 40.
                        float next = adapter.textSizeSp * d.getScaleFactor();
                        adapter.setTextSize(Math.max(10f, Math.min(40f, next)));
                        return true;
                    }
                });


        recycler.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                // Touches are intercepted only while a scale gesture is in progress, so one-finger
                // scrolling still reaches the RecyclerView.
                return detector.isInProgress();
            }

            @Override public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean d) {}
        });
    }


    public final void externalTxtReader(){
        // Requires a "txt_uri" extra that is present, non-null and not blank; otherwise the
        // activity closes with a toast.
        if (getIntent().hasExtra("txt_uri") && getIntent().getStringExtra("txt_uri") != null && !getIntent().getStringExtra("txt_uri").trim().isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.RecipientPreferenceActivity_group_dialog_attention));
            // Not cancelable, so the user must choose; both buttons end by finishing this
            // activity.
            builder.setCancelable(false);
            builder.setMessage(getString(R.string.TxtReaderActivity_error_opening_txt));
            builder.setNegativeButton(getString(R.string.no), (di, c) -> finish());
            builder.setPositiveButton(getString(R.string.yes), (di, c) -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer gets read access to the URI and the content type from getContentType.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(Uri.parse(getIntent().getStringExtra("txt_uri")), getContentType());
                startActivity(intent);
                finish();
            });

            builder.show();
        } else {
            Toast.makeText(this, R.string.ConversationItem_open_documet_error, Toast.LENGTH_LONG).show();
            Log.w(TAG, "Txt external read error");
            finish();
        }
    }

    public final String getContentType(){
        String contentType =  getIntent().getStringExtra("txt_content_type");
        if (contentType == null || contentType.trim().isEmpty())
            contentType = "text/*";
            return  contentType;
    }


    @Override
    public void onResume() {
        dynamicTheme.onResume(this);
        super.onResume();

    }

    public void hideInput() {
        InputMethodManager inputMethodManager = ServiceUtil.getInputMethodManager(this);
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes search and hides its buttons; a second one leaves the
        // activity.
        if (searchToolbar.isVisible()) {
            searchToolbar.collapse();
            searchButtonsBackground.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // The filter button toggles the filter, and any view other than the two step buttons is
        // ignored.
        if (view == filterButton) {
            toggleFilter();
            return;
        }
        if (view != previousButton && view != nextButton) {
            return;
        }

        if (searchedText.isEmpty()) {
            Toast.makeText(getApplicationContext(), R.string.TextEditor_input_necessery, Toast.LENGTH_SHORT).show();
            return;
        }

        // If the typed text differs from the last searched text, the press runs a new search that
        // lands on the first match instead of stepping.
        if (searchedText.equals(matchesFor) == false) {
            hideInput();
            runSearch(searchedText);
            return;
        }

        if (matches == null || matches.length == 0) {
            Toast.makeText(getApplicationContext(), R.string.TextEditor_no_value, Toast.LENGTH_SHORT).show();
            return;
        }

        hideInput();

        // Next steps forward and previous steps back through matches.
        int objectiveIndex = view == nextButton ? 1 : -1;
        int newIndex = matchPos + objectiveIndex;
        // Wrap around in both directions
        newIndex = (newIndex % matches.length + matches.length) % matches.length;
        matchPos = newIndex;

        scrollToPosition(matches[newIndex]);
    }


    @Override public void onSearchClosed() {
        searchButtonsBackground.setVisibility(View.GONE);
        searchedText = "";
        matches = null;
        matchesFor = null;
        // With a filter active, clearFilter also resets the highlight, because searchedText is
        // already empty at that point.
        if (isFilterActive) {
            clearFilter();
        } else {
            adapter.setNeedle("");
        }
    }

    @Override public void onSearchTextChange(String text) {
        searchedText = text;
    }

    @Override public void onSearchKeyClicked(String text) {
        hideInput();
        runSearch(text);
    }


    @SuppressLint("StaticFieldLeak")
    public final void runSearch(String text) {
        // Updated even for empty text, so later button presses see the cleared state.
        searchedText = text;

        if (text == null || text.isEmpty()) {
            matches = null;
            matchPos = 0;
            matchesFor = null;
            adapter.setNeedle("");
            return;
        }

        // Source and filter are captured now, so the positions are computed against this filter.
        Source source = adapter.source;
        int[] filter = adapter.filter;
        if (source == null) return;

        progressBar.setVisibility(View.VISIBLE);
        SimpleTask.run(
                () -> matchPositions(source, filter, text),
                positions -> {
                    progressBar.setVisibility(View.GONE);
                    // Null comes from Source.scan when the stream could not be read.
                    if (positions == null) {
                        Toast.makeText(getApplicationContext(), R.string.ConversationItem_open_documet_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    matches = positions;
                    matchPos = 0;
                    matchesFor = text;
                    // The highlight is set even with zero matches, which leaves no rows
                    // highlighted.
                    adapter.setNeedle(text);
                    if (positions.length == 0) {
                        Toast.makeText(getApplicationContext(), R.string.TextEditor_no_value, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    scrollToPosition(positions[0]);
                }
        );
    }

    // Returns adapter positions: line numbers when unfiltered, indices into the filter otherwise
    public static int[] matchPositions(Source source, int[] filter, String text) {
        // The needle is lowercased once; both paths compare it against lowercased lines.
        String needle = text.toLowerCase();
        List<Integer> acc = new ArrayList<>();
        // Unfiltered, the line numbers from a full stream scan are already adapter positions.
        if (filter == null) return source.scan(needle);
        for (int i = 0; i < filter.length; i++) {
            if (source.getLine(filter[i]).toLowerCase().contains(needle)) acc.add(i);
        }
        return toIntArray(acc);
    }

    private void scrollToPosition(int position) {
        RecyclerView.LayoutManager lm = recycler.getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, 0);
        } else {
            recycler.scrollToPosition(position);
        }
    }


    public final void toggleFilter() {
        if (isFilterActive) {
            clearFilter();
            return;
        }

        // Filtering uses the typed text, which need not have been searched yet.
        if (searchedText.isEmpty()) {
            Toast.makeText(this, R.string.TextEditor_input_necessery, Toast.LENGTH_SHORT).show();
            return;
        }

        applyFilter(searchedText);
    }


    @SuppressLint("StaticFieldLeak")
    public final void applyFilter(String text) {
        Source source = adapter.source;
        // A missing source or blank text is ignored without any message.
        if (source == null || text == null || text.trim().isEmpty()) {
            return;
        }

        String needle = text.toLowerCase();
        progressBar.setVisibility(View.VISIBLE);
        SimpleTask.run(
                () -> source.scan(needle),
                positions -> {
                    progressBar.setVisibility(View.GONE);
                    if (positions == null) {
                        Toast.makeText(this, R.string.ConversationItem_open_documet_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // When no line matches, the current view is left unchanged.
                    if (positions.length == 0) {
                        Toast.makeText(this, R.string.TextEditor_no_value, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    adapter.setFilter(positions);
                    isFilterActive = true;
                    filteredKeyword = text;
                    filterButton.setText(R.string.TxtReaderActivity_clear_filter);
                    filterInfoText.setText(getString(R.string.TxtReaderActivity_filtered_by, text));
                    filterInfoText.setVisibility(View.VISIBLE);
                    // Match positions now index into the filter, so the search is rerun to
                    // recompute them.
                    if (!searchedText.isEmpty()) {
                        runSearch(searchedText);
                    }
                }
        );
    }

    public final void clearFilter() {
        adapter.clearFilter();
        isFilterActive = false;
        filteredKeyword = "";
        filterButton.setText(R.string.TxtReaderActivity_filter_lines);
        filterInfoText.setVisibility(View.GONE);
        // Positions revert to line numbers, so any search is rerun; with nothing typed, only the
        // highlight is cleared.
        if (!searchedText.isEmpty()) {
            runSearch(searchedText);
        } else {
            adapter.setNeedle("");
        }
    }

    /**
     * Unboxes the list into a new array in the same order.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }


    /**
     * Holds one TextView per line; the inflated item layout's root is cast to TextView, so it must
     * be one.
     */
    public static class LineHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public LineHolder(@NonNull TextView text) {
            super(text);
            this.text = text;
        }
    }

    /**
     * Holds the current source, optional filter, highlight needle and text size, and rebinds every
     * row when any of them changes.
     */
    public static class LineAdapter extends RecyclerView.Adapter<LineHolder>
            implements RecyclerViewFastScroller.FastScrollAdapter {

        public Source source;
        /**
         * When set, entry i is the line number shown at adapter position i; null shows every line.
         */
        public int[] filter;
        public String needle = "";
        /**
         * One size shared by all rows, starting at 10sp, the lower bound of the pinch range.
         */
        public float textSizeSp = 10f;

        public void setSource(Source source) {
            this.source = source;
            // A new source drops any filter, whose line numbers belonged to the old one.
            filter = null;
            notifyDataSetChanged();
        }

        public void setFilter(int[] filter) {
            this.filter = filter;
            notifyDataSetChanged();
        }

        public void clearFilter() {
            filter = null;
            notifyDataSetChanged();
        }

        public void setNeedle(String needle) {
            this.needle = needle == null ? "" : needle;
            notifyDataSetChanged();
        }

        public void setTextSize(float sp) {
            textSizeSp = sp;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (source == null) return 0;
            // With no source there are no rows; otherwise a row for each filtered line or each
            // line of the file.
            return filter != null ? filter.length : source.lineCount;
        }

        public final int lineAt(int position) {
            return filter != null ? filter[position] : position;
        }

        @NonNull @Override
        public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_txt_line, parent, false);
            return new LineHolder((TextView) view);
        }

        @Override
        public void onBindViewHolder(@NonNull LineHolder holder, int position) {
            String line = source.getLine(lineAt(position));
            // Size and highlight are applied on every bind, so views recycled after a zoom or a
            // new needle pick up the change.
            holder.text.setTextSize(textSizeSp);
            holder.text.setText(highlight(line, needle));
        }


        private static int indexOfIgnoreCase(String line, String key, int from) {
            // Tries each start index while the key still fits, comparing case-insensitively in
            // place; returns -1 when the key is longer than the rest of the line.
            for (int i = from; i + key.length() <= line.length(); i++) {
                if (line.regionMatches(true, i, key, 0, key.length())) return i;
            }
            return -1;
        }

        public static CharSequence highlight(String line, String needle) {
            // An empty needle, as set when search is cleared, returns the plain line with no
            // spans.
            if (needle == null || needle.isEmpty()) return line;

            String key = needle;
            // Matches are found case-insensitively on the original line, so spans use its own
            // indices. Each search resumes after the previous match, so matches never
            // overlap.
            int start = indexOfIgnoreCase(line, key, 0);
            if (start < 0) return line;

            SpannableString result = new SpannableString(line);
            int color = 0x66FFC107;
            while (start >= 0) {
                result.setSpan(
                        new BackgroundColorSpan(color), start,
                        start + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // For line "abab" and needle "ab", spans cover 0 to 2 and 2 to 4, then the search
                // from index 4 returns -1 and ends the loop.
                start = indexOfIgnoreCase(line, key, start + key.length());
            }
            return result;
        }



        @Override
        public CharSequence getBubbleText(int position) {
            // Out-of-range or source-less requests give an empty bubble.
            if (source == null || position < 0 || position >= getItemCount()) return "";
            // Shows the 1-based line number in the file, even when filtered, so with filter {3,
            // 17} position 1 shows "18".
            return String.valueOf(lineAt(position) + 1);
        }
    }


    public static class Source {
        private static final int PAGE_SIZE = 256;

        public final Context ctx;
        public final AttachmentId id;
        // Byte offset of each line start, followed by the total length
        public final long[] offsets;
        public final int lineCount;
        // LRU cache of decoded pages of lines
        public final Map<Integer, String[]> cache = new LinkedHashMap<Integer, String[]>(16, 0.75f, true) {
            @Override
            public boolean removeEldestEntry(Map.Entry<Integer, String[]> eldest) {
                return size() > 12;
            }
        };

        public Source(Context ctx, AttachmentId id, long[] offsets, int lineCount) {
            this.ctx = ctx;
            this.id = id;
            this.offsets = offsets;
            this.lineCount = lineCount;
        }


        /**
         * Reads the whole attachment once, counting bytes and recording the offset just after each
         * '\n' as the start of the next line.
         */
        public static Source build(Context ctx, long messageRowId, long attachmentUniqueId) throws IOException {
            AttachmentId id = new AttachmentId(messageRowId, attachmentUniqueId);
            ArrayList<Long> pos = new ArrayList<>();
            pos.add(0L);
            long total = 0;
            try (InputStream is = stream(ctx, id, 0)) {
                byte[] buf = new byte[65536];
                int n;
                while ((n = is.read(buf)) != -1) {
                    for (int i = 0; i < n; i++) {
                        total++;
                        if (buf[i] == '\n') pos.add(total);
                    }
                }
            }
            // A trailing newline does not start another line
            if (pos.size() > 1 && pos.get(pos.size() - 1) == total) {
                pos.remove(pos.size() - 1);
            }
            long[] offsets = new long[pos.size() + 1];
            for (int i = 0; i < pos.size(); i++) offsets[i] = pos.get(i);
            offsets[offsets.length - 1] = total;
            return new Source(ctx, id, offsets, pos.size());
        }


        /**
         * Synchronized because rows are bound on the main thread while matchPositions reads lines
         * in the background, and an access-ordered map changes even on get.
         */
        public synchronized String getLine(int line) {
            // Out-of-range lines read as empty.
            if (line < 0 || line >= lineCount) return "";
            int pageIndex = line / PAGE_SIZE;
            String[] page = cache.get(pageIndex);
            if (page == null) {
                try {
                    page = readPage(pageIndex);
                } catch (Exception e) {
                    Log.w(TAG, "Txt page read error");
                    // A failed read returns an empty line and is not cached, so the next request
                    // for that page tries again.
                    return "";
                }
                cache.put(pageIndex, page);
            }
            int index = line - pageIndex * PAGE_SIZE;
            // Guards against a page shorter than the requested index.
            return index < page.length ? page[index] : "";
        }


        public final String[] readPage(int pageIndex) throws IOException {
            int first = pageIndex * PAGE_SIZE;
            // last is exclusive and capped at lineCount, so offsets[last] is either the next
            // page's first line or the total length.
            int last = Math.min(first + PAGE_SIZE, lineCount);
            long startBytes = offsets[first];
            // The whole page is read as one contiguous byte range starting at its first line.
            int length = (int) (offsets[last] - startBytes);
            byte[] buf = new byte[length];
            try (InputStream is = stream(ctx, id, startBytes)) {
                readFully(is, buf, length);
            }
            String[] result = new String[last - first];
            for (int i = first; i < last; i++) {
                int from = (int) (offsets[i] - startBytes);
                int to = (int) (offsets[i + 1] - startBytes);
                // The '\n' is stripped first, then a '\r' before it, so both LF and CRLF endings
                // are removed before UTF-8 decoding.
                if (to > from && buf[to - 1] == '\n') to--;
                if (to > from && buf[to - 1] == '\r') to--;
                result[i - first] = new String(buf, from, to - from, StandardCharsets.UTF_8);
            }
            return result;
        }


        /**
         * Rescans the whole stream instead of using the offsets, numbering lines exactly as build
         * does; returns the ascending line numbers that contain the lowercased needle, or null on
         * any read error.
         */
        public int[] scan(String needle) {
            List<Integer> acc = new ArrayList<>();
            try (InputStream is = stream(ctx, id, 0)) {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int lineNo = 0;
                byte[] buf = new byte[65536];
                int n;
                while ((n = is.read(buf)) != -1) {
                    for (int i = 0; i < n; i++) {
                        byte b = buf[i];
                        if (b == '\n') {
                            if (lineMatches(line, needle)) acc.add(lineNo);
                            line.reset();
                            // The line number advances at each '\n', so line N here is the same
                            // line N that getLine returns.
                            lineNo++;
                        } else {
                            line.write(b);
                        }
                    }
                }
                if (line.size() > 0 && lineMatches(line, needle)) acc.add(lineNo);
            } catch (Exception e) {
                Log.w(TAG, "Txt scan error");
                return null;
            }
            return TxtReaderActivity.toIntArray(acc);
        }

        /**
         * Decodes the collected bytes of a whole line at once, so multi-byte UTF-8 characters
         * split across read buffers stay intact.
         */
        public static boolean lineMatches(ByteArrayOutputStream line, String needle) {
            String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
            // One trailing '\r' is dropped so CRLF lines compare the same text that getLine
            // returns.
            if (!text.isEmpty() && text.charAt(text.length() - 1) == '\r') {
                text = text.substring(0, text.length() - 1);
            }
            // Only the line is lowercased here; callers pass an already lowercased needle.
            return text.toLowerCase().contains(needle);
        }


        /**
         * position is a byte offset; readPage relies on the stream starting at that offset.
         */
        public static InputStream stream(Context ctx, AttachmentId id, long position) throws IOException {
            return DatabaseFactory.getAttachmentDatabase(ctx).getAttachmentStream(id, position);
        }


        /**
         * Loops because a single read may return fewer bytes than asked; it stops early at end of
         * stream, leaving the rest of buf as it was.
         */
        public static void readFully(InputStream is, byte[] buf, int length) throws IOException {
            int off = 0;
            while (off < length) {
                int n = is.read(buf, off, length - off);
                if (n < 0) break;
                off += n;
            }
        }
    }
}
