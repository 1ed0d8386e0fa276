/*
 * Builds the share dialog from the apps that answer a plain-text ACTION_SEND. Each row shows that
 * app's icon and label, and a tap sends the text straight to the chosen app's activity. The share
 * text is read from the host activity's full_name view only at the moment of the tap.
 */
package com.valdanor.groupon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.groupon.R;

import java.util.List;

/**
 * The "分享" dialog of the deal page: lists the apps that take plain text and sends the deal's
 * name to the one picked.
 */
public class ShareDialog {

	private Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Builds and shows the dialog.
	 */
	public Dialog getShareDialog() {
		final PackageManager pm = activity.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// An empty list gives a dialog with a title and no rows.
		final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);

		ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(activity,
				R.layout.shareinfo_item, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows that scroll away are reused, and only their icon and label are reset.
				View view = convertView;
				if (view == null) {
					view = activity.getLayoutInflater().inflate(R.layout.shareinfo_item, parent, false);
				}
				ResolveInfo info = getItem(position);
				((ImageView) view.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
				((TextView) view.findViewById(R.id.label)).setText(info.loadLabel(pm));
				return view;
			}
		};

		Dialog dialog = new AlertDialog.Builder(activity)
				.setTitle("分享")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which matches the position in apps because the adapter wraps this same
						// list.
						ResolveInfo info = apps.get(which);
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/plain");
						send.putExtra(Intent.EXTRA_TEXT, getShareText());
						// Naming the exact activity sends the text straight to the chosen app,
						// with no second system chooser.
						send.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						activity.startActivity(send);
					}
				}).create();
		// The dialog is already showing when it is returned.
		dialog.show();
		return dialog;
	}

	/**
	 * Names the deal the page shows now, which paging may have changed since it opened.
	 */
	private String getShareText() {
		return "我在团购上看到了这个：" + ((TextView) activity.findViewById(R.id.full_name)).getText();
	}
}
