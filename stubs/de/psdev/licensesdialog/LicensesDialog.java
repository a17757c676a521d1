// Stand-in for the LicensesDialog library: shows the notices in a raw resource in a dialog with a
// close button.
package de.psdev.licensesdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class LicensesDialog {
    private final AlertDialog dialog;

    private LicensesDialog(AlertDialog dialog) { this.dialog = dialog; }

    public void show() { dialog.show(); }

    public static class Builder {
        private final Context context;
        private int notices;

        public Builder(Context context) { this.context = context; }

        public Builder setNotices(int rawId) {
            notices = rawId;
            return this;
        }

        public LicensesDialog build() {
            String text;
            // Shows the resource text as is, or as HTML when it starts with "<", while the library
            // parses its own notices XML.
            try (InputStream in = context.getResources().openRawResource(notices)) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new LicensesDialog(new AlertDialog.Builder(context)
                    .setMessage(text.trim().startsWith("<") ? Html.fromHtml(text, 0) : text)
                    .setPositiveButton(android.R.string.ok, null).create());
        }
    }
}
