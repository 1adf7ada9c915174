/*
 * Shows the current school's menu as a grid of image buttons and, when one is tapped, swaps the
 * fragment container to the screen picked by that item's functionality type. onViewCreated fills
 * the list from cache if it is still unset, binds it through MenuAdapter, sets the school's header
 * image, and opens the notifications or closures screen at once when the arguments carry an id for
 * one. A tap reads the type that getView stored in the item view's tag and sends it, with the
 * Menu, through LaunchMenuFragmentTask. That task shows the progress bar, then calls
 * launchFragmentForSelectedMenuItem on the UI thread and hides the bar. onCreate records each new
 * instance for getMenuFragmentInstance.
 */
package com.peldano.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.R;
import com.peldano.fragment.barcode.BarcodeFragment;
import com.peldano.fragment.brochure.BrochureFragment;
import com.peldano.fragment.closures.ClosuresFragment;
import com.peldano.fragment.clubs.RecClubsFragment;
import com.peldano.fragment.drawerfragments.DrawerListenerFragment;
import com.peldano.fragment.facilities.FacilitiesListFragment;
import com.peldano.fragment.feedback.FeedbackFragment;
import com.peldano.fragment.intramural.IntramuralsFragment;
import com.peldano.fragment.multi.MultiOptionsFragment;
import com.peldano.fragment.notifications.NotificationDot;
import com.peldano.fragment.notifications.NotificationsFragment;
import com.peldano.fragment.occupancy.OccupancyFragment;
import com.peldano.fragment.programs.ProgramsFragment;
import com.peldano.fragment.rfid.RFIDFragment;
import com.peldano.fragment.rss.RssScheduleFragment;
import com.peldano.fragment.schedule.ScheduleDetailsFragment;
import com.peldano.fragment.schedule.ScheduleFragment;
import com.peldano.fragment.socialmedia.SocialMediaFragment;
import com.peldano.fragment.textrss.TextRssScheduleFragment;
import com.peldano.fragment.webpage.WebviewFragment;
import com.peldano.model.CmsMenuList;
import com.peldano.model.Menu;
import com.peldano.mutable_shell.GlobalData;
import com.peldano.mutable_shell.RuntimePermissionsToolbox;
import com.peldano.util.Guard;
import com.peldano.util.Util;
import com.peldano.util.functional.Result;

import java.util.List;

public class MenuFragment extends DrawerListenerFragment implements AdapterView.OnItemClickListener {
  public static final String TAG = "MenuFragment";

  /**
   * Set to the latest instance in onCreate. Nothing in this class clears it, so it can refer to a
   * fragment whose view is gone.
   */
  private static MenuFragment menuFragmentInstance = null;

