/*
 * Holds shared constants and mutable static state for the app. Most strings serve as preference
 * file names, preference keys or intent extra keys, and True and False are string forms of flags
 * stored as text. The non-final fields, such as CREDITS, GetUserId, mStringFaxId and isAddSet, are
 * plain statics that any class can reassign. They therefore act as process-wide globals that go
 * back to these initial values whenever the process restarts.
 */
package com.fenrinor.faxpro.utils;

public class Tags {

	public static final String VERSION = "3.0";

	/**
	 * Set by FaxCredit.onPostExecute; it becomes 0 when the reply is empty or null, and it keeps
	 * its previous value if the credit text is not a number.
	 */
	public static int CREDITS = 0;

	public static String FILE_PATH = "filepath";
	public static String DeviceType = "2";
	public static String DeviceAccessToken = "";
	/**
	 * Null until another class assigns it.
	 */
	public static String GetUserId;
	public static String GallaryArrayList = "GallaryArrayList";
	public static String TAG_SHARED_PREFERENCE = "SHARED_PREFERENCE";
	public static String TAG_SENDER_NAME = "sender_name";
	public static String TAG_SENDER_NUMBER = "sender_number";
	public static String sugarSyncEmailId = "sugarSyncEmailId";
	public static String sugarSyncPassword = "sugarSyncPassword";
	public static String PREFS_NAME = "loginSugarSync";
	public static String CHECKPREFS_NAME = "checkAppinstallation";
	public static String PREFS_NAME_CHECK_LOGIN = "ReceiveFaxLogin";
	public static String LoginUserData = "LoginUserData";
	public static String Install = "Install";
	public static String LoginFlag = "LoginFlag";
	public static String False = "false";
	public static String True = "true";
	public static String UserId = "UserId";
	public static String strFname = "Texttopdf.pdf";
	public static String AreaCode = "areacode";
	public static String NPV_Photo = "image";
	public static String appFlag = "appFlag";
	public static final String SOURCE_FILE_PATH = "SOURCE_FILE_PATH";
	public static String mStringFaxId = "";
	public static String TextFilePath = "TextFilePath";
	public static String TextFileOption = "TextFileOption";
	public static String TextFileCreate = "TextFileCreate";
	public static String TextFileView = "TextFileView";
	public static String TextFileEdit = "TextFileEdit";
	public static String Textnewfilepath = "Textnewfilepath";
	public static String showAdd = "showAdd";
	public static boolean isAddSet = true;
	public static boolean IsFromDetail = false;
	public static boolean IsFromViewDetail = false;
	public static String SENT_TOKEN_TO_SERVER = "SENT_TOKEN_TO_SERVER";
	public static String GCM_TOKEN = "GCM_TOKEN";
	public static String UserEmailId = "UserEmailId";
	public static String CreditTypeAdd = "add";
	public static String CountryCode = "CountryCode";
	public static String CreditTypeUpdate = "update";
	public static final int SELECTED_PHOTO_LIST = 7;
	/**
	 * Null until another class assigns it.
	 */
	public static String SelectedLanguage;
	public static String FaxNumber = "FAXNUMBER";
	public static String isPurchaseCredit = "isPurchaseCredit";
	public static String PREFS_NAME_CHECK_ADVERTISEMENT = "ShowAdvertisement";

}
