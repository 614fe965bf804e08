/*
 * Shows a camera screen whose shutter, flash menu and front/back switch all drive the shared
 * CameraHelper singleton. Views are bound in onInitViews and wired in initListeners. The helper
 * captures the photo and hands back the saved file path through the preview's TakePictureCallback.
 * Depending on the photo_num extra read in onIntent, that path either opens the photo edit screen
 * through UIHelper or is returned to the caller as an ImageItem result. The camera is released in
 * onStop and the preview is restarted in onRestart.
 */
package com.obrinor.app.component.media.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.obrinor.app.R;
import com.obrinor.app.business.UIHelper;
import com.obrinor.app.business.base.BaseActivity;
import com.obrinor.app.model.ImageItem;
import com.obrinor.app.utils.DisplayUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class CameraActivity extends BaseActivity {

	private CameraPreview preview;
	private ImageView takeBtn,flashModeImg,switchCamImg;
	private RadioGroup flashModeRG;
	private FrameLayout bottomLayout;
	private CameraHelper cameraHelper;
	/**
	 * Count passed in as the photo_num extra; below 1 a captured photo goes to the edit screen,
	 * otherwise it is returned as the activity result.
	 */
	private int selectedPhotosNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_camera);
	}

	@Override
	protected void onIntent(Intent intent) {
		super.onIntent(intent);
		// A missing extra yields 0, which sends captures to the edit screen.
		selectedPhotosNum = intent.getIntExtra("photo_num", 0);
	}

	@Override
	protected void onInitViews() {

		preview    = (CameraPreview)findViewById(R.id.camera_preview);
		takeBtn    = (ImageView)findViewById(R.id.take_pic_btn);
		flashModeImg = (ImageView)findViewById(R.id.flash_state_img);
		flashModeRG  = (RadioGroup)findViewById(R.id.rg_flash_layout);
		switchCamImg = (ImageView)findViewById(R.id.switch_camera_img);
		bottomLayout = (FrameLayout)findViewById(R.id.bottom);
		// The bottom bar starts one screen width below the top of its parent, so the space above
		// it is as tall as the screen is wide, matching the screen-width square photo CameraHelper
		// crops in portrait. The cast assumes the parent is a RelativeLayout.
		if (bottomLayout.getLayoutParams() != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomLayout.getLayoutParams();
			lp.topMargin = DisplayUtil.getScreenWidth();
			bottomLayout.setLayoutParams(lp);
		}
		// getInstance returns one static instance, so its camera and flash state are shared with
		// every other caller.
		cameraHelper = CameraHelper.getInstance();

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		preview.setTakePictureCallback(new CameraPreview.TakePictureCallback() {
			@Override
			public void onTakePictureComplete(String picturePath) {
				ImageItem imageItem = new ImageItem(picturePath);
				// With no photos reported as selected, this activity stays open and the edit
				// screen is started; otherwise the item is returned under image_item and this
				// screen closes.
				if (selectedPhotosNum<1) {
					UIHelper.goPhotoEdtAty(activity, imageItem);
				}else{
					Intent data = new Intent();
					data.putExtra("image_item",imageItem);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		//点击拍照
		takeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The helper ignores taps while no preview is running, so repeated taps during
				// saving start at most one capture.
				cameraHelper.doTakePicture();
			}
		});

		flashModeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Acts as a toggle: the flash menu slides in when it is hidden and slides out when
				// it is shown.
				playFlashModeAnim(flashModeRG.getVisibility() != View.VISIBLE);
			}
		});

		flashModeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// Any choice closes the menu and updates the icon; the helper skips the flash
				// change when no camera is open.
				playFlashModeAnim(false);
				switch (i) {
                    case R.id.rb_flash_auto:
                        flashModeImg.setImageResource(R.mipmap.btn_flash_automatic);
                        cameraHelper.setCameraFlashState(Camera.Parameters.FLASH_MODE_AUTO);
                        break;
                    case R.id.rb_flash_on:
                        flashModeImg.setImageResource(R.mipmap.btn_flash_open);
                        cameraHelper.setCameraFlashState(Camera.Parameters.FLASH_MODE_ON);
                        break;
                    case R.id.rb_flash_off:
                        flashModeImg.setImageResource(R.mipmap.btn_flash_close);
                        cameraHelper.setCameraFlashState(Camera.Parameters.FLASH_MODE_OFF);
                        break;
                }
			}
		});

		switchCamImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The facing the helper returns decides the icon, not the facing requested, so a
				// switch that cannot open the front camera keeps the flash icon visible.
				int cameraFacing = cameraHelper.switchCamera();
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					flashModeImg.setVisibility(View.INVISIBLE);
				}else{
					flashModeImg.setVisibility(View.VISIBLE);
				}
			}
		});

		findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Slides the flash RadioGroup horizontally over 500 ms with deceleration. Showing first moves
	 * it left by its own width, then animates translationX from -rgWidth to imgWidth; with rgWidth
	 * 300 and imgWidth 60 it moves from -300 to 60. Hiding runs the reverse. Visibility is turned
	 * on at the start when showing, but turned off only at the end when hiding, so the group stays
	 * visible while it slides out.
	 */
	private void playFlashModeAnim(boolean show){
		final int rgWidth = flashModeRG.getWidth();
		final int imgWidth = flashModeImg.getWidth();
		ObjectAnimator animator1;
		AnimatorSet set = new AnimatorSet();
		if (show) {
			ViewHelper.setX(flashModeRG, -rgWidth);
			animator1 = ObjectAnimator.ofFloat(flashModeRG, "translationX", -rgWidth, imgWidth);
			set.play(animator1);
		} else {
			animator1 = ObjectAnimator.ofFloat(flashModeRG, "translationX", imgWidth, -rgWidth);
			set.play(animator1);
		}
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {
				if (show) {
					flashModeRG.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationCancel(Animator animator) {

			}

			@Override
			public void onAnimationEnd(Animator animator) {
				if (show) {
					flashModeRG.setVisibility(View.VISIBLE);
				} else {
					flashModeRG.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animator) {

			}
		});
		set.setDuration(500).setInterpolator(new DecelerateInterpolator());
		set.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases the camera whenever the screen leaves view; the helper then holds no camera
		// until one is opened again.
		cameraHelper.doStopCamera();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		flashModeImg.setVisibility(View.VISIBLE);
		// The flash icon is made visible and the selection goes back to auto, because the camera
		// may have been switched or released while the screen was stopped.
		flashModeRG.check(R.id.rb_flash_auto);
		cameraHelper.doStartPreview();
	}
}
