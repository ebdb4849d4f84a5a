package com.welravo.instavoice;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TvmProbeTest {
    static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
    static void settle() { for (int k = 0; k < 30; k++) { TestApp.idle(100); try { Thread.sleep(50);} catch (Exception e) {} } }
    static byte[] wav(int seconds) {
        int rate = 8000, n = rate * seconds * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n);
        return b.array();
    }
    @Test
    public void probe() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("instavoice_prefs", 0).edit().putBoolean("loggingEnabled", true).commit();
        com.welravo.instavoice.appcore.Engine.clearEngine();
        TestAccounts.Account a = TestAccounts.signUp("9550000041");
        com.welravo.instavoice.appcore.Engine.DEBUG = true; com.welravo.instavoice.appcore.Engine.loggingEnabled = true;
        Peer caller = Peer.signUp("9550000042");
        com.welravo.instavoice.appcore.Engine.getInstance().getConfigurationReader().setOnboardingState(102);
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), com.welravo.reachme.service.VoipService.class);
        android.app.Service voip = org.robolectric.Robolectric.buildService(com.welravo.reachme.service.VoipService.class, bind).create().get();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new android.content.ComponentName(RuntimeEnvironment.getApplication(), com.welravo.reachme.service.VoipService.class), voip.onBind(bind));
        Activity home = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("selectedTab", 2));
        home.findViewById(R.id.perm_allow_btn).performClick();
        TestApp.allowPermissions(home);
        settle();
        org.json.JSONArray to = new org.json.JSONArray().put(Peer.json("type", "tel", "contact", a.loginId));
        System.out.println("SENT " + caller.sendWithFile(Peer.json("cmd", "send_voice", "type", "vsms", "msg_type", "a", "msg_format", "wav", "duration", 3, "guid", "vm-1", "contact_ids", to), "vm.wav", wav(3)));
        ShadowLog.stream = System.out;
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(RuntimeEnvironment.getApplication(), com.welravo.instavoice.fcm.FCMService.class)
                .putExtra("from", "sender").putExtra("cmd", "pe").putExtra("events", "2").putExtra("mid", "0");
        org.robolectric.Robolectric.buildService(com.welravo.instavoice.fcm.FCMService.class, push).create().startCommand(0, 1);
        settle(); settle();
        System.out.println(TestApp.describe(home));
        for (int k = 0; k < 5; k++) settle();
        android.database.Cursor c = com.welravo.instavoice.appcore.Engine.getInstance().getDatabaseManager().rawQuery("SELECT MSG_TYPE, LOGGEDIN_USER_ID, MSG_ID FROM MessageTable", null);
        while (c != null && c.moveToNext()) System.out.println("ROW " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        ((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments())
            System.out.println("FRAG " + f + " visible " + f.getUserVisibleHint() + " " + (f.getView() == null ? "" : texts(f.getView())));
        androidx.fragment.app.Fragment vmf = ((androidx.fragment.app.FragmentActivity) home).getSupportFragmentManager().getFragments().get(2);
        androidx.recyclerview.widget.RecyclerView list = vmf.getView().findViewById(R.id.misscall_recyclerView);
        System.out.println("LIST " + list + " " + (list == null ? 0 : list.getChildCount()));
        list.getChildAt(0).findViewById(R.id.audio_player_controller_play_pause).performClick();
        settle();
        for (Intent started : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            System.out.println("STARTED " + started + " " + started.getExtras());
        }
        Intent dl = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("VM " + com.welravo.instavoice.utility.MessageUtil.getInstance().getConversationMessages(null) + com.welravo.instavoice.utility.MessageUtil.getInstance().getVoiceMailMessages() + " dirty " + com.welravo.instavoice.appcore.ChatTilesDataManager.getInstance().voiceMailDirty);
        System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        for (String l : TestApp.server().log()) System.out.println("LOG " + l);
    }
}
