package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavo.smarty.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dialog where the user can choose an item from a list view
 */
public class SelectItemDialog extends FormDialog {

    private static final String TAG_LIST = "list";

    /**
     * A finish action that should be executed when the selection is set
     */
    public interface SelectionSetAction {
        /**
         * Set a selection to a data model. May be async.
         * @param selection selection index to set
         * @param completionHandler callback that should be called when the selection is set successfully or failed to set
         */
        void setSelection(Integer selection, CompletionHandler completionHandler);

        /**
         * You must call either selectionSetSuccess or selectionSetFailed according to the selection set result
         */
        interface CompletionHandler{
            /**
             * Call this method when the selection is set successfully
             */
            void selectionSetSuccess(Integer selection);

            /**
             * Call this method when failed to set the selection
             */
            void selectionSetFailed(String message);
        }
    }

    public SelectItemDialog(Context context, boolean shouldDisallowClearSelection) {
        super(context, R.layout.smarty_dialog_select_item, shouldDisallowClearSelection);
    }

    /**
     * Set the selection names to display
     */
    public void setSelectionsNames(List<String> selectionsNames){
        // The names are copied into a new list, so later changes to the caller's list do not reach
        // the adapter.
        List<String> selectionNames = new ArrayList<>(selectionsNames);
        // The single-choice row layout shows each name with a choice marker; row positions match
        // indexes in the list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_list_item_single_choice,selectionNames);
        ListView listView = (ListView) getView(TAG_LIST);
        listView.setAdapter(adapter);
    }

    /**
     * Set the value of the dialog
     * @param selection index of selected item
     */
    public void setSelection(Integer selection){
        // The selection is a position in the names given to setSelectionsNames. It is passed on
        // unchecked, null included.
        setValue(TAG_LIST, selection);
    }

    /**
     * Set the selection set action
     */
    public void setSelectionSetAction(final SelectionSetAction selectionSetAction){
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                // The value stored under the list tag is read back as the selected row index.
                Integer selection = (Integer) values.get(TAG_LIST);
                selectionSetAction.setSelection(selection, new SelectionSetAction.CompletionHandler() {
                    @Override
                    public void selectionSetSuccess(Integer selection) {
                        // The selection handed back on success is not used; only the outcome is
                        // forwarded.
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void selectionSetFailed(String message) {
                        // Only the message is forwarded; the second argument is always null here.
                        completionHandler.onSubmitFailed(message, null);
                    }
                });
            }
        });
    }
}
