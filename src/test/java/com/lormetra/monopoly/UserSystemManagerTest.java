package com.lormetra.monopoly;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UserSystemManagerTest extends LaunchedGame {

    @Before
    public void launchGame() {
        launch();
    }

    @Test
    public void loginTellsLuaTheUserAndWarnsWhenOffline() throws Exception {
        UserSystemManager.login("{}");
        idle();
        // The first login runs with the network up, so no network toast is expected yet.
        assertEquals(0, ShadowToast.shownToastCount());

        // Clearing the active network makes the second login count as offline; it still reaches
        // Lua, as the count of two notifies below shows.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        UserSystemManager.login("{}");
        idle();
        assertTrue(ShadowToast.showedToast("check network"));

        assertEquals(2, lua("nativeLoginNotify").size());
        JSONObject first = lua("nativeLoginNotify").get(0);
        assertTrue(first.getBoolean("result"));
        assertFalse(first.getString("userID").isEmpty());
        assertNotEquals(first.getString("token"), lua("nativeLoginNotify").get(1).getString("token"));
    }

    @Test
    public void logoutTellsLuaAndTheUserCenterOpens() throws Exception {
        UserSystemManager.logout();
        idle();
        assertTrue(lua("nativeLogoutNotify").get(0).getBoolean("result"));

        assertTrue(UserSystemManager.hasUserCenter());
        UserSystemManager.openUserCenter();
        idle();
        assertTrue(logged("JunhaiSDK", "openUserCenter"));
    }

    @Test
    public void supportPayTypeHasOneSlotPerPayType() {
        // Expects exactly one slot, holding the ordinal of kPayTypeDefault.
        assertArrayEquals(new int[] { UserSystemConfig.USPayType.kPayTypeDefault.ordinal() },
                UserSystemManager.getSupportPayType());
    }

    @Test
    public void purchaseTellsLuaItFailedUnpaidAndIgnoresWhatIsNotJson() throws Exception {
        UserSystemManager.purchase("{\"productID\":\"gold1\",\"productName\":\"100 gold\",\"price\":600,\"orderID\":\"o-1\"}");
        // Not JSON, so this call is expected to send no pay notify, which keeps the count at one.
        UserSystemManager.purchase("not json");
        idle();

        assertEquals(1, lua("nativePayNotify").size());
        JSONObject pay = lua("nativePayNotify").get(0);
        assertEquals("FAIL", pay.getString("result"));
        assertEquals("o-1", pay.getString("orderID"));
        assertTrue(logged("JunhaiSDK", "pay gold1,100 gold,600,o-1"));
    }

    @Test
    public void getPlayerInfoTellsLuaTheRealNameAnswer() throws Exception {
        UserSystemManager.getPlayerInfo();
        idle();

        JSONObject realName = lua("nativeRealNameNotify").get(0);
        assertFalse(realName.getBoolean("result"));
        assertEquals("not verified", realName.getString("message"));
    }

    @Test
    public void extraApiUploadsTheRoleForFlagOneAndOnlyLogsOtherFlags() {
        UserSystemManager.extraAPI(1, "{\"userID\":\"u1\",\"serverID\":\"s1\",\"roleName\":\"Ann\",\"roleLevel\":3}");
        idle();
        assertTrue(logged("JunhaiSDK", "uploadUserInfo u1,s1,Ann,3"));

        // Clears the log so that flag one's upload line cannot satisfy the checks for flag nine.
        ShadowLog.clear();
        UserSystemManager.extraAPI(9, "x");
        idle();
        assertTrue(ShadowLog.getLogsForTag("JunhaiSDK").isEmpty());
        // An unknown flag is expected to log under the tag Flamingo US Error instead of calling
        // the SDK.
        assertFalse(ShadowLog.getLogsForTag("Flamingo US Error").isEmpty());
    }

    @Test
    public void updateOpensTheAddress() {
        UserSystemManager.update("https://example.invalid/game.apk");
        idle();

        // update is expected to start an ACTION_VIEW activity on the given address.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.invalid/game.apk"), opened.getData());
    }

    /**
     * Matches by prefix, because a log line can carry more text, such as the activity that
     * openUserCenter appends.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
