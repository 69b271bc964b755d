/*
 * Displays one feed entry from the starting intent's title, link and description extras. The
 * description is rendered as HTML. The link opens on a tap and is also handed to the share item as
 * its text.
 */
package com.mivorio.dev73510.app192706;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows one feed entry: its title, its link (a tap opens it) and its text.
 */
public class RSSContentActivity extends SherlockActivity implements View.OnClickListener {
	String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);
		String title = getIntent().getStringExtra("title");
		// Kept in a field because onClick and onCreateOptionsMenu read it after onCreate.
		link = getIntent().getStringExtra("link");
		setTitle(title);
		((TextView) findViewById(R.id.title)).setText(title);
		TextView linkView = (TextView) findViewById(R.id.link);
		linkView.setText(link);
		linkView.setOnClickListener(this);
		// A null description is replaced by an empty string before HTML rendering.
		String description = getIntent().getStringExtra("description");
		((TextView) findViewById(R.id.summary)).setText(Html.fromHtml(description == null ? "" : description));
		NavigationHelper.setupActionBar(getSupportActionBar(), true);
	}

	@Override
	public void onClick(View view) {
		// A missing or empty link is ignored rather than opened.
		if (link != null && !link.equals("")) {
			UrlOpener.openUrl(this, link);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_content_options_menu, menu);
		getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		((ShareActionProvider) menu.findItem(R.id.share).getActionProvider()).setShareText(link);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return NavigationHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is the About dialog.
		return id == 0 ? DialogFactory.createAboutDialog(this) : super.onCreateDialog(id);
	}
}
