/*
 * Builds the About dialog from a layout inflated with the AboutDialog style. It puts the app name
 * in the title and renders the version, the developer line and a blurb from HTML string resources,
 * with links made clickable through LinkMovementMethod. It hides the separator and sends clicks on
 * the logo and banner to one shared LogoLinkListener. Each view is looked up and changed only if
 * the layout has it, so a layout that lacks one still works.
 */
package com.mivorio.dev73510.app192706;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class DialogFactory {
	
    /**
     * Returns this package's versionName, or an empty string when the package manager cannot find
     * the package.
     */
    private static String getAppVersion(final Context context) {
        String version = "";
    	try {
	    	PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    	version = pinfo.versionName;
    	} catch (PackageManager.NameNotFoundException nnf) {
    	}
    	return version;
    }

    static AlertDialog createAboutDialog(final Context context) {
		String title = String.format("About %s", context.getString(R.string.app_name));
		
    	// The layout and the builder both use this themed context, so the style reaches the
    	// inflated views as well as the dialog.
    	Context dialogContext = new ContextThemeWrapper(context, R.style.AboutDialog);
    	View layout = View.inflate(dialogContext, R.layout.about_dialog, null);
        TextView appVerText = (TextView) layout.findViewById(R.id.app_version);
        if (appVerText != null) {
            appVerText.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        TextView tv = (TextView) layout.findViewById(R.id.app_developer);
    	if (tv != null) {
    		tv.setMovementMethod(LinkMovementMethod.getInstance());
    		tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
    		tv.setVisibility(View.VISIBLE);
    	}

    	LogoLinkListener linkListener = new LogoLinkListener(context);
        View sep = layout.findViewById(R.id.about_separator);
        if (sep != null) {
            sep.setVisibility(View.GONE);
        }
        
        tv = (TextView) layout.findViewById(R.id.about_mivorio);
        if (tv != null) {
        	tv.setMovementMethod(LinkMovementMethod.getInstance());
    		tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
    	}

    	View iv = layout.findViewById(R.id.mivorio_logo);
    	if (iv != null) {
    		iv.setOnClickListener(linkListener);
    	}

    	iv = layout.findViewById(R.id.mivorio_banner);
    	if (iv != null) {
    		iv.setOnClickListener(linkListener);
    	}

        return new AlertDialog.Builder(dialogContext)
            .setTitle(title)
            .setView(layout)
            .setPositiveButton(android.R.string.ok, null )
        	.setIcon(R.drawable.ic_launcher_icon)
            .create();
    }
}
