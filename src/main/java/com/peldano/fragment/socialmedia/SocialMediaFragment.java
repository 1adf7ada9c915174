/*
 * Shows the selected school's social media accounts in a list and opens the tapped one.
 * SocialMediaAdapter gives each row a title, an icon and an accessibility description based on its
 * mediatype. The click listener set in onViewCreated branches on the same mediatype strings to
 * build an ACTION_VIEW intent. For Twitter and YouTube it first calls isAppInstalled to decide
 * whether the native app is targeted. onActivityCreated must run before any click, because it
 * assigns mActivity, which isAppInstalled and the Twitter branch read.
 */
package com.peldano.fragment.socialmedia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.socialmedia.SocialMedia;
import com.peldano.util.Guard;

import java.util.List;
import java.util.Objects;

public class SocialMediaFragment extends BaseFragment {

    public static final String TAG = "SocialMediaFragment";
    /**
     * Returned by getScreenTitle as this screen's title.
     */
    public static final String FEATURE_TAG = "Social Media";

    /**
     * Read from the app configuration and asserted non-null in onViewCreated; the adapter list and
     * toolbar colours come from the inherited school field instead.
     */
    School mSelectedSchool;
    /**
     * Assigned in onActivityCreated; the install check and the Twitter launch intent go through
     * it, so they need that callback to have run.
     */
    Activity mActivity;
    ListView socialMediaList;

    /**
     * Package name used both for the install check and for the component that opens the native
     * Twitter profile screen.
     */
    private static final String twitterPackage = "com.twitter.android";
    private static final String instagramPackage = "com.instagram.android";
    private static final String snapchatPackage = "com.snapchat.android";
    /**
     * When this package is installed, YouTube links are restricted to it via setPackage.
     */
    private static final String youtubePackage = "com.google.android.youtube";
    private static final String tiktokPackage = "com.zhiliaoapp.musically";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mActivity = getActivity();

        // The adapter is built here, after onViewCreated has already run, so socialMediaList is set
        // by the time it is used.
        SocialMediaAdapter socialMediaAdapter = new SocialMediaAdapter(mActivity, school.socialmedia);
        socialMediaList.setAdapter(socialMediaAdapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_socialmedia, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The selected school comes from the application-wide configuration; the Guard call
        // asserts it was set before this screen opens.
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        socialMediaList = view.findViewById(R.id.social_media_list);

        // Each mediatype is matched case-insensitively, so "Twitter" and "twitter" take the same
        // branch; a mediatype matching no branch makes the tap do nothing.
        socialMediaList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds SocialMedia objects, so the item at the tapped position can be
                // cast directly.
                SocialMedia item = (SocialMedia) parent.getItemAtPosition(position);
                String mediatype = item.mediatype;

                // Facebook handling is delegated so the identifier-versus-username choice and
                // exception handling stay in one place.
                if (mediatype.equalsIgnoreCase("facebook")) {
                    startFacebookActivity(item.identifier, item.username);
                } else if (mediatype.equalsIgnoreCase("twitter")) {

                    final Intent intent;
                    if (isAppInstalled(twitterPackage)) {
                        // Use launch intent of twitter android app
                        intent = mActivity.getPackageManager().getLaunchIntentForPackage(twitterPackage);
                        intent.setComponent(new ComponentName(twitterPackage, "com.twitter.android.ProfileActivity"));
                        intent.putExtra("screen_name", item.username);
                    } else {
                        // User doesn't have twitter app on the device
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://twitter.com/" + item.username));
                    }
                    // Unlike the Facebook path, this call has no try/catch, so an
                    // ActivityNotFoundException is not caught here.
                    startActivity(intent);

                } else if (mediatype.equalsIgnoreCase("snapchat")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/" + item.username));
                    startActivity(intent);
                } else if (mediatype.equalsIgnoreCase("instagram")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://instagram.com/" + item.username));
                    startActivity(intent);
                } else if (mediatype.equalsIgnoreCase("tiktok")) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://tiktok.com/" + item.username));
                    startActivity(intent);
                } else if (mediatype.equalsIgnoreCase("youtube")) {
                    Intent intent;
                    // The URL is built identically in both branches; the only difference is that
                    // setPackage makes the installed YouTube app the sole handler.
                    if (isAppInstalled(youtubePackage)) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage(youtubePackage);
                        if (item.type != null && Objects.equals(item.type, "channel")) {
                            intent.setData(Uri.parse("http://www.youtube.com/channel/" + item.username));
                        } else {
                            intent.setData(Uri.parse("http://www.youtube.com/user/" + item.username));
                        }
                    } else {

                        intent = new Intent(Intent.ACTION_VIEW);
                        if (item.type != null && Objects.equals(item.type, "channel")) {
                            intent.setData(Uri.parse("http://www.youtube.com/channel/" + item.username));
                        } else {
                            intent.setData(Uri.parse("http://www.youtube.com/user/" + item.username));
                        }

                    }

