package com.peldano.fragment.notifications;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.adapter.NotificationsListAdapter;
import com.peldano.base.BaseFragment;
import com.peldano.model.School;
import com.peldano.model.notifications.Notification;
import com.peldano.model.notifications.Notifications;
import com.peldano.mutable_shell.CmsDataCache;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.peldano.util.functional.Result;

public class NotificationsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public final static String FEATURE_TAG = "Notifications";
    public static final String TAG = NotificationsFragment.class.getSimpleName();

    SwipeRefreshLayout mSwipeRefresh;
    ListView mListView;
    School mSelectedSchool;
    NotificationsListAdapter adapter;
    private String notificationId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        refreshData();
    }

    public void refreshData()
    {
        int schoolId = RecdApplication.getCurrentSchoolId();
        new UpdateCmsDataAsyncTask().execute(schoolId);
    }

    private void hideRefresh()
    {
        if (mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        if (args != null) {
            notificationId = args.getString("EXTRA_NOTIFICATION_ID", "");
            Log.d(TAG, "Notification id " + notificationId);
        }
        return inflater.inflate(R.layout.layout_frag_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSelectedSchool = RecdApplication.getConfiguration().getSelectedSchool();
        Guard.AssertIsNotNull(mSelectedSchool);

        initToolBar(view);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        ImageView toolBarBackBtn = toolbar.findViewById(R.id.back_navigation);
        toolbarTitle.setTextColor(Color.parseColor(school.color_codes.font_color));
        toolBarBackBtn.setColorFilter(Color.parseColor(school.color_codes.font_color));

        mSwipeRefresh = view.findViewById(R.id.swipe_container);
        mListView = view.findViewById(R.id.notifications_list_view);

        mListView.setOnItemClickListener(this);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Notification n = (Notification) adapter.getItem(position);

        Fragment nextFragment = new NotificationDetailsFragment();
        final Bundle args = new Bundle();
        args.putParcelable("NOTIFICATION", n);
        nextFragment.setArguments(args);
        FragmentToolbox.startFragment(getActivity(), R.id.fragment_container, nextFragment, NotificationsFragment.TAG);
    }

    @Override
    protected String getScreenTitle() {
        return FEATURE_TAG;
    }

    private class UpdateCmsDataAsyncTask extends AsyncTask<Integer, Integer, Notifications>
    {
        @Override
        protected Notifications doInBackground(Integer... params)
        {
            int schoolId = params[0];
            Guard.AssertIsTrue(schoolId > 0);

            Result<Notifications> notificationsResult = CmsDataCache.getNotifications(RecdApplication.getAppContext(), GlobalData.getCmsDataCache(), schoolId );
            Guard.AssertIsTrue(notificationsResult.isSuccess());

            return notificationsResult.getResult();
        }

        @Override
        protected void onPostExecute(Notifications notificationsData)
        {
            super.onPostExecute(notificationsData);
            if (!isAdded()) return;

            if (notificationsData != null) {
                if (notificationsData.notifications != null) {
                    adapter = new NotificationsListAdapter(getActivity(), R.layout.layout_notification_date_time, notificationsData.notifications);
                    mListView.setAdapter(adapter);

                    if (notificationId != null && !TextUtils.isEmpty(notificationId)) {
                        // The push's notification opens once, as a tap on its row opens it.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (notificationId.equals(((Notification) adapter.getItem(i)).id)) {
                                getArguments().remove("EXTRA_NOTIFICATION_ID");
                                notificationId = null;
                                onItemClick(mListView, null, i, i);
                                break;
                            }
                        }
                    }
                }
            }

            hideProgressBar();
            hideRefresh();

        }
    }
}
