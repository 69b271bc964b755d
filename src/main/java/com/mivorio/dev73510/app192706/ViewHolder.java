/*
 * Holds one list row's title, link, date and thumbnail views plus its position.
 */
package com.mivorio.dev73510.app192706;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {

    TextView titleView;
    TextView linkView;
    TextView dateView;
    ImageView thumbView;
    int position;
    
}
