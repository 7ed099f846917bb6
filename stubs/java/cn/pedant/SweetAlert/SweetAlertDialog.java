// Stand-in for cn.pedant.SweetAlert.SweetAlertDialog (the served builds lack setButtonWeights()
// and setButtonWeightsSingleLine()): a plain dialog with a title, a text, and confirm and cancel
// buttons (ids android.R.id.button1 and android.R.id.button2).
package cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int WARNING_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        // Only the warning type gets an icon here, a bold "!" drawn as text; the library also
        // draws icons for its error and success types, which this stub leaves out, so those show
        // just text and buttons.
        if (alertType == WARNING_TYPE) {
            TextView mark = new TextView(context);
            mark.setText("!");
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            mark.setTypeface(Typeface.DEFAULT_BOLD);
            mark.setTextColor(Color.rgb(0xF8, 0xBB, 0x86));
            mark.setGravity(Gravity.CENTER);
            root.addView(mark);
        }

        titleView = new TextView(context);
        titleView.setId(android.R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTextColor(Color.rgb(0x57, 0x57, 0x57));
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setId(android.R.id.message);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(Color.rgb(0x79, 0x79, 0x79));
        contentView.setGravity(Gravity.CENTER);
        contentView.setPadding(0, dp(context, 10), 0, 0);
        contentView.setVisibility(View.GONE);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);
        buttons.setPadding(0, pad, 0, 0);
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText("Cancel");
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null)
                cancelListener.onClick(this);
            else
                cancel();
        });
        buttons.addView(cancelButton, buttonParams(context));

        confirmButton = new Button(context);
        confirmButton.setId(android.R.id.button1);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null)
                confirmListener.onClick(this);
            else
                dismiss();
        });
        buttons.addView(confirmButton, buttonParams(context));

        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    /** A cancel text also shows the cancel button. */
    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        if (text != null)
            showCancelButton(true);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    /** Without a listener the confirm button dismisses the dialog. */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    /** Without a listener the cancel button cancels the dialog. */
    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /** Plain: dismisses at once. */
    public void dismissWithAnimation() {
        dismiss();
    }

    /** The shown buttons share the row's width equally. */
    public void setButtonWeights() {
        for (Button button : new Button[]{cancelButton, confirmButton}) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            params.width = 0;
            params.weight = 1;
            button.setLayoutParams(params);
        }
    }

    /** As setButtonWeights, with each label kept on one line. */
    public void setButtonWeightsSingleLine() {
        setButtonWeights();
        for (Button button : new Button[]{cancelButton, confirmButton}) {
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    private static LinearLayout.LayoutParams buttonParams(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = dp(context, 6);
        params.setMargins(margin, 0, margin, 0);
        return params;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
