/*
 * Handles WebView download requests by passing each URL to the system DownloadManager, which saves
 * the file in the public Downloads folder. The request carries the page's user agent and the
 * WebView cookies for that URL, so a download that needs the page's session uses the same cookies.
 */
package com.talnoto.airseoul.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talnoto.airseoul.utils.Logger;

public class LocalDownloadListener implements DownloadListener {

    private AppCompatActivity activity;

    public LocalDownloadListener(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Logger.error("url: " + url);
        Logger.error("userAgent: " + userAgent);
        Logger.error("contentDisposition: " + contentDisposition);
        Logger.error("mimetype: " + mimetype);
        Logger.error("contentLength: " + contentLength);

        try {
            // The Request constructor throws for a URL that is not http or https; the catch below
            // then shows the exception message as a toast.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.addRequestHeader("User-Agent", userAgent);
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));

            request.setMimeType(mimetype);
            request.allowScanningByMediaScanner();
            // The notification shows while the download runs and stays after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // guessFileName takes the name from Content-Disposition, or else from the URL path,
            // e.g. a URL ending in report.pdf with no disposition gives report.pdf.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
