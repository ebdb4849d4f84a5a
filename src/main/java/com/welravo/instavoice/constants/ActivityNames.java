package com.welravo.instavoice.constants;

/*
 * This class helps fetch a class name for a given activity from within android code.
 */

public class ActivityNames {

	// Maps an activity number to its fully qualified class name; unknown numbers give WelravoActivity.
	public static String activityClassName(int identity) {
		
		// This default covers every number without a case, including 11, 0 and negatives.
		String suffix = ".WelravoActivity";
		
		switch(identity)  {
		
		case 1: {
			suffix = ".MenuActivity";
			break;
		}
		case 2: {
			suffix = ".ContactActivity";
			break;
		}
		case 3: {
			suffix = ".ProfileActivity";
			break;
		}
		case 4: {
			suffix = ".HomeActivity";
			break;
		}
		case 5: {
			suffix = ".ConversationActivity";
			break;
		}
		case 6: {
			suffix = ".UserSettingsActivity";
			break;
		}
		case 7: {
			suffix = ".VoboloScreen";
			break;
		}
		case 8: {
			suffix = ".NotesScreen";
			break;
		}
		
		case 9: {
			suffix = ".ForgetPwdActivity";
			break;
		}
		
		case 10: {
			suffix = ".ChangePwdActivity";
			break;
		}
		case 12: {
			suffix = ".NewChatActivity";
			break;
		}
		case 13: {
			suffix = ".InviteFriendActivity";
			break;
		}
		case 14: {
			suffix = ".ShareMsgActivity";
			break;
		}
		case 15: {
			suffix = ".MyProfileActivity";
			break;
		}
		case 16: {
			suffix = ".WebViewActivity";
			break;
		}
		case 17: {
			suffix = ".FeedBackActivity";
			break;
		}
		case 18: {
			suffix = ".TourIVActivity";
			break;
		}
		case 19: {
			suffix = ".NeedHelpActivity";
			break;
		}
		case 20: {
			suffix = ".UserAccountSettings";
			break;
		}
		case 21: {
			suffix = ".Chatwithmobilenumber";
			break;
		}
		}
		
		// For example, 4 gives "com.welravo.instavoice.HomeActivity". Every class named here must
		// therefore sit directly in that package, or the returned name will not resolve.
		return "com.welravo.instavoice" + suffix;
	}
}
