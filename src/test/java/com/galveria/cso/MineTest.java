package com.galveria.cso;

import android.content.Intent;
import android.widget.TextView;

import com.galveria.cso.activity.LoginActivity;
import com.galveria.cso.activity.MainTabActivity;
import com.galveria.cso.activity.WealthInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab: profile header from the stored user, and the bank account screen it opens. */
public class MineTest extends ServerTestBase {

    /**
     * Logs in through the login screen and waits for the main screen to be started. The started
     * intent is taken off the queue, so that a second login waits for its own.
     */
    private void loginAndWait(String mobile, String password) {
        LoginActivity a = login(mobile, password);
        idleUntil(() -> shadowOf(a).getNextStartedActivity() != null);
    }

    private static String text(MainTabActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void headerShowsStoredUserAndRefreshesOnStart() {
        loginAndWait("13900139000", "654321"); // U1002 has no nickname: the masked mobile stands for the name
        ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity a = c.get();
        a.findViewById(R.id.vg_tab_3).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("139****9000", text(a, R.id.tv_name));
        assertEquals("13900139000", text(a, R.id.tv_notice));

        loginAndWait(MOBILE, PASSWORD); // another stored user; the header follows at the next start
        c.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("小明", text(a, R.id.tv_name)); // U1001's nickname, not its name 张明
        assertEquals(MOBILE, text(a, R.id.tv_notice));
    }

    @Test
    public void wealthInfoShowsTheBankAccount() {
        loginAndWait(MOBILE, PASSWORD);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.vg_tab_3).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.civ_wealth_info).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WealthInfoActivity.class.getName(), started.getComponent().getClassName());
        WealthInfoActivity w = Robolectric.buildActivity(WealthInfoActivity.class, started).setup().get();
        assertEquals("银行户名：张明", ((TextView) w.findViewById(R.id.tv_user)).getText().toString());
        assertEquals("银行账号：6222021234567890123", ((TextView) w.findViewById(R.id.tv_number)).getText().toString());
        assertEquals("开户银行：中国工商银行广州天河支行", ((TextView) w.findViewById(R.id.tv_bank)).getText().toString());
    }
}
