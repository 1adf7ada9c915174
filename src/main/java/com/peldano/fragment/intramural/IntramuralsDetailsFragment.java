/*
 * Displays one intramural passed in through the fragment arguments under the key "INTRAMURAL".
 * onCreateView reads that argument, and onViewCreated binds the views and calls setData, so the
 * argument must be present before the view is built. setData renders the description as HTML in a
 * WebView, fills the time-and-place list only when times exist, and then sets up the toolbar.
 */
package com.peldano.fragment.intramural;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.adapter.IntramuralTimeAndPlaceAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.Intramural.Intramurals;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntramuralsDetailsFragment extends BaseFragment {

    public static final String TAG = IntramuralsDetailsFragment.class.getSimpleName();

    private Intramurals mIntramural;

    private WebView mIntramuralDescriptionText;

    private TextView mTimingsHeader;

    private ListView mTimesLv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it mIntramural, across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without this key mIntramural stays unset, and setData would then dereference it, so
        // callers must always supply it.
        if (arguments != null && arguments.containsKey("INTRAMURAL")) {
            mIntramural = arguments.getParcelable("INTRAMURAL");
        }
        return inflater.inflate(R.layout.layout_intramural_details, container, false);
    }

    private void setData() {
        SpannableStringBuilder builder = new SpannableStringBuilder(mIntramural.description);
        ForegroundColorSpan span = new ForegroundColorSpan(primaryColor);
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        // Matches a range such as " from 6:30pm-8:00pm": hours 0 to 23, minutes 00 to 59, and an
        // optional a or p before the m. The leading space and "from" are part of the match.
        Pattern pattern = Pattern.compile(" from ([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m-([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m");
        Matcher matcher = pattern.matcher(builder.toString());
        // find() runs once, so only the first time range in the description gets the color and
        // bold spans.
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(style, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Newlines become <BR> because HTML rendering collapses plain line breaks.
        String htmlTextData = builder.toString().replace("\n", "<BR>");
        mIntramuralDescriptionText.loadDataWithBaseURL(null, htmlTextData, "text/html", "UTF-8", null);
        // The list adapter is set only for a non-null, non-empty times list; otherwise the list
        // view stays without an adapter.
        if (mIntramural.times != null && mIntramural.times.size() > 0) {
            setTimesAdapter();
        }
        initToolBar(getView());
    }

    @Override
    protected String getScreenTitle() {
        // Returns null when no intramural was passed in; otherwise the title is the intramural's
        // name.
        return mIntramural != null ? mIntramural.intramural : null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIntramuralDescriptionText = view.findViewById(R.id.intramural_info_description_text);
        mTimingsHeader = view.findViewById(R.id.intramural_timings_header);
        mTimesLv = view.findViewById(R.id.timings_list);

        // The header uses the inherited primaryColor, the same value setData gives the matched
        // time span.
        mTimingsHeader.setBackgroundColor(primaryColor);
        setData();

    }

    private void setTimesAdapter() {
        IntramuralTimeAndPlaceAdapter adapter = new IntramuralTimeAndPlaceAdapter(getActivity(), R.layout.layout_time_and_place, mIntramural.times);
        mTimesLv.setAdapter(adapter);
    }
}
