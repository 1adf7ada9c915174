/*
 * Shows per-category push notification switches plus a master "enable all" switch, all governed by
 * the app-level notification permission. On view creation it reads that permission, requests the
 * category list for the stored registration token, drops category "0" and shows the rest through
 * PushSettingsAdapter. A row switch or the enable-all switch posts the full category list with the
 * new states; local models are replaced only after a 200 reply, and rows are rebuilt on errors. A
 * process lifecycle observer re-reads the permission each time the app comes to the foreground,
 * then rebuilds the rows so they lock or unlock.
 */
package com.peldano.fragment.drawerfragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.peldano.R;
import com.peldano.RecdApplication;
import com.peldano.util.PushNotificationsToolbox;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationSettings extends DrawerListenerFragment implements LifecycleObserver {
    private PushSettingsAdapter pushSettingsAdapter;
    private ListView pushSettingsList;
    /**
     * The categories as last loaded or saved. It is replaced by a new list on a successful save,
     * never edited in place, and stays empty until the first successful load.
     */
    private List<NotificationDataReceiveModel> notificationDataArray = new ArrayList<>();
    /**
     * Every row switch inflated by the current adapter, used by EnableAllListener to flip all rows
     * at once; it is reset before a new adapter is built on the save paths.
     */
    private List<Switch> switches = new ArrayList<>();
    private RelativeLayout layout;
    /**
     * The app-level notification permission as last read; while false, every row and the
     * enable-all switch are shown off and cannot be clicked.
     */
    private boolean notificationStatus = false;
    private Switch generalSwitch;
    private Switch enableAllSwitch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.layout_push_notification_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtain View References
        layout = view.findViewById(R.id.switch_container);
        Button settingsBtn = view.findViewById(R.id.notification_settings_btn);

        settingsBtn.setOnClickListener(new SettingBtnListener());
        // check if notification is enable or disable;
        notificationStatus = getNotificationStatus();
        generalSwitch = view.findViewById(R.id.general_switch);
        generalSwitch.setChecked(notificationStatus);
        enableAllSwitch = view.findViewById(R.id.enable_All_switch);
        pushSettingsList = view.findViewById(R.id.push_list);

        // Back Btn
        Button backBtn = view.findViewById(R.id.backToMainBtn);
        backBtn.setOnClickListener(new backBtnHandler());

        // Without permission, enable-all gets no listener and cannot be clicked, so it can never
        // trigger a bulk save.
        if(!notificationStatus){
            enableAllSwitch.setChecked(false);
            enableAllSwitch.setClickable(false);
        }
        else{
            // check enable_all state
            enableAllSwitch.setOnCheckedChangeListener(new EnableAllListener());
        }

        // observe lifecylcle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // call backend api to get list
        String registrationTokenString = PushNotificationsToolbox.getStoredRegistrationId(getActivity());
        // The reply is handled by CallListener, which fills notificationDataArray and builds the
        // list.
        Call<List<NotificationDataReceiveModel>> call = RecdApplication.getRestAPIService().getSegmentedPushData(registrationTokenString);
        call.enqueue(new CallListener(view));
    }

    /**
     * Fires when the app as a whole reaches STARTED, for example on return from the system
     * notification settings opened by SettingBtnListener. Because addObserver brings a new
     * observer up to the current state, it also runs right after onViewCreated while the app is in
     * the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // App moved to foreground
        Log.d("ActivityLifeCycle","App moved to foreground.");
        notificationStatus = getNotificationStatus();
        if(!notificationStatus){
            // no permission, restore NA state; the listener is detached so nothing is sent to the server
            enableAllSwitch.setOnCheckedChangeListener(null);
            enableAllSwitch.setChecked(false);
            enableAllSwitch.setClickable(false);
            // Rows exist only after a successful load; a non-empty array implies that load happened.
            if(notificationDataArray.size() > 0){
                // Rebuilding makes each row read the new notificationStatus and become locked off.
                resetAdaptor();
            }
        }
        else{
            // has permission, restore normal state
            enableAllSwitch.setClickable(true);
            // Setting a new listener replaces any earlier one, so repeated foreground events leave
            // only one listener attached.
            enableAllSwitch.setOnCheckedChangeListener(new EnableAllListener());
            if(notificationDataArray.size() > 0){
                resetAdaptor();
            }
        }
        generalSwitch.setChecked(notificationStatus);

    } // END OF LIFECYCLE
    /**
     * Setting a new adapter discards the ListView's recycled rows, so every row is inflated and
     * configured again from notificationDataArray and the current permission.
     */
    private void resetAdaptor() {
        pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
        pushSettingsList.setAdapter(pushSettingsAdapter);
    } // END OF RESET ADAPTOR

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // App moved to background
        Log.d("ActivityLifeCycle","App moved to background.");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // observed from onViewCreated, for this view only
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    /////////////////////////////////////
    // Callback
    /////////////////////////////////////
    private class CallListener implements Callback<List<NotificationDataReceiveModel>> {
        /**
         * Kept so the list can be looked up in the root view once the reply arrives.
         */
        private View mView;

        public CallListener(View view){
            mView = view;
        }
        @Override
        public void onResponse(Call<List<NotificationDataReceiveModel>> call, Response<List<NotificationDataReceiveModel>> response) {
            // The reply can come after the fragment has left its activity; without this check,
            // getActivity and getContext below would have no activity.
            if (!isAdded()) return;
            if(response.isSuccessful()) {
                notificationDataArray = response.body(); // might be null
                // remove the [general] item
                removeGeneralCategory();
                pushSettingsList = mView.findViewById(R.id.push_list);

                // The adapter is set before setListViewHeight and checkEnableAll, and both read
                // the trimmed list.
                pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
                pushSettingsList.setAdapter(pushSettingsAdapter);
                setListViewHeight();

                // Enable-all ends up checked only if every remaining category accepts
                // notifications and permission is granted.
                checkEnableAll();

            } else {
                Toast.makeText(getActivity(), "Unable to load notification settings." ,Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * i and j always move together; after a removal both step back, so the item that moved
         * into place is checked too.
         */
        private void removeGeneralCategory() {
            // Example: codes ["0","0","5"]. At i=j=0 the first "0" is removed and both step back
            // to -1, and then forward to 0, so the second "0", now at index 0, is removed the same
            // way. That leaves ["5"], which is kept, and the loop ends with i=1 equal to the size.
            for (int i=0,j=0; i < notificationDataArray.size(); i++, j++){
                if(notificationDataArray.get(j).getCategoryCode().equals("0")){
                    notificationDataArray.remove(j--);
                    i--;
                }
            }
        }

        @Override
        public void onFailure(Call<List<NotificationDataReceiveModel>> call, Throwable t) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(), "Unable to load notification settings." ,Toast.LENGTH_SHORT).show();
        }
        private void setListViewHeight() {
            // This part will set the listview height
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Each row is allotted 70dp. Example: 4 rows give 280dp; at density 2.0 that is
            // 280*2+0.5 = 560.5, truncated to 560px, and the +0.5 rounds to the nearest pixel.
            float heightDp = notificationDataArray.size() * 70.0F;
            // Convert dp to px
            int heightPx = (int)((heightDp*displayMetrics.density) + 0.5F);
            ViewGroup.LayoutParams params = pushSettingsList.getLayoutParams();
            // The layout params object is changed in place, and requestLayout makes the new height
            // take effect.
            params.height = heightPx;
            pushSettingsList.requestLayout();
        }
    }

    /////////////////////////////////////
    // Listeners
    /////////////////////////////////////

    private class SettingBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            // send to settings
            Intent settingsInt = new Intent();
            // Opens the app's own notification settings page. The package is put under both the
            // legacy "app_package" extra and EXTRA_APP_PACKAGE, along with the uid, so both older
            // and newer settings screens can find the app.
            settingsInt.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            settingsInt.putExtra("app_package", activity.getPackageName());
            settingsInt.putExtra("app_uid", activity.getApplicationInfo().uid);
            settingsInt.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
            startActivity(settingsInt);
        }
    } // END OF SETTING ACTION LISTENER

    private class EnableAllListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // update the togglebuttons and
            // update the list
            for (Switch listSwitch : switches) {
                // Row listeners are removed before the flip so that each row does not post its own
                // single-category save; every reply path below builds a new adapter, which gives
                // the rows fresh listeners.
                listSwitch.setOnCheckedChangeListener(null);
                listSwitch.setChecked(isChecked);
            }
            // new data;
            List<PushNotificationDataSendModel> dataSendArray =  updateNotificationData(isChecked);
            // update data model
            final List<NotificationDataReceiveModel> updateModels = updateDataModel(dataSendArray, isChecked);
            // send data
            // send updated settings to backend
            String registrationTokenString = PushNotificationsToolbox.getStoredRegistrationId(getActivity());
            Call<ResponseBody> call = RecdApplication.getRestAPIService().sendSegmentedPushData(registrationTokenString, dataSendArray);
            call.enqueue(new Callback<ResponseBody>(){
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!isAdded()) return;
                    // Only 200 counts as success; any other status, including other 2xx codes,
                    // takes the error branch.
                    if(response.code()==200){
                        // The local models are replaced only when the save succeeded; otherwise the
                        // rows are rebuilt from the saved ones. Switches is cleared because the new
                        // adapter adds fresh rows to it.
                        notificationDataArray = updateModels;
                        pushSettingsAdapter=null;
                        switches = new ArrayList<Switch>();
                        pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
                        pushSettingsList.setAdapter(pushSettingsAdapter);
                    }
                    else{
                        String errorMsg = extractMessage(response.errorBody());
                        displayMessage(errorMsg, "Unable to Save Data");
                        pushSettingsAdapter=null;
                        switches = new ArrayList<Switch>();
                        pushSettingsAdapter = new PushSettingsAdapter(getActivity(), notificationDataArray);
                        pushSettingsList.setAdapter(pushSettingsAdapter);
                        // notificationDataArray still holds the saved states, so this moves
                        // enable-all back to match them, with its listener removed while it
                        // changes.
                        checkEnableAll();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!isAdded()) return;
                    displayMessage("Save notification call failed." ,"Alert");
                    switches = new ArrayList<Switch>();
                    // Resets switches first, so the rebuilt rows are the only ones collected.
                    resetAdaptor();
                    checkEnableAll();
                }
            });
        }
        /**
         * Pairs each send entry with notificationDataArray by index. This relies on both lists
         * having the same length and order, which holds because the send list was just built from
         * notificationDataArray. Example: three categories with state false give three copies with
         * accept=false, keeping each name, code and opt-out flag.
         */
        private List<NotificationDataReceiveModel> updateDataModel(List<PushNotificationDataSendModel> array,boolean state) {
            List<NotificationDataReceiveModel> newArray = new ArrayList<>();
            int counter = 0;
                for (PushNotificationDataSendModel obj : array) {
                    newArray.add(
                            new NotificationDataReceiveModel(
                                    notificationDataArray.get(counter).getNotificationName(),
                                    notificationDataArray.get(counter).getCategoryCode(),
                                    state,
                                    notificationDataArray.get(counter).getOptStatus()
                            )
                    );
                    counter++;
                }
            return newArray;
        }

        /**
         * Keeps list order, so index k in the result is the category at index k in
         * notificationDataArray.
         */
        private List<PushNotificationDataSendModel> updateNotificationData(boolean state) {
            List<PushNotificationDataSendModel> newArray = new ArrayList<>();
            for (NotificationDataReceiveModel obj : notificationDataArray) {
                newArray.add(new PushNotificationDataSendModel(obj.getCategoryCode(), state));
            }
            return newArray;
        }
    } // END OF ENABLE ALL ON CHECK CHANGE LISTENER

    /////////////////////////////////////
    // Methods
    /////////////////////////////////////
    private void checkEnableAll() {
        // if all button remains true, Enable All Switch is set to true
        boolean remainsTrue = true;

        // Example: accept states [true,false,true] give false; an empty list leaves remainsTrue
        // true, so enable-all is checked whenever permission is granted.
        for (NotificationDataReceiveModel obj : notificationDataArray) {
            // getAcceptNotificationStatus returns a Boolean, so a null value unboxes and throws
            // here.
            if (!obj.getAcceptNotificationStatus()) {
                remainsTrue = false;
            }
        }
        // The listener is removed while the switch is set in code, so syncing it never posts a
        // bulk save; a fresh one is attached at the end.
        enableAllSwitch.setOnCheckedChangeListener(null);
        enableAllSwitch.setChecked(remainsTrue);
        // if notification is disable, always set the enable all button to false
        if(!notificationStatus){
            enableAllSwitch.setChecked(false);
        }
        enableAllSwitch.setOnCheckedChangeListener(new EnableAllListener());
    } // END OF CHECK ENABLE ALL STATE

    private boolean getNotificationStatus() {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // may only run while it is attached to an activity.
        return NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled();
    } // END OF GET NOTIFICATION STATUS

    private class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
            /**
             * An index into notificationDataArray; it matches the adapter position because the
             * adapter is built over that same list.
             */
            private int mPosition;

            SettingSwitchListener(int position){
                mPosition = position;
            }

        @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // new data;
                List<PushNotificationDataSendModel> dataSendArray = updateNotificationData(isChecked,mPosition);
                final List<NotificationDataReceiveModel> updateModels = updateDataModelSingleSetting(dataSendArray, isChecked, mPosition);
                // send data
                // send updated settings to backend
                String registrationTokenString = PushNotificationsToolbox.getStoredRegistrationId(getActivity());
                Call<ResponseBody> call = RecdApplication.getRestAPIService().sendSegmentedPushData(registrationTokenString, dataSendArray);
                call.enqueue(new Callback<ResponseBody>(){
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!isAdded()) return;
                        if(response.code()==200){
                            extractMessage(response.body());
                            notificationDataArray = updateModels;
                            // After the new models are adopted, enable-all is recomputed; turning
                            // on the last false row checks it.
                            checkEnableAll();
                        }
                        else{
                            String errorMsg = extractMessage(response.errorBody());
                            displayMessage(errorMsg, "Unable to Save Data");
                            // the row is rebuilt from the saved models
                            switches = new ArrayList<Switch>();
                            // The models are unchanged, so rebuilding returns the toggled switch
                            // to its saved state.
                            resetAdaptor();
                            checkEnableAll();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if (!isAdded()) return;
                        displayMessage("Save notification call failed." ,"Alert");
                    }
                });
            }
        /**
         * Copies every category; only the one at position takes the new state. Example: position 2
         * with state false on [T,T,T] gives [T,T,F].
         */
        private List<NotificationDataReceiveModel> updateDataModelSingleSetting(List<PushNotificationDataSendModel> array, boolean state, int position) {
            List<NotificationDataReceiveModel> newArray = new ArrayList<>();
            int counter = 0;
            for (PushNotificationDataSendModel obj : array) {
                if (counter == position) {
                    // update changed data
                    newArray.add(
                            new NotificationDataReceiveModel(
                                    notificationDataArray.get(counter).getNotificationName(),
                                    notificationDataArray.get(counter).getCategoryCode(),
                                    state,
                                    notificationDataArray.get(counter).getOptStatus()
                            )
                    );
                }
                else{
                    // no change to the rest
                    newArray.add(
                            new NotificationDataReceiveModel(
                                    notificationDataArray.get(counter).getNotificationName(),
                                    notificationDataArray.get(counter).getCategoryCode(),
                                    notificationDataArray.get(counter).getAcceptNotificationStatus(),
                                    notificationDataArray.get(counter).getOptStatus()
                            )
                    );
                }
                counter++;
            }
            return newArray;
        }

        /**
         * Example: position 0 and state false on saved [T,F] give send entries [F,F].
         */
        private List<PushNotificationDataSendModel> updateNotificationData(boolean state, int position) {
            List<PushNotificationDataSendModel> newArray = new ArrayList<>();
            int counter = 0;
            for (NotificationDataReceiveModel obj : notificationDataArray) {
                if(counter == position){
                    newArray.add(new PushNotificationDataSendModel(obj.getCategoryCode(),state));
                }
                else {
                    newArray.add(new PushNotificationDataSendModel(obj.getCategoryCode(),obj.getAcceptNotificationStatus()));
                }
                counter++;
            }
            return newArray;
        }
    } // END OF CATEGORY SETTING ON CHECK CHANGE LISTENER

    private class PushSettingsAdapter extends ArrayAdapter<NotificationDataReceiveModel> {
        private final Context context;
        private final List<NotificationDataReceiveModel> values;
        private final LayoutInflater thisInflater;

        PushSettingsAdapter(Context context, List<NotificationDataReceiveModel> values) {
            // The list passed here is the one getItem reads from, so positions line up with
            // notificationDataArray.
            super(context, R.layout.layout_push_notification_settings, values);
            this.thisInflater = LayoutInflater.from(context);
            this.context = context;
            this.values = values;
        }
        @NotNull
        @Override
        public View getView(int position, @Nullable View convertView, @NotNull ViewGroup parent) {
            // item views are only set up when first inflated
            View itemView = convertView;
            if (itemView == null) {
                itemView = thisInflater.inflate(R.layout.push_setting_list_item, parent, false);
                TextView pushItemName = itemView.findViewById(R.id.setting_name);
                Switch itemSwitch = itemView.findViewById(R.id.item_switch);
                // Each inflation adds a switch to the shared switches list, so it grows with every
                // row this adapter creates.
                switches.add(itemSwitch);

                NotificationDataReceiveModel notificationObject = getItem(position);
                pushItemName.setText(notificationObject.getNotificationName());
                // Unboxing the Boolean: a null accept state throws here.
                final boolean acceptNotificationState = notificationObject.getAcceptNotificationStatus();

                // push notification is disabled: switch is off and locked
                if(!notificationStatus) {
                    // No listener is attached on this branch, so a locked row can never post a
                    // change.
                    itemSwitch.setChecked(false);
                    itemSwitch.setClickable(false);
                }
                else {
                    itemSwitch.setChecked(acceptNotificationState);
                    // The listener holds the row's position so a change maps back to its category.
                    itemSwitch.setOnCheckedChangeListener(new SettingSwitchListener(position));
                }
            }
            return itemView;
        } // END OF GETVIEW
    } // END OF PUSH SETTING ADAPTER

    /**
     * Reads the body fully as a string, parses it as JSON and returns its "value" field. Example:
     * {"value":"Not allowed"} gives "Not allowed". It returns null when reading fails, when the
     * text is not a JSON object, or when there is no "value" key; a null body is not caught.
     */
    private String extractMessage(ResponseBody errorBody) {
        String message=null;
        try {
            String errorString = errorBody.string();
            JSONObject errorJson = new JSONObject(errorString);
            message = errorJson.getString("value");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return message;
    }


    /////////////////////////////////////
    // Extra Alerts
    /////////////////////////////////////

    private void displayMessage(String message, String header) {
        // display alert message
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        // Cancelable, so tapping outside or pressing back dismisses it; the OK handler does
        // nothing beyond the automatic dismiss.
        builder.setCancelable(true);
        builder.setTitle(header);
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int id)  {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        // modify layout
        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // The cast assumes the button's parent lays it out with LinearLayout params; MATCH_PARENT
        // then stretches OK across the dialog.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        btnPositive.setLayoutParams(layoutParams);
    }

}
