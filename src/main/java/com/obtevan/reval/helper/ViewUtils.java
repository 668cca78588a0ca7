/*
 * Static UI helpers built on the given Context. Alerts are created and shown at once, and the
 * returned Dialog lets callers dismiss them later. One ProgressDialog is kept in a static field,
 * so only one can be open across the app: setProgressDialog always dismisses the previous one, and
 * dismissProgressDialog clears the reference. All notifications go through one channel, which is
 * created before each post on Android O and later. expand and collapse share animateHeight, which
 * sets the view's layout height on every frame.
 */
package com.obtevan.reval.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Toast;

import com.obtevan.reval.R;
import com.obtevan.reval.interfaces.DialogCallBack;
import com.obtevan.reval.login.WelcomeActivity;

/**
 * Toasts, alerts, the progress dialog, notifications and small view animations. Alert buttons
 * report to a DialogCallBack: OK/confirm calls onDialogSubmit, cancel calls onDialogCancel.
 */
public class ViewUtils {
    /**
     * Every notification uses this one channel id; creating a channel whose id already exists does
     * not add a second one.
     */
    private static final String CHANNEL_ID = "reval_notifications";
    /**
     * Holds an activity-bound dialog; only dismissProgressDialog or the next setProgressDialog
     * releases it.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String message) {
        // A null context shows nothing instead of throwing.
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showAlertMsg(Context context, String title, String message) {
        // The OK button has no listener, so it only closes the alert; with a null title the alert
        // has no title.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.ok, null);
        if (title != null)
            builder.setTitle(title);
        builder.show();
    }

    public static Dialog showAlertWithSingleButton(Context context, String message, boolean cancelable, final DialogCallBack callBack) {
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // OK closes the dialog either way; the callback is told only when one was
                    // given.
                    if (callBack != null)
                        callBack.onDialogSubmit();
                }).show();
    }

    public static Dialog showAlertWithTwoButton(Context context, String message, boolean cancelable, DialogCallBack callBack) {
        // Same flow as showLogoutAlert, but the confirming button is labelled OK.
        return twoButtons(context, message, R.string.ok, cancelable, callBack);
    }

    public static Dialog showLogoutAlert(Context context, boolean cancelable, DialogCallBack callBack) {
        return twoButtons(context, context.getString(R.string.logout_confirm), R.string.logout, cancelable, callBack);
    }

    /**
     * Tells a guest that the feature needs an account; "Sign in" opens the welcome screen.
     */
    public static void showLoginRequiredAlert(final Context context) {
        new AlertDialog.Builder(context).setMessage(R.string.login_required)
                .setPositiveButton(R.string.sign_in, (dialog, which) -> {
                    // Only an Activity context can open the welcome screen; with any other
                    // context, Sign in only closes the alert.
                    if (context instanceof Activity)
                        WelcomeActivity.openActivity((Activity) context);
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    private static Dialog twoButtons(Context context, String message, int positive, boolean cancelable, final DialogCallBack callBack) {
        // Both listeners call callBack without a null check, so callers must pass one. When the
        // dialog is cancelable, dismissing it with back or an outside touch reaches neither
        // method.
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, (dialog, which) -> callBack.onDialogSubmit())
                .setNegativeButton(R.string.cancel, (dialog, which) -> callBack.onDialogCancel())
                .show();
    }

    public static void showNotification(Context context, String title, String message, Intent intent, long when) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null)
            return;
        // Channels exist only from Android O on; creating the channel on every post is harmless
        // because an existing id keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        // The post time becomes both the notification id and the PendingIntent request code. For
        // example, when = 1000 gives id 1000, and the remainder keeps larger times within int
        // range.
        int id = (int) (when % Integer.MAX_VALUE);
        // FLAG_UPDATE_CURRENT puts the new intent's extras into a matching pending intent with the
        // same code; FLAG_IMMUTABLE is added only from Android M, where it exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        // Falls back to a platform info icon when the app has no icon set, which reads as 0.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(when)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // The id matches the request code, so a second post with the same when replaces the first.
        manager.notify(id, builder.build());
    }

    /**
     * Shows a modal progress dialog; message null shows "please wait".
     */
    public static void setProgressDialog(Context context, String message) {
        // Dismissing first keeps the static field pointing at the only visible dialog.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message != null ? message : context.getString(R.string.please_wait));
        // Not cancelable, so only dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            // its window is already gone with its activity
        }
        // Cleared even when dismissing threw, so the old activity's dialog is no longer held.
        progressDialog = null;
    }

    /**
     * Shows the view, growing its height from 0 to its wrapped height.
     */
    public static void expand(final View view) {
        // The view must already have a laid-out parent, since the parent's width fixes the width
        // used for measuring.
        int parentWidth = ((View) view.getParent()).getWidth();
        // The height is measured UNSPECIFIED, so the target is the full content height at that
        // width.
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, targetHeight, true);
    }

    /**
     * Shrinks the view's height to 0, then hides it.
     */
    public static void collapse(final View view) {
        // Starts from the height of the last measure, so the view must already have been measured
        // and shown.
        animateHeight(view, view.getMeasuredHeight(), false);
    }

    private static void animateHeight(final View view, final int height, final boolean grow) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                // On the last frame the height goes back to WRAP_CONTENT, so an expanded view can
                // still resize later; a collapsing view is made GONE at that moment so the wrapped
                // height never shows.
                if (t == 1) {
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    if (!grow)
                        view.setVisibility(View.GONE);
                } else {
                    // t runs from 0 to 1. Growing to 200 px, t = 0.25 gives 50 px; shrinking from
                    // 200 px, the same t gives 150 px.
                    view.getLayoutParams().height = (int) (height * (grow ? t : 1 - t));
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that each frame changes layout bounds.
                return true;
            }
        };
        // The duration is the height in dp, taken as milliseconds, with 100 as the minimum: 300 px
        // at density 2.0 gives 150 ms, and 60 px gives 30, raised to 100 ms.
        animation.setDuration(Math.max(100, (int) (height / view.getContext().getResources().getDisplayMetrics().density)));
        view.startAnimation(animation);
    }

    /**
     * A date and time picker dialog (not yet shown) with a tab for each, OK and Cancel; the
     * caller wires the clicks.
     */
    public static Dialog showDateTimePicker(Context context) {
        Dialog dialog = new Dialog(context);
        // FEATURE_NO_TITLE must be requested before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_date_time_picker);
        return dialog;
    }
}
