/*
 * Lays out one CheckBox per SportsItemBean in a grid of four columns and tracks each bean's isLike
 * flag. setData builds the children and checks beans found in the list from setLoveSports, so that
 * list must be set first to have any effect. onMeasure derives the height from the row count and
 * fixes the cell width once; onLayout labels and places each child. A click flips isLike unless
 * setNoCheck(true) is in force, then notifies the callback, and getLikeIds and getLoveSports read
 * the flags back.
 */
package com.obrinor.app.business.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obrinor.app.model.SportsItemBean;
import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class SportsContainerView extends ViewGroup {
	private static final int HEIGHTSPACE = 16;

	private List<SportsItemBean> lsSports = null;
	private ISportsCallBack iCallback=null;
	private Context context;
	private int viewResId;
	private boolean noCheck;
	private List<SportsItemBean> loveSports;
	
	public SportsContainerView(Context context) {
		super(context);
		this.context = context;
	}

	public SportsContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SportsContainerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Rebuilds the children from scratch with one CheckBox per bean, in list order, each listener
	 * bound to its index. A bean found in the love list by List.contains, so by its equals, gets
	 * isLike set and its box checked; other beans keep their flag.
	 */
	public void setData(List<SportsItemBean> lsSports, int viewResID,
			ISportsCallBack iCallback) {
		this.removeAllViews();
		this.lsSports = lsSports;
		this.viewResId = viewResID;
		this.iCallback=iCallback;
		for (int i = 0; i < lsSports.size(); i++) {
			SportsItemBean itemBean = lsSports.get(i);
			CheckBox view = (CheckBox) LayoutInflater.from(context).inflate(
					viewResId, null);
			view.setOnClickListener(new ViewOnClick(i));
			if(loveSports!=null && loveSports.contains(itemBean)){
				itemBean.isLike=true;
				view.setChecked(true);
			}
			this.addView(view);
		}
	}

	int singleW;
	int space;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measure Width
		int width = measureWidth(widthMeasureSpec);
		// Measure Height
		measureHeight(heightMeasureSpec);
		
		// Measure Children
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int height = 0;
		// Rows are the child count divided by four, rounded up: 9 children give a = 2 and b = 1,
		// so 3 rows and a height of 3 * childHeight + 3 * 16 pixels, plus the top margin.
		if (getChildCount() > 0) {
			// 计算行数
			int a = getChildCount() / 4;
			int b = getChildCount() % 4;
			// 如果余数不为0，行数+1
			if (b != 0) {
				a++;
			}
			// 计算总高度
			height = (a * getChildAt(0).getMeasuredHeight())
					+ (a * HEIGHTSPACE);

			// 计算marigin高度
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) this
					.getLayoutParams();
			height += p.topMargin;
		}

		this.setMeasuredDimension(width, height);
		measureWidth=width;
		// The cell width is worked out only on the first measure: with a width of 1080 and a space
		// of 30 pixels, singleW is (1080 - 90) / 4 = 247.
		if(singleW==0){
			space=DisplayUtil.dip2px(10);
		   singleW=(width-space*3)/4;
		}
	}

	private int measureWidth(int pWidthMeasureSpec) {
		int result = 0;
		int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			result = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			result = widthSize;
			break;
		default:
			break;
		}
		return result;
	}

	private int measureHeight(int pHeightMeasureSpec) {
		int result = 0;
		int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);

		switch (heightMode) {
		case MeasureSpec.EXACTLY:
			result = heightSize;
			break;
		case MeasureSpec.AT_MOST:
			result = heightSize;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Width from the last onMeasure, reused by onLayout once it knows where the last row ends.
	 */
	private int measureWidth;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int startLeft = 0;
		int startTop = 0;
		int singl_width=0;
		int singl_height=0;
		for (int i = 0; i < getChildCount(); i++) {
			View childView = this.getChildAt(i);
			// 重新设置该控件的显示
			((CheckBox) childView).setText(lsSports.get(i).typeName);
			// 这里获取的是控件的对应行和排。初始化后从0排，设置left和top的时候按照布局是横向顺序布局
			int tcount = i / 4;
			int lcount = i % 4;
			// 获取当前类的宽高
			singl_width =  singleW;
			singl_height = childView.getMeasuredHeight();
			int evenSpace = (getWidth() - singl_width * 4) / 3;

			if (lcount == 0)
				startLeft = 0;

			// Row tops step by child height plus HEIGHTSPACE: with children 100 pixels tall, the
			// third row (tcount 2) starts at 232.
			if (tcount > 0)
				startTop = (singl_height + HEIGHTSPACE) * tcount;

			// The child goes in column i % 4 and row i / 4, so x = column * (space + singleW).
			childView.layout(startLeft + lcount *(space+ singl_width), startTop,
					startLeft + lcount * (space+singl_width) + singl_width, startTop
							+ singl_height);
		}
		if(measureWidth!=0)
			setMeasuredDimension(measureWidth, startTop+singl_height);
	}

	public void setNoCheck(boolean noCheck) {
		this.noCheck = noCheck;
	}
	
	public void setLoveSports(List<SportsItemBean> loveSports) {
		this.loveSports = loveSports;
	}
	

	class ViewOnClick implements OnClickListener {
		private int postion;

		ViewOnClick(int postion) {
			this.postion=postion;
		}

		@Override
		public void onClick(View v) {
			CheckBox chek = (CheckBox) v;
			// A CheckBox flips its own checked state before this listener runs. In no-check mode
			// the box is set back to the bean's flag; otherwise the flag is flipped to match the
			// box.
			if (noCheck) {
				if (v instanceof CheckBox) {
					((CheckBox) v).setChecked(lsSports.get(postion).isLike);
				}
			} else
				lsSports.get(postion).isLike = !lsSports.get(postion).isLike;

			if (iCallback != null)
				iCallback.onItemClickCallBack(postion);

		}
	}

	/**
	 * Joins the ids of liked beans, each followed by a comma, so liked ids 3 and 7 give "3,7,".
	 * The result is empty when setData never ran or nothing is liked.
	 */
	public String getLikeIds(){
		String s;
		StringBuilder sbuilder1 = new StringBuilder();
		if (lsSports == null)
			s = "";
		else {
			for (int i = 0; i < lsSports.size(); i++) {
				SportsItemBean temp1 = lsSports.get(i);
				if (temp1.isLike) {
					sbuilder1.append(temp1.getId());
					sbuilder1.append(",");
				}
			}
			s = sbuilder1.toString();
		}
		
		return s;
	}
	
	/**
	 * setData must have run first, since lsSports is read here without a null check; each call
	 * builds a new list.
	 */
	public List<SportsItemBean> getLoveSports(){
		List<SportsItemBean> loveSports=new ArrayList<>();
		for (int i = 0; i < lsSports.size(); i++) {
			SportsItemBean temp1 = lsSports.get(i);
			if (temp1.isLike) {
				loveSports.add(temp1);
			}
		}
		return loveSports;
	}
	
	public interface ISportsCallBack {
		void onItemClickCallBack(int position);
	}
}
