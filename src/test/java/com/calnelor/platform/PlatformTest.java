/*
 * Tests the platform SDK's login and payment flows under Robolectric against a stub SDK server.
 * Each test starts the stub, routes the user and payment listeners into their own lists, and
 * initialises the SDK on a launched game activity. Results passed to a call's own callback land in
 * game as "code message" strings. The helpers walk the login and pay dialogs' view trees to read
 * their text, fill their fields and press their buttons by label.
 */
package com.calnelor.platform;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calnelor.platform.action.RequestLoginAction;
import com.calnelor.platform.action.RequestOrderAction;
import com.calnelor.platform.executor.PaymentExecutor;
import com.calnelor.platform.executor.UserExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import sdkserver.SdkServerStub;
import testutil.Game;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final List<String> user = new ArrayList<String>();
    private final List<String> pay = new ArrayList<String>();
    private final List<String> game = new ArrayList<String>();

    /**
     * Each callback is stored as "code msg", so a null message shows up as the word null, as in
     * "100 null".
     */
    private static PlatformSdkListener into(final List<String> list) {
        return new PlatformSdkListener() {
            @Override
            public void onCallBack(int code, String msg) {
                list.add(code + " " + msg);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        SdkServerStub.start();
        // Both listeners are set before init so that init's own reports land in user and pay,
        // which initReportsToBothListeners checks.
        UserInterface.setListener(into(user));
        PaymentInterface.setListener(into(pay));
        PlatformSdk.getInstance().init(Game.launch());
    }

    @After
    public void tearDown() {
        SdkServerStub.stop();
    }

    /**
     * Depth-first walk that adds each parent before its children, so the views come out in the
     * order they appear on screen.
     */
    private static List<View> views(View root, List<View> out) {
        out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Buttons and EditTexts are TextViews too, so their labels and contents are included; each
     * text ends with a newline, which is what the missing-parameter check in the pay test depends
     * on.
     */
    private static String texts(View root) {
        StringBuilder all = new StringBuilder();
        for (View v : views(root, new ArrayList<View>())) {
            if (v instanceof TextView) all.append(((TextView) v).getText()).append('\n');
        }
        return all.toString();
    }

    private static List<EditText> fields() {
        List<EditText> out = new ArrayList<EditText>();
        // The fields come back in tree order; in these tests index 0 holds the user name and index
        // 1 the password.
        for (View v : views(UserExecutor.loginDialog.getWindow().getDecorView(), new ArrayList<View>())) {
            if (v instanceof EditText) out.add((EditText) v);
        }
        return out;
    }

    /**
     * A null name keeps the prefilled user name. The method removes and returns the first result
     * sent to the game, or null if nothing arrived before Game.await stopped waiting.
     */
    private String login(String name) throws InterruptedException {
        UserInterface.getInstance().thirdLogin(into(game));
        if (name != null) fields().get(0).setText(name);
        Game.click(UserExecutor.loginDialog.getWindow().getDecorView(), "登录");
        Game.await(() -> !game.isEmpty());
        return game.isEmpty() ? null : game.remove(0);
    }

    @Test
    public void initReportsToBothListeners() {
        // Init sends code 100 to the user listener and 205 to the payment listener, both with a
        // null message.
        assertEquals("[100 null]", user.toString());
        assertEquals("[205 null]", pay.toString());
        assertEquals("debug", PlatformSdk.getInstance().getEvn());
    }

    @Test
    public void loginDialogChecksFieldsCancelsAndLogsIn() throws Exception {
        UserInterface.getInstance().thirdLogin(into(game));
        assertTrue(UserExecutor.loginDialog.isShowing());
        assertEquals("test_user", fields().get(0).getText().toString());
        assertFalse(fields().get(1).getText().toString().isEmpty());
        // With the password cleared, pressing the login button only shows a toast and leaves the
        // dialog open.
        fields().get(1).setText("");
        Game.click(UserExecutor.loginDialog.getWindow().getDecorView(), "登录");
        assertEquals("请输入正确的用户名或者密码", ShadowToast.getTextOfLatestToast());
        assertTrue(UserExecutor.loginDialog.isShowing());
        Game.click(UserExecutor.loginDialog.getWindow().getDecorView(), "取消");
        // Index 1 is used because index 0 holds init's "100 null"; a cancel is reported to the
        // user listener as 106, not to the game callback.
        assertEquals("106 用户取消登录", user.get(1));
        assertFalse(UserExecutor.loginDialog.isShowing());

        String result = login(null);
        assertTrue(result, result.startsWith(UserInterface.LOGIN_SUCCESS + " {"));
        // substring(4) drops a three-digit code and its space, leaving the JSON body of the
        // success result.
        JSONObject data = new JSONObject(result.substring(4));
        assertEquals(data.getString("pid"), UserInterface.getInstance().getThirdLoginMessage().getPid());
        // The ticket starts with the user name followed by a dot.
        assertTrue(data.getString("ticket").startsWith("test_user."));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserInterface.getInstance().isLogin);
        assertFalse(UserExecutor.loginDialog.isShowing());
    }

    @Test
    public void loginFailuresGive105() throws Exception {
        // A user name made only of spaces fails with code 105 and a "1|" server error, and the
        // dialog still closes.
        assertEquals("105 1|用户名或密码错误", login("   "));
        assertFalse(UserExecutor.loginDialog.isShowing());

        UserInterface.getInstance().thirdLogin(into(game));
        // The last two arguments are left empty, and an empty JSON result is sent, so the stub
        // rejects the request with error 1001.
        UserInterface.getInstance().assembleThirdInfo("dobest", "50001", "351", "session", "", "");
        UserInterface.getInstance().sendThirdLoginInfoResult(new JSONObject());
        Game.await(() -> !game.isEmpty());
        assertEquals("105 1001|missing ticket, app id or platform", game.get(0));
    }

    @Test
    public void loginAnswerWithoutExtSucceeds() {
        RequestLoginAction action = new RequestLoginAction(Game.controller.get());
        List<Object> seen = new ArrayList<Object>();
        action.addObserver((o, arg) -> seen.add(arg));
        // A code-0 answer whose data has no ext still notifies the observers with 0.
        action.onComplete("{\"code\":0,\"data\":{\"pid\":\"7\"}}");
        assertEquals("[0]", seen.toString());
    }

    /**
     * Each listed key gets the value key + "-v", with a price of 6.0, a count of 2 and an empty
     * ext. A null id leaves order_id out, which the last pay case relies on.
     */
    private static Map<String, String> order(String id) {
        Map<String, String> order = new HashMap<String, String>();
        for (String key : new String[] {"product_id", "product_name", "role_id", "role_name", "role_grade",
                "role_balance", "server_id", "notify_url"}) {
            order.put(key, key + "-v");
        }
        if (id != null) order.put("order_id", id);
        order.put("product_price", "6.0");
        order.put("product_count", "2");
        order.put("ext", "");
        return order;
    }

    private void payDialogFor(Map<String, String> order) throws InterruptedException {
        // Resetting the static dialog keeps Game.await from matching the dialog left over from an
        // earlier pay.
        PaymentExecutor.payDialog = null;
        PaymentInterface.getInstance().pay(order, into(game));
        // Waiting also stops when the game receives a result, which covers orders that fail before
        // any dialog is shown.
        Game.await(() -> (PaymentExecutor.payDialog != null && PaymentExecutor.payDialog.isShowing()) || !game.isEmpty());
    }

    @Test
    public void payGoesThroughOrderServerDialogAndNotify() throws Exception {
        login(null);
        Map<String, String> order = order("G-1");
        payDialogFor(order);
        String text = texts(PaymentExecutor.payDialog.getWindow().getDecorView());
        assertTrue(text, text.contains("所有参数均已传入"));
        assertTrue(text, text.contains("order_id=G-1"));
        // pay wrote trade_code into the caller's map, which the next line reads, but the dialog
        // leaves it out of the parameter list it shows.
        assertFalse(text, text.contains("trade_code"));
        String tradeCode = order.get("trade_code");
        assertTrue(SdkServerStub.issued.contains(tradeCode));
        Game.click(PaymentExecutor.payDialog.getWindow().getDecorView(), "支付");
        Game.await(() -> !game.isEmpty());
        // On success the game gets code 200 with the trade code, and the stub records that order
        // as paid.
        assertEquals("200 " + tradeCode, game.remove(0));
        assertTrue(SdkServerStub.paid.contains(tradeCode));
        assertFalse(PaymentExecutor.payDialog.isShowing());

        Map<String, String> partial = order("G-2");
        partial.remove("role_name");
        partial.remove("server_id");
        payDialogFor(partial);
        text = texts(PaymentExecutor.payDialog.getWindow().getDecorView());
        // Missing keys are listed one per line in the order checked, here role_name before
        // server_id.
        assertTrue(text, text.contains("未传入参数：\nrole_name\nserver_id\n"));
        Game.click(PaymentExecutor.payDialog.getWindow().getDecorView(), "取消");
        // A cancel goes to the payment listener as 202, not to the game callback.
        assertEquals("202 用户取消支付", pay.get(pay.size() - 1));
        assertFalse(PaymentExecutor.payDialog.isShowing());

        payDialogFor(order("G-3"));
        // Clearing the stub's issued codes makes it forget this order's trade code, so paying
        // fails with 201 and error 3001.
        SdkServerStub.issued.clear();
        Game.click(PaymentExecutor.payDialog.getWindow().getDecorView(), "支付");
        Game.await(() -> !game.isEmpty());
        assertTrue(game.get(0), game.remove(0).startsWith("201 3001|unknown order"));

        payDialogFor(order(null));
        // Without order_id the pay fails at once with 201 and error 2001, and no dialog is ever
        // created, so payDialog stays null.
        assertEquals("201 2001|missing pid or order id", game.get(0));
        assertNull(PaymentExecutor.payDialog);
    }

    @Test
    public void orderMarkedDebugWhenExtIsTheEnvironment() throws Exception {
        RequestOrderAction action = new RequestOrderAction(Game.controller.get());
        Map<String, String> order = order("G-4");
        order.put("ext", "debug");
        action.putCustomData(order);
        // The built request body is private, so it is read back by reflection.
        JSONObject data = new JSONObject((String) ReflectionHelpers.getField(action, "mRequestContent")).getJSONObject("data");
        // An ext equal to the environment name, debug here, becomes an object holding debug set to
        // "1".
        assertEquals("1", data.getJSONObject("ext").getString("debug"));
        order.put("ext", "vip");
        action.putCustomData(order);
        data = new JSONObject((String) ReflectionHelpers.getField(action, "mRequestContent")).getJSONObject("data");
        // Any other ext passes through unchanged as a plain string.
        assertEquals("vip", data.getString("ext"));
    }
}
