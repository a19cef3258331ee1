package com.galveria.cso;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galveria.cso.activity.LoginActivity;
import com.galveria.cso.activity.MainTabActivity;
import com.galveria.cso.activity.RemoteWebPageActivity;
import com.galveria.cso.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (login), 5 (home summary, task list, pull to refresh) and 10 (apply for more service). */
@Config(qualifiers = "h2000dp")
public class LoginAndHomeTest extends ServerTestBase {

    private LoginActivity login(String mobile, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(password);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    @Test
    public void goodPasswordOpensMainAndStoresLogin() {
        LoginActivity a = login(MOBILE, PASSWORD);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("U1001", spm.get("userid"));
        assertEquals(32, spm.get("token").length());
        User user = spm.get("user", User.class);
        assertEquals("中国工商银行广州天河支行", user.getBankName());
    }

    @Test
    public void wrongPasswordToastsServerMessage() {
        LoginActivity a = login(MOBILE, "000000");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(spm.get("userid"));
    }

    private MainTabActivity main(String pid) {
        storeLogin(pid);
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    private static List<String> texts(View parent, int id) {
        RecyclerView list = parent.findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(id);
            if (tv != null) out.add(tv.getText().toString());
        }
        return out;
    }

    @Test
    public void homeShowsTotalsAndTasksAndRefreshes() throws Exception {
        MainTabActivity a = main("U1001");
        idleUntil(() -> texts(a.getWindow().getDecorView(), R.id.tv_hospital).size() == 4);
        assertEquals("1892.50", ((TextView) a.findViewById(R.id.tv_account_available)).getText().toString());
        assertEquals("1485.00", ((TextView) a.findViewById(R.id.tv_account_in)).getText().toString());
        assertEquals("3200.00", ((TextView) a.findViewById(R.id.tv_account_out)).getText().toString());
        View root = a.getWindow().getDecorView();
        assertEquals("[市第一人民医院, 市中心医院, 市妇幼保健院, 市第一人民医院]", texts(root, R.id.tv_hospital).toString());
        assertEquals("[增量, 考核中, 开发中, 已结束]", texts(root, R.id.tv_state).toString());
        assertEquals("[1745 份, 215 份, 0 份, 0 份]", texts(root, R.id.tv_flow).toString());
        assertEquals("[4362.50 元, 645.00 元, 0.00 元, 800.00 元]", texts(root, R.id.tv_charge).toString());

        // pull to refresh: the listener the fragment set on the layout reloads from the server
        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_layout);
        ((TextView) a.findViewById(R.id.tv_account_available)).setText("");
        refresh.setRefreshing(true);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
        idleUntil(() -> !refresh.isRefreshing());
        assertFalse(refresh.isRefreshing());
        assertEquals("1892.50", ((TextView) a.findViewById(R.id.tv_account_available)).getText().toString());
        assertEquals(4, texts(root, R.id.tv_hospital).size());
    }

    @Test
    public void applyMoreOpensStep2PageOrToast() {
        MainTabActivity a = main("U1001");
        idleUntil(() -> a.findViewById(R.id.tv_apply_more) != null);
        a.findViewById(R.id.tv_apply_more).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RemoteWebPageActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getBundleExtra("bundle").getString("url");
        assertEquals("http://127.0.0.1:" + server.getPort() + "/weixin/usersrv/step2?userPid=U1001&token=t", url);

        MainTabActivity b = main("U1002");
        idleUntil(() -> b.findViewById(R.id.tv_apply_more) != null);
        b.findViewById(R.id.tv_apply_more).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(toast.toString(), ((TextView) ((android.view.ViewGroup) toast).getChildAt(0)).getText().toString().contains("暂不能申请更多服务"));
        assertNull(shadowOf(b).getNextStartedActivity());
    }
}
