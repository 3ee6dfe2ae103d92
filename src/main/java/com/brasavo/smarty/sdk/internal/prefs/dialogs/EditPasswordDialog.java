/*
 * Form dialog for changing a password, with old, new and repeated-new fields addressed through the
 * three tag constants. The PasswordSetAction registered through setPasswordSetAction is called
 * only when the new password and its repeat match. Its result is forwarded to FormDialog's
 * completion handler, which closes the dialog or shows the error.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

public class EditPasswordDialog extends FormDialog
{
	public static final String TAG_OLD_PASSWORD = "oldPassword";
	public static final String TAG_NEW_PASSWORD = "newPassword";
	public static final String TAG_NEW_PASSWORD_REPEATED = "newPasswordRepeated";


	public EditPasswordDialog(Context context, boolean shouldDisallowClearSelection)
	{
		super(context, R.layout.smarty_dialog_edit_password, shouldDisallowClearSelection);
	}


	@Override
	protected void onStart()
	{
		super.onStart();

		EditText oldPasswordView = (EditText) getView(TAG_OLD_PASSWORD);
		// Focus goes to the old-password field when it is empty, otherwise straight to the new
		// password, as it would after setOldPasswordOpen.
		if (oldPasswordView.length() == 0)
		{
			oldPasswordView.requestFocus();
		}
		else
		{
			getView(TAG_NEW_PASSWORD).requestFocus();
		}
	}


	public void setOldPasswordOpen(String oldPassword)
	{
		EditText oldPasswordView = (EditText) getView(TAG_OLD_PASSWORD);
		// Replaces the whole input type with plain text, dropping any password variation, so the
		// supplied old password is shown readable.
		oldPasswordView.setInputType(InputType.TYPE_CLASS_TEXT);

		setValue(TAG_OLD_PASSWORD, oldPassword);

		getView(TAG_NEW_PASSWORD).requestFocus();
	}


	public void setPasswordSetAction(final PasswordSetAction passwordSetAction)
	{
		setSubmitAction(new SubmitAction()
		{
			@Override
			public void submit(final Map<String, Object> formData, final CompletionHandler completionHandler)
			{
				String oldPassword = (String) formData.get(TAG_OLD_PASSWORD);
				String newPassword = (String) formData.get(TAG_NEW_PASSWORD);
				String newPasswordRepeated = (String) formData.get(TAG_NEW_PASSWORD_REPEATED);
				// A mismatch, and Clear's empty form, are rejected here without calling the action.
				if (newPassword != null && newPassword.equals(newPasswordRepeated))
				{
					passwordSetAction.setPassword(oldPassword, newPassword, new PasswordSetAction.CompletionHandler()
					{
						@Override
						public void passwordSetSuccess()
						{
							completionHandler.onSubmitSuccess();
						}


						@Override
						public void passwordSetFailed(String errorMessage, String reason)
						{
							completionHandler.onSubmitFailed(errorMessage, reason);
						}
					});
				}
				else
				{
					String errorMessage = getContext().getString(R.string.smarty__edit_password__text_error_passwords_doesnt_match);
					// Using the new-password tag as the reason makes FormDialog put the error
					// inline on that field; for example "abc" against "abd" lands the mismatch
					// message on the new-password field.
					completionHandler.onSubmitFailed(errorMessage, TAG_NEW_PASSWORD);
				}
			}
		});
	}


	public interface PasswordSetAction
	{
		void setPassword(String oldPassword, String newPassword, CompletionHandler completionHandler);


		public interface CompletionHandler
		{
			void passwordSetSuccess();

			void passwordSetFailed(String errorMessage, String reason);
		}
	}
}
