// Stand-in for the spots-dialog library's SpotsDialog, which no registry serves with a Builder:
// only the members this app calls. build() gives a plain AlertDialog with a spinner and the message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog {
    public static class Builder {
        private Context context;
        private String message;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setPadding(pad, 0, 0, 0);
            text.setText(message);
            row.addView(text);
            return new AlertDialog.Builder(context).setView(row).setCancelable(cancelable).create();
        }
    }
}
