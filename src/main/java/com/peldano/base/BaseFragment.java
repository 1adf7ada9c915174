/*
 * Shared base for the app's screens. onCreate reads the selected school, parses its four colour
 * codes and reads the app version. onViewCreated sets a school-specific background image, and
 * onActivityCreated sets up the toolbar and fills an optional ad ImageView. The ad is either a
 * bundled banner or an image fetched from the school's CMS URL, and tapping it opens the ad's
 * link. Because initToolBar and buildAdUrl read school and appVersion, onCreate must have run
 * first. Subclasses supply the toolbar title, and development builds add a long-press test hook
 * and an onResume check that the ad view exists.
 */
package com.peldano.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.School;
import com.peldano.model.ads.Ad;
import com.peldano.mutable_shell.CoreDataSupplier;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.Util;
import com.peldano.util.functional.Result;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class BaseFragment extends Fragment {

    protected Toolbar toolbar;
    protected ImageView back_navigation;
    protected TextView toolbar_title;
    protected ImageView adImage;
    /**
     * Package-private loading overlay; it stays null when the layout has no custom_progress view,
     * which the show and hide helpers tolerate.
     */
    RelativeLayout custom_progress;
    protected int primaryColor;
    protected int fontColor;
    protected int secondaryColor;
    protected int accentColor;
    protected School school;
    protected String device = "Android";
    /**
     * Set in onCreate via Util.getAppVersion and sent as the version parameter of every ad URL.
     */
    protected String appVersion;

    /**
     * Path and start of the query, appended to the school's cms_url in buildAdUrl.
     */
    private static final String AD_BASE_URL = "/schools/download.php?";

    public BaseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held for the fragment's lifetime, so the toolbar colour and the schoolid in ad URLs use
        // the school selected at creation, while getCmsBaseUrl rereads the configuration.
        school = RecdApplication.getConfiguration().getSelectedSchool();

        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string, so a
        // bad colour code stops the fragment from being created.
        primaryColor = Color.parseColor(school.color_codes.primary_color);
        fontColor  = Color.parseColor(school.color_codes.font_color);
        secondaryColor  = Color.parseColor(school.color_codes.secondary_color);
        accentColor  = Color.parseColor(school.color_codes.accent_color);

        this.appVersion = Util.getAppVersion(getActivity());
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        School school = RecdApplication.getConfiguration().getSelectedSchool();
        String clsName = getClass().toString();
        // Matching is by substring of getClass().toString(), which holds the full class name, so
        // any subclass whose name contains one of these words skips the background; renaming a
        // subclass can change this.
        if (clsName.contains("Webview")              || // Don't show background images for these elements.
                clsName.contains("BarcodeFragment")      ||
                clsName.contains("PushNotificationSettings") ||
                clsName.contains("AccessibilitySettings")) {
            // do nothing.
        } else {
            RelativeLayout layout = v.findViewById(R.id.layout_container);
            // get view and load image
            String filename = "menu_background_" + school.school_id;
            final Result<Integer> resourceID = Util.getResourceIdFromString(getActivity(), filename);
            Guard.AssertIsTrue(resourceID.isSuccess(), "Could not find image [" + filename + "].");
            final Drawable background = getResources().getDrawable(resourceID.getResult());

            ImageView backgroundImage;
            // The layout must contain background_image; otherwise findViewById returns null and
            // the next call throws.
            backgroundImage=v.findViewById(R.id.background_image);
            backgroundImage.setImageDrawable(background);
        }
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists; getView() is non-null only if onCreateView returned a view.
        initToolBar(getView());
        CoreDataSupplier supplier = GlobalData.getCoreDataSupplier();

        // ad_image is optional here; without it no ad is requested, though the development check
        // in onResume flags its absence.
        adImage=getView().findViewById(R.id.ad_image);
        if (adImage != null)
            requestAdToBeShownInImageView(supplier, adImage);

        if (Util.isDevelopmentEnvironment(getContext())) {
            // Run tests if running development build.
            if (adImage != null) {
                // Returning true consumes the long press, so the ad's click listener does not also
                // open its link.
                adImage.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        UiToolbox.runTests();
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.isDevelopmentEnvironment(getContext()) ) {
            // Assert that the ad's ImageView exists.
            String clsName = getClass().toString();
            // Unlike onViewCreated, this list does not exclude BarcodeFragment, so that screen
            // must still have ad_image even though it skips the background image.
            if (clsName.contains("Webview")              ||
                    clsName.contains("PushNotificationSettings") ||
                    clsName.contains("AccessibilitySettings")) {
                // do nothing.
            } else {
                String err = "The fragment controller [" +
                        clsName + "] needs to have an imageview named 'ad_image' ";
                Guard.AssertIsNotNull(adImage, err);
            }
        }
    }

    protected abstract String getScreenTitle();

    protected void initToolBar(View view) {
        // Initiate Toolbar
        toolbar = view.findViewById(R.id.widget_tool_bar);
        if (toolbar != null)
            toolbar.setBackgroundColor(Color.parseColor(school.color_codes.primary_color));
        // Initiate Title text
        toolbar_title = view.findViewById(R.id.toolbar_title);
        if (toolbar_title != null) {
            final String title = getScreenTitle();
            // Titles longer than 20 characters drop to 16sp; a 21-character title shrinks, while a
            // 20-character one keeps the layout's size.
            if (title != null && title.length() > 20) {
                toolbar_title.setTextSize(16);
            }
            toolbar_title.setText(title);
        }
        // Toolbar navigation icon click listener
        back_navigation = view.findViewById(R.id.back_navigation);
        if (back_navigation != null) {
            back_navigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delegates to the host activity's back handling, so the toolbar arrow acts
                    // like the system back key.
                    getActivity().onBackPressed();
                }
            });
        }

        custom_progress = view.findViewById(R.id.custom_progress);
    }

    // Method to hide the loading indicator
    protected void hideProgressBar(){
        if(custom_progress != null) {
            custom_progress.setVisibility(View.GONE);
        }

    }
    // Method to show the loading indicator
    protected void showProgressBar(){
        if(custom_progress != null) {
            custom_progress.setVisibility(View.VISIBLE);
        }

    }

    ///
    /// Begin ad business
    ///

    protected void requestAdToBeShownInImageView(final CoreDataSupplier supplier, final ImageView adImageView) {
        Guard.AssertIsNotNull(adImageView);

        // When getRandomAd returns null the bundled adbanner drawable is shown; otherwise the ad's
        // image is downloaded.
        Ad ad = supplier.getRandomAd();
        if (ad == null) {
            showDefaultAd(adImageView);
        } else {
            showDownloadedAd(adImageView, ad);
        }
    }

    protected void showDefaultAd(ImageView adImageView) {
        Guard.AssertIsNotNull(adImageView);
        // Default ad...
        adImageView.setImageResource(R.drawable.adbanner);
    }

    protected void showDownloadedAd(final ImageView adImageView, final Ad ad) {
        Guard.AssertIsNotNull(adImageView);
        Guard.AssertIsNotNull(ad);

        // The callbacks only set a non-null bitmap and log on failure; the object is kept as the
        // view's tag.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from){
                if (bitmap != null) {
                    adImageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable){
                Log.d("", "Failed");
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        };
        adImageView.setTag(target);

        String adUrl = buildAdUrl(ad.id);
        // Picasso loads the built URL into the view asynchronously.
        Picasso.with(getActivity())
                .load(adUrl)
                .into(adImageView);

        adImageView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = null;
                try {
                    // Opens the ad's link in whatever app handles ACTION_VIEW; when none exists,
                    // ActivityNotFoundException is caught and a toast asks for a browser.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No application can handle this request."
                            + " Please install a webbrowser",  Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    private String getCmsBaseUrl() {
        // Reread from the configuration on each call rather than taken from the school field set
        // in onCreate.
        return RecdApplication.getConfiguration().getSelectedSchool().cms_url;
    }

    private String buildAdUrl(String id) {
        String url = "";
        // Example: school_id 7, appVersion V and id 42 give cms_url followed by
        // /schools/download.php?schoolid=7&device=Android&version=V&file=Ad&id=42; the parts are
        // joined as they are.
        url += getCmsBaseUrl() + AD_BASE_URL;
        url += "schoolid=" + school.school_id + "&";
        url += "device=" + device + "&";
        url += "version=" + appVersion + "&";
        url += "file=Ad&";
        url += "id=" + id;
        return url;
    }
}
