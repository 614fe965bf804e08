/*
 * Runs a heartbeat pulse on a view as two chained animator sets kept in static fields. A 500 ms
 * grow-and-fade phase ends by building and starting an 800 ms shrink-and-restore phase. With
 * playImd true, the second phase restarts the first, so the pulse repeats every 1300 ms until
 * release cancels both sets and nulls them.
 */
package com.obrinor.app.utils;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtils {
	
	public static AnimatorSet startSet;
	
	public static AnimatorSet endSet;

	/**
	 * heart beat animation
	 * 
	 * @param iv
	 * @param playImd 
	 */
	public static void playHeartbeatAnimation(final View iv,final boolean playImd) {
		// Each call replaces the shared startSet, so release can stop only the pulse started most
		// recently.
		startSet = new AnimatorSet();
		ObjectAnimator oaX = ObjectAnimator.ofFloat(iv, "scaleX",1f, 1.5f);
		ObjectAnimator oaY = ObjectAnimator.ofFloat(iv, "scaleY", 1f, 1.5f);
		ObjectAnimator oaA = ObjectAnimator.ofFloat(iv, "alpha", 1f, 0.3f);
		startSet.playTogether(oaX, oaY, oaA);
		startSet.setInterpolator(new AccelerateInterpolator());
		startSet.setDuration(500);
		startSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animator) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animator) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				
				// A new endSet is built on every cycle, because startSet's listener stays attached
				// and fires each time startSet is restarted.
				endSet = new AnimatorSet();
				ObjectAnimator oaX1 = ObjectAnimator.ofFloat(iv, "scaleX",1.5f, 1f);
				ObjectAnimator oaY1 = ObjectAnimator.ofFloat(iv, "scaleY", 1.5f, 1f);
				ObjectAnimator oaA1 = ObjectAnimator.ofFloat(iv, "alpha", 0.3f, 1f);
				endSet.playTogether(oaX1, oaY1, oaA1);
				endSet.setInterpolator(new DecelerateInterpolator());
				endSet.setDuration(800);
				
				if(playImd && (endSet.getListeners() == null || endSet.getListeners().size() <= 0)){
					endSet.addListener(new Animator.AnimatorListener() {
						
						@Override
						public void onAnimationStart(Animator animator) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animator animator) {
							
						}
						
						@Override
						public void onAnimationEnd(Animator animator) {
							// This null test stops the loop once release has cleared startSet.
							if(startSet != null){
								startSet.start();
							}
						}
						
						@Override
						public void onAnimationCancel(Animator animator) {
							
						}
					});
				}
				
				endSet.start();
				
			}
			
			@Override
			public void onAnimationCancel(Animator animator) {
				
			}
		});
		startSet.start();
		
	}
	
	public static void release(){
		if(startSet != null){
			startSet.cancel();
			// Removing the listeners detaches the callbacks that chain one phase to the other.
			startSet.removeAllListeners();
			startSet = null;
		}
		if(endSet != null){
			endSet.cancel();
			endSet.removeAllListeners();
			endSet = null;
		}
	}
	
	
}
