// Stand-in for the SweetAlertDialog library: a Dialog built in code with an icon, custom image or
// progress spinner, a title, a text, and confirm and cancel buttons calling their listeners.
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public static final int ERROR_TYPE = 1, SUCCESS_TYPE = 2, WARNING_TYPE = 3, CUSTOM_IMAGE_TYPE = 4, PROGRESS_TYPE = 5;
    /**
     * Plain platform drawables stand in for the library's animated error, success and warning
     * icons.
     */
    private static final int[] ICONS = {0, android.R.drawable.ic_delete, android.R.drawable.checkbox_on_background, android.R.drawable.ic_dialog_alert};

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    public static class ProgressHelper {
        private final ProgressBar bar;

        ProgressHelper(ProgressBar bar) { this.bar = bar; }

        public void setBarColor(int color) { bar.setIndeterminateTintList(ColorStateList.valueOf(color)); }
    }

    private final ImageView image;
    private final TextView title, content;
    private final Button confirm, cancel;
    private final ProgressHelper helper;
    private OnSweetClickListener onConfirm, onCancel;

    public SweetAlertDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context), buttons = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int p = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(p, p, p, p);
        image = new ImageView(context);
        image.setVisibility(View.GONE);
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(type == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        helper = new ProgressHelper(bar);
        title = new TextView(context);
        content = new TextView(context);
        content.setVisibility(View.GONE);
        cancel = new Button(context);
        cancel.setVisibility(View.GONE);
        cancel.setText(android.R.string.cancel);
        confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setVisibility(type == PROGRESS_TYPE ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        buttons.addView(cancel);
        buttons.addView(confirm);
        root.addView(image);
        root.addView(bar);
        root.addView(title);
        root.addView(content);
        root.addView(buttons);
        setContentView(root);
        if (type > 0 && type < ICONS.length) setCustomImage(ICONS[type]);
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener l = v == confirm ? onConfirm : onCancel;
        if (l != null) l.onClick(this);
        else if (v == cancel) cancel();
        else dismiss();
    }

    public SweetAlertDialog setTitleText(String text) { title.setText(text); return this; }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) { confirm.setText(text); return this; }

    public SweetAlertDialog setCancelText(String text) {
        cancel.setText(text);
        return showCancelButton(true);
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setCustomImage(int resId) {
        image.setImageResource(resId);
        image.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener l) { onConfirm = l; return this; }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener l) {
        onCancel = l;
        return showCancelButton(true);
    }

    /**
     * Dismisses at once, unlike the library, which animates the dialog out before dismissing.
     */
    public void dismissWithAnimation() { dismiss(); }

    public ProgressHelper getProgressHelper() { return helper; }
}
