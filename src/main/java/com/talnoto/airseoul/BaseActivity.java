package com.talnoto.airseoul;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens, with the shared message dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * A shown message dialog; its positive button's press goes to the listener set last.
     */
    public static class MessageDialog {
        private DialogInterface.OnClickListener positiveListener;

        public void setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
        }
    }

    /**
     * Shows a dialog at once; a null text leaves its part out.
     */
    public MessageDialog showMessageDialog(String title, String message, String positiveText, String negativeText) {
        MessageDialog messageDialog = new MessageDialog();
        // Not cancelable: the back key and touches outside leave it open, so only a button can
        // close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false);

        if (positiveText != null) {
            // The button always gets this wrapper, so a listener set after the dialog is shown
            // still gets the press. A press with no listener set only closes the dialog.
            builder.setPositiveButton(positiveText, (dialog, which) -> {
                if (messageDialog.positiveListener != null)
                    messageDialog.positiveListener.onClick(dialog, which);
            });
        }

        if (negativeText != null)
            builder.setNegativeButton(negativeText, null);

        // The dialog is shown before returning, so callers set the listener on the result
        // afterwards; the wrapper reads it when the button is pressed.
        builder.show();
        return messageDialog;
    }
}
