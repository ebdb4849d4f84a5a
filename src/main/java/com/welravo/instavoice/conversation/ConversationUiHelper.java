package com.welravo.instavoice.conversation;

public class ConversationUiHelper {
}
