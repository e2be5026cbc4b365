/*
 * Device and intent helpers: reading total RAM from /proc/meminfo and opening the store page, an
 * email composer, a file viewer or MainActivity. Each launch goes through startActivity, which
 * turns ActivityNotFoundException into false so callers can fall back or show a toast. openFile
 * uses a FileProvider content URI from API 24 and a file URI below it, with a MIME type taken from
 * the content resolver or the file extension.
 */
package com.fenribex.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.fenribex.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {

    public static long getTotalMemory() {
        long memory = -1;
        try {
            // Only the first line of /proc/meminfo is read, expected in the form "MemTotal: <n>
            // kB".
            String line = readLine("/proc/meminfo");
            if (line != null) {
                String[] array = line.split("\\s+");
                // The line must split into exactly three fields, or the result stays -1. The shift
                // by 10 turns kB into bytes: "MemTotal: 2048000 kB" gives 2048000 << 10 =
                // 2097152000.
                if (array.length == 3) {
                    memory = Long.parseLong(array[1]) << 10;
                }
            }
        } catch (Exception e) {
            Logger.e("mg", e.getMessage(), e);
        }
        return memory;
    }

    public static void openApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Tries the market: URI for an installed store app first. If no activity handles it, the
        // same page opens over http in a browser.
        if (startActivity(context, goToMarket)) {
            return;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }

    public static void openEmailClient(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare "mailto:" limits matches to email apps, and the recipient goes in EXTRA_EMAIL
        // instead.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // If no app resolves the intent, nothing is started and no feedback is given.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivity(context, intent);
        }
    }

    /**
     * Try to open and displays a file.
     *
     * @param file the specified file to open.
     */
    public static boolean openFile(final Context context, final File file) {
        try {
            final Intent intent;

            // From API 24, file URIs cannot be passed to other apps. A content URI from the
            // "com.fenribex.provider" authority is used instead, with a read grant so the viewer
            // can open it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(context,
                        "com.fenribex.provider", file), getMimeType(context, file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), getMimeType(context, file));
            }
            // NEW_TASK lets this start from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final boolean result = startActivity(context, intent);
            if (!result) {
                Toast.makeText(context, "No handler for this type of file.",
                        Toast.LENGTH_SHORT).show();
            }
            return result;
        } catch (Exception e) {
            // Any other failure, such as getUriForFile rejecting a file outside the provider's
            // configured paths, is logged and shown as the same toast.
            Logger.e("mg", e.getMessage(), e);
            Toast.makeText(context, "No handler for this type of file.",
                    Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Only ActivityNotFoundException is turned into false; other exceptions still propagate.
     */
    public static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static String readLine(String fileName) throws IOException {
        // A 256-character buffer is enough because only one line is read. The finally block closes
        // the reader even if readLine throws.
        BufferedReader reader = new BufferedReader(new FileReader(fileName), 256);
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    public static void startMainActivity(Context context, Uri uri, Bundle extras) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK allows a non-Activity Context, and the explicit class routes this VIEW intent
        // and its URI to MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        intent.setClass(context, MainActivity.class);
        intent.putExtras(extras);
        startActivity(context, intent);
    }

    private static String getMimeType(Context context, File file){
        // The content resolver is asked first. When it returns null, the type comes from the file
        // extension.
        final String docMimeType = context.getContentResolver().getType(Uri.fromFile(file));
        if (docMimeType != null) {
            return docMimeType;
        }
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        //Получаем его по расширению файла
        String extension = FileUtils.fileExt(file.toString());
        //Содержит тип файла
        String type = mime.getMimeTypeFromExtension(extension.length() > 1 ? extension.substring(1) : extension);
        return type == null ? "*/*" : type;
    }

}
