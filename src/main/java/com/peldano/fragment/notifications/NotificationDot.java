package com.peldano.fragment.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.model.notifications.Notification;
import com.peldano.model.notifications.Notifications;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.mutable_shell.CmsDataCache;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.Guard;
import com.peldano.util.UiToolbox;
import com.peldano.util.functional.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationDot {

    public static final String FEATURE_TAG = "Notifications";

    private String appVersion;
    private Context notificationContext;
    private SQLPersistenceDatabase notificationsDatabase;
    private View viewGroup;

    public NotificationDot(Context context, String appVersion, View viewGroup) {
        notificationContext = context;
        this.appVersion = appVersion;
        this.viewGroup = viewGroup;
        notificationsDatabase = NotificationDbToolbox.getNotificationDb(context);

        AsyncTask<UpdateNotificationNumberDotAsyncTaskParams, Integer, Integer> task = new UpdateNotificationNumberDotAsyncTask();
        UpdateNotificationNumberDotAsyncTaskParams asyncParams = new UpdateNotificationNumberDotAsyncTaskParams(this, notificationContext);
        task.execute(asyncParams);
    }

    private int calculateNeededWidth(int noOfNotifications) {
        int width;
        if (noOfNotifications < 10) {
            width  = (int)notificationContext.getResources().getDimension(R.dimen.widthX1);
        } else if (noOfNotifications < 100) {
            width  = (int)notificationContext.getResources().getDimension(R.dimen.widthX10);
        } else if (noOfNotifications < 1000) {
            width  = (int)notificationContext.getResources().getDimension(R.dimen.widthX100);
        } else {
            width  = (int)notificationContext.getResources().getDimension(R.dimen.widthX1000);
        }

        return width;
    }

    private void addNotificationDot(Integer noOfNotifications) {

        int newWidth = calculateNeededWidth(noOfNotifications);

        LayoutInflater inflater = ((Activity)notificationContext).getLayoutInflater();
        View layout = inflater.inflate(R.layout.layout_red_dot, null);
        TextView notificationNumberTextView = layout.findViewById(R.id.editText);
        ViewGroup.LayoutParams params = notificationNumberTextView.getLayoutParams();
        params.width = newWidth;
        notificationNumberTextView.setText(Integer.toString(noOfNotifications));
        viewGroup.setContentDescription(noOfNotifications + " unread notifications, button.");
        ViewGroup parentViewGroup = (ViewGroup) viewGroup;
        notificationNumberTextView.setLayoutParams(params);
        ViewGroup.LayoutParams parentParams = new ViewGroup.LayoutParams(newWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (noOfNotifications <= 0) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        parentViewGroup.addView(layout, parentParams);
    }

    /**
     * Syncs the saved notifications with the CMS and counts the unread ones.
     * @return Number of unread notifications.
     * @throws InterruptedException
     */
    public int getNotifications(Context context) throws InterruptedException
    {
        { Guard.AssertIsNotNull(context); }
        { Guard.AssertIsTrue(!UiToolbox.isUiThread()); }

        int schoolId = RecdApplication.currentSchoolId();
        Result<Notifications> notificationsResult = CmsDataCache.getNotifications(context, GlobalData.getCmsDataCache(), schoolId);
        { Guard.AssertIsTrue(notificationsResult.isSuccess()); }

        Notifications notifications = notificationsResult.getResult();
        { Guard.AssertIsNotNull(notifications.notifications); }

        GetSavedNotifications getSavedRunnable = new GetSavedNotifications(notificationsDatabase);
        Thread getSavedThread = new Thread(getSavedRunnable);
        getSavedThread.start();
        getSavedThread.join();
        Log.d(FEATURE_TAG, "Get notifications joined.");
        Map<String, Boolean> saved = getSavedRunnable.getSavedNotifications();

        Integer unreadNotifications = 0;

        List<String> notificationsFromCMS = new ArrayList<>();

        for (Notification n : notifications.notifications) {
            notificationsFromCMS.add(n.id);
        }

        try {
            deleteNotifications(notificationsFromCMS, saved);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            saveNotifications(notificationsFromCMS, saved);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            unreadNotifications = getUnreadMessageCount();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        notificationsDatabase.close();
        return unreadNotifications;
    }

    private void deleteNotifications(List<String> activeNotifications, Map<String, Boolean> savedIDs) throws InterruptedException {
        List<String> idsToDelete = new ArrayList<>();

        for (String tag : savedIDs.keySet()) {
            if (!checkIfExists(activeNotifications, tag)) {
                idsToDelete.add(tag);
            }
        }

        Runnable deleteRunnable = new DeleteSavedNotifications(idsToDelete, notificationsDatabase);
        Thread deleteThread = new Thread(deleteRunnable);
        deleteThread.start();
        deleteThread.join();
        Log.d(FEATURE_TAG, "Delete notifications joined.");
    }

    private Boolean checkIfExists(List<String> tagsToCheck, String tagInDB) {
        Boolean exists = false;

        for (String key : tagsToCheck) {
            if (tagInDB.equals(key)) {
                exists = true;
                return exists;
            }
        }

        return exists;
    }

    private void saveNotifications (List<String> activeNotifications, Map<String, Boolean> savedIDs) throws InterruptedException {
        List<String> notificationsToSave = new ArrayList<>();

        for (String s : activeNotifications) {
            if (!savedIDs.containsKey(s)) {
                notificationsToSave.add(s);
            }
        }

        Runnable saveRunnable = new SaveNotifications(notificationsToSave, notificationsDatabase);
        Thread saveThread = new Thread(saveRunnable);
        saveThread.start();
        saveThread.join();
        Log.d(FEATURE_TAG, "Save notifications joined.");
    }

    private int getUnreadMessageCount() throws InterruptedException {

        GetSavedNotifications getSavedRunnable = new GetSavedNotifications(notificationsDatabase);
        Thread getSavedThread = new Thread(getSavedRunnable);
        getSavedThread.start();
        getSavedThread.join();
        Log.d(FEATURE_TAG, "Get notifications joined again.");
        Map<String, Boolean> saved = getSavedRunnable.getSavedNotifications();

        int unreadNotifications = 0;

        for (Boolean read : saved.values()) {
            if (!read) {
                unreadNotifications++;
            }
        }

        return unreadNotifications;
    }

    public static void updateNotificationState(Context context, String uuid) {
        UpdateNotifications updateRunnable = new UpdateNotifications(context, uuid);
        Thread updateThread = new Thread(updateRunnable);
        updateThread.start();
    }

    public static Boolean queryNotificationState(Context context, String uuid) throws InterruptedException {
        QueryNotifications query = new QueryNotifications(context, uuid);
        Thread queryThread = new Thread(query);
        queryThread.start();
        queryThread.join();
        return query.getNotificationState();
    }

    private class UpdateNotificationNumberDotAsyncTask extends AsyncTask<UpdateNotificationNumberDotAsyncTaskParams, Integer, Integer> {
        @Override
        protected Integer doInBackground(UpdateNotificationNumberDotAsyncTaskParams... params) {
            NotificationDot notificationDot = params[0]._notificationDot;
            Context context = params[0]._context;
            int noOfNotifications = 0;
            try {
                noOfNotifications = notificationDot.getNotifications(context);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return Integer.valueOf(noOfNotifications);
        }

        @Override
        protected void onPostExecute(Integer noOfNotifications) {
            super.onPostExecute(noOfNotifications);
            addNotificationDot(noOfNotifications);
        }
    }

    private class UpdateNotificationNumberDotAsyncTaskParams {
        final NotificationDot _notificationDot;
        final Context _context;

        private UpdateNotificationNumberDotAsyncTaskParams(NotificationDot notificationDot, Context context) {
            _notificationDot = notificationDot;
            _context = context;
        }
    }
}
