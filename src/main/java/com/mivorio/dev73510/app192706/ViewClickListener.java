/*
 * Callback with one method that receives the clicked view.
 */
package com.mivorio.dev73510.app192706;

import android.view.View;

public interface ViewClickListener {
	void onViewClick(View view);
}
