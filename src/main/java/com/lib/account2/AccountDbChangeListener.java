/*
 * Creates the accountInfo_new table for fresh installs. On an upgrade from versions 1 to 7 it
 * creates the table and copies every accountInfo row into it, filling the extra columns with
 * literal defaults. DatabaseHelper calls these hooks, and this listener only issues SQL.
 */
package com.lib.account2;

import android.database.sqlite.SQLiteDatabase;

import com.lib.tc.storage.provider.DatabaseHelper;

/**
 * Builds accountInfo_new and copies rows from the older accountInfo table on upgrade.
 */
public class AccountDbChangeListener implements DatabaseHelper.ChangeListener {
	@Override
	public void onCreate(SQLiteDatabase db){
		createAccountTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer){
		// Cases fall through so every old version from 1 to 7 takes the same copy path; other
		// versions change nothing.
		switch (oldVer) {
			case 7:
			case 6:
			case 5:
			case 4:
			case 3:
			case 2:
			case 1:
				// The create has to come first because the insert below needs accountInfo_new;
				// accountInfo must already exist or the insert fails.
				createAccountTable(db);
				// The select appends six empty strings and twelve zeros after the old columns, so
				// accountInfo must have exactly the column count of accountInfo_new minus eighteen
				// for the insert to succeed.
				db.execSQL("insert into accountInfo_new select *, '','','','','','',0,0,0,0,0,0,0,0,0,0,0,0 from accountInfo");
				// accountInfo is left in place after the copy.
				break;

			default:
				break;
		}
	}

	/**
	 * There are 32 columns in all, so with the 18 literals of the upgrade insert accountInfo must
	 * supply 14. Those 14 fill userId through loginCode, the six '' fill registerType and the five
	 * text temps, and the twelve zeros fill the integer, boolean and long temps. SQLite gives the
	 * declared types long and boolean numeric affinity.
	 */
	private void createAccountTable(SQLiteDatabase db){
		// IF NOT EXISTS lets this run on both create and upgrade without failing on an existing
		// table.
		db.execSQL("create table IF NOT EXISTS " + "accountInfo_new" + "("
				+ "userId" +" text, "
				+ "accessToken" +" text, "
				+ "refreshToken" +" text, "
				+ "expire" +" integer, "
				+ "timestamp" +" text, "
				+ "randkey" +" text, "
				+ "name" +" text, "
				+ "icon" +" text, "
				+ "mail" +" text, "
				+ "openId" +" text, "
				+ "lastLoginTime" +" long, "
				+ "synSwitchOpen" +" boolean, "
				+ "phoneNumber" +" text, "
				+ "loginCode" + " text, "
				+ "registerType" + " text,"
				+ "textTempOne" + " text default '', "
				+ "textTempTwo" + " text default '', "
				+ "textTempThr" + " text default '', "
				+ "textTempFour" + " text default '', "
				+ "textTempFive" + " text default '',"
				+ "integerTempOne" + " integer default 0, "
				+ "integerTempTwo" + " integer default 0, "
				+ "integerTempThr" + " integer default 0, "
				+ "integerTempFour" + " integer default 0, "
				+ "integerTempFive" + " integer default 0,"
				+ "booleanTempOne" + " boolean default 0, "
				+ "booleanTempTwo" + " boolean default 0, "
				+ "booleanTempThr" + " boolean default 0, "
				+ "booleanTempFour" + " boolean default 0, "
				+ "booleanTempFive" + " boolean default 0,"
				+ "longTempOne" + " long, "
				+ "longTempTwo" + " long)");
	}
}
