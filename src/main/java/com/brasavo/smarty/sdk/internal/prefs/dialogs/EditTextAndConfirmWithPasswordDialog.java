/*
 * Form dialog with a text field and a password field that confirms the change, with the title
 * mirrored into a label inside the form. setTextSetAction wraps a TextSetAction so that OK passes
 * both values to it. The action's success or failure then drives FormDialog's closing or error
 * display.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

public class EditTextAndConfirmWithPasswordDialog extends FormDialog
{
	public static final String TAG_TEXT = "text";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_TEXT_LABEL = "textLabel";


	public EditTextAndConfirmWithPasswordDialog(Context context, boolean shouldDisallowClearSelection)
	{
		super(context, R.layout.smarty_dialog_edit_text_and_confirm_with_password, shouldDisallowClearSelection);
	}


	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		// Copies the title into the tagged label, so the text field carries the same words as the
		// dialog title.
		setValue(TAG_TEXT_LABEL, title);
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


	public void setPassword(String password)
	{
		setValue(TAG_PASSWORD, password);
	}


	/**
	 * Sets the variation field of inputType
	 *
	 * @param inputType - See InputType
	 */
	public void setPasswordInputTypeVariation(int inputType)
	{
		EditText passwordEditText = (EditText) getView(TAG_PASSWORD);
		if (passwordEditText != null)
		{
			// Keeps the class and flag bits and replaces only the variation bits; e.g. a current
			// TYPE_CLASS_TEXT|TYPE_TEXT_VARIATION_PASSWORD (0x81) with
			// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) gives 0x01|0x90 = 0x91, a visible
			// password field.
			int newInputType = (passwordEditText.getInputType() & ~InputType.TYPE_MASK_VARIATION) | (inputType & InputType.TYPE_MASK_VARIATION);
			passwordEditText.setInputType(newInputType);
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
				String password = (String) formData.get(TAG_PASSWORD);

				// Clear submits null for every tag, so the action can get null text and a null
				// password here; the description passed back on success is not used.
				textSetAction.setText(text, password, new TextSetAction.CompletionHandler()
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
		void setText(String text, String password, CompletionHandler completionHandler);


		public interface CompletionHandler
		{
			void textSetSuccess(String description);

			void textSetFailed(String errorMessage, String reason);
		}
	}
}
