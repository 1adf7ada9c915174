/*
 * Shows the details of one club passed in the arguments as a Parcelable: its description, fee,
 * contact details and practice times, each section under a header. The headers take the inherited
 * primary color as their background and the school's font color as their text. The toolbar title
 * and back icon take the same font color. Links in the description and contact text become
 * clickable. The club must be present in the arguments, since onViewCreated and getScreenTitle
 * read its fields without a null check.
 */
package com.peldano.fragment.clubs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.clubs.Club;
import com.peldano.util.Guard;

public class RecClubDetailsFragment extends BaseFragment{

    public static final String TAG = "RecClubDetailsFragment";

    School mSelectedSchool;
    private Club mClub;

    private TextView mClubDescriptionText;

    private TextView mPracticeTimingsHeader;
    private TextView mPracticeTimingsText;

    private TextView mCostInfoHeader;
    private TextView mCostInfoText;

    private TextView mContactInfoHeader;
    private TextView mContactInfoText;

    RelativeLayout layout_container;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Keeps this instance, with mClub, across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle fragmentArgs = getArguments();
        if(fragmentArgs != null){
            // The key must match the one RecClubsFragment stores the selected club under; with no
            // arguments, mClub stays null.
            mClub = fragmentArgs.getParcelable("EXTRA_CLUB");
        }

        return inflater.inflate(R.layout.layout_club_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mClubDescriptionText = view.findViewById(R.id.club_brief_description);
        mContactInfoHeader = view.findViewById(R.id.contact_info_header);
        mPracticeTimingsHeader = view.findViewById(R.id.club_practice_timings_header);
        mContactInfoText = view.findViewById(R.id.clubs_contact_info_text);
        mPracticeTimingsText = view.findViewById(R.id.club_practice_timings_text);

        mCostInfoHeader = view.findViewById(R.id.price_info_header);
        mCostInfoText = view.findViewById(R.id.clubs_price_info_text);

        mCostInfoHeader.setBackgroundColor(primaryColor);
        mCostInfoText.setText(mClub.fee);

        /* Sub-containers of the layout container, used to set the header text colors dynamically. */
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        layout_container = view.findViewById(R.id.clubs_details_layout_container);
        // The sub-headers are looked up by the same ids as the header fields, but inside their own
        // containers under the layout container.
        RelativeLayout layoutSubContainerContactInfo = layout_container.findViewById(R.id.club_contact_info_container);
        RelativeLayout layoutSubContainerPriceInfo = layout_container.findViewById(R.id.club_price_info_container);
        RelativeLayout layoutSubContainerTimings = layout_container.findViewById(R.id.club_practice_timings_container);

        TextView contactInfoSubHeader = layoutSubContainerContactInfo.findViewById(R.id.contact_info_header);
        TextView costInfoSubHeader = layoutSubContainerPriceInfo.findViewById(R.id.price_info_header);
        TextView practiceTimingsSubHeader = layoutSubContainerTimings.findViewById(R.id.club_practice_timings_header);

        // Color.parseColor throws IllegalArgumentException if the font color string is not a color
        // it can parse.
        contactInfoSubHeader.setTextColor(Color.parseColor(school.color_codes.font_color));
        costInfoSubHeader.setTextColor(Color.parseColor(school.color_codes.font_color));
        practiceTimingsSubHeader.setTextColor(Color.parseColor(school.color_codes.font_color));


        //initializing header background colors and setting values

        mContactInfoHeader.setBackgroundColor(primaryColor);
        mPracticeTimingsHeader.setBackgroundColor(primaryColor);

        mClubDescriptionText.setText(mClub.description);
        // Lets a long description scroll within its own bounds.
        mClubDescriptionText.setMovementMethod(new ScrollingMovementMethod());

        mContactInfoText.setText(mClub.contact);

        mPracticeTimingsText.setText(mClub.practice_times);

        // Runs after the texts are set, because Linkify adds spans to the current text and a later
        // setText would drop them. When links are found, it installs a LinkMovementMethod, which
        // extends ScrollingMovementMethod, so the description still scrolls.
        Linkify.addLinks(mClubDescriptionText, Linkify.ALL);
        Linkify.addLinks(mContactInfoText, Linkify.ALL);

        initToolBar(view);


        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backBtn = toolbar.findViewById(R.id.back_navigation);
        // Tints the title and back icon inside the inherited toolbar, which initToolBar has just
        // prepared.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backBtn.setColorFilter(Color.parseColor(school.color_codes.font_color));

    }

    @Override
    protected String getScreenTitle() {
        return mClub.name;
    }
}
