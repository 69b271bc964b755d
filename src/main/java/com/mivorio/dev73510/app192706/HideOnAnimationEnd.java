/*
 * Animation listener that hides a view by setting it to GONE once the animation finishes; the
 * start and repeat callbacks do nothing.
 */
package com.mivorio.dev73510.app192706;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideOnAnimationEnd implements Animation.AnimationListener
{
	/**
	 * Weak so a pending animation does not keep the view alive; if the view has been collected,
	 * the end callback does nothing.
	 */
	final WeakReference viewRef;
	final int hiddenVisibility;
	
    public HideOnAnimationEnd(View viewToHide) {
        this.viewRef = new WeakReference<View>(viewToHide);
        this.hiddenVisibility = View.GONE;
    }

    @Override
    public final void onAnimationStart(Animation anim) { 
    	
    }

    @Override
    public final void onAnimationRepeat(Animation anim) { 
    	
    }

    @Override
    public final void onAnimationEnd(Animation anim) {
        final View target = (View)viewRef.get();
        if (target != null) {
            target.setVisibility(hiddenVisibility);
        }
    }
}
