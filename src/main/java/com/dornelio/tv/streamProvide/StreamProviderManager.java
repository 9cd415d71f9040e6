/*
 * Singleton that asks up to two other installed apps, a release package and a beta package, to
 * turn on stream providing. It does this by writing a true "provide_stream" value through each
 * app's config content provider. Each update is tried only when its package is installed, and the
 * result is true if either provider reports exactly one row changed.
 */
package com.dornelio.tv.streamProvide;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.dornelio.tv.base.util.AppInstallUtils;
import com.dornelio.tv.base.util.Logger;

public class StreamProviderManager {
  private static StreamProviderManager instance;
  private Context context;
  private ContentResolver contentResolver;

  private StreamProviderManager(Context context) {
    // Only the first call's context is kept, and later ones are ignored. A null context leaves
    // both context and resolver null.
    if(context != null) {
      this.context = context;
      contentResolver = context.getContentResolver();
    }
  }

  public static StreamProviderManager getInstance(Context context) {
    if(instance == null) {
      synchronized (StreamProviderManager.class) {
        if (instance == null) {
          instance = new StreamProviderManager(context);
        }
      }
    }
    return instance;
  }

  public boolean updateProvideStream() {
    ContentValues values = new ContentValues();
    values.put("provide_stream", true);
    Uri uri = Uri.parse("content://com.elinkway.tvlive2.provider.config/stream");
    Uri betaUri = Uri.parse("content://com.elinkway.tvlive2.beta.provider.config/stream");
    boolean success = false;
    if(AppInstallUtils.isPackageInstalled(context, "com.elinkway.tvlive2")) {
      try {
        int result = contentResolver.update(uri, values, null, null);
        success = 1 == result;
      } catch (Exception e) {
        Logger.logErrorWithThrowable("StreamProviderManager", "", e);
        success = false;
      }
    }
    if(AppInstallUtils.isPackageInstalled(context, "com.elinkway.tvlive2.beta")) {
      try {
        int result = contentResolver.update(betaUri, values, null, null);
        // Combined with the first result, so either provider succeeding gives true; for example, 0
        // rows from the release provider and 1 from the beta provider returns true.
        success = 1 == result || success;
      } catch (Exception e) {
        Logger.logErrorWithThrowable("StreamProviderManager", "", e);
      }
    }

    return success;
  }
}
