package com.peldano.fragment.notifications;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.base.BaseFragment;
import com.peldano.model.notifications.Notification;
import com.peldano.util.CalendarUtil;

public class NotificationDetailsFragment extends BaseFragment {
    public static final String TAG = "NotificationDetailsFragment";
    private static final String FeatureTAG = "Notification";

    private TextView mNotificationDateTime;
    private WebView mNotificationDetails;
    private Notification mNotification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (null != args) {
            mNotification = args.getParcelable("NOTIFICATION");
        }

        return inflater.inflate(R.layout.layout_notification_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mNotificationDateTime = v.findViewById(R.id.notification_date);
        mNotificationDetails = v.findViewById(R.id.notification_details_text);

        mNotificationDateTime.setTextColor(primaryColor);
        mNotificationDateTime.setText(CalendarUtil.getFormattedDate12hrs(mNotification.datetime_sent));
        mNotificationDetails.loadData(mNotification.notification, "text/html", "UTF-8");
        NotificationDot.updateNotificationState(RecdApplication.getAppContext(), mNotification.id);

        initToolBar(v);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolBarBackBtn = toolbar.findViewById(R.id.back_navigation);
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        toolBarBackBtn.setColorFilter(Color.parseColor(school.color_codes.font_color));

    }

    @Override
    protected String getScreenTitle() {
        return FeatureTAG;
    }
}
