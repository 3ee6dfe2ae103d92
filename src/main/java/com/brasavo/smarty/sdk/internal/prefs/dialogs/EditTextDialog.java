/*
 * Single-field form dialog that focuses its text field on start and hands the entered text to a
 * TextSetAction when OK is pressed. The action's outcome goes on to FormDialog, which closes the
 * dialog or shows the error.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

public class EditTextDialog extends FormDialog
{
	public static final String TAG_TEXT = "text";


	public EditTextDialog(Context context, boolean shouldDisallowClearSelection)
	{
		super(context, R.layout.smarty_dialog_edit_text, shouldDisallowClearSelection);
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		getView(TAG_TEXT).requestFocus();
	}


	public void setText(String text)
	{
		setValue(TAG_TEXT, text);
	}


	/**
	 * Sets the variation field of inputType
	 *
	 * @param inputType - See InputType
	 */
	public void setInputTypeVariation(int inputType)
	{
		EditText textEditText = (EditText) getView(TAG_TEXT);
		if (textEditText != null)
		{
			// Only the bits under TYPE_MASK_VARIATION are taken from the argument; passing a whole
			// type such as TYPE_CLASS_NUMBER (0x2) changes nothing, since 0x2 falls outside the
			// variation mask and is dropped.
			int newInputType = (textEditText.getInputType() & ~InputType.TYPE_MASK_VARIATION) | (inputType & InputType.TYPE_MASK_VARIATION);
			textEditText.setInputType(newInputType);
		}
	}


	public void setTextSetAction(final TextSetAction textSetAction)
	{
		setSubmitAction(new SubmitAction()
		{
			@Override
			public void submit(final Map<String, Object> formData, final CompletionHandler completionHandler)
			{
				String text = (String) formData.get(TAG_TEXT);

				// Text is null when Clear was pressed, otherwise the field's current string, which
				// may be empty.
				textSetAction.setText(text, new TextSetAction.CompletionHandler()
				{
					@Override
					public void textSetSuccess(String text)
					{
						completionHandler.onSubmitSuccess();
					}


					@Override
					public void textSetFailed(String errorMessage, String reason)
					{
						completionHandler.onSubmitFailed(errorMessage, reason);
					}
				});
			}
		});
	}


	public interface TextSetAction
	{
		void setText(String text, CompletionHandler completionHandler);


		public interface CompletionHandler
		{
			void textSetSuccess(String description);

			void textSetFailed(String errorMessage, String reason);
		}
	}
}
