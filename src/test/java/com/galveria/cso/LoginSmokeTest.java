package com.galveria.cso;

import android.widget.EditText;

import com.galveria.cso.activity.LoginActivity;
import com.galveria.cso.activity.MainTabActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LoginSmokeTest extends ServerTestBase {
    @Test
    public void goodLoginOpensMain() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_mobile)).setText(MOBILE);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(PASSWORD);
        a.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("U1001", spm.get("userid"));
    }
}
