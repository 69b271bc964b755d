/*
 * Shows message as a short toast with the service as context; Toast needs a thread with a Looper,
 * so run must execute on one such as the main thread.
 */
package com.mivorio.dev73510.app192706;

import android.widget.Toast;

final class ToastRunnable implements Runnable {

	public ToastRunnable(RssService service, String message) {
		this.service = service;
		this.message = message;
	}

	public final void run() {
		Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
	}

	final RssService service;
	String message;
}
