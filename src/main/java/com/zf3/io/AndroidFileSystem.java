/*
 * Answers file and asset questions for the rest of the program. It resolves the app's asset
 * manager and its cache and files directories through the application context registered in
 * ServiceLocator. Every context-based method returns false or null while no context is registered,
 * so the context must be set before these give real answers. fileExists works on a plain path and
 * needs no context.
 */
package com.zf3.io;

import android.content.Context;
import android.content.res.AssetManager;

import com.zf3.core.ServiceLocator;

import java.io.File;
import java.io.IOException;

public class AndroidFileSystem {
    //--------------------------------------------------
    // Public methods
    //--------------------------------------------------

    public boolean assetExists(String name) {
        boolean exists = false;

        // Check if asset exists.
        Context context = ServiceLocator.instance().getGlobalContext();
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            try {
                // Opening and immediately closing the stream is the existence test. Any
                // IOException, a missing asset included, leaves the result false.
                assetManager.open(name).close();
                exists = true;
            }
            catch (IOException exception) {
                // Asset does not exist.
            }
        }

        return exists;
    }

    @SuppressWarnings("unused")
    public Object assetManager() {
        Context context = ServiceLocator.instance().getGlobalContext();
        return (context == null) ? null : context.getAssets();
    }

    @SuppressWarnings("unused")
    public String cachesDirectory() {
        Context context = ServiceLocator.instance().getGlobalContext();
        // The absolute path comes from the live context on each call, so nothing is cached here.
        return (context == null) ? null : context.getCacheDir().getAbsolutePath();
    }

    public boolean fileExists(String path) {
        File file = new File(path);
        // The path is used as given, so a relative path resolves against the process working
        // directory. Directories count as existing too.
        return file.exists();
    }

    @SuppressWarnings("unused")
    public String filesDirectory() {
        Context context = ServiceLocator.instance().getGlobalContext();
        return (context == null) ? null : context.getFilesDir().getAbsolutePath();
    }

}
