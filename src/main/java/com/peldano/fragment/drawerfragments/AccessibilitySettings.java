/*
 * Shows the accessibility settings screen in the drawer and wires two buttons. The settings button
 * opens the system accessibility settings screen. The back button uses the inherited
 * backBtnHandler, which triggers the side menu's menu_icon item. The hamburger and drawer wiring
 * come from DrawerListenerFragment.onViewCreated.
 */
package com.peldano.fragment.drawerfragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peldano.R;

import org.jetbrains.annotations.Nullable;

public class AccessibilitySettings extends DrawerListenerFragment {

    Button settingsBtn;

    private View.OnClickListener settingsBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goToSettings();
        }
    };

    private void goToSettings() {
        // Settings.ACTION_ACCESSIBILITY_SETTINGS is the platform action for the device-wide
        // accessibility screen, so no extras are needed.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        startActivityForResult(intent,0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.layout_accessibility_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);

        // Runs after super.onViewCreated, so the drawer toggle is attached before this screen's
        // own buttons are wired.
        settingsBtn = view.findViewById(R.id.setting_btn);
        settingsBtn.setOnClickListener(settingsBtnOnClickListener);

        // Back Btn
        // Obtain View References
        Button backBtn           = view.findViewById(R.id.backToMainBtn);
        // OnClickListeners
        backBtn.setOnClickListener(new backBtnHandler());

        super.onViewCreated(view,savedInstanceState);
    }

}
