/*
 * Shows a feedback form with name, email and comments fields and sends it for the school held in
 * the inherited school field once all three pass validation. The submit container's click handler
 * checks the fields in order and stops at the first invalid one. If all pass, it sends the values
 * through the REST service asynchronously. The callback shows a success or failure toast, and on
 * success it leaves the screen by calling the activity's back action.
 */
package com.peldano.fragment.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.util.Guard;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFragment extends BaseFragment {

    public static final String TAG = FeedbackFragment.class.getSimpleName();
    public static final String FEATURE_TAG = "Feedback";
    School mSelectedSchool;
    EditText feedbackName, feedbackEmail, feedbackComments;
    LinearLayout submitContainer;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The selected school must be configured before this screen opens; the guard asserts that
        // it is not null.
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);
        initToolBar(view);
        feedbackName = view.findViewById(R.id.feedback_name);
        feedbackEmail = view.findViewById(R.id.feedback_email);
        feedbackComments = view.findViewById(R.id.feedback_comments);
        submitContainer = view.findViewById(R.id.submit_feedback_container);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backNavigation = toolbar.findViewById(R.id.back_navigation);
        // Color.parseColor throws IllegalArgumentException if font_color is not a parsable color
        // string, so the school's color codes must hold valid values.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backNavigation.setColorFilter(Color.parseColor(school.color_codes.font_color));
        submitContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing field gets an error. With an empty name and a bad email,
                // only the name shows an error. A name of only spaces is not empty, so it passes.
                if (TextUtils.isEmpty(feedbackName.getText().toString())) {
                    feedbackName.setError("Please enter valid name");
                    return;
                } else if (!isValidEmail(feedbackEmail.getText().toString())) {
                    feedbackEmail.setError("Please enter valid email");
                    return;
                } else if (TextUtils.isEmpty(feedbackComments.getText().toString())) {
                    feedbackComments.setError("Please enter some  comments");
                    return;
                }
                // The call is enqueued rather than executed, so the network work runs off the main
                // thread. The fourth argument is always an empty string.
                RecdApplication.getRestAPIService().postFeedBack(school.school_id, feedbackName.getText().toString(),
                        feedbackEmail.getText().toString(), "", feedbackComments.getText().toString())
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                // The response can arrive after the fragment is detached, when
                                // getActivity() would return null. This guard drops the result
                                // instead of showing a toast.
                                if (!isAdded()) return;
                                // Success needs the exact body "Success." in any letter case,
                                // including the period. "success" without the period, or a null
                                // body as an unsuccessful HTTP response gives, falls through to
                                // the failure toast.
                                if (response != null && response.body() != null && response.body().equalsIgnoreCase("Success.")) {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_comments_submitted_successful), Toast.LENGTH_SHORT).show();
                                    // On success the screen closes itself, so the user returns to
                                    // the previous screen.
                                    getActivity().onBackPressed();

                                } else {
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_unable_to_process_comments), Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // Network or parsing failures use the same detached-fragment guard
                                // and the same failure toast as a rejected response.
                                if (!isAdded()) return;
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.str_unable_to_process_comments), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

    }


    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected String getScreenTitle() {
        return "Feedback";
    }


}
