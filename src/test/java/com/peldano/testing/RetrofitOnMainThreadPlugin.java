package com.peldano.testing;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Retrofit posts enqueue() callbacks to the main thread only on a "Dalvik" VM. This lets it pick its
 * Android platform inside Robolectric's sandbox, as on a phone, and restores the property afterwards.
 */
public class RetrofitOnMainThreadPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // Initialising the class runs its platform choice while the property still reads
            // Dalvik.
            Class.forName("retrofit2.Platform", true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored even when loading fails, so later code sees the real VM name.
            System.setProperty("java.vm.name", vmName);
        }
    }
}
