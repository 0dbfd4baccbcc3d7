/*
 * Handles browser-chrome events for the app's WebViews: a popup gets a new WebView added to
 * MainActivity and removed again on close, an alert() becomes the app's message dialog, and a file
 * input opens the camera or an image picker. The file chooser keeps the page's callback in
 * filePathCallback until actionFileViewer, registered in the constructor, gets the activity
 * result; each branch of actionFileViewer calls the callback once, then clears it. imageUri holds
 * the camera output URI made for the latest chooser request, and the next page load that reaches
 * 100 percent deletes it through the content resolver.
 */
package com.talnoto.airseoul.web;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.talnoto.airseoul.BaseActivity;
import com.talnoto.airseoul.MainActivity;
import com.talnoto.airseoul.R;
import com.talnoto.airseoul.utils.Logger;

import java.io.File;

public class LocalWebChromeClient extends WebChromeClient {

    private AppCompatActivity activity;
    private ValueCallback<Uri[]> filePathCallback;
    private ActivityResultLauncher<Intent> fileViewerLauncher;
    private Uri imageUri;

    public LocalWebChromeClient(AppCompatActivity activity) {
        this.activity = activity;
        // registerForActivityResult must be called before the activity reaches the STARTED state,
        // or it throws, so this client has to be built while the activity is being created.
        this.fileViewerLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::actionFileViewer);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Logger.error(".onCreateWindow " + view);
        Logger.error("  isDialog: " + isDialog);
        Logger.error("  isUserGesture: " + isUserGesture);
        Logger.error("  resultMsg: " + resultMsg);

        // The new view is returned to WebView through the transport in resultMsg; returning true
        // tells WebView that a window was created.
        WebView newView = ((MainActivity) activity).addWebView();
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        Logger.error(".onCloseWindow " + window);
        ((MainActivity) activity).removeWebView(window);

        // The view is first detached from the activity, then destroyed, so it must not be used
        // after this call.
        window.destroy();

        super.onCloseWindow(window);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        BaseActivity baseActivity = (BaseActivity) activity;
        // Returning true marks the alert as handled, and the JsResult is settled only from the
        // dialog's button listener, so the page's alert() call waits until the user answers.
        baseActivity.showMessageDialog(null, message, baseActivity.getString(R.string.confirm), null).setPositiveListener((dialogInterface, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                result.confirm();
            } else {
                result.cancel();
            }
        });
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        Logger.error("onShowFileChooser");

        String[] types = fileChooserParams.getAcceptTypes();
        if (types != null) {
            for (String type : types) {
                Logger.error(type);
            }
        }
        Logger.error("isCaptureEnabled: " + fileChooserParams.isCaptureEnabled());
        Logger.error("getMode: " + fileChooserParams.getMode());

        // Stores the callback that actionFileViewer answers; returning true means WebView waits
        // for that answer.
        this.filePathCallback = filePathCallback;
        openFileChooser(fileChooserParams.getAcceptTypes(), fileChooserParams.isCaptureEnabled());
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        Logger.error("progress: " + newProgress);
        // When a load reaches 100, the camera output URI from the last chooser request is deleted
        // through the content resolver and cleared, so later loads skip this until a new request
        // sets it again.
        if ((newProgress == 100) && (null != imageUri)) {
            activity.getContentResolver().delete(imageUri, null, null);
            imageUri = null;
        }
    }

    /**
     * 카메라 선택시 이미지 파일 생성
     *
     * @return imagePath
     */
    private File createImageFile() {
        // The millisecond timestamp makes each name distinct, as in photo_<millis>.jpg; the file
        // sits in the app's own external Pictures folder.
        String imageFileName = "photo_" + System.currentTimeMillis() + ".jpg";

        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), imageFileName);
    }

    private Uri getImageUri(File imageFile) {
         // The authority must match a FileProvider declared for the app, or getUriForFile throws
         // IllegalArgumentException.
         return FileProvider.getUriForFile(activity, "com.talnoto.airseoul.fileprovider", imageFile);
    }

    /**
     * 사진 첨부 부분
     */
    private void openFileChooser(String[] acceptTypes, boolean isCapture) {
        // A camera output URI is made on every request, even when the user then picks from the
        // album, because the chooser also offers the camera intent.
        File imageFile = createImageFile();
        imageUri = getImageUri(imageFile);

        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // When capture is requested the camera opens directly, with no chooser.
        if (isCapture) {
            fileViewerLauncher.launch(intentCamera);

        } else {
            Intent intentAlbum = new Intent(Intent.ACTION_PICK);
            intentAlbum.setType(MediaStore.Images.Media.CONTENT_TYPE);
            intentAlbum.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // With multiple selection allowed, several picked images come back as ClipData, which
            // actionFileViewer reads item by item.
            intentAlbum.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            Intent chooserIntent = Intent.createChooser(intentAlbum, activity.getString(R.string.choice_image));
            // EXTRA_INITIAL_INTENTS puts the camera intent in the chooser beside the picker apps.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{intentCamera});
            fileViewerLauncher.launch(chooserIntent);
        }
    }

    /**
     * 파일 첨부 결과 받음
     */
    private void actionFileViewer(ActivityResult result) {
        Logger.error("Launch file viewer registerForActivityResult: " + result);

        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent intent = result.getData();
            // A camera capture written to EXTRA_OUTPUT may return no data, and then falls to the
            // branch below that sends imageUri.
            if ((intent != null) && ((intent.getData() != null) || (intent.getClipData() != null))) { // 파일이 선택되었거나 사진이 촬영됨

                ClipData clip = intent.getClipData();
                if (clip != null) { // 여러 파일이 선택됨
                    int numFiles = clip.getItemCount();
                    // e.g. three selected images give a three-element array in the order of the
                    // clip items.
                    Uri[] files = new Uri[numFiles];
                    for (int i = 0; i < numFiles; i++) {
                        files[i] = clip.getItemAt(i).getUri();
                    }
                    filePathCallback.onReceiveValue(files);

                } else { // 하나의 파일이 선택됨
                    // parseResult builds the array from the intent's single data URI.
                    filePathCallback.onReceiveValue(FileChooserParams.parseResult(result.getResultCode(), intent));
                }

            } else { // 사진이 촬영됨
                if (null != imageUri) {
                    filePathCallback.onReceiveValue(new Uri[]{imageUri});

                } else {
                    // A null value tells WebView the selection was cancelled, as the outer else
                    // also does for any result other than RESULT_OK.
                    filePathCallback.onReceiveValue(null);
                }
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }

        // Cleared so each callback is used for only one answer.
        filePathCallback = null;
    }
}
