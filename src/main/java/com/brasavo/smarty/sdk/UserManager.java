/*
 * Runs user searches on the server. findUser packs the pattern and paging values into a
 * "user.findUser" request and hands it to a RequestTask. The task manager runs it and returns a
 * PendingResult. The converter turns the response into a PaginatedResult whose entries are each
 * built as a UserInfo bound to the same Smarty instance.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserManager {

	@SuppressWarnings("unused")
	private static final Logger logger = LoggerFactory.getLogger(UserManager.class);


	private Smarty smarty;

	public UserManager(Smarty smarty) {
		this.smarty = smarty;
	}


	public PendingResult<PaginatedResult<UserInfo>> findUser(String pattern, int currentPage, int pageSize) {
		ISFSObject requestParams = new SFSObject();
		requestParams.putUtfString("pattern", pattern);
		requestParams.putInt("page", currentPage);
		requestParams.putInt("pageSize", pageSize);
		Request request = new Request("user.findUser", requestParams);

		RequestTask<PaginatedResult<UserInfo>> userManagerTask = new RequestTask<>(
				request, smarty.getRequestSender(), new RequestTask.ResultConverter<PaginatedResult<UserInfo>>() {
			@Override
			public PaginatedResult<UserInfo> convert(ISFSObject resultSFSObject) {
				// Each page entry is converted separately, passing smarty so each UserInfo can
				// reach the SDK later.
				return PaginatedResult.createFromSFSObject(resultSFSObject, new PaginatedResult.ResultConstructor<UserInfo>() {
					@Override
					public UserInfo createFromSFSObject(ISFSObject object) {
						return UserInfo.createFromSFSObject(object, smarty);
					}
				});
			}
		});

		return smarty.getTaskManager().runTask(userManagerTask);
	}

}
