/*
 * Shows a paged list of results for a request supplied by a pluggable Implementation, and drives
 * its progress, result and error views through a state machine. Smarty connection and login
 * callbacks, scroll position and reload() all enter the machine as events. The machine moves from
 * NOT_CONNECTED or NOT_AUTHENTICATED to READY, then to LOADING for the first page, then to
 * SHOWING, where further pages are requested and appended as the user nears the end of the list.
 * Each state's enter and exit steps show and hide its own views, and leaving LOADING or SHOWING
 * cancels any pending request.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.ActivityIndicatorItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestResultFragment<ResultType> extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(RequestResultFragment.class);

    /**
     * Stored in the fragment arguments, so it must be Serializable. performRequest returns a
     * pending result for one zero-based page, and presentResult is called once per page on the
     * same adapter, which is only cleared when SHOWING exits.
     */
    public interface Implementation<ResultType> extends Serializable {
        PendingResult<ResultType> performRequest(Smarty smarty, int page, int pageSize, Bundle params);
        void presentResult(Smarty smarty, ResultType result, PreferencesArrayAdapter adapter, Listener listener);
    }

    @SuppressWarnings("unchecked")
    public interface Listener<ResultType> {
        /**
         * Found among the fragment's parents through AndroidUtils.getFragmentParent and handed to
         * presentResult with every page.
         */
        void onRequestResultFragmentFinish(Object data);
    }

    // Fragment parameters keys
    public static final String ARG_IMPLEMENTATION = "Implementation";
    public static final String ARG_PARAMS = "Params";
    /**
     * Left out of the arguments when newInstance gets 0, so onCreateView falls back to the generic
     * no-results string.
     */
    public static final String ARG_MSG_WHEN_EMPTY_RES_ID = "MsgWhenEmptyResId";

    private Implementation<ResultType> implementation;
    /**
     * Passed as the page size to every performRequest. With a zero-based page p, more pages remain
     * while (p + 1) * 15 < totalNumberOfResults.
     */
    private final int pageSize = 15;                    // number of items to get per page
    /**
     * Used in onScroll: with 30 rows, first visible row 20 and 8 rows visible, 28 >= 30 - 5, so
     * LOAD_NEXT is sent.
     */
    private final int visibleItemsLoadingThreshold = 5; // number of items from the last one that presence triggers loading of the next page

    // State machine
    private enum State {NOT_CONNECTED, NOT_AUTHENTICATED, READY, LOADING, SHOWING, ERROR}
    /**
     * LOAD_NEXT and RELOAD come from scrolling and reload(). REQUEST_SUCCESSFUL and REQUEST_ERROR
     * come from the finish listeners of pending results. The rest come from the Smarty listeners.
     */
    private enum EventType {CONNECTION, CONNECTION_LOST, LOGIN, LOGOUT, LOAD_NEXT, RELOAD, REQUEST_SUCCESSFUL, REQUEST_ERROR}
    private StateMachine<State, EventType> stateMachine;

    // Request
    private Smarty smarty;
    /**
     * Non-null only while a page request is outstanding. SHOWING treats a non-null value as a load
     * in progress and ignores LOAD_NEXT until it clears.
     */
    private PendingResult<ResultType> result;
    /**
     * Index of the last page requested. It is reset to 0 on entering LOADING and advanced as soon
     * as the next page request is sent, before that request finishes.
     */
    private int page;                   // current page
    /**
     * Taken from a first page that is a PaginatedResult. It is 0 for any other result, which keeps
     * paging off.
     */
    private int totalNumberOfResults;   // total number of results regardless of the current page

    // User interface
    private ErrorPrinter errorPrinter;
    private ProgressBar progressBar;
    private View layoutResult;
    private ListView listView;
    private PreferencesArrayAdapter listAdapter;
    private TextView listViewEmpty;
    private ViewGroup layoutError;
    private TextView textError;

    // Connection/Authentication
    private ConnectionListener connectionListener;
    private AuthenticationListener authenticationListener;


    /**
     * Creates a new instance.
     *
     * @param params Arbitrary data to pass to performRequest method.
     * @param msgWhenEmptyResId Message resource to show in case the result it is empty, or 0 for
     *                          the generic no-results text.
     * @param implementation Implementation of this class.
     * @return New instance of this class.
     */
    @SuppressWarnings("unchecked")
    public static <ResultType> RequestResultFragment newInstance(Bundle params, int msgWhenEmptyResId, Implementation<ResultType> implementation) {
        // params is handed unchanged to every performRequest. The implementation goes into the
        // arguments as a Serializable so it stays with the fragment's arguments.
        Bundle args = new Bundle();
        args.putBundle(ARG_PARAMS, params);
        if (msgWhenEmptyResId != 0)
            args.putInt(ARG_MSG_WHEN_EMPTY_RES_ID, msgWhenEmptyResId);
        args.putSerializable(ARG_IMPLEMENTATION, implementation);
        RequestResultFragment fragment = new RequestResultFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the fragment to have been built by newInstance, since getArguments() and the
        // implementation are used without a null check.
        implementation = (Implementation<ResultType>) getArguments().getSerializable(ARG_IMPLEMENTATION);
        smarty = SmartyProvider.getInstance().getSmarty();
        // The listeners are created here but registered only in onCreateView and removed in
        // onDestroyView, so they follow the view's lifetime.
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Order below matters. Views are found and hidden first. Then the state machine is built,
        // the listeners subscribed, and the machine started in a state chosen from Smarty's
        // current connection and login flags. This way stateMachine is set before any callback
        // arrives, and the first enter step can use every view.
        View view = inflater.inflate(R.layout.smarty_fragment_request_result, container, false);

        // Initialize the UI
        progressBar = (ProgressBar) view.findViewById(R.id.smarty__fragment_leaderboard__progressbar);
        layoutResult = view.findViewById(R.id.smarty__fragment_leaderboard__layout_result);
        listView = (ListView) view.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        layoutError = (ViewGroup) view.findViewById(R.id.smarty__fragment_leaderboard__layout_error);
        textError = (TextView) view.findViewById(R.id.smarty__fragment_leaderboard__text_error);

        // Hide all UI
        progressBar.setVisibility(View.GONE);
        layoutResult.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        // ListView
        List<PreferencesItem> listItems = new ArrayList<>();
        listAdapter = new PreferencesArrayAdapter(getActivity(), listItems);
        listView.setAdapter(listAdapter);
        listViewEmpty = (TextView) view.findViewById(R.id.smarty__fragment_leaderboard__list_leaders_empty);
        // getInt returns the generic short no-results string when newInstance got 0.
        listViewEmpty.setText(getArguments().getInt(ARG_MSG_WHEN_EMPTY_RES_ID, R.string.smarty__common__text_no_results_short));
        listView.setEmptyView(listViewEmpty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on items without their own click listener do nothing. The callback lets an
                // item refresh the whole list after changing its data.
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);

                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Calls with no visible rows are skipped.
                if (visibleItemCount > 0) {
                    boolean isVisibleItemsLoadingThresholdReached = (firstVisibleItem + visibleItemCount >= totalItemCount - visibleItemsLoadingThreshold);
                    // The event reaches whatever state is current. Only SHOWING acts on LOAD_NEXT,
                    // and it ignores the event while a page is still loading; every other state
                    // answers with Command.unexpectedEvent.
                    if (isVisibleItemsLoadingThresholdReached) {
                        // If the threshold was reached...then, load the next page
                        stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                    }
                }

            }
        });

        // Error
        errorPrinter = new ErrorPrinter(view.getContext());

        // Get the initial state
        State initialState = smarty.isConnected() ? (smarty.isAuthenticated() ? State.READY : State.NOT_AUTHENTICATED) : State.NOT_CONNECTED;

        // Create the state machine
        stateMachine = new StateMachine<>(this, createEventHandler());

        // Subscribe to connection events
        smarty.addConnectionListener(connectionListener);

        // Subscribe to authentication events
        smarty.addAuthenticationListener(authenticationListener);

        // Start the state machine
        stateMachine.start(initialState);

        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onDestroyView() {
        // The exit event runs the current state's exit step, which hides its views and cancels a
        // pending request, before the listeners are removed.
        stateMachine.handleEvent(Event.exitEvent());
        smarty.removeConnectionListener(connectionListener);
        smarty.removeAuthenticationListener(authenticationListener);
        super.onDestroyView();
    }

    /**
     * From SHOWING or ERROR this refetches from page 0, and READY also starts loading.
     * NOT_CONNECTED, NOT_AUTHENTICATED and LOADING answer with Command.unexpectedEvent.
     */
    public void reload() {
        // Reevaluate the state and start loading again if possible
        stateMachine.handleEvent(Event.createEvent(EventType.RELOAD, this, null));
    }

    public Bundle getParams() {
        // Returns whatever Bundle was given to newInstance, which may be null.
        return getArguments().getBundle(ARG_PARAMS);
    }


    @SuppressWarnings("unchecked")
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        // Returns a Command for each event. switchState names the next state and carries data,
        // which the SHOWING and ERROR enter steps read back through e.getData().
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> e) {

                // Catch global events
                if (e.getType() == EventType.CONNECTION_LOST) {
                    // Checked before the per-state switch, so a lost connection or a logout from
                    // any state leads back to the matching waiting state.
                    return Command.switchState(State.NOT_CONNECTED, null);
                }
                if (e.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }

                switch (state) {
                    case NOT_CONNECTED:
                        if (e.isEnter()) {
                            Error error = Error.createConnectionError();
                            layoutError.setVisibility(View.VISIBLE);
                            textError.setText(errorPrinter.print(error));
                        }
                        else if (e.isExit()) {
                            layoutError.setVisibility(View.GONE);
                        }
                        else if (e.getType() == EventType.CONNECTION) {
                            // Needs to authenticate
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        }
                        else {
                            return Command.unexpectedEvent(state, e);
                        }
                        break;

                    case NOT_AUTHENTICATED:
                        if (e.isEnter()) {

                            // With no authentication error only the progress bar shows; with one,
                            // the error panel shows instead. The exit step hides both, so the next
                            // state starts with neither visible.
                            Error error = smarty.getAuthenticationError();
                            if (error == null) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            else {
                                layoutError.setVisibility(View.VISIBLE);
                                textError.setText(errorPrinter.print(error));
                            }
                        }
                        else if (e.isExit()) {
                            progressBar.setVisibility(View.GONE);
                            layoutError.setVisibility(View.GONE);
                        }
                        else if (e.getType() == EventType.LOGIN) {
                            return Command.switchState(State.READY, null);
                        }
                        else {
                            return Command.unexpectedEvent(state, e);
                        }
                        break;

                    case READY:
                        // READY is passed through at once: entering it switches straight to
                        // LOADING.
                        if (e.isEnter()) {
                            // Start loading the leaderboard
                            return Command.switchState(State.LOADING, null);
                        }
                        else if (e.isExit()) {
                            // Do nothing
                        }
                        else if (e.getType() == EventType.RELOAD) {
                            // Start loading the leaderboard
                            return Command.switchState(State.LOADING, null);
                        }
                        else {
                            return Command.unexpectedEvent(state, e);
                        }
                        break;

                    case LOADING:
                        if (e.isEnter()) {

                            // Show progress bar
                            progressBar.setVisibility(View.VISIBLE);

                            // Execute the request
                            page = 0;
                            // page is reset to 0, so a reload starts again from the first page.
                            // The finish listener turns the outcome into REQUEST_SUCCESSFUL with
                            // the page data, or REQUEST_ERROR with a formatted message.
                            result = implementation.performRequest(smarty, page, pageSize, getArguments().getBundle(ARG_PARAMS));
                            if (result != null) {
                                result.setOnFinishListener(new PendingResult.OnFinishListener<ResultType>() {
                                    @Override
                                    public void onFinish(ResultType firstPageResult, Error error) {
                                        if (error == null) {
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_SUCCESSFUL, RequestResultFragment.this, firstPageResult));
                                        } else {
                                            // The message is the generic error line, a newline,
                                            // then the printed error. ERROR's enter step shows
                                            // this string unchanged.
                                            String message = String.format(Locale.US, "%s\n%s",
                                                    getString(R.string.smarty__common__dialog__text_error_occurred),
                                                    errorPrinter.print(error));
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_ERROR, RequestResultFragment.this, message));
                                        }
                                    }
                                });
                            }
                            else {
                                // A null pending result goes straight to SHOWING with no data.
                                // presentResult then receives null, and paging stays off because
                                // totalNumberOfResults becomes 0.
                                return Command.switchState(State.SHOWING, null);
                            }
                        }
                        else if (e.isExit()) {
                            // Hide progress bar
                            progressBar.setVisibility(View.GONE);
                            // Leaving LOADING for any reason cancels an unfinished request. result
                            // is nulled so SHOWING starts with no load in progress.
                            if (result != null) {
                                if (!result.isDone()) {
                                    result.cancel();
                                }
                                result = null;
                            }
                        }
                        else if (e.getType() == EventType.REQUEST_SUCCESSFUL) {
                            // The request was successful, show the results
                            return Command.switchState(State.SHOWING, e.getData());
                        }
                        else if (e.getType() == EventType.REQUEST_ERROR) {
                            return Command.switchState(State.ERROR, e.getData());
                        }
                        else {
                            return Command.unexpectedEvent(state, e);
                        }
                        break;

                    case SHOWING:
                        if (e.isEnter()) {

                            // This local shadows the result field, which LOADING's exit step has
                            // already set to null.
                            ResultType result = (ResultType) e.getData();

                            // Present the results
                            implementation.presentResult(smarty, result, listAdapter, (Listener) AndroidUtils.getFragmentParent(RequestResultFragment.this, Listener.class));

                            // Show leaderboard
                            layoutResult.setVisibility(View.VISIBLE);

                            // Check if the threshold is reached
                            if (result != null && result instanceof PaginatedResult) {
                                // Example with 40 results: after page 0, 15 < 40, so a loading
                                // indicator row is appended.
                                totalNumberOfResults = ((PaginatedResult)result).getTotalNumberOfResults();
                                boolean isVisibleItemsLoadingThresholdReached = (page + 1) * pageSize < totalNumberOfResults;
                                if (isVisibleItemsLoadingThresholdReached) {
                                    // Add activity indicator item at the end of the list
                                    PreferencesItem loadingIndicator = createLoadingIndicatorItem(listAdapter.getContext());
                                    // The indicator stays the last row. REQUEST_SUCCESSFUL removes
                                    // the last row before presenting the next page.
                                    listAdapter.add(loadingIndicator);

                                    // If the last item in thew list is currently visible, then request the next page loading immediately
                                    boolean isLoadingIndicatorVisible = (listView.getLastVisiblePosition() >= listAdapter.getPosition(loadingIndicator));
                                    // When the indicator is already on screen, the next page is
                                    // requested at once instead of waiting for a scroll.
                                    if (isLoadingIndicatorVisible) {
                                        // The leaderboard already was presented, continue with loading of the next page
                                        stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                                    }
                                }
                            }
                            else {
                                // Non-paginated or null results keep LOAD_NEXT from loading, since
                                // (page + 1) * 15 < 0 is never true.
                                totalNumberOfResults = 0;
                            }

                        }
                        else if (e.isExit()) {

                            // Clear the UI
                            listAdapter.clear();

                            // Do cleanup
                            if (result != null) {
                                // Leaving SHOWING clears every row and cancels a next-page request
                                // that is still outstanding.
                                if (!result.isCancelled()) {
                                    result.cancel();
                                }
                                result = null;
                            }

                            // Hide all UI
                            layoutResult.setVisibility(View.GONE);
                        }
                        else if (e.getType() == EventType.LOAD_NEXT) {
                            // Check if the threshold is reached
                            boolean isLoading = result != null;
                            // Continuing the 40-result example: after page 1 arrives, 30 < 40
                            // allows page 2; after page 2, 45 < 40 fails and loading stops. A
                            // request already outstanding blocks another one.
                            boolean isVisibleItemsLoadingThresholdReached = !isLoading && ((page + 1) * pageSize < totalNumberOfResults);
                            if (isVisibleItemsLoadingThresholdReached) {
                                // Load the next page
                                result = implementation.performRequest(smarty, page + 1, pageSize, getArguments().getBundle(ARG_PARAMS));
                                if (result == null) {
                                    // For later pages the implementation must return a pending
                                    // result; null throws here, whereas a null first page goes to
                                    // SHOWING with no data.
                                    throw new RuntimeException("Failed to perform request. Result is null. implementationClass: " + implementation.getClass().getName()
                                        + ", page: " + page + ", pageSize: " + pageSize + ", args: " + getArguments().getBundle(ARG_PARAMS)+ ", smarty: " + smarty);
                                }
                                // page advances as soon as the request is sent, so the threshold
                                // checks that follow use the page being loaded.
                                page += 1;
                                // Same outcome mapping as for the first page; both events come
                                // back to SHOWING.
                                result.setOnFinishListener(new PendingResult.OnFinishListener<ResultType>() {
                                    @Override
                                    public void onFinish(ResultType result, Error error) {
                                        if (error == null) {
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_SUCCESSFUL, RequestResultFragment.this, result));
                                        } else {
                                            String message = String.format(Locale.US, "%s\n%s",
                                                    getString(R.string.smarty__common__dialog__text_error_occurred),
                                                    errorPrinter.print(error));
                                            stateMachine.handleEvent(Event.createEvent(EventType.REQUEST_ERROR, RequestResultFragment.this, message));
                                        }
                                    }
                                });
                            }
                        }
                        else if (e.getType() == EventType.REQUEST_SUCCESSFUL) {

                            // Reset the result cache
                            result = null;

                            // Get the result of loading the next page
                            ResultType nextPageResult = (ResultType) e.getData();

                            // Remove the loading indicator item from the list
                            PreferencesItem loadingIndicator = listAdapter.getItem(listAdapter.getCount() - 1);
                            // The indicator added with the previous page is the last row. It is
                            // removed before the new rows are presented so it does not end up
                            // among them.
                            listAdapter.remove(loadingIndicator);

                            // Present the leaderboard
                            implementation.presentResult(smarty, nextPageResult, listAdapter, (Listener) AndroidUtils.getFragmentParent(RequestResultFragment.this, Listener.class));

                            // Check if the threshold is reached
                            boolean isVisibleItemsLoadingThresholdReached = (page + 1) * pageSize < totalNumberOfResults;
                            // Same check as on entry, now using the advanced page number.
                            if (isVisibleItemsLoadingThresholdReached) {
                                // Add activity indicator item at the end of the list
                                loadingIndicator = createLoadingIndicatorItem(listAdapter.getContext());
                                listAdapter.add(loadingIndicator);

                                // If the last item in thew list is currently visible, then request the next page loading immediately
                                boolean isLoadingIndicatorVisible = (listView.getLastVisiblePosition() >= listAdapter.getPosition(loadingIndicator));
                                if (isLoadingIndicatorVisible) {
                                    // The leaderboard already was presented, continue with loading of the next page
                                    stateMachine.handleEvent(Event.createEvent(EventType.LOAD_NEXT, RequestResultFragment.this, null));
                                }
                            }
                        }
                        else if (e.getType() == EventType.REQUEST_ERROR) {

                            // Reset the result cache
                            result = null;

                            // A next-page failure replaces the whole list with the error panel,
                            // since SHOWING's exit step clears the adapter.
                            return Command.switchState(State.ERROR, e.getData());
                        }
                        else if (e.getType() == EventType.RELOAD) {
                            // RELOAD discards the loaded pages: SHOWING's exit step clears the
                            // list and LOADING fetches page 0 again.
                            return Command.switchState(State.LOADING, null);
                        }
                        else {
                            return Command.unexpectedEvent(state, e);
                        }
                        break;

                    case ERROR:
                        if (e.isEnter()) {
                            // Show the error
                            layoutError.setVisibility(View.VISIBLE);
                            // The data is the message string built in a finish listener.
                            String message = (String) e.getData();
                            textError.setText(message);
                        }
                        else if (e.isExit()) {
                            // Hide the error
                            layoutError.setVisibility(View.GONE);
                        }
                        else if (e.getType() == EventType.RELOAD) {
                            return Command.switchState(State.LOADING, null);
                        }
                        else {
                            return Command.unexpectedEvent(state, e);
                        }
                        break;

                    default:
                        return Command.unexpectedState(state);
                }

                // States that handled an enter, exit or own event without switching stay where
                // they are.
                return Command.noop();
            }
        };
    }

    private PreferencesItem createLoadingIndicatorItem(Context context) {
        // The indicator row uses an activity-indicator view with empty text. It is added and
        // removed only by the SHOWING state.
        return new PreferencesItem(true, new ActivityIndicatorItemViewProvider(new ActivityIndicatorItemViewProvider.DataProvider() {
            @Override
            public String getText() {
                return "";
            }
        }), null);
    }

    private ConnectionListener createConnectionListener() {
        // Turns Smarty callbacks into machine events. Failed connection attempts are ignored, so
        // the view stays in its waiting state. CONNECTION is acted on only in NOT_CONNECTED.
        return new ConnectionListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onConnection(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
                // Do nothing
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, this, null));
            }
        };
    }

    private AuthenticationListener createAuthenticationListener() {
        // LOGIN moves only NOT_AUTHENTICATED to READY, and other states answer with
        // Command.unexpectedEvent. Login errors are ignored here; NOT_AUTHENTICATED reads the
        // error from Smarty when it is entered.
        return new AuthenticationListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
                /* ignore */
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, this, null));
            }
        };
    }

}
