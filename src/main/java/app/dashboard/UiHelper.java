/*
 * Small helpers that build and start Android UI from a caller-supplied Context. Sharing sends
 * plain text through ACTION_SEND, and both dialogs use the app's CustomAlertDialog style with a
 * button that only dismisses them.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.WindowManager;
import android.webkit.WebView;

import com.fenralin.R;

import java.util.List;

public class UiHelper {


    public static void shareText(Context context, String subject, String text) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The chooser is used only when more than one activity takes plain text.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        // With exactly one target the intent starts directly. With none, resolveActivity returns
        // null and startActivity, which would throw ActivityNotFoundException, is skipped. The
        // subject is added only on the chooser path.
        if (activities.size() > 1) {
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(intent, "Share to!");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            context.startActivity(chooser);
        } else {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                context.startActivity(intent);
            }

        }
    }

    public static void showAlert(Context context, String title, String message){
        AlertDialog.Builder builder;

            builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        builder.setTitle(title);
        builder.setMessage(message);
        // The listener is empty, and pressing OK closes the dialog through AlertDialog's default
        // dismissal.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.create().show();
    }

    public static void showHtmlDialog(Context context, String title, String htmlTextResponse){
        WebView webView = new WebView(context);

        // A fixed desktop-browser user agent is sent with any page or resource the HTML loads.
        String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
        webView.getSettings().setUserAgentString(userAgent);

        // Loaded with no base URL rather than as a data: URL, so a '#' or '%' in the HTML is kept.
        webView.loadDataWithBaseURL(null, htmlTextResponse, "text/html", "utf-8", null);


        AlertDialog.Builder alertDialogBuilder = null;

            alertDialogBuilder = new AlertDialog.Builder(context,R.style.CustomAlertDialog);
        alertDialogBuilder.setTitle(title).setView(webView).setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Called after show() because the dialog's window size is applied when it is shown, and an
        // earlier setting is typically reset. WRAP_CONTENT lets the dialog fit the WebView's
        // content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);




    }
}
