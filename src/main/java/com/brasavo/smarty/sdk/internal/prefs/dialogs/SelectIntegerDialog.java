package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.widget.NumberPicker;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

/**
 * A dialog where the user can choose an Integer from a number picker
 */
public class SelectIntegerDialog extends FormDialog {

    private static final String TAG_PICKER = "picker";

    /**
     * A finish action that should be executed when the Integer is set
     */
    public interface IntegerSetAction {
        /**
         * Set an integer to a data model. May be async.
         * @param integer integer to set
         * @param completionHandler callback that should be called when the Integer is set successfully or failed to set
         */
        void setInteger(Integer integer, CompletionHandler completionHandler);
        /**
         * You must call either integerSetSuccess or integerSetFailed according to the integer set result
         */
        interface CompletionHandler{
            /**
             * Call this method when the Integer is set successfully
             */
            void integerSetSuccess(Integer integer);

            /**
             * Call this method when failed to set to the integer
             */
            void integerSetFailed(String message);
        }
    }

    public SelectIntegerDialog(Context context, boolean shouldDisallowClearSelection) {
        super(context, R.layout.smarty_dialog_select_integer, shouldDisallowClearSelection);
    }

    /**
     * Set minimum value for the integer
     */
    public void setMinValue(int value){
        NumberPicker np = (NumberPicker) getView(TAG_PICKER);
        np.setMinValue(value);
        // Setting a bound lets NumberPicker turn wrapping back on for wide ranges, so it is
        // switched off again after every bound change. Without this, scrolling past the max would
        // jump to the min.
        np.setWrapSelectorWheel(false);
    }

    /**
     * Set maximum value for the integer
     */
    public void setMaxValue(int value){
        NumberPicker np = (NumberPicker) getView(TAG_PICKER);
        np.setMaxValue(value);
        np.setWrapSelectorWheel(false);
    }
    /**
     * Set the value of the dialog
     * @param value value to set. Will set the defaultValue if it is null
     */
    public void setValue(Integer value, int defaultValue){
        // A null value falls back to defaultValue. Both branches store a boxed Integer under the
        // picker tag, which submit later casts back to Integer.
        if (value!=null) {
            setValue(TAG_PICKER, value);
        }
        else{
            setValue(TAG_PICKER, Integer.valueOf(defaultValue));
        }
    }

    /**
     * Set the integer set action
     */
    public void setIntegerSetAction(final IntegerSetAction integerSetAction){
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                Integer integer = (Integer) values.get(TAG_PICKER);
                // The submit completes only when the action calls one of the two handler methods.
                // If it calls neither, the dialog's CompletionHandler is never invoked.
                integerSetAction.setInteger(integer, new IntegerSetAction.CompletionHandler() {
                    @Override
                    public void integerSetSuccess(Integer integer) {
                        // The integer handed back on success is not used; only the outcome is
                        // forwarded.
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void integerSetFailed(String message) {
                        // Only the message is forwarded; the second argument is always null here.
                        completionHandler.onSubmitFailed(message, null);
                    }
                });
            }
        });
    }
}
