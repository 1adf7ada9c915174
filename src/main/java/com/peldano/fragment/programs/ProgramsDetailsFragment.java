/*
 * Shows one program, passed in the arguments under EXTRA_PROGRAM: its description with the first
 * time range emphasized and links made clickable, a list of its times, a colored toolbar with its
 * name, and a register button. The program must be present before onViewCreated runs, because that
 * method, initToolBar and getScreenTitle all read it. Pressing register hands off to
 * MyRegisterListener, which calls back either through CheckTokenHandler or, after a login, through
 * loginSucceeded. Both paths open the same detail link, with the school taken from BaseFragment.
 */
package com.peldano.fragment.programs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.peldano.R;
import com.peldano.adapter.TimeAndPlaceAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.fragment.barcode.MyRegisterListener;
import com.peldano.fragment.barcode.TokenFragment;
import com.peldano.immutable_core.ConfigToolbox;
import com.peldano.model.programs.Programs;
import com.peldano.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramsDetailsFragment extends BaseFragment implements TokenFragment.LoginComplete {
    public static final String TAG = "ProgramsDetailsFragment";
    private Programs mPrograms;
    private ListView mTimesLv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mPrograms across configuration changes while the view is
        // rebuilt.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle data = getArguments();
        if (data != null) {
            // ProgramsFragment.onChildClick stores the tapped Programs under this key.
            mPrograms = data.getParcelable("EXTRA_PROGRAM");
        }
        return inflater.inflate(R.layout.layout_program_details, container, false);
    }

    @Override
    public void loginSucceeded() {
        MyRegisterListener.pushRegisterWebview(getActivity(), school, mPrograms.detailLink);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        TextView mDescriptionTv = v.findViewById(R.id.program_brief_description);
        // ARGB white at alpha 0x4D, which is 77 of 255, about 30 percent opaque.
        mDescriptionTv.setBackgroundColor(0x4DFFFFFF);
        TextView mProgramTimingsTv = v.findViewById(R.id.program_practice_timings_header);
        mTimesLv = v.findViewById(R.id.program_timing_list);
        mProgramTimingsTv.setBackgroundColor(primaryColor);
        SpannableStringBuilder descriptionText = new SpannableStringBuilder(mPrograms.description);
        ForegroundColorSpan highlightSpan = new ForegroundColorSpan(primaryColor);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // Matches a space, the word "from", then two times joined by a hyphen: hours 0 to 23 with
        // an optional leading digit, minutes 00 to 59, and an optional a or p before m. For
        // example, in "Meets Tuesdays from 6:30pm-8:00pm" the match covers " from 6:30pm-8:00pm".
        Pattern pattern = Pattern.compile(" from ([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m-([01]?[0-9]|2[0-3]):[0-5][0-9][ap]?m");
        Matcher matcher = pattern.matcher(descriptionText.toString());
        // Only the first match gets the color and bold spans; any later time range in the
        // description stays plain.
        if (matcher.find()) {
            int matchStart = matcher.start();
            int matchEnd = matcher.end();
            descriptionText.setSpan(highlightSpan, matchStart, matchEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            descriptionText.setSpan(boldSpan, matchStart, matchEnd,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        mDescriptionTv.setText(descriptionText);
        mDescriptionTv.setMovementMethod(new ScrollingMovementMethod());
        Linkify.addLinks(mDescriptionTv, Linkify.ALL);

        // When there are no times, the list view gets no adapter and shows nothing.
        if (mPrograms.times != null && mPrograms.times.size() > 0) {
            setTimesAdapter();
        }
        initToolBar(v);
        Button mRegisterBtn = v.findViewById(R.id.program_register_button);
        if (!Util.isNonEmptyString(mPrograms.detailLink)) {
            // INVISIBLE keeps the button's space in the layout, and the click listener below is
            // still attached.
            mRegisterBtn.setVisibility(View.INVISIBLE);
        }
        mRegisterBtn.setBackgroundColor(ConfigToolbox.getSchoolPrimaryColor(school));
        mRegisterBtn.setTextColor(Color.parseColor(school.color_codes.register_button_text_color));
        FragmentManager fragmentManager = getFragmentManager();
        // Passing this as the login callback lets a completed login reach loginSucceeded, which
        // opens the detail link.
        MyRegisterListener registerListener = new MyRegisterListener(getContext(), school.cms_url ,fragmentManager, this);
        registerListener.tokenInterface = new CheckTokenHandler();
        mRegisterBtn.setOnClickListener(registerListener);
    }

    private void setTimesAdapter() {
        TimeAndPlaceAdapter mTimeAdapter = new TimeAndPlaceAdapter(getActivity(), R.layout.layout_time_and_place, mPrograms.times);
        mTimesLv.setAdapter(mTimeAdapter);
    }

    @Override
    protected void initToolBar(View v) {
        toolbar = v.findViewById(R.id.widget_tool_bar);
        toolbar_title = v.findViewById(R.id.toolbar_title);
        toolbar.setBackgroundColor(primaryColor);
        toolbar_title.setText(mPrograms.program);
        toolbar_title.setEllipsize(TextUtils.TruncateAt.END);
        back_navigation = v.findViewById(R.id.back_navigation);
        // The back control is optional in the layout, so it is wired only when it is found.
        if (back_navigation != null) {
            back_navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected String getScreenTitle() {
        return mPrograms.program;
    }

    class CheckTokenHandler implements MyRegisterListener.checkTokenSucceededInterface {
        @Override
        public void pushWebview() {
            MyRegisterListener.pushRegisterWebview(getActivity(), school, mPrograms.detailLink);
        }
    }
}
