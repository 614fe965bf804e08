/*
 * Builds and shows a list of text menu rows. The Builder inflates one TextView per item, puts a
 * divider before each row that is not counted as the first, and hands the views to the dialog in
 * create. onCreate then fills the container with those views. A row click runs its callback and
 * then dismisses the dialog held in the static menuDialog, which is the most recently created one.
 * menuCount is also static and is reset to zero only in onCreate.
 */
package com.obrinor.app.component.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrinor.app.R;
import com.obrinor.app.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order is
		// needed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog_menu_view);
		menuContainer=(LinearLayout) findViewById(R.id.menu_container);
		menuCount=0;
		// Clears the container so the rows are added only once each time onCreate runs.
		menuContainer.removeAllViews();
		if(listviews!=null)
		{
			for(View itme:listviews)
			{
				menuContainer.addView(itme);
			}
		}
	}
	private static MenuDialog menuDialog=null;
	private static int menuCount=0;
	private static LinearLayout menuContainer;
	private List<View> listviews=null;
	/**
	 * Private, so dialogs are created only through Builder.create.
	 */
	private MenuDialog(Context context) {
		super(context);
	}
	private void setChildViews(List<View> lsViews)
	{
		listviews=lsViews;
	}
	
	public static class Builder 
	{
		private Context context;
		private LayoutInflater inflaer=null;
		private List<View> listViews=null;
		public Builder(Context context)
		{
			this.context=context;
			inflaer=LayoutInflater.from(context);
			listViews=new ArrayList<View>();
		}
		public Builder addItem(String title,IMenuItemClk menuclk)
		{
			return addItem(title, menuclk, false);
		}
		public Builder addItem(String title,final IMenuItemClk menuclk,boolean standItem)
		{
			TextView tvview=(TextView) inflaer.inflate(R.layout.layout_dialog_menu_item, null);
			if(tvview!=null)
			{
				// Rows built with standItem true get red text; all other rows get black text.
				tvview.setTextColor(context.getResources().getColor(standItem?R.color.color_red:R.color.text_black));
				tvview.setText(title);
				if(menuclk!=null)
				{
					tvview.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v)
						{
							// The callback runs before the dismiss, so it executes while the
							// dialog is still showing.
							menuclk.onMenuItemclk();
							if(menuDialog!=null)
							{
								menuDialog.dismiss();
							}
						}
					});
				}
				// Because the counter is static, whether this row gets a divider also depends on
				// rows added since the last onCreate.
				if(menuCount!=0)
				{
					listViews.add(getDividerView());
				}
				listViews.add(tvview);
				menuCount++;
			}
			return this;
		}
		public View getDividerView()
		{
			TextView tvdivider=new TextView(context);
			// A bar 1.2 dp tall converted to pixels, spanning the full width with no text.
			int height=DisplayUtil.dip2px(1.2f);
			LinearLayout.LayoutParams parma=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			tvdivider.setLayoutParams(parma);
			return tvdivider;
		}
		public MenuDialog create()
		{
			// Replaces the static reference, so row clicks from any builder dismiss this newest
			// dialog.
			menuDialog=new MenuDialog(context);
			menuDialog.setChildViews(listViews);
			return menuDialog;
		}
		/**
		 * True only when no rows, and therefore no dividers, have been added.
		 */
		public boolean isEmpty()
		{
			if(listViews.size()>0)
			{
				return false;
			}
			return true;
		}
	}
	public static interface IMenuItemClk
	{
		void onMenuItemclk();
	}
	public static interface IDialogDismiss 
	{
		void dismiss();
	}
	public void setOnDismiss(final IDialogDismiss dismiss)
	{
		// Replaces any dismiss listener already set on the dialog with one that forwards to the
		// given callback.
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				dismiss.dismiss();
			}
		});
	}

	
}
