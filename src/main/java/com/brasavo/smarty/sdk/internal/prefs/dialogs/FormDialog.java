/*
 * Base for dialogs whose fields come from a layout and are addressed by String view tags. The
 * constructor collects every String-tagged view into a tag-to-view map and wires OK, Cancel and
 * optional Clear buttons. OK reads every tagged view into a map, Clear builds the same keys with
 * null values, and either map goes to the SubmitAction while a progress dialog is up. Success
 * closes the dialog; failure marks the EditText whose tag equals the reason, or else shows a
 * separate error dialog. setSubmitAction must be called before the user submits, or submitting
 * only logs and closes.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for dialogs which load views from a layout and have ok and cancel buttons.
 * Class requires, that layout for this dialog has all important views tagged with a unique tag.
 */
public class FormDialog extends AlertDialog
{
	/**
	 * Filled once in the constructor and used by every value, error and view lookup, so views
	 * added to the layout later are not found by tag.
	 */
	private Map<String, View> taggedViews;
	private DialogPresenter dialogPresenter;
	private ProgressDialog progressDialog;
	private AlertDialog errorDialog;
	private ViewGroup mainView;
	private SubmitAction submitAction;

	private static final Logger logger = LoggerFactory.getLogger(FormDialog.class);


	public FormDialog(Context context, int viewLayout, boolean shouldDisallowClearSelection)
	{
		super(context);

		// Inflate dialog main view
		mainView = (ViewGroup) LayoutInflater.from(context).inflate(viewLayout, new FrameLayout(context));

		// Find all views with tag and store them
		taggedViews = findTaggedViews(mainView);

		// Set up clearing error message when user types text
		for (View view : taggedViews.values())
		{
			if (view != null && view instanceof EditText)
			{
				setupClearErrorWhenTextChanged((EditText) view);
			}
		}

		// Set up progress dialog
		dialogPresenter = new DialogPresenter();
		// Built once and reused for every submit; not cancelable, so the user cannot back out of
		// it while a SubmitAction is pending.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getContext().getString(R.string.smarty__common__dialog__text_sending));
		progressDialog.setCancelable(false);

		// Set up error dialog
		AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(getContext());
		errorDialogBuilder.setTitle(getContext().getString(R.string.smarty__common__dialog__title_error));
		errorDialogBuilder.setPositiveButton(android.R.string.ok, null);
		// One error dialog reused for every error that has no matching field; presentError only
		// changes its message.
		errorDialog = errorDialogBuilder.create();

		// Set view and buttons
		setView(mainView);
		setupDialogButtons(shouldDisallowClearSelection);
	}


	private Map<String, View> findTaggedViews(ViewGroup parent)
	{
		return findTaggedViews(parent, new HashMap<String, View>());
	}


	private Map<String, View> findTaggedViews(ViewGroup parent, Map<String, View> acc)
	{
		// Depth-first walk of all descendants. The root passed from the constructor is the
		// FrameLayout wrapper returned by inflate, so the layout's top view is visited as a child.
		// Non-String tags are ignored. With duplicate tags the view visited last wins, so a parent
		// beats a child with the same tag, because the parent's own tag is stored after its
		// children.
		for (int i = 0, childCount = parent.getChildCount(); i < childCount; ++i)
		{
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup)
			{
				acc.putAll(findTaggedViews((ViewGroup) child, acc));
			}
			Object tag = child.getTag();
			if (tag != null)
			{
				if (tag instanceof String)
				{
					acc.put((String) tag, child);
				}
			}
		}

