/*
 * Hosts the main screen, a drawer with a navigation view beside one fragment container. Creation
 * blocks until GlobalData reports the core data supplier initialized, then colors the drawer close
 * button and status bar from the selected school and adds the first fragment. Drawer selections
 * swap that fragment and push the swap onto the back stack, and Back steps through web history,
 * then the open drawer, then the activity.
 */
package com.peldano;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.drawerfragments.AccessibilitySettings;
import com.peldano.fragment.drawerfragments.DrawerListenerFragment;
import com.peldano.fragment.drawerfragments.PushNotificationSettings;
import com.peldano.fragment.message.MessageFragment;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.util.FragmentToolbox;
import com.peldano.util.Guard;
import com.google.android.material.navigation.NavigationView;

public class MainMenuActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

  private static final String TAG = MainMenuActivity.class.getSimpleName();

  private DrawerLayout drawer;
  private NavigationView navView;
  /**
   * Public field read by onBackPressed; when it is non-null, Back first walks its page history.
   */
  public WebView mWebView;

  private void setupDrawerContent(NavigationView navigationView) {
    navigationView.setNavigationItemSelectedListener(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    setContentView(R.layout.layout_container);

    // Set up navigation view
    navView = findViewById(R.id.nav_view);
    setupDrawerContent(navView);
    // Set up drawer
    drawer = findViewById(R.id.drawer_layout);

    // getSelectedSchool below needs this configuration's data already set.
    final Configuration configuration = RecdApplication.getConfiguration();
    Guard.AssertIsNotNull(configuration);

    // Wait until data has loaded.
    final long maxWaitTimeMilliseconds = 30000;
    // Blocks this thread, polling every 100 ms, until another thread, such as SplashActivity's
    // background task, has initialized the core data supplier.
    final long startWaitTimestamp = System.nanoTime();
    while (!GlobalData.isCoreDataSupplierInitialized()) {

      // Waiting to make sure we have the school information
      long totalWaitTime = (System.nanoTime() - startWaitTimestamp) / 1000000;
      Log.i(TAG, "School data has not yet loaded. Wait time so far in ms: " + totalWaitTime);

      // Fails only once more than 30,000 ms have passed; at exactly 30,000 ms it keeps waiting.
      if (maxWaitTimeMilliseconds < totalWaitTime) {
        Guard.Fail("Timeout waiting for configuration data to load.");
      }

      try {
        Thread.sleep(100, 0);
      } catch (InterruptedException e) {
        // An interruption is only logged, and the loop polls again.
        Log.i(TAG, e.toString());
      }
    }

    final long endWaitTimestamp = System.nanoTime();
    final long waitDuration = (endWaitTimestamp - startWaitTimestamp) / 1000000;
    Log.i(TAG, "School data has loaded; duration waited for data in milliseconds: " + waitDuration);
    Guard.AssertIsTrue (GlobalData.isCoreDataSupplierInitialized());

    // Close button in the navigation header
    View headerView = navView.getHeaderView(0);
    Button navCloseBtn = headerView.findViewById(R.id.close_nav_view);
    navCloseBtn.setOnClickListener(new closeNav());

    Drawable closeDrawablePrimary = navCloseBtn.getBackground();
    // Wrapping lets DrawableCompat tint the background the same way on every API level; the tinted
    // copy is then set back on the button.
    closeDrawablePrimary = DrawableCompat.wrap(closeDrawablePrimary);
    DrawableCompat.setTint(closeDrawablePrimary,
        Color.parseColor(configuration.getSelectedSchool().color_codes.secondary_color));
    navCloseBtn.setBackground(closeDrawablePrimary);

    // Set the top status bar color
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

      // School 64 uses its font color for the top status bar
      if (configuration.getSelectedSchool().school_id.equals("64")) {
        window.setStatusBarColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.font_color));
      }
      else {
        window.setStatusBarColor(Color.parseColor(RecdApplication.getConfiguration().getSelectedSchool().color_codes.primary_color));
      }
    }

    // Only on a fresh start; after recreation the fragment manager restores the earlier fragment,
    // and adding again would stack a second one.
    if (savedInstanceState == null) {
      Bundle extras = getIntent().getExtras();
      Fragment fragmentContainer;
      String tag;
      // Show the Message fragment
      if (extras != null && extras.containsKey ("EXTRA_INFO_SCHOOL")) {
        fragmentContainer = new MessageFragment();
        tag = MessageFragment.TAG;
      }
      // Show the Menu fragment
      else {
        fragmentContainer = new MenuFragment();
        tag = MenuFragment.TAG;
      }
      if ( extras != null ) {
        fragmentContainer.setArguments( extras );
      }
      getSupportFragmentManager()
              .beginTransaction()
              .add( R.id.fragment_container, fragmentContainer, tag )
              .commit();
    }
  }

     class closeNav implements View.OnClickListener {

    @Override public void onClick(View v) {
      drawer.closeDrawers();
    }
  }

  @Override public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    drawer.closeDrawer(Gravity.START);

    FragmentManager fm = getSupportFragmentManager();

    //If Menu button clicked and topFragment is already a MenuFragment
    if (item.getItemId() == R.id.menu_icon &&
        FragmentToolbox.getVisibleFragment(fm) instanceof MenuFragment) return true;

    DrawerListenerFragment newTopFragment = null;

    switch (item.getItemId()){
      case R.id.notification_icon:
        newTopFragment = new PushNotificationSettings();
        break;
      case R.id.accessibility_icon:
        newTopFragment = new AccessibilitySettings();
        break;

      case R.id.menu_icon:
        newTopFragment = new MenuFragment();
        break;
      default:
        newTopFragment = null;
        break;
    }

    FragmentTransaction ft = fm.beginTransaction();
    // Tags the new fragment with its class name, e.g. the full class name of
    // PushNotificationSettings.
    ft.replace(R.id.fragment_container, newTopFragment, newTopFragment.getClass().getName());
    // Pushing the swap lets Back restore the previous fragment.
    ft.addToBackStack(null);
    ft.commit();
    return true;
  }

  @Override
  public void onBackPressed() {

    // Back tries, in order, the web view's history, then closing an open drawer, then the default
    // action that pops the back stack or finishes the activity.
    if (mWebView != null) {

      if (mWebView.canGoBack()) {
        mWebView.goBack();
      } else if (drawer.isDrawerOpen(Gravity.START)) {
        drawer.closeDrawer(Gravity.START);
      } else {
        super.onBackPressed();
      }
    } else {
      if (drawer.isDrawerOpen(Gravity.START)) {
        drawer.closeDrawer(Gravity.START);
      } else {
        super.onBackPressed();
      }
    }
  }
}
