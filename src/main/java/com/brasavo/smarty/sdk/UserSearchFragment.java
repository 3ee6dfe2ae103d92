/*
 * Provides a user search screen: a SearchView on top and a child RequestResultFragment, registered
 * under a fixed tag, that runs the search and lists the hits. Each text change writes the new
 * pattern into the child's params Bundle and reloads it. The child calls UserSearchImplementation,
 * which sends no request while the pattern is shorter than three characters and otherwise asks the
 * UserManager for one page of matches. Tapping a listed user sends that UserInfo back through
 * onRequestResultFragmentFinish to the nearest parent that implements Listener.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.UserInfoItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

/**
 * {@code UserSearchFragment} represents an UI component to search for Users/Buddies in the {@code UserManager}.
 */
public class UserSearchFragment extends Fragment implements RequestResultFragment.Listener<PaginatedResult<UserInfo>> {

  /**
   *  A {@code UserSearchFragment.Listener} allows Android Fragment hierarchies to pick results of {@code UserSearchFragment}
   */
  public interface Listener {
    /**
     * Called with the UserInfo of the tapped row, and only if a parent in the fragment hierarchy
     * implements this interface.
     */
    void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo userInfo);
  }
      
  /**
   * Key of the search pattern in the params Bundle; the fragment writes it and
   * UserSearchImplementation reads it.
   */
  private static final String REQUEST_PARAM_PATTERN = "pattern";
  
  /**
   * A pattern shorter than this sends no request: "ab" returns null from performRequest, while
   * "abc" reaches findUser.
   */
  private static final int SEARCHING_PATTERN_REQUIRED_LENGTH = 3;

  /**
   * The same tag is used to add the child fragment and to find it again on each text change, so
   * the two must match.
   */
  private static final String FRAGMENT_TAG_REQUEST_RESULT = "requestResult";

  private SearchView searchView;
  
  /**
   * Creates a new instance.
   * @return the new instance.
   */
  public static UserSearchFragment newInstance() {
    // Arguments start as an empty Bundle; the fragment reads no arguments of its own.
    Bundle args = new Bundle();
    UserSearchFragment fragment = new UserSearchFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.smarty_fragment_user_search, container, false);
    searchView = (SearchView) view.findViewById(R.id.smarty__fragment_user_search);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard by clearing focus, since the search already runs on
        // every text change; returning true marks the event as handled.
        searchView.clearFocus();
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Expects the child fragment to be registered under the tag at this point; the cast
        // assumes that fragment is a RequestResultFragment.
        RequestResultFragment fragment = (RequestResultFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT);
        // The child's params Bundle is changed in place before reload, so the next request reads
        // the new pattern; an empty string clears the list through the minimum-length rule.
        fragment.getParams().putString(REQUEST_PARAM_PATTERN, newText);
        fragment.reload();
        return true;
      }
    });

    // The child request result fragment performs the search and lists the found users.
    if (getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {
      // The tag check keeps a recreated view from adding a second child, since the child manager
      // keeps the existing one; a fresh child starts with an empty pattern, so it sends no request
      // at first.
      Bundle params = new Bundle();
      params.putString(REQUEST_PARAM_PATTERN, "");
        
      RequestResultFragment requestResultFragment = RequestResultFragment.newInstance(
          params, R.string.smarty__common__text_no_results_short, new UserSearchImplementation());
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.add(R.id.smarty__fragment_user_search__content, requestResultFragment, FRAGMENT_TAG_REQUEST_RESULT);
      transaction.commit();
    }

    return view;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // searchView is null until onCreateView has run, and this hint can arrive before that.
    if (searchView != null) {
        if (isVisibleToUser) {
          searchView.requestFocusFromTouch();
        } else {
          searchView.clearFocus();
        }
    }
  }
  
  @Override
  public void onRequestResultFragmentFinish(Object result) {
    // The result is the UserInfo that a row's click passes to onRequestResultFragmentFinish.
    UserInfo userInfo = (UserInfo)result;
    // If no parent implements Listener, the selection is dropped without any other effect.
    Listener listener = AndroidUtils.getFragmentParent(this, Listener.class);
    if (listener != null) {
      listener.onUserSearchFragmentUserSelected(UserSearchFragment.this, userInfo);
    }
  }

  /**
   * A static nested class, so it holds no reference to the fragment and gets everything it needs
   * through method arguments.
   */
  private static class UserSearchImplementation implements RequestResultFragment.Implementation<PaginatedResult<UserInfo>> {

    @Override
    public PendingResult<PaginatedResult<UserInfo>> performRequest(Smarty smarty, int page, int pageSize,
        Bundle params) {
      String pattern = params.getString(REQUEST_PARAM_PATTERN);
      if (pattern == null || pattern.length() < UserSearchFragment.SEARCHING_PATTERN_REQUIRED_LENGTH) {
        // Returning null stands for "no request", which happens for a missing pattern or one
        // shorter than three characters.
        return null;
      }

      // Page and page size come from the child fragment's paging, so each reload fetches one page
      // of matches.
      return smarty.getUserManager().findUser(pattern, page, pageSize);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void presentResult(Smarty smarty, PaginatedResult<UserInfo> result, PreferencesArrayAdapter adapter,
        RequestResultFragment.Listener listener) {
      // A null result adds nothing; otherwise one item is appended per UserInfo, in the order the
      // page content lists them.
      if (result != null) {
        for (int i = 0; i < result.getContent().size(); i++) {
          PreferencesItem item = createUserInfoItem(smarty, adapter, adapter.getContext(), result.getContent().get(i), listener);
          adapter.add(item);
        }
      }
    }

    private PreferencesItem createUserInfoItem(final Smarty smarty, PreferencesArrayAdapter adapter, final Context context,
        final UserInfo userInfo, final RequestResultFragment.Listener listener) {
      return new PreferencesItem(true,
          new UserInfoItemViewProvider(new UserInfoItemViewProvider.DataProvider() {
            // Created once per row and reused by the avatar, mask and status lookups below, all of
            // them at SMALL size.
            private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

            @Override
            public Resource getAvatarResource() {
              return resourcesProvider.getAvatarResource(userInfo.getProfile(), ResourceSize.SMALL);
            }

            @Override
            public Drawable getAvatarMaskDrawable() {
              return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.SMALL);
            }

            @Override
            public String getDisplayName() {
              return userInfo.getProfile().getDisplayName();
            }

            @Override
            public Drawable getStatusDrawable() {
              return resourcesProvider.getBuddyStateDrawable(userInfo.isOnline(), userInfo.getState(), ResourceSize.SMALL);
            }

            @Override
            public String getName() {
              return userInfo.getName();
            }
          }), new PreferencesItem.OnItemClickListener() {
            @Override
            public void onItemClick(Context context, PreferencesItem.OnItemClickListener.OnDataSetChangeListener dataSetChangeListener) {
              // The click is passed on only when a listener was supplied; the UserInfo then goes
              // back to the fragment as the result.
              if (listener != null) {
                listener.onRequestResultFragmentFinish(userInfo);
              }
            }
          });
    }
  }
}
