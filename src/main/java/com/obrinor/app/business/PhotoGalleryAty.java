/*
 * Shows a full-screen pager of zoomable photos, fed either by the pictures of one FeedItem
 * (TYPE_GALLERY_IN_FEED) or by a NetPhoto list taken from the intent or popped from a static
 * hand-off stack. onIntent copies the extras into fields that onInitViews, onLoad, the listeners
 * and VpAdapter read later, so it has to run before them. When a ViewInfo for the source thumbnail
 * is passed, the first primary page grows out of the thumbnail's bounds and shrinks back into a
 * thumbnail on exit; without one the whole root view scales in and out around its center. Praise,
 * collect, delete and complaint go through FeedOperateUtils callbacks that update currentItem,
 * copy the new state to matching items and post EventBus events.
 */
package com.obrinor.app.business;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.business.share.ShareDialog;
import com.obrinor.app.component.photoview.OnPhotoTapListener;
import com.obrinor.app.component.photoview.PhotoDraweeView;
import com.obrinor.app.component.whilepicker.popup.BottomOperatePopup;
import com.obrinor.app.component.widget.ITabLayout;
import com.obrinor.app.component.widget.IViewPager;
import com.obrinor.app.event.FeedEvent;
import com.obrinor.app.event.PraisedEvent;
import com.obrinor.app.model.NetPhoto;
import com.obrinor.app.model.ViewInfo;
import com.obrinor.app.model.feed.FeedItem;
import com.obrinor.app.model.feed.PicInfo;
import com.obrinor.app.net.listener.HttpDataCallback;
import com.obrinor.app.utils.DisplayUtil;
import com.obrinor.app.utils.FeedOperateUtils;
import com.obrinor.app.utils.FileUtils;
import com.obrinor.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/** 
 * @Description: 图片手势缩放查看器
 */