                    startActivity(intent);

                } else if (mediatype.equalsIgnoreCase("applink")) {
                    // For applink entries the username field carries a whole URL rather than a
                    // handle, and it is passed to Uri.parse unchanged.
                    String link = item.username;
                    // Asserts the link is not an Apple App Store link before it is opened.
                    Guard.AssertIsTrue(!link.contains("https://apps.apple"));

                    //Show default browser and load the link
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                }
            }
        });

        initToolBar(view);
        // toolbar is set by initToolBar just above, so these lookups must follow it.
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backNavigation = toolbar.findViewById(R.id.back_navigation);
        // Color.parseColor throws IllegalArgumentException if font_color is not a parseable colour
        // string.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backNavigation.setColorFilter(Color.parseColor(school.color_codes.font_color));
    }

    /**
     * Backs the list with one row per SocialMedia; position indexes both this list and the click
     * listener's getItemAtPosition.
     */
    public class SocialMediaAdapter extends ArrayAdapter<SocialMedia> {
        private final Context context;
        /**
         * Kept alongside the copy given to super so getView can index the entries directly.
         */
        private final List<SocialMedia> values;


        public SocialMediaAdapter(Context context, List<SocialMedia> values) {
            super(context, R.layout.layout_social_media_item, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.layout_social_media_item, parent, false);

            TextView title = rowView.findViewById(R.id.social_media_title);
            title.setText(values.get(position).title);

            ImageView itemImage = rowView.findViewById(R.id.social_media_type_image);

            String mediatype = values.get(position).mediatype;

            // This chain mirrors the click handler; "applink" has no branch here, so such rows
            // fall to the else, keep the layout's default image and get no content description.
            if (mediatype.equalsIgnoreCase("facebook")) {
                itemImage.setImageResource(R.drawable.fb_share_icon);
                rowView.setContentDescription("Open Facebook " + values.get(position).title + " social media account.");
            } else if (mediatype.equalsIgnoreCase("twitter")) {
                itemImage.setImageResource(R.drawable.twitter_logo);
                rowView.setContentDescription("Open Twitter " + values.get(position).title + " social media account.");
            } else if (mediatype.equalsIgnoreCase("snapchat")) {
                itemImage.setImageResource(R.drawable.snapchat);
                rowView.setContentDescription("Open Snapchat " + values.get(position).title + " social media account.");
            } else if (mediatype.equalsIgnoreCase("instagram")) {
                itemImage.setImageResource(R.drawable.instagram);
                rowView.setContentDescription("Open Instagram " + values.get(position).title + " social media account.");
            } else if (mediatype.equalsIgnoreCase("youtube")) {
                itemImage.setImageResource(R.drawable.youtube);
                rowView.setContentDescription("Open Youtube " + values.get(position).title + " account.");

            } else if (mediatype.equalsIgnoreCase("tiktok")) {
                itemImage.setImageResource(R.drawable.tiktok);
                rowView.setContentDescription("Open TikTok " + values.get(position).title + " account.");
            } else {
                Log.d(TAG, "Sorry Unable to find the given media type , please check and include one here");
            }
            return rowView;
        }
    }

    public void startFacebookActivity(String identifier, String username) {

        // At least one of identifier and username must be non-empty.
        Guard.AssertIsTrue(!(TextUtils.isEmpty(username) && TextUtils.isEmpty(identifier)));

        if (!TextUtils.isEmpty(identifier)) {
            // The identifier path catches any Exception, while the username path catches only
            // ActivityNotFoundException; either way the failure is only printed.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + identifier)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/" + username)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, which is turned
     * into false; any successful lookup means true.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = mActivity.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }


    @Override
    protected String getScreenTitle() {
        return FEATURE_TAG;
    }
}
