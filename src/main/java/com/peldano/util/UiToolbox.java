package com.peldano.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.peldano.R;
import com.peldano.fragment.MenuFragment;
import com.peldano.fragment.notifications.NotificationsFragment;
import com.peldano.util.functional.Failure;
import com.peldano.util.functional.Result;
import com.peldano.util.functional.Success;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.List;

public class UiToolbox {

    /**
     * Asset subfolder holding the main menu images; names from the server are looked up relative
     * to it.
     */
    private static final String menuFolder = "main-menu";

    private static List<String> getMainMenuImageListFromAssets(Context context) {
        Guard.AssertIsNotNull(context);
        List<String> names = null;
        AssetManager am = context.getAssets();
        try {
            // Lists only the direct entries of the folder, not its subfolders, and reads the asset
            // list again on every lookup.
            names = Arrays.asList(am.list(menuFolder));
        }
        catch (IOException ex) {
            throw new RuntimeException("Failed getting main menu asset list.", ex);
        }
        return names;
    }

    /**
     * Manual check that shows a long sample message through the same popup path used for pushes.
     */
    public static void runTests() {
        displayPopupContainingPushNotificationMessage(MenuFragment.getMenuFragmentInstance(), "This is my test message that is really long and that I am testing aaa bbb ccc");
    }

    /**
     * @param fragmentManager
     * @return True if the notification screen is being displayed.
     */
    private static boolean isNotificationsFragmentVisible(FragmentManager fragmentManager) {
        Guard.AssertIsNotNull(fragmentManager);
        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentManager.findFragmentByTag(NotificationsFragment.TAG);
        return notificationsFragment != null && notificationsFragment.isVisible();
    }