public class PhotoGalleryAty extends BaseActivity implements View.OnClickListener{
	/**
	 * Marker value for showType that selects the feed-pictures mode; any other value, including
	 * the default 0, makes the pager use the items list.
	 */
	public static final int TYPE_GALLERY_IN_FEED = 0x222;
	private VpAdapter vpAdapter;
	private IViewPager viewPager;
	/**
	 * Preview size for list mode: 0 loads the thumbnail URL as the preview, any other value the
	 * bmiddle URL; the large URL is always loaded as the full image.
	 */
	private int imgLevel = 1;
	/**该页面显示item 的集合*/
	private ArrayList<NetPhoto> items;
	/**
	 * Index of the page on screen; the exit animation compares it with
	 * viewInfo.getPositionInParent() and uses it to look up the source child view.
	 */
	private int currentPosition;
	private int showType;
	/**
	 * When true the toolbar and bottom bar are hidden, the praise, comment and save listeners are
	 * not set, a tap closes the screen and a long press opens the share/save menu.
	 */
	private boolean noOperate;
	private NetPhoto currentItem;
	private BottomOperatePopup popup;
	/**
	 * True when the current photo's feed id is greater than 0; gates the title and praise updates
	 * and the complaint entry in the long-press menu.
	 */
	private boolean isRealFeed;
	private FeedItem containerFeedItem;
	private ImageView ivSave;
	private int defaultResId;
	private TextView commentTv, titleTv, praisedTv;
	private ImageView praisedImg;
	private View praisedLayout;
	private ShareDialog shareDialog;
	/**
	 * Static hand-off stack: a caller pushes a list through getItemsStatckInstance() and onIntent
	 * pops one list when the intent carries no "photos" extra.
	 */
	private static Stack<ArrayList<NetPhoto>> itemMap;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_pic_vp);
		// Without source-view info there is no per-photo enter animation, so the whole layout
		// scales up from 0 to 1 around its center instead.
		if (viewInfo == null) {
			ScaleBig(this, null);
		}
	}
	
	@Override
	protected void onIntent(Intent intent) {
		super.onIntent(intent);
		viewInfo = intent.getParcelableExtra("view_info");
		// An explicit "photos" extra wins over the stack; a popped list is written back into the
		// intent so a later onIntent with the same intent reads it from the extras instead of
		// popping another list.
		if (intent.getParcelableArrayListExtra("photos") != null) {
			items = intent.getParcelableArrayListExtra("photos");
		} else {
			if (itemMap != null && !itemMap.isEmpty()) {
				items = itemMap.pop();
				intent.putParcelableArrayListExtra("photos", items);
			}
		}
		currentItem = intent.getParcelableExtra("current_item");
		imgLevel = intent.getIntExtra("img_level", 1);
		noOperate = intent.getBooleanExtra("no_operate", false);//查看原图的不做任何操作，对应菜单也不显示
		defaultResId = intent.getIntExtra("default_res_id",0);
		containerFeedItem = (FeedItem) intent.getSerializableExtra("feed_item");
		showType = intent.getIntExtra("type", 0);
		currentPosition = intent.getIntExtra("current_position", 0);
	}
	
	@Override
	protected void onInitViews() {
		viewPager = (IViewPager) findViewById(R.id.vp_container);
		titleTv = (TextView) findViewById(R.id.title_tv);
		ivSave = (ImageView) findViewById(R.id.iv_save);
		commentTv = (TextView) findViewById(R.id.comment_tv);
		praisedTv = (TextView) findViewById(R.id.praised_tv);
		praisedLayout = findViewById(R.id.praised_layout);
		praisedImg = (ImageView) findViewById(R.id.praised_img);
		// With viewInfo present the pager is made visible only in runEnterAnimation, after the
		// first page has been placed over the source thumbnail.
		if (viewInfo == null) {
			viewPager.setVisibility(View.VISIBLE);
		}
		if (noOperate) {
			titleTv.setVisibility(View.INVISIBLE);
			ivSave.setVisibility(View.INVISIBLE);
			commentTv.setVisibility(View.INVISIBLE);
			praisedLayout.setVisibility(View.INVISIBLE);
			findViewById(R.id.toolbar_imgv_more).setVisibility(View.INVISIBLE);
			findViewById(R.id.toolbar_imgv_nav).setVisibility(View.INVISIBLE);
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		vpAdapter = new VpAdapter();
		viewPager.setAdapter(vpAdapter);
		// Feed mode: pages come from containerFeedItem.getPicInfo(), so containerFeedItem must be
		// non-null here, and the listener only tracks the position.
		if (this.showType == TYPE_GALLERY_IN_FEED) {
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			// The dot indicator is built only for two or more pictures, one 5dp selector dot per
			// picture as a custom tab view, and is added to the root at bottom center, 20dp above
			// the edge; the cast means the layout root must be a FrameLayout.
			if (containerFeedItem.getPicInfo() != null && containerFeedItem.getPicInfo().size() > 1) {
				int len = containerFeedItem.getPicInfo().size();
				indicatorTabLayout = new ITabLayout(this, null, R.attr.tabLayoutIndicatorStyle);
				indicatorTabLayout.removeAllTabs();
				for (int i = 0; i < len; i++) {
					View view = new View(this);
					view.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dip2px(5), DisplayUtil.dip2px(5)));
					view.setBackgroundResource(R.drawable.selector_gallery_indicator_circle);
					indicatorTabLayout.addTab(indicatorTabLayout.newTab().setCustomView(view));
				}
				indicatorTabLayout.setupWithViewPager(viewPager, false);
				FrameLayout frameLayout = (FrameLayout) getRootView(this);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				lp.bottomMargin = DisplayUtil.dip2px(20);
				frameLayout.addView(indicatorTabLayout, lp);
			}
			// Jumps to the "current_position" extra, default 0.
			viewPager.setCurrentItem(currentPosition);
		} else {
			// List mode: each selection refreshes currentPosition, currentItem and isRealFeed, and
			// for real feeds also the title time and praise state.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
					NetPhoto netPhoto = items.get(position);
					isRealFeed = netPhoto.getFeedId() > 0 ? true : false;
					if (isRealFeed) {
						titleTv.setText(netPhoto.getShowTime());
						updatePraisedState(netPhoto);
					}
					if (currentItem == null || currentItem != netPhoto) {
						currentItem = netPhoto;
					}
				}
				
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
			// Initial selection for list mode: with a current item its index is looked up in
			// items; without one the first photo becomes current and the position keeps its extra
			// value.
			if (this.items != null && items.size() > 0) {
				if (currentItem != null) {
					isRealFeed = currentItem.getFeedId() > 0 ? true : false;
					if (isRealFeed) {
						currentPosition = items.indexOf(currentItem);
						viewPager.setCurrentItem(currentPosition);
						// ViewPager does not call onPageSelected when the requested page equals
						// the current one, so for index 0 the title and praise views are filled
						// here directly.
						if (currentPosition == 0) {
							titleTv.setText(currentItem.getShowTime());
							updatePraisedState(currentItem);
						}
					}
				} else {
					currentItem = items.get(0);
					isRealFeed = currentItem.getFeedId() > 0 ? true : false;
				}
			}
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// In noOperate mode only the nav and more buttons get click handling; praise, comment and
		// save stay unbound.
		if (!noOperate) {
			praisedLayout.setOnClickListener(this);
			commentTv.setOnClickListener(this);
			ivSave.setOnClickListener(this);
		}
		findViewById(R.id.toolbar_imgv_nav).setOnClickListener(this);
		findViewById(R.id.toolbar_imgv_more).setOnClickListener(this);
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_imgv_nav:
			finishOwn();
			break;
		case R.id.toolbar_imgv_more:
		// The popup is created once and reused; the menu always starts with the collect entry and
		// adds complaint only when the creator id differs from the logged-in user's id.
		if (popup == null) {
			popup = new BottomOperatePopup(activity);
		}
		List<Integer> items = new ArrayList<Integer>();
		items.add(R.string.default_collection);
		if (currentItem.getCreatorId() != loginUser.getId()) {
			items.add(R.string.default_complaint);
		}
		stringids = items.toArray(new Integer[items.size()]);
		// The first entry is switched to "cancel collect" when the photo is already collected, so
		// the same slot toggles.
		stringids[0] = currentItem.isCollected() ? R.string.cancel_collect : R.string.default_collection;
		popup.show(stringids, new BottomOperateItemClick(), R.string.default_delete, R.string.cancel_collect);
		break;
		case R.id.iv_save:
			if (currentItem != null) {
				FileUtils.saveImg(activity, currentItem.getPicInfo().getLarge().getUrl());
			}
			break;
		case R.id.praised_layout:
			// Toggles the praise on the server; onStart disables the tapped view so repeat taps
			// are ignored until onFinish enables it again.
			FeedOperateUtils.praised(currentItem.getFeedId(), new HttpDataCallback<String>() {
				
				@Override
				public void onStart() {
					v.setEnabled(false);
					showLoadingDialog("");
				}
				
				@Override
				public void onSuccess(String data) {
					// Local state flips by one on success, e.g. 4 and not praised becomes 5 and
					// praised; the change is then copied to sibling items and broadcast as a
					// PraisedEvent.
					if (currentItem.isPraised()) {
						currentItem.setPraisedNum(currentItem.getPraisedNum() - 1);
						currentItem.setPraised(false);
					} else {
						currentItem.setPraisedNum(currentItem.getPraisedNum() + 1);
						currentItem.setPraised(true);
					}
					updatePraisedState(currentItem);
					refreshCommItem(currentItem);
					EventBus.getDefault().post(new PraisedEvent(currentItem.isPraised(), 1, currentItem.getFeedId()));
				}
				
				@Override
				public void onFinish() {
					v.setEnabled(true);
					dismissLoadingDialog();
				}
				
				@Override
				public void onFailure(int statusCode, String message) {
					showEdnToast(message);
				}
			});
			break;
		case R.id.comment_tv:
			MobclickAgent.onEvent(activity, "feed_comment_click");
			if (currentItem != null) {
				UIHelper.goFeedDetailAty(activity, currentItem.getFeedId(), 1);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies collect and praise state to every item with the same feed id, since several photos
	 * can belong to one feed and each page reads its own NetPhoto.
	 */
	private void refreshCommItem(NetPhoto currentItem) {
		for (NetPhoto netPhoto : items) {
			if (netPhoto.getFeedId() == currentItem.getFeedId()) {
				netPhoto.setCollected(currentItem.isCollected());
				netPhoto.setPraisedNum(currentItem.getPraisedNum());
				netPhoto.setPraised(currentItem.isPraised());
			}
		}
	}
	
	private void updatePraisedState(NetPhoto netPhoto) {
		// Zero or negative counts show the plain "赞" label; positive counts are formatted by
		// StringUtils.formatFeedNum.
		praisedTv.setText(netPhoto.getPraisedNum() <= 0 ? "赞" : StringUtils.formatFeedNum(netPhoto.getPraisedNum()));
		praisedTv.setTextColor(getResources().getColor(netPhoto.isPraised() ? R.color.text_yellow : R.color.white));
		praisedLayout.setSelected(netPhoto.isPraised());
		praisedImg.setSelected(netPhoto.isPraised());
	}
	
	/**
	 * Pivot type 2 is Animation.RELATIVE_TO_PARENT, so the 0.5/0.5 pivot is the parent's center;
	 * fillAfter keeps the full-size end state after the 300ms run.
	 */
	public Animation ScaleBig(Interpolator interpolator) {
		ScaleAnimation scaleAnim = new ScaleAnimation(0.0F, 1.0F, 0.0F,
				1.0F, 2, 0.5F, 2, 0.5F);
		if (interpolator != null) {
			scaleAnim.setInterpolator(interpolator);
		}
		scaleAnim.setFillAfter(true);
		scaleAnim.setDuration(300);
		return scaleAnim;
	}

	/**
	 * Reverse of ScaleBig: shrinks from full size to 0 around the parent's center and holds the
	 * empty end state.
	 */
	public static Animation ScaleSmall(Interpolator interpolator) {
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0F, 0.0F, 1.0F,
				0.0F, 2, 0.5F, 2, 0.5F);
		if (interpolator != null) {
			scaleAnim.setInterpolator(interpolator);
		}
		scaleAnim.setFillAfter(true);
		scaleAnim.setDuration(300);
		return scaleAnim;
	}

	/**
	 * Applies the scale-up to the root of this activity's layout; the duration and fill repeat the
	 * values ScaleBig(Interpolator) already set.
	 */
	public void ScaleBig(Activity activity, Interpolator interpolator) {
		Animation anim = ScaleBig(interpolator);
		anim.setDuration(300);
		anim.setFillAfter(true);
		getRootView(activity).setAnimation(anim);
		getRootView(activity).startAnimation(anim);
	}

	/**
	 * First child of the android.R.id.content frame, i.e. the root inflated from aty_pic_vp.
	 */
	public View getRootView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
	}

	/**
	 * At the end of the shrink, super.finish() is called directly, because the overridden finish()
	 * would start this scale-down again instead of closing.
	 */
	public void ScaleSmall(Activity activity, Interpolator interpolator) {
		Animation anim = ScaleSmall(interpolator);
		anim.setDuration(300);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PhotoGalleryAty.super.finish();

			}
		});
		anim.setFillAfter(true);
		getRootView(activity).setAnimation(anim);
		getRootView(activity).startAnimation(anim);
	}
	
	/**
	 * Back and the nav button both go through runExitAnimation, which picks the right exit for the
	 * presence of viewInfo.
	 */
	@Override
	public void onBackPressed() {
		runExitAnimation();
	}
	
	public void finishOwn() {
		runExitAnimation();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the static container so the static field no longer references the caller's view
		// hierarchy once this screen is gone.
		viewContainer = null;
		super.onDestroy();
	}
	
	/**
	 * Without viewInfo the real finish is deferred to the end of the scale-down; with it,
	 * runExitAnimation has already played its animation, so the activity closes at once.
	 */
	@Override
	public void finish() {
		if (viewInfo == null) {
			ScaleSmall(this, null);
		} else {
			super.finish();
		}
	}
	
	/**
	 * Creates the shared stack lazily on first use; callers push a list here before starting this
	 * activity without a "photos" extra.
	 */
	public static Stack<ArrayList<NetPhoto>> getItemsStatckInstance() {
		if (itemMap == null) {
			itemMap = new Stack<ArrayList<NetPhoto>>();
		}
		return itemMap;
	}
	
	/**
	 * Holds the list or RecyclerView with the source thumbnails; getChildView reads it when the
	 * exit animation targets a page other than the one opened.
	 */
	public static void setViewContainer(ViewGroup viewContainer) {
		PhotoGalleryAty.viewContainer = viewContainer;
	}
	
	/*-----------------点击图片弹出菜单----------------------*/
	
	Integer[] stringids;
	/**
	 * Handles string ids from both the more-menu in onClick and the long-press menu in VpAdapter.
	 */
	private class BottomOperateItemClick implements BottomOperatePopup.ItemClickListener {

		@Override
		public void onItemClick(int stringId) {
			switch (stringId) {
			case R.string.default_save:
				PhotoDraweeView view = (PhotoDraweeView) vpAdapter.getPrimaryItem();
				if (view != null) {
					// A failed load saves the placeholder resource as a timestamped .jpg in the
					// disk picture dir; success is judged only by the written file having a
					// non-zero length.
					if (view.isLoadFaile()) {
						String imgPath = FileUtils.getDiskPicDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
						FileUtils.saveBitmap(BitmapFactory.decodeResource(getResources(), view.getDefaultResId()), imgPath);
						showEdnToast(new File(imgPath).length() == 0 ? "照片保存失败" : "照片保存成功");
					} else {
						// currentItem's large URL is preferred; in feed mode without one, the
						// picture at currentPosition is saved.
						if (currentItem != null) {
							FileUtils.saveImg(activity, currentItem.getPicInfo().getLarge().getUrl());
						} else if (showType == TYPE_GALLERY_IN_FEED){
							FileUtils.saveImg(activity, containerFeedItem.getPicInfo().get(currentPosition).getLarge().getUrl());
						}
					}
				}
				break;
			case R.string.default_share:
				PhotoDraweeView pView = (PhotoDraweeView) vpAdapter.getPrimaryItem();
				if (pView != null) {
					String imgUrl = "";
					// Sharing needs a loaded image and a source for the URL; otherwise the handler
					// returns without showing anything.
					if (showType == TYPE_GALLERY_IN_FEED) {
						if (pView.isLoadFaile() || containerFeedItem == null) {
							return;
						}
						imgUrl = containerFeedItem.getPicInfo().get(currentPosition).getLarge().getUrl();
					} else {
						if (pView.isLoadFaile() || currentItem == null) {
							return;
						}
						imgUrl = currentItem.getPicInfo().getLarge().getUrl();
					}
					// The dialog and its content type 18 are set up once; only the image URL is
					// refreshed on each share.
					if (shareDialog == null) {
						shareDialog = new ShareDialog(activity, true);
						shareDialog.setShareContentType(18);
					}
					shareDialog.setFullShareInfo(null, null, null, imgUrl, -2);
					shareDialog.show();
				}
				break;
			case R.string.default_delete:
				UIHelper.showCenterDialogWithCancleCallback(activity, "确定删除这条动态吗？", null, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion runs only after the confirm button; on success the photo is
						// removed from items and the adapter is told to refresh, while the cancel
						// listener does nothing.
						FeedOperateUtils.delete(currentItem.getFeedId(), new HttpDataCallback<String>() {
							
							@Override
							public void onSuccess(String msg) {
								activity.showEdnToast("删除成功");
								items.remove(currentItem);
								vpAdapter.notifyDataSetChanged();
							}
							
							@Override
							public void onStart() {
								activity.showLoadingDialog("");
							}
							
							@Override
							public void onFinish() {
								activity.dismissLoadingDialog();
							}
							
							@Override
							public void onFailure(int statusCode, String message) {
								activity.showEdnToast(message);
							}
						});
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				}, true);
				break;
				case R.string.cancel_collect:
					// Passes 1 here to cancel the collection and 0 below to collect; on success
					// the local flag flips, sibling items are synced and a FeedEvent is posted.
					FeedOperateUtils.collection(currentItem.getFeedId(), 1, new HttpDataCallback<String>() {
						
						@Override
						public void onSuccess(String msg) {
							activity.showEdnToast("取消收藏成功");
							currentItem.setCollected(false);
							refreshCommItem(currentItem);
							EventBus.getDefault().post(new FeedEvent(currentItem.getFeedId(), FeedEvent.FeedOperateType.UN_COLLECTED));
						}
						
						@Override
						public void onStart() {
							activity.showLoadingDialog("");
						}
						
						@Override
						public void onFinish() {
							activity.dismissLoadingDialog();
						}
						
						@Override
						public void onFailure(int statusCode, String message) {
							activity.showEdnToast(message);
						}
					});
					break;
				case R.string.default_collection:
					FeedOperateUtils.collection(currentItem.getFeedId(), 0, new HttpDataCallback<String>() {
						
						@Override
						public void onSuccess(String msg) {
							activity.showEdnToast("收藏成功");
							currentItem.setCollected(true);
							refreshCommItem(currentItem);
							EventBus.getDefault().post(new FeedEvent(currentItem.getFeedId(), FeedEvent.FeedOperateType.COLLECTED));
						}
						
						@Override
						public void onStart() {
							activity.showLoadingDialog("");
						}
						
						@Override
						public void onFinish() {
							activity.dismissLoadingDialog();
						}
						
						@Override
						public void onFailure(int statusCode, String message) {
							activity.showEdnToast(message);
						}
					});
					break;
				case R.string.default_complaint:
					MobclickAgent.onEvent(activity, "feed_complain_click");
					// The complaint target is the feed item id in feed mode and the photo's feed
					// id otherwise; 5 is passed through as given.
					UIHelper.complaint(activity, showType == TYPE_GALLERY_IN_FEED ? containerFeedItem.getId() : currentItem.getFeedId(), 5);
					break;
			}
		}
	}
	
	/**
	 * Each page is a PhotoDraweeView added straight to the container and returned as its own key
	 * object, which is why isViewFromObject compares by identity.
	 */
	private class VpAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// Page count comes from the feed's picture list in feed mode and from items otherwise.
			return showType == TYPE_GALLERY_IN_FEED ? containerFeedItem.getPicInfo().size() : items.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				container.removeView((View) object);
			}
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// For the first primary page with viewInfo, waiting for pre-draw makes sure the view
			// has its size and screen location before prepareScene reads them; the listener
			// removes itself so the enter animation runs once, and returning true lets the frame
			// draw. Later calls only track the current page.
			if (mCurrentView == null && viewInfo != null) {
				mCurrentView = (PhotoDraweeView) object;
				mCurrentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						mCurrentView.getViewTreeObserver().removeOnPreDrawListener(this);
						prepareScene();
						runEnterAnimation();
						return true;
					}
				});
			} else {
				mCurrentView = (PhotoDraweeView) object;
			}
		}
		
		public View getPrimaryItem() {
			return mCurrentView;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			PhotoDraweeView view = new PhotoDraweeView(activity);
			// The placeholder resource is set only when a positive "default_res_id" extra was
			// given.
			if (defaultResId > 0) {
				view.setDefaultResId(defaultResId);
			}
			// setImage gets the preview URL first and the large URL second.
			if (showType == TYPE_GALLERY_IN_FEED) {
				PicInfo pic = containerFeedItem.getPicInfo().get(position);
				view.setImage(pic.getBmiddle().getUrl(), pic.getLarge().getUrl());
			} else {
				String url = "";
				switch (imgLevel) {
				case 0:
					url = items.get(position).getPicInfo().getThumbnail().getUrl();
					break;
					default:
					url = items.get(position).getPicInfo().getBmiddle().getUrl();
					break;
				}
				view.setImage(url, items.get(position).getPicInfo().getLarge().getUrl());
			}
			
			
			// A tap closes the screen in noOperate mode and otherwise opens the feed detail of the
			// page's photo.
			view.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if (noOperate) {
						finishOwn();
					} else {
						UIHelper.goFeedDetailAty(activity, items.get(position).getFeedId());
					}
				}
			});
			// Long-press menu: share only when the image loaded, save always, complaint only for
			// real feeds; returning false leaves the long click unconsumed.
			if (noOperate) {//图片显示详情页可以长按保存
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (popup == null) {
							popup = new BottomOperatePopup(activity);
						}
						List<Integer> items = new ArrayList<Integer>();
						if (!view.isLoadFaile()) {//加载失败不做分享操作
							items.add(R.string.default_share);
						}
						items.add(R.string.default_save);
						if (isRealFeed) {//如果冲单页进入没有动态则不会有举报和删除操作
							items.add(R.string.default_complaint);
						};
						stringids = items.toArray(new Integer[items.size()]);
						popup.show(stringids, new BottomOperateItemClick());
						return false;
					}
				});
			}
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return (View) view;
		}
	}
	
	/*-----------------点击图片弹出菜单结束----------------------*/
	
	/*-----------------点击图片进入详情页动画开始----------------------*/
	private PhotoDraweeView mCurrentView;
	@SuppressWarnings("deprecation")
	ViewInfo viewInfo;
	/**
	 * Scale and offset set by prepareScene; the exit animation reuses them to return the photo to
	 * the exact starting spot.
	 */
	float scaleX, scaleY;
	int deltaX, deltaY;
	/**
	 * Static, so a caller can set it before launching through setViewContainer.
	 */
	static ViewGroup viewContainer;
	DecelerateInterpolator interpolator;
	
	/**
	 * Shrinks and moves the page so the picture covers the source thumbnail. Example: thumbnail
	 * 200x200 at (100,400), view 1000 wide and 1800 tall at (0,0), image 2000x1500; fitted image
	 * height is 1500*1000/2000 = 750, so scaleX = 0.2 and scaleY = 200/750 ≈ 0.267, dh = 480,
	 * deltaX = 100 and deltaY = 400 - 0 - (480 - 200)/2 = 260.
	 */
	private void prepareScene() {
        int[] screenLocation = new int[2];
        scaleX = (float) viewInfo.getWidth() / mCurrentView.getWidth();
        // scaleY uses the image's height when fitted to the view width, not the view height, so
        // the picture itself, not the empty space around it, matches the thumbnail.
        scaleY = (float) viewInfo.getHeight() / ((mCurrentView.getImageHeight() * mCurrentView.getWidth() / mCurrentView.getImageWidth()));
        mCurrentView.setScaleX(scaleX);
        mCurrentView.setScaleY(scaleY);
        float dh = mCurrentView.getHeight() * scaleY;
        mCurrentView.getLocationOnScreen(screenLocation);
       deltaX =  viewInfo.getLeft() - screenLocation[0];
       deltaY = (int) (viewInfo.getTop() - screenLocation[1] - (dh - viewInfo.getHeight()) / 2);
        mCurrentView.setTranslationX(deltaX);
        mCurrentView.setTranslationY(deltaY);
    }
	
	@TargetApi(16)
	private void runEnterAnimation() {
		// The pager is shown only now, then the page animates back to scale 1 and zero translation
		// over 300ms.
		viewPager.setVisibility(View.VISIBLE);
		mCurrentView.animate().setDuration(300).setInterpolator(interpolator)
				.scaleX(1).scaleY(1)
				.translationX(0).translationY(0)
				.start();
	}
	
	ITabLayout indicatorTabLayout;
	/**执行退出动画*/
	@TargetApi(16)
	private void runExitAnimation() {
		//如果从图片所在父控件进入则无动画效果
		if (viewInfo == null) {
			finish();
		} else if (currentPosition == viewInfo.getPositionInParent()) {//获取源控件有动画效果
			mCurrentView.animate().setDuration(150)
			.setInterpolator(interpolator)
			.scaleX(scaleX).scaleY(scaleY)
			.translationX(deltaX).translationY(deltaY)
			.withStartAction(new Runnable() {
				@Override
				public void run() {
					if (indicatorTabLayout != null) {
						indicatorTabLayout.setVisibility(View.INVISIBLE);
					}
					getRootView(activity).setBackgroundColor(Color.TRANSPARENT);
				}
			})
			.withEndAction(new Runnable() {
				@Override
				public void run() {
					finish();
					overridePendingTransition(0, 0);
				}
			})
			.start();
		} else {//遍历 源控件进行动画操作
			// Exit onto another page's thumbnail: its view is looked up in viewContainer, and when
			// it is not found the screen closes without animation.
			int[] screenLocation = new int[2];
	        View view = getChildView(currentPosition);
	        if (view == null) {
				finish();
				return;
			}
	        int[] location = new int[2];
	        view.getLocationOnScreen(location);
	        int l = location[0];
	        int t = location[1];
	        int w = view.getWidth();
			int h = view.getHeight();
	        float scaleX = (float) w / mCurrentView.getWidth();
	        float scaleY = (float) h / ((mCurrentView.getImageHeight() * mCurrentView.getWidth() / mCurrentView.getImageWidth()));
	        // The target scale is applied briefly so the measured screen location includes it, as
	        // in prepareScene, then reset to 1 so the animation starts from full size.
	        mCurrentView.setScaleX(scaleX);
	        mCurrentView.setScaleY(scaleY);
	        float dh = mCurrentView.getHeight() * scaleY;
	        mCurrentView.getLocationOnScreen(screenLocation);
	        int deltaX = l - screenLocation[0];
	        int deltaY = (int) (t - screenLocation[1] - (dh - h) / 2);
			mCurrentView.setScaleX(1);
			mCurrentView.setScaleY(1);
			mCurrentView.animate().setDuration(150).setInterpolator(interpolator).scaleX(scaleX)
					.scaleY(scaleY).translationX(deltaX)
					.translationY(deltaY).withStartAction(new Runnable() {
						@Override
						public void run() {
							if (indicatorTabLayout != null) {
								indicatorTabLayout.setVisibility(View.INVISIBLE);
							}
							getRootView(activity).setBackgroundColor(Color.TRANSPARENT);
						}
					}).withEndAction(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							finish();
							overridePendingTransition(0, 0);
						}
					}).start();
		}
	}
	
	public View getChildView(int position) {
		// A RecyclerView's layout manager is asked for the view at that adapter position, which is
		// null when the view is not laid out; any other ViewGroup is indexed as if child index
		// equals position.
		return viewContainer instanceof RecyclerView ? ((RecyclerView) viewContainer).getLayoutManager().findViewByPosition(position) : viewContainer.getChildAt(position);
	}
	
	/*-----------------点击图片进入详情页动画结束----------------------*/
}