		return acc;
	}


	private void setupClearErrorWhenTextChanged(final EditText inputText)
	{
		inputText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}


			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}


			@Override
			public void afterTextChanged(Editable s)
			{
				// Drops the inline error that presentError set on any edit, including text written
				// through setValue.
				inputText.setError(null);
			}
		});
	}


	private void setupDialogButtons(final boolean shouldDisallowClearSelection)
	{
		// Remember that defined buttons execute dismiss()
		setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Will be overridden below
			}
		});
		setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Will be overridden below
			}
		});
		// The Clear button exists only when clearing is allowed; onShow checks the same flag,
		// since getButton(BUTTON_NEUTRAL) returns null for a button that was never set.
		if (!shouldDisallowClearSelection)
		{
			setButton(BUTTON_NEUTRAL, getContext().getString(R.string.smarty__common__dialog__button_clear), new OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Will be overridden below
				}
			});
		}

		// getButton returns null until the dialog is shown, so the real handlers are attached
		// here. Replacing the button's View.OnClickListener removes AlertDialog's automatic
		// dismiss, which keeps the form open while submitting and after a failure.
		setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onSubmitClick();
					}
				});
				getButton(BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onCancelClick();
					}
				});

				if (!shouldDisallowClearSelection)
				{
					getButton(BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							onClearClick();
						}
					});
				}
			}
		});
	}


	@Override
	public void dismiss()
	{
		// Calls the same dialogPresenter.dismiss() that submit's handlers use to end the progress
		// dialog, so closing the form also takes down a progress or error dialog shown through it.
		dialogPresenter.dismiss();

		super.dismiss();
	}


	private void onSubmitClick()
	{
		submit(getValues());
	}


	private void onClearClick()
	{
		// The SubmitAction sees the same keys as on OK, all with null values; EditPasswordDialog
		// rejects this, while the text and image dialogs pass the nulls on.
		Map<String, Object> emptyFormData = new HashMap<>();
		for (String key : taggedViews.keySet())
		{
			emptyFormData.put(key, null);
		}
		submit(emptyFormData);
	}


	private void onCancelClick()
	{
		dismiss();
	}


	private void presentError(String errorMessage, String reason)
	{
		// The reason is used as a tag: "newPassword" from EditPasswordDialog puts the message on
		// that field and focuses it. A null reason, as SelectImageDialog sends, or the tag of a
		// non-EditText view falls back to the error dialog.
		View view = taggedViews.get(reason);
		if (view != null && view instanceof EditText)
		{
			EditText editText = (EditText) view;
			editText.requestFocus();
			editText.setError(errorMessage);
		}
		else
		{
			errorDialog.setMessage(errorMessage);

			dialogPresenter.show(errorDialog);
		}
	}


	private void submit(Map<String, Object> formData)
	{
		if (submitAction != null)
		{
			dialogPresenter.show(progressDialog);

			submitAction.submit(formData, new SubmitAction.CompletionHandler()
			{
				@Override
				public void onSubmitSuccess()
				{
					// Success ends the progress dialog and closes the form; failure ends it and
					// keeps the form open for correction.
					dialogPresenter.dismiss();

					dismiss();
				}


				@Override
				public void onSubmitFailed(String errorMessage, String reason)
				{
					dialogPresenter.dismiss();

					presentError(errorMessage, reason);
				}
			});
		}
		else
		{
			// Without an action the entered values are dropped and the dialog just closes.
			logger.error("Submit action is null");

			dismiss();
		}
	}


	private Map<String, Object> getValues()
	{
		// One entry per tag, labels included. Text views give a String, list views their checked
		// position or null when none is checked, and a NumberPicker an Integer; unsupported types
		// give null.
		Map<String, Object> values = new HashMap<String, Object>();
		for (String tag : taggedViews.keySet())
		{
			Object value = getValue(tag);
			values.put(tag, value);
		}
		return values;
	}


	public void setValues(Map<String, Object> values)
	{
		// Each entry goes through setValue; an unknown tag or a wrong value type is logged and
		// skipped without stopping the rest.
		for (Map.Entry<String, Object> entry : values.entrySet())
		{
			setValue(entry.getKey(), entry.getValue());
		}
	}


	private Object getValue(String tag)
	{
		Object ret = null;
		if (taggedViews.containsKey(tag))
		{
			View view = taggedViews.get(tag);
			if (view != null)
			{
				if (view instanceof TextView)
				{
					TextView textView = (TextView) view;
					ret = textView.getText().toString();
				}
				else if (view instanceof EditText)
				{
					EditText editText = (EditText) view;
					ret = editText.getText().toString();
				}
				else if (view instanceof AbsListView)
				{
					// AbsListView represents support for ListView, GridView etc.
					AbsListView listView = (AbsListView) view;
					// NOTE: CHOICE_MODE_SINGLE must be set, otherwise AbsListView won't return an index of the clicked item!
					int selectedItemPosition = listView.getCheckedItemPosition();
					if (selectedItemPosition != AbsListView.INVALID_POSITION)
					{
						// TODO: For now, we expect integer value. It would be nicer to know, the class of item which is under 'selectedItemPosition' index.
						ret = listView.getCheckedItemPosition();
					}
				}
				else if (view instanceof NumberPicker)
				{
					return ((NumberPicker) view).getValue();
				}
				else
				{
					logger.error("Get value failed. Unsupported view type. tag: {}, type: {}", tag, view.getClass().getName());
				}
			}
			else
			{
				logger.error("Get value failed. View under tag is null. tag: {}", tag);
			}
		}
		else
		{
			logger.error("Get value failed. View with tag doesn't exist. tag: {}", tag);
		}

		return ret;
	}


	public void setValue(String tag, Object value)
	{
		if (taggedViews.containsKey(tag))
		{
			View view = taggedViews.get(tag);
			if (view != null)
			{
				// EditText is tested before TextView because it is a subclass; in the other order
				// the cursor would never be moved.
				if (view instanceof EditText)
				{
					if (value == null || value instanceof String)
					{
						String stringValue = (String) value;
						EditText et = (EditText) view;
						et.setText(stringValue);
						// Puts the cursor after the new text; null gives empty text, so the cursor
						// lands at 0.
						et.setSelection(et.getText().length());
					}
					else
					{
						logger.error("Set value failed. Invalid value type. Expected String, is {}", value.getClass().getName());
					}
				}
				else if (view instanceof TextView)
				{
					if (value == null || value instanceof String)
					{
						String stringValue = (String) value;
						TextView tv = (TextView) view;
						tv.setText(stringValue);
					}
					else
					{
						logger.error("Set value failed. Invalid value type. Expected String, is {}", value.getClass().getName());
					}
				}
				else if (view instanceof AbsListView)
				{
					if (value == null || value instanceof Integer)
					{
						// TODO: What if value is not an index, but something else?
						Integer selectedItemPosition = (Integer) value;

						AbsListView listView = (AbsListView) view;
						// Clearing first leaves only the new position checked even when the list
						// allows several; a null value leaves nothing checked.
						listView.clearChoices();
						// Make sure, it is scrolled and checked
						if (selectedItemPosition != null)
						{
							listView.setItemChecked(selectedItemPosition, true);
							listView.setSelection(selectedItemPosition);
						}
					}
					else
					{
						logger.error("Set value failed. Invalid value type. Expected Integer, is {}", value.getClass().getName());
					}
				}
				else if (view instanceof NumberPicker)
				{
					if (value == null || value instanceof Integer)
					{
						Integer numberValue = (Integer) value;
						NumberPicker np = (NumberPicker) view;
						if (numberValue == null)
						{
							numberValue = 0;
							logger.warn("Can't set null for NumberPicker. Setting to 0.");
						}
						np.setValue(numberValue);
					}
					else
					{
						logger.error("Set value failed. Invalid value type. Expected Integer, is {}", value.getClass().getName());
					}
				}
				else
				{
					logger.error("Set value failed. Unsupported view type. tag: {}, type: {}", tag, view.getClass().getName());
				}
			}
			else
			{
				logger.error("Set value failed. View under tag is null. tag: {}", tag);
			}
		}
		else
		{
			logger.error("Set value failed. View with tag doesn't exist. tag: {}", tag);
		}
	}


	/**
	 * Returns null for a tag not found in the layout; subclasses cast the result to the view type
	 * their layout is expected to have there.
	 */
	public View getView(String tag)
	{
		return taggedViews.get(tag);
	}


	public SubmitAction getSubmitAction()
	{
		return submitAction;
	}


	public void setSubmitAction(SubmitAction submitAction)
	{
		// Replaces any earlier action; each subclass's set...Action method goes through here, so
		// only the last one set is used.
		this.submitAction = submitAction;
	}


	public interface SubmitAction
	{
		/**
		 * The progress dialog shown by submit is taken down only when one of the handler methods
		 * is called; reason names the tag of the field at fault, or is null.
		 */
		void submit(Map<String, Object> formData, CompletionHandler completionHandler);


		public interface CompletionHandler
		{
			void onSubmitSuccess();

			void onSubmitFailed(String errorMessage, String reason);
		}
	}
}
