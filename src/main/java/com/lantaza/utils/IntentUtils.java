/*
 * Asks the PackageManager whether any activity would handle viewing a file URI of type
 * application/pdf; only the intent is resolved, so Manual.pdf itself is never opened.
 */
package com.lantaza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class IntentUtils {

    /** True when some installed app can view a PDF file. */
    public static boolean canReadPdf(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File("Manual.pdf")), "application/pdf");
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