  /**
   * Filled from cache only while null, so a list kept by this instance across view recreation is
   * reused rather than reloaded.
   */
  CmsMenuList menuList;
  MenuAdapter menuAdapter;
  GridView menuGrid;
  private ProgressBar progressBar = null;
  protected ImageView app_menu_header;
  /**
   * Replaced on each bind of a type 5 item, so it holds the dot from the most recent such bind.
   */
  NotificationDot notificationDot = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    menuFragmentInstance = this;
  }

  public static MenuFragment getMenuFragmentInstance() {
    return menuFragmentInstance;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_menu_fragment, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Bundle args = getArguments();
    // With no arguments the menu runs as single-school: the header has no click action and the
    // back button stays hidden.
    boolean isMultiSchool = false;

    if (args != null) {
      isMultiSchool = args.getBoolean("EXTRA_MULTI_SCHOOL", false);
    }

    // In multi-school mode a tap on the header closes the hosting activity.
    if (isMultiSchool) {
      ImageView imageView = view.findViewById(R.id.app_menu_header);
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Activity activity = getActivity();
          activity.finish();
        }
      });
    }

    ImageView backMainSelection = view.findViewById(R.id.back_main_selection);
    // Hidden by default. It is shown only in multi-school mode and only when a positive image
    // resource id is supplied.
    backMainSelection.setVisibility(View.GONE);

    if (isMultiSchool) {
      // args cannot be null here, because isMultiSchool only becomes true after the arguments were
      // read. A missing key yields 0, which the check below treats as no image.
      int backImageResource = args.getInt("EXTRA_BACKIMAGE_RESOURCE", 0);

      if (backImageResource > 0) {
        backMainSelection.setImageResource(backImageResource);
        backMainSelection.setVisibility(View.VISIBLE);
        backMainSelection.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Activity activity = getActivity();
            activity.finish();
          }
        });
      }
    }

    // Load the menu list from the cache when it has not been set yet.
    int currentSchoolId = GlobalData.getCoreDataSupplier().getCurrentSchoolId();
    if (this.menuList == null) {
      this.menuList = GlobalData.getCoreDataSupplier().getMenuListUsingCache(currentSchoolId).getResult();
    }

    menuGrid = view.findViewById(R.id.menuList);
    menuGrid.setOnItemClickListener(this);
    menuAdapter = new MenuAdapter(getActivity(), this.menuList.menu);

    menuGrid.setAdapter(menuAdapter);

    progressBar = view.findViewById(R.id.pbLoading);
    // The launch task shows and hides this bar, so a layout without it fails here rather than at
    // the first tap.
    Guard.AssertIsNotNull(progressBar);

    // Retrieve the school specific top header image.
    app_menu_header = view.findViewById(R.id.app_menu_header);
    // For school id 12 the name is "app_menu_header_12". It is looked up as a resource name, and
    // the guard fails when no such resource exists.
    final String imageIdentifier = "app_menu_header_" + currentSchoolId;

    Result<Integer> resourceIdResult = Util.getResourceIdFromString(getActivity(), imageIdentifier);
    Guard.AssertIsTrue(resourceIdResult.isSuccess(), "Could not find image [" + imageIdentifier + "].");

    final int imageResource = resourceIdResult.getResult();
    app_menu_header.setImageResource(imageResource);

    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

    Fragment fragment = null;
    String tag = null;
    // A notification id wins over a closure id: when both are present, only the notifications
    // screen opens.
    if (args != null && args.containsKey("EXTRA_NOTIFICATION_ID")) {
      fragment = new NotificationsFragment();
      tag = NotificationsFragment.TAG;
    }
    else if (args != null && args.containsKey("EXTRA_CLOSURE_ID")) {
      fragment = new ClosuresFragment();
      tag = ClosuresFragment.TAG;
    }

    if (fragment != null) {
      transaction.replace(R.id.fragment_container, fragment, tag);
      transaction.addToBackStack(null);
      // The fragment gets a copy of the arguments, so the removals below change only this menu's
      // bundle and not the new screen's.
      if (args != null) fragment.setArguments(new Bundle(args));
      transaction.commit();
      // Opened once: Back to this menu, which recreates its view, must not open it again.
      args.remove("EXTRA_NOTIFICATION_ID");
      args.remove("EXTRA_CLOSURE_ID");
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    Log.i(TAG, "onItemClick");

    // The selected fragment is launched in the task's onPostExecute, on the UI thread, while the
    // progress bar is shown.
    Integer functionality_type = (Integer) view.getTag(R.id.menu_image);
    Menu menu = (Menu) parent.getItemAtPosition(position);

    MenuFragment.LaunchMenuFragmentTaskParams menuFragmentParams = new MenuFragment.LaunchMenuFragmentTaskParams(functionality_type, menu);
    // Each tap starts its own task. The params constructor rejects a type of 0 or less and a null
    // menu before anything runs.
    new MenuFragment.LaunchMenuFragmentTask().execute(menuFragmentParams);
  }

  public class LaunchMenuFragmentTask extends AsyncTask<LaunchMenuFragmentTaskParams, Void, LaunchMenuFragmentTaskParams> {
    int count = 0;

    @Override
    protected void onPreExecute() {
      MenuFragment.this.showProgressBar();
    }

    @Override
    protected LaunchMenuFragmentTaskParams doInBackground(LaunchMenuFragmentTaskParams... params) {
      // The fragment transaction and the permission request must run on the UI thread, so they are
      // passed on to onPostExecute, while the progress bar is on screen.
      return params[0];
    }

    @Override
    protected void onPostExecute(final LaunchMenuFragmentTaskParams param) {
      // Left before the screen opened (the menu is no longer attached): nothing is launched.
      if (!isAdded()) return;
      // Runs on the UI thread, where the transaction commit and any permission request must
      // happen. The bar is hidden only after the launch returns.
      MenuFragment.launchFragmentForSelectedMenuItem(param.functionality_type, param.menu, MenuFragment.this.getActivity(), MenuFragment.this.getContext());
      MenuFragment.this.hideProgressBar();
    }
  }

  @Override
  protected String getScreenTitle() {
    return null;
  }

  /**
   * getCount reads the list given to the constructor, while getItem and getView read the
   * fragment's menuList.menu. onViewCreated passes that same list in.
   */
  public class MenuAdapter extends BaseAdapter {
    Context mContext;
    List<Menu> mMenuList;

    public MenuAdapter(Context con, List<Menu> list) {
      mContext = con;
      mMenuList = list;
    }

    @Override
    public int getCount() {
      return mMenuList.size();
    }

    @Override
    public Menu getItem(int position) {
      return menuList.menu.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every item reports id 0. onItemClick finds the item by position instead.
      return 0;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
      Menu menu = menuList.menu.get(position);
      final String imageName = menu.image_identifier + ".png";

      final ViewHolder holder;
      if (contentView == null) {
        // Size and column count are set only when a new item view is inflated. Recycled views keep
        // the size they were given then.
        contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_menu_item, parent, false);

        // Item size follows the system font scale.
        float fontScale = getResources().getConfiguration().fontScale;

        // With a 100 px dimension and font scale 1.3, the item becomes 130 px and getColumnCount
        // gives 3 columns.
        float width = getResources().getDimension(R.dimen.menu_image_width) * fontScale;
        float height = getResources().getDimension(R.dimen.menu_image_height) * fontScale;

        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = (int) height;
        params.width = (int) width;

        contentView.setLayoutParams(params);

        int columnCount = getColumnCount(fontScale);
        // The grid's column count is reset each time a new item view is inflated, based on the
        // current font scale.
        menuGrid.setNumColumns(columnCount);

        holder = new ViewHolder();
        holder.image = contentView.findViewById(R.id.menu_image);
        // The holder is stored under R.id.menu_layout, apart from the R.id.menu_image key that
        // carries the functionality type.
        contentView.setTag(R.id.menu_layout, holder);

      } else {
        holder = (ViewHolder) contentView.getTag(R.id.menu_layout);
        // A recycled view drops the dot of the item it showed before.
        View oldDot = contentView.findViewById(R.id.editText);
        // The view with id editText is taken to sit inside the dot, so its parent is what gets
        // removed from the item view.
        if (oldDot != null) ((ViewGroup) contentView).removeView((View) oldDot.getParent());
      }

      String contentDescription = menu.title;
      // A title "Schedule" gives the accessibility text "Schedule, button.".
      contentDescription += ", button.";
      contentView.setContentDescription(contentDescription);

      // Only a menu item of type 5 (notifications, the same type launched in case 5) gets a
      // notification dot. It is created on every bind, so a recycled view shows the dot of the
      // item it now shows.
      if (menu.functionality_type == 5) {
        notificationDot = new NotificationDot(mContext, appVersion, contentView);
      }

      // An identifier "gym" is looked up as "gym.png" through the image cache. A null bitmap fails
      // the guard before it is set.
      final Result<Bitmap> result = GlobalData.getCoreDataSupplier().getMainMenuImageUsingCache(imageName);
      Bitmap bm = result.getResult();
      Guard.AssertIsTrue(bm != null);
      holder.image.setImageBitmap(bm);

      // onItemClick reads this tag to learn which screen to open. It is rewritten on every bind,
      // so recycled views carry the current item's type.
      contentView.setTag(R.id.menu_image, mMenuList.get(position).functionality_type);

      return contentView;
    }

    private int getColumnCount(float fontScale) {
      if (fontScale > 1.15) {
        return 3;
      } else if (fontScale >= 1.00) {
        return 4;
      } else {
        return 5;
      }
    }

    class ViewHolder {
      ImageView image;
    }
  }

  /**
   * Maps each functionality type from 1 to 18 to a new fragment, a tag and optional arguments. It
   * then replaces the fragment container and adds the step to the back stack, so Back returns to
   * this menu. Type 16 can return early without any transaction.
   */
  private static void launchFragmentForSelectedMenuItem(final int functionality_type, final Menu menu, final FragmentActivity activity, final Context applicationContext) {
    Guard.AssertIsTrue(functionality_type > 0);
    Guard.AssertIsNotNull(menu);
    Guard.AssertIsNotNull(activity);
    Guard.AssertIsNotNull(applicationContext);

    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
    // The menu's own tag serves only as a starting value, since each listed case replaces it.
    String tag = MenuFragment.TAG;
    Fragment replaceFragment = null;
    Bundle argument = null;
    Log.d(TAG, "Functionality type: " + functionality_type);

    switch (functionality_type) {
      case 1:
        replaceFragment = new ScheduleFragment();
        tag = ScheduleFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_CATEGORY", menu.title);
        break;
      case 2:
        replaceFragment = new RecClubsFragment();
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        tag = RecClubsFragment.TAG;
        break;
      case 3:
        replaceFragment = new ProgramsFragment();
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        tag = ProgramsFragment.TAG;
        break;
      case 4:
        replaceFragment = new ClosuresFragment();
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        tag = ClosuresFragment.TAG;
        break;
      case 5:
        replaceFragment = new NotificationsFragment();
        tag = NotificationsFragment.TAG;
        break;
      case 6:
        replaceFragment = new ScheduleFragment();
        argument = new Bundle();
        argument.putBoolean("EXTRA_FAVOURITE_SCHEDULE", true);
        argument.putString("EXTRA_TITLE", menu.title);
        tag = ScheduleDetailsFragment.TAG;
        break;
      case 7:
        replaceFragment = new WebviewFragment();
        tag = WebviewFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        argument.putString("EXTRA_URL", menu.link);
        // The type is passed as a string, so case 7 sends "7".
        argument.putString("type", functionality_type + "");
        break;
      case 8:
        replaceFragment = new SocialMediaFragment();
        tag = SocialMediaFragment.TAG;
        break;
      case 9:
        replaceFragment = new FacilitiesListFragment();
        tag = FacilitiesListFragment.TAG;
        break;
      case 10:
        replaceFragment = new FeedbackFragment();
        tag = FeedbackFragment.TAG;
        break;
      case 11:
        replaceFragment = new IntramuralsFragment();
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        tag = IntramuralsFragment.TAG;
        break;
      case 12:
        replaceFragment = new BrochureFragment();
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        // The URL argument is added only when the menu has a link, so the brochure screen can tell
        // that no URL was set.
        if (menu.link != null) {
          argument.putString("EXTRA_URL", menu.link);
        }
        tag = BrochureFragment.TAG;
        break;
      case 13:
        replaceFragment = new MultiOptionsFragment();
        tag = MultiOptionsFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_CATEGORY", menu.title);
        // The item's sub-menu entries are handed to the options screen as a parcelable list.
        argument.putParcelableArrayList("EXTRA_MENU", menu.menu);
        break;
      case 14:
        replaceFragment = new RssScheduleFragment();
        tag = RssScheduleFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_CATEGORY", menu.title);
        argument.putParcelableArrayList("EXTRA_MENU", menu.menu);
        break;
      case 15:
        replaceFragment = new TextRssScheduleFragment();
        tag = TextRssScheduleFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_CATEGORY", menu.title);
        argument.putParcelableArrayList("EXTRA_MENU", menu.menu);
        break;
      case 16:
        // Without read access to external storage, the permission is requested and the method
        // returns before any transaction. Nothing in this method opens the barcode screen after
        // the grant, so the item must be tapped again.
        if (!RuntimePermissionsToolbox.isPermissionGrantedToReadExternalStorage(activity)) {
          RuntimePermissionsToolbox.requestPermissionToReadExternalStorage(activity);
          return;
        }

        replaceFragment = new BarcodeFragment();
        tag = "BarcodeFragment";
        argument = new Bundle();
        argument.putString("EXTRA_TITLE", menu.title);
        break;
      case 17:
        replaceFragment = new RFIDFragment();
        tag = RFIDFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_CATEGORY", menu.title);
        argument.putParcelableArrayList("EXTRA_MENU", menu.menu);
        break;
      case 18:
        replaceFragment = new OccupancyFragment();
        tag = OccupancyFragment.TAG;
        argument = new Bundle();
        argument.putString("EXTRA_CATEGORY", menu.title);
        argument.putParcelableArrayList("EXTRA_MENU", menu.menu);
        break;
      default:
        Log.w(TAG, "Unexpected functionality type: " + functionality_type);
        Guard.Fail("Unexpected functionality type: " + functionality_type);
    }

    // Every listed case assigns a fragment, so only the default branch can reach this point with
    // null.
    Guard.AssertIsNotNull(replaceFragment);
    Log.i(tag, "Fragment launch - 01");
    transaction.replace(R.id.fragment_container, replaceFragment, tag);
    transaction.addToBackStack(null);

    // Types 5, 8, 9 and 10 pass no arguments. Arguments are attached before the commit so the new
    // fragment has them when it is created.
    if (argument != null) {
      replaceFragment.setArguments(argument);
    }

    transaction.commit();

    Log.i(tag, "Fragment launch - 99");
  }

  /**
   * Immutable pair carried through LaunchMenuFragmentTask. The constructor enforces a positive
   * type and a non-null menu, which launchFragmentForSelectedMenuItem checks again.
   */
  private static class LaunchMenuFragmentTaskParams {
    final int functionality_type;
    final Menu menu;

    LaunchMenuFragmentTaskParams(final int functionality_type, final Menu menu) {
      Guard.AssertIsTrue(functionality_type > 0);
      Guard.AssertIsNotNull(menu);

      this.functionality_type = functionality_type;
      this.menu = menu;
    }
  }

}
