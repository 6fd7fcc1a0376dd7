/*
 * Process-wide access point for account, session and favourite data, which other code supplies
 * through three provider interfaces. Providers are installed by setters and read on every call, so
 * a provider can be swapped at any time. Each getter falls back to "", null or false while its
 * provider is unset. Login state comes only from a non-empty user id.
 */
package com.lib.util;

import android.text.TextUtils;

import com.lib.app.model.DataConstants;

import java.util.List;

/**
 * 用户管理器
 */
public class UserManager {

	private static UserManager instance = null;

	private UserManager() {
	}

	public interface AccountProvider {
		String getAccountId();

		String getAccountName();

		DataConstants.UserAccount getAccountInfo();
	}

	public interface SessionProvider {
		String getSessionToken();

		boolean checkAuthorized(String token);

		boolean clearSession();
	}

	public interface FavoriteProvider {
		String getName();

		DataConstants.AccountInfo getFavoriteItem();

		List<DataConstants.AccountInfo> getFavoriteItems();

		DataConstants.AccountInfo getDefaultFavorite();
	}

	private AccountProvider accountProvider;
	private SessionProvider sessionProvider;
	private FavoriteProvider favoriteProvider;

	public static UserManager getInstance() {
		if (UserManager.instance == null) {
			synchronized (UserManager.class) {
				if (UserManager.instance == null) {
					UserManager.instance = new UserManager();
				}
			}
		}
		return UserManager.instance;
	}

	public void setAccountProvider(AccountProvider accountProvider) {
		this.accountProvider = accountProvider;
	}

	public void setFavoriteProvider(FavoriteProvider provider) {
		this.favoriteProvider = provider;
	}

	public void setSessionProvider(SessionProvider sessionProvider) {
		this.sessionProvider = sessionProvider;
	}

	public boolean isLoggedIn() {
		// With no account provider the id is "", so this returns false.
		return !TextUtils.isEmpty(getUserId());
	}

	public String getFavoriteName() {
		return favoriteProvider != null ? favoriteProvider.getName() : "";
	}

	public DataConstants.AccountInfo getFavorite() {
		return favoriteProvider != null ? favoriteProvider.getFavoriteItem()
				: null;
	}

	public List<DataConstants.AccountInfo> getFavoriteList() {
		// Returns null, not an empty list, when no favourite provider is set.
		return favoriteProvider != null ? favoriteProvider.getFavoriteItems()
				: null;
	}

	public String getUserId() {
		return accountProvider != null ? accountProvider.getAccountId() : "";
	}

	public String getUserName() {
		return accountProvider != null ? accountProvider.getAccountName() : "";
	}

	public String getToken() {
		return sessionProvider != null ? sessionProvider.getSessionToken() : "";
	}

	public boolean isAuthorized(String memCode) {
		// memCode is passed through unchanged. With no session provider the answer is false.
		return sessionProvider != null ? sessionProvider
				.checkAuthorized(memCode) : false;
	}

	public boolean logout() {
		// clearSession's own result is ignored, and this method returns false in every case.
		if (sessionProvider != null) {
			sessionProvider.clearSession();
		}
		return false;
	}

	public DataConstants.UserAccount getUserInfo() {
		return accountProvider != null ? accountProvider.getAccountInfo()
				: null;
	}
}
