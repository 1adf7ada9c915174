/*
 * Shows one facility passed in the fragment arguments: its name, address, phone, email and website
 * as links, a map marker at its coordinates, and an expandable list of opening hours.
 * onActivityCreated reads the facility, onViewCreated binds the views and starts the map, and
 * onResume fills the text and rebuilds the hours list, so onResume depends on both having run
 * first. The hours list has one group headed by today's day and hours. Its children are the other
 * six days in order from tomorrow, built by rotating the weekly lists. The MapView's lifecycle
 * calls are forwarded from the fragment's own callbacks.
 */
package com.peldano.fragment.facilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.facilities.Facility;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FacilitiesInfoFragment extends BaseFragment implements View.OnClickListener {


    public static final String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";
    public static final String TAG = FacilitiesInfoFragment.class.getSimpleName();
    public static final float ZOOM_LEVEL = 16;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // A FACILITY argument is required, because onResume reads facility without a null check.
        if (bundle != null && bundle.containsKey("FACILITY")) {
            facility = bundle.getParcelable("FACILITY");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_frag_facilities_info, null);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        initToolBar(view);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView backImage = toolbar.findViewById(R.id.back_navigation);

        // Color.parseColor throws IllegalArgumentException when font_color is not a parsable color
        // string, so the school's color must be well formed.
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        backImage.setColorFilter(Color.parseColor(school.color_codes.font_color));

        expandableListContainer = view.findViewById(R.id.expand_list_container);
        expandableListView = view.findViewById(R.id.time_expandable_list);
        facilityAddress = view.findViewById(R.id.address_text);
        facilityPhone = view.findViewById(R.id.phone_text);
        facilityEmail = view.findViewById(R.id.email_text);
        facilityLink = view.findViewById(R.id.link_text);
        downArrow = view.findViewById(R.id.down_arrow);


        // Map setup errors are only logged, so the text and hours still get bound without a map.
        try {

            initializeMap(view, savedInstanceState);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns a copy of elts rotated right by d, with its new first element removed; elts itself
     * is not changed and must be non-empty, since remove(0) throws on an empty list. With
     * onResume's d of 8 minus DAY_OF_WEEK and a seven-entry Sunday-first list, today lands at
     * index 0 and is dropped. On Tuesday (3) d is 5, so [Sun..Sat] becomes [Tue, Wed, Thu, Fri,
     * Sat, Sun, Mon], and the result is the six days Wednesday through Monday.
     */
    private static <T> List<T> rotate(@NonNull List<T> elts, int d) {
        List<T> l = new ArrayList<T>(elts);
        Collections.rotate(l, d);
        l.remove(0);
        return l;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
        toolbar_title.setText(facility.facilityname);

        // dayList must line up with times entry by entry: its element at today - 1 names today,
        // and its rotated copy names each child row.
        List<String> dayList = FacilitiesDayData.getData();

        // Rebuilt on every resume, so start from an empty list
        times.clear();
        // Each line is that day's string resource formatted with the day's hours, hours1 for
        // Sunday through hours7 for Saturday, so an index into times equals DAY_OF_WEEK - 1.
        String day = String.format(getResources().getString(R.string.str_sun, facility.hours1));
        times.add(day);
        day = String.format(getResources().getString(R.string.str_mon, facility.hours2));
        times.add(day);
        day = String.format(getResources().getString(R.string.str_tue, facility.hours3));
        times.add(day);
        day = String.format(getResources().getString(R.string.str_wed, facility.hours4));
        times.add(day);
        day = String.format(getResources().getString(R.string.str_thu, facility.hours5));
        times.add(day);
        day = String.format(getResources().getString(R.string.str_fri, facility.hours6));
        times.add(day);
        day = String.format(getResources().getString(R.string.str_sat, facility.hours7));
        times.add(day);

        facilityAddress.setText(facility.facilityaddress);
        facilityPhone.setText(facility.phonecall);
        facilityEmail.setText(facility.email);
        facilityLink.setText(facility.website);
        // The phone and email views only match their own kind of link, while the website view
        // matches every kind Linkify knows.
        Linkify.addLinks(facilityPhone, Linkify.PHONE_NUMBERS);
        Linkify.addLinks(facilityEmail, Linkify.EMAIL_ADDRESSES);
        Linkify.addLinks(facilityLink, Linkify.ALL);

        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday as 1 and Saturday as 7, so rotation runs from 7 on Sunday down
        // to 1 on Saturday. On Sunday, rotating by 7 leaves the order unchanged, and dropping
        // Sunday leaves Monday through Saturday.
        int rotation = Calendar.SATURDAY - today + 1;
        List<String> todayTimes = rotate(times, rotation);
        List<String> rotatedDays = rotate(dayList, rotation);
        Object facilityTime = null;
        Class facilityClass = null;
        try {
            facilityClass = facility.getClass();
            // Today's hours live in the field hours1..hours7 matching DAY_OF_WEEK
            Field field = facilityClass.getDeclaredField("hours" + Integer.toString(today));
            facilityTime = field.get(facility);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
            facilityTime = "Could not load hours data.";
        }
        // A null field value gets the same fallback text, so facilityTime is never null when
        // toString is called below.
        if (facilityTime == null) {
            facilityTime = "Could not load hours data.";
        }
        // This is the only group title: the day name at today - 1, then ": ", then today's raw
        // hours value. The map holds a single key, so the list shows exactly one group, whose
        // children are the six other days.
        String dayFacilitiesTimes = dayList.get(today - 1).toString() + ": " + facilityTime.toString();
        HashMap<String, List<String>> dayTimes = new HashMap<>();
        dayTimes.put(dayFacilitiesTimes, todayTimes);
        List<String> groupTitles = new ArrayList<>(dayTimes.keySet());


        Context applicationContext = getActivity().getApplicationContext();
        // The anonymous subclass lets each child row show the day name from rotatedDays beside its
        // hours text; both lists are indexed by the same childPosition.
        TimesListAdaptor listAdaptor = new TimesListAdaptor(applicationContext, groupTitles, dayTimes) {

            @Override
            public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
                final String times = (String) getChild(groupPosition, childPosition);
                // A recycled row is reused when the list passes one, and a new row is inflated
                // only when view is null.
                if (view == null) {
                    LayoutInflater layoutInflater = (LayoutInflater) FacilitiesInfoFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = layoutInflater.inflate(R.layout.layout_frag_facilities_times_list_item, null);
                }
                TextView timesTextView = view.findViewById(R.id.expandedListItem);
                TextView dayOfWeekTextView = view.findViewById(R.id.day_of_week);
                String dayOfWeek = rotatedDays.get(childPosition);
                dayOfWeekTextView.setText(dayOfWeek);

                timesTextView.setText(times);
                return view;
            }
        };


        expandableListView.setAdapter(listAdaptor);


        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The expanded height starts at eight row heights and adds half a row for each
                // weekly line longer than 24 characters. With a 40px row and two long lines, that
                // is 320 + 20 + 20 = 360px.
                float defaultHeight = getResources().getDimension(R.dimen.facilities_list_item_height)*8;
                for (String s : times) {
                    if (s.length() > 24) {//if char is > 24 then we need to increase height
                        defaultHeight += getResources().getDimension(R.dimen.facilities_list_item_height)/2;
                    }
                }
                expandableListContainer.getLayoutParams().height = (int) defaultHeight;
                // The vertical flip points the arrow the other way while the list is expanded;
                // onGroupCollapse sets it back to 1.
                downArrow.setScaleY(-1);
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                float collapsedHeight = getResources().getDimension(R.dimen.facility_items);
                // Collapsing shrinks the container back to the fixed facility_items height,
                // whatever the expanded height was.
                expandableListContainer.getLayoutParams().height = (int) collapsedHeight;
                downArrow.setScaleY(1);
            }
        });
    }


    /**
     * Holds seven formatted hours lines, Sunday first, refilled in each onResume and read by the
     * expand listener to size the container.
     */
    List<String> times = new ArrayList<>();
    private GoogleMap facilityMap;
    /**
     * Set by initializeMap; onResume, onPause and onDestroyView check it for null before
     * forwarding lifecycle calls.
     */
    MapView mMapView;
    TextView facilityName;
    TextView facilityAddress, facilityPhone, facilityEmail, facilityLink;
    /**
     * The facility from the FACILITY argument, read by onResume, the map callback and docall.
     */
    Facility facility;
    School mSelectedSchool;

    LinearLayout facilities_action_phone_call, facilities_action_email, facilities_action_website;
    ExpandableListView expandableListView;
    RelativeLayout expandableListContainer;
    ImageView downArrow;

    @SuppressLint("MissingPermission")
    private void initializeMap(View view, Bundle savedInstanceState) {
        mMapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded by hand; the fragment's onResume, onPause and
        // onDestroyView forward theirs as well.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        // Initialization errors are logged and ignored, and the map is still requested below.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                facilityMap = googleMap;
                if (facilityMap == null) {
                    Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();

                } else {
                    // If either coordinate does not parse as a double, the callback returns
                    // without a marker and the map keeps its default view.
                    if (!Util.isDoubleString(facility.latitude))
                        return;
                    if (!Util.isDoubleString(facility.longitude))
                        return;
                    LatLng coOrdinates = new LatLng(Double.parseDouble(facility.latitude), Double.parseDouble(facility.longitude));
                    MarkerOptions options = new MarkerOptions();
                    options.position(coOrdinates);
                    facilityMap.addMarker(options);
                    // Centres the camera on the marker at ZOOM_LEVEL, using an animated move
                    // rather than a jump.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(coOrdinates, ZOOM_LEVEL);
                    facilityMap.animateCamera(update);
                }

            }


        });
    }

    @Override
    protected String getScreenTitle() {
        return null;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            // Releases the map when the fragment's view goes away, pairing with the onCreate call
            // in initializeMap.
            mMapView.onDestroy();
        }
    }

    private void doCallOperation() {
        // Requests CALL_PHONE with request code 1, the code that onRequestPermissionsResult
        // handles. Both rationale branches make the same request, and the call is placed at once
        // only when the permission is already held.
        if (ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    getActivity(),
                    Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(
                        getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                        1);

            } else {
                ActivityCompat.requestPermissions(
                        getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                        1);
            }
        } else {
            docall();
        }


    }

    private void docall() {
        try {
            // ACTION_CALL dials directly and needs CALL_PHONE. Any failure, such as no app to
            // handle the intent, is caught and shown as a toast.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + facility.phonecall));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Oops, Your Device does not support Phone call", Toast.LENGTH_LONG).show();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    docall();
                } else {
                    Toast.makeText(getContext(),"Please provide permission to call , retry", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

}