    /**
     * Show the notifications screen.
     */
    private static void displayNotificationScreen(MenuFragment menuFragment) {
        Guard.AssertIsNotNull(menuFragment);
        FragmentManager manager = menuFragment.getActivity().getSupportFragmentManager();

        // Refreshing the fragment already on screen avoids pushing a second copy onto the back
        // stack.
        if (isNotificationsFragmentVisible(manager)) {
            // If the notification screen is already being displayed, refresh it.
            NotificationsFragment notificationsFragment = (NotificationsFragment) manager.findFragmentByTag(NotificationsFragment.TAG);
            notificationsFragment.refreshData();
        }
        else {
            // If it needs to be shown then show it.
            NotificationsFragment notificationsFragment = new NotificationsFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragment_container, notificationsFragment, NotificationsFragment.TAG);
            // Added to the back stack so Back returns to the screen that was showing before.
            transaction.addToBackStack(null); // Add to the back stack.
            transaction.commit();
        }
    }

    /**
     * @return True if we are correctly running in the UI thread.
     */
    public static boolean isUiThread() {
        // Looper.isCurrentThread exists only from API 23; older versions compare the threads
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }
        else {
            return Thread.currentThread() == Looper.getMainLooper().getThread();
        }
    }

    /**
     * Pop up a message that contains a push notification.
     * @param menuFragment
     * @param message The message to display. This should start with "Notification: "
     */
    public static void displayPopupContainingPushNotificationMessage(final MenuFragment menuFragment, String message) {
        Guard.AssertIsNotNull(menuFragment);
        Guard.AssertIsNotNull(message);
        // A push that arrives after the user left the menu's activity has no screen to pop up on.
        if (menuFragment.getActivity() == null) return;
        // The snackbar attaches to the activity's content view. It stays up for 15000 ms, that is
        // 15 seconds.
        Snackbar.make(menuFragment.getActivity().findViewById(android.R.id.content), message, 15000)
                .setAction("View", new View.OnClickListener() {@Override public void onClick(View view) {displayNotificationScreen(menuFragment);}}).show();
    }

    /**
     * Returns a checkerboard bitmap.
     * @return See description.
     */
    public static Bitmap getCheckerboardBitmap() {
        final int width = 5;
        final int height = 5;
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final int c1 = Color.rgb(50, 50, 50);
        final int c2= Color.rgb(200, 200, 200);
        // Pixels are copied out and back in through one IntBuffer, which must hold exactly width
        // times height entries, 25 here.
        IntBuffer intBuffer = IntBuffer.allocate(bmp.getWidth() * bmp.getHeight());
        bmp.copyPixelsToBuffer(intBuffer);
        int[] array = intBuffer.array();
        for (int i = 0; i < array.length; i++) {
            // With an odd width of 5, alternating by flat index also alternates along columns,
            // giving a true checkerboard.
            array[i] = (i % 2 == 0) ? c1 : c2;
        }
        // Rewind is needed because copying pixels into the buffer leaves its position at the end.
        intBuffer.rewind();
        bmp.copyPixelsFromBuffer(intBuffer);
        return bmp;
    }

    /**
     * Get a bitmap from the local resources (as opposed to the web or assets).
     * @param imageName The name of the image including extension that the server expects. This is from main-menu_items.imagename
     * @return See description.
     */
    public static Result<Bitmap> getMainMenuBitmapFromLocalResources(Context context, String imageName) {
        Guard.AssertIsTrue(imageName.endsWith(".png"));
        // Android resource names carry no extension, so "home.png" is looked up as "home".
        imageName = imageName.substring(0, imageName.length() - 4); // Strip the .png off the end of the name.
        Result<Integer> resourceIdResult = Util.getResourceIdFromString(context, imageName);
        if (!resourceIdResult.isSuccess()) {
            return new Failure<>("Could not find the image [" + imageName + "].");
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceIdResult.getResult());
        return new Success<>(bitmap);
    }

    /**
     * Get a bitmap for a main menu item.
     * @param context A context for the call.
     * @param imageName The name of the image including extension that the server expects. This is from main-menu_items.imagename
     * @return See description.
     */
    public static Bitmap getMainMenuBitmapFromDevice(Context context, String imageName) {
        Guard.AssertIsTrue(context != null);
        Guard.AssertIsTrue(imageName.endsWith(".png"));
        Result<Bitmap> result;

        // See if the image is in the assets. If so, go get it.
        result = getMainMenuBitmapFromLocalAssets(context, imageName);
        if (result.isSuccess()) {
            return result.getResult();
        }

        // See if the image is in the resources. If so get it.
        result = getMainMenuBitmapFromLocalResources(context, imageName);
        if (result.isSuccess()) {
            return result.getResult();
        }

        // Otherwise just give the user a checkerboard.
        return getCheckerboardBitmap();
    }

    /**
     * See if an image exists in the asset list.
     * @param context The context for the call.
     * @param imageName The name of the image
     * @return True if the image exists in the asset list. False if not.
     */
    private static Boolean doesMainMenuImageExistInLocalAssets(Context context, String imageName) {
        Guard.AssertIsNotNull(context);
        List<String> assetList = getMainMenuImageListFromAssets(context);
        return assetList.contains(imageName);
    }

    /**
     * Get a bitmap for a main menu item.
     * @param context A context for the call.
     * @param imageName The name of the image including extension that the server expects. This is from main-menu_items.imagename
     * @return See description.
     */
    public static Result<Bitmap> getMainMenuBitmapFromLocalAssets(Context context, String imageName) {
        Guard.AssertIsNotNull(context);
        Guard.AssertIsTrue(imageName.endsWith(".png"));
        final String fileName = menuFolder + "/" + imageName;
        // Checks the listing first so a missing file gives a Failure rather than an IOException
        // from open.
        if (!doesMainMenuImageExistInLocalAssets(context, imageName)) {
            return new Failure<>("Bitmap is not in assets");
        }

        // Get an asset.
        Bitmap bmap = null;
        AssetManager am = context.getAssets();
        try {
            InputStream inputStream = am.open(fileName);
            // decodeStream returns null for data it cannot decode; that is a Failure too, so the
            // caller falls back to the resources and then the checkerboard.
            bmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (IOException ex) {
            return new Failure<>("Failed loading main menu image: " + imageName, ex);
        }
        if (bmap == null) {
            return new Failure<>("Failed decoding main menu image: " + imageName);
        }
        return new Success<>(bmap);
    }

}
