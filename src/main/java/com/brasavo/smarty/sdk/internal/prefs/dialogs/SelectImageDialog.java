/*
 * Form dialog that shows a grid of drawables and lets the user pick one, using the grid's checked
 * position as the image id. setImageId checks and scrolls to a position. setImageSetAction hands
 * the checked position to an ImageSetAction, or null when nothing is checked or Clear is used.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;

import java.util.List;
import java.util.Map;

public class SelectImageDialog extends FormDialog
{
	private static final String TAG_GRID = "grid";


	public SelectImageDialog(Context context, boolean shouldDisallowClearSelection)
	{
		super(context, R.layout.smarty_dialog_select_image, shouldDisallowClearSelection);
	}


	public void setImagesDrawables(List<Drawable> drawables)
	{
		((GridView) getView(TAG_GRID)).setAdapter(new ImageAdapter(getContext(), drawables));
	}


	public void setImageId(Integer imageId)
	{
		// Null clears the selection; an index checks that cell and scrolls to it.
		setValue(TAG_GRID, imageId);
	}


	public void setImageSetAction(final ImageSetAction imageSetAction)
	{
		setSubmitAction(new SubmitAction()
		{
			@Override
			public void submit(Map<String, Object> formData, final CompletionHandler completionHandler)
			{
				Integer imageId = (Integer) formData.get(TAG_GRID);

				imageSetAction.setImageId(imageId, new ImageSetAction.CompletionHandler()
				{
					@Override
					public void imageSetSuccess(Integer imageId)
					{
						completionHandler.onSubmitSuccess();
					}


					@Override
					public void imageSetFailed(String errorMessage)
					{
						// No field is named as the reason, so FormDialog shows the failure in its
						// separate error dialog.
						completionHandler.onSubmitFailed(errorMessage, null);
					}
				});
			}
		});
	}


	public interface ImageSetAction
	{
		void setImageId(Integer imageId, CompletionHandler completionHandler);


		public interface CompletionHandler
		{
			void imageSetSuccess(Integer imageId);

			void imageSetFailed(String errorMessage);
		}
	}


	private static class ImageAdapter extends ArrayAdapter<Drawable>
	{

		public ImageAdapter(Context context, List<Drawable> images)
		{
			super(context, 0, images);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CheckedTextView view;

			// A new cell is sized from the avatar dimensions and padded by 8 pixels on each side;
			// a recycled convertView already has both and only gets new drawables.
			if (convertView == null)
			{
				view = new CheckedTextView(getContext());
				int width = (int) getContext().getResources().getDimension(R.dimen.smarty__dimension__avatar_normal_width);
				int height = (int) getContext().getResources().getDimension(R.dimen.smarty__dimension__avatar_normal_height);
				view.setLayoutParams(new AbsListView.LayoutParams(width, height));
				view.setPadding(8, 8, 8, 8);
			}
			else
			{
				view = (CheckedTextView) convertView;
			}

			// Resolves the theme's single-choice indicator on every call; a theme without that
			// attribute yields resource id 0.
			TypedArray array = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorSingle});
			int resId = array.getResourceId(0, 0);
			array.recycle();
			Drawable checkMark = AndroidUtils.getDrawable(getContext(), resId, getContext().getTheme());

			// Setting background and checkmark to the view
			view.setBackground(getItem(position));
			// The drawable fills the cell background and the check mark is drawn over it, shown
			// when the GridView checks that position.
			view.setCheckMarkDrawable(checkMark);

			return view;
		}
	}
}
