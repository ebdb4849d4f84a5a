/*
 * Maps each table enum constant to its SQLite table name; the int id given to the constructor is
 * not stored. getTableName returns that name, which can differ from name() and toString():
 * BlockUserTable maps to BlockedUserTable and SupportContactTable to SupportContacTTable.
 */
package com.welravo.instavoice.database;

public enum TableType {

	CountryTable(0,"CountryTable"),
	CarrierTable(1, "CarrierTable"), 
	MessageTable(2,"MessageTable"), 
	ProfileTable(3, "ProfileTable"), 
	MyProfileTable(6, "MyProfileTable"), 
	TrackContactTable(7, "TrackContactTable"),
	SettingsTable(8, "SettingsTable"), 
	ContactTable(9, "ContactTable"), 
	CelebrityTable(11,"CelebrityTable"),
	BlockUserTable(12, "BlockedUserTable"),
	FacebookTable(13, "FacebookTable"),
	VoboloUserTable(14,"VoboloUserTable"),
	SupportContactTable(15, "SupportContacTTable"),
	StatesTable(16, "StatesTable"),
	BlogTable(17, "BlogTable"),
	GroupMemberTable(18, "GroupMemberTable"),
	BundlePurchaseTable(19, "BundlePurchaseTable"),
	BundleTxnsTable(20,"BundleTxnsTable"),

	CountryZonesTable(21,"CountryZonesTable"),
	CountryMccTable(22,"CountryMccTable");

	private String tableName;

	private TableType(int id, String tableName) {
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}

}
