/*
 * Drives a banner's automatic paging from one shared Handler: a Task calls carousel on the current
 * TopBannerView and reposts itself every 3000 ms. init schedules the first tick after 4500 ms for
 * a new banner. start and stop resume and pause the paging, and destroy also drops the singleton.
 */
package com.obrinor.app.utils;

import android.os.Handler;

import com.obrinor.app.component.view.TopBannerView;

/**
 *
 * 用于轮播控制
 *
 */
public class CarouselTools {
	private static volatile CarouselTools tools;
	private volatile TopBannerView topBannerView;

	private Handler handler;
	private static final long DELAY_TIME = 3000l;
	private Task task;

	private boolean isRunning = false;

	private CarouselTools() {
		// The no-argument Handler binds to the looper of the thread that first calls getInstance.
		handler = new Handler();
		task = new Task();
	}

	public static CarouselTools getInstance() {
		if (tools == null) {
			synchronized (CarouselTools.class) {
				if (tools == null) {
					tools = new CarouselTools();
				}
			}
		}
		return tools;
	}

	public void init(TopBannerView banner) {
		// Calling init again with the same banner stops it and does not reschedule it; start
		// resumes it.
		stop();
		if (banner != null) {
			if(!banner.needCarousel()){
				return;
			}
			if (this.topBannerView == null
					|| this.topBannerView != banner) {
				this.topBannerView = banner; 
				isRunning = true;
				// 第一次启动延迟4.5秒
				handler.removeCallbacks(task);
				handler.postDelayed(task, 4500l);
			}
		}
	}

	public void start() {
		if (topBannerView != null && !isRunning) {
			isRunning = true;
			// Removing the pending task first keeps only one tick chain queued.
			handler.removeCallbacks(task);
			handler.postDelayed(task, DELAY_TIME);
		}
	}

	public void start(TopBannerView banner) {
		if (banner != null) {
			if(!banner.needCarousel()){
				return;
			}
			if (this.topBannerView == null
					|| this.topBannerView != banner) {
				this.topBannerView = banner;
			}
			start();
		}
	}

	public void stop() {
		isRunning = false;
		handler.removeCallbacks(task);
	}

	public void destroy() {
		stop();
		topBannerView = null;
		tools = null;
	}

	private class Task implements Runnable {

		@Override
		public void run() {
			if (topBannerView != null) {
				topBannerView.carousel();
				handler.postDelayed(task, DELAY_TIME);
			}
		}

	}
}
