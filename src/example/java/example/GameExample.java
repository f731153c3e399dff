/*
 * Drives the SDK and the game's plugins end to end inside a Robolectric test. It starts a server
 * stub, launches the game activity and feeds it a battery broadcast, then calls plugin methods by
 * reflection. After that it runs a platform login and a payment through their dialogs. Platform
 * result codes collect in a shared StringBuilder that the waits poll, and the Lua bridge logs and
 * plugin results are printed before the stub is stopped.
 */
package example;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.executor.PaymentExecutor;
import com.calnelor.platform.executor.UserExecutor;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.sgsbase.AppActivityBase;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdkserver.SdkServerStub;
import testutil.Game;

/**
 * The README's start: launches the game's activity and does the host's part, as the engine and
 * the game's scripts would, then prints what comes back to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Finds the first public method with this name and argument count and invokes it. Argument
     * types are not compared, so with two same-count overloads the one getMethods lists first is
     * used, and a type mismatch surfaces from invoke. With no extra arguments it matches
     * zero-parameter methods only.
     */
    private static Object call(Object plugin, String name, Object... args) throws Exception {
        for (Method m : plugin.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(plugin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception {
        SdkServerStub.start();
        AppActivityBase activity = Game.launch();
        System.out.println("app version: " + AppActivityBase.getAppVersion());
        System.out.println("net ip: " + AppActivityBase.getNetIpAddress());
        AppActivityBase.registerBatteryListener(7);
        // Level 45 of scale 50 reports a battery at 90 percent that is charging; Game.idle then
        // lets the queued broadcast be handled.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        Game.idle();

        Object helper = Game.plugin("PluginDeviceHelper", activity);
        System.out.println("isSupportFunc(openPhoto): " + call(helper, "isSupportFunc", new JSONObject("{\"funcName\":\"openPhoto\"}")));
        call(helper, "copyStrFromGame", new JSONObject("{\"copyStr\":\"room 12\"}"));
        Game.idle();
        System.out.println("getCopyStrFromGame: " + call(helper, "getCopyStrFromGame"));

        Object push = Game.plugin("PluginXGPush", activity);
        call(push, "initSdk", Game.info("isDebug", "false"));
        call(push, "appendTags", "vip");
        Object captcha = Game.plugin("PluginVfCode", activity);
        call(captcha, "showWordCaptchaDialog");

        PlatformSdkListener print = new PlatformSdkListener() {
            @Override
            public void onCallBack(int code, String msg) {
                System.out.println("platform: " + code + " " + msg);
            }
        };
        // Both static listeners are set before init, so any call init makes on them reaches print.
        UserInterface.setListener(print);
        PaymentInterface.setListener(print);
        PlatformSdk.getInstance().init(activity);
        // Codes from the game listener are appended here, each followed by a space, so the later
        // waits can test what has arrived, e.g. "104 " if login reports LOGIN_SUCCESS.
        final StringBuilder last = new StringBuilder();
        PlatformSdkListener game = new PlatformSdkListener() {
            @Override
            public void onCallBack(int code, String msg) {
                last.append(code).append(' ');
                System.out.println("platform: " + code + " " + msg);
            }
        };
        UserInterface.getInstance().thirdLogin(game);
        Game.click(UserExecutor.loginDialog.getWindow().getDecorView(), "登录");
        Game.await(() -> last.length() > 0);

        Map<String, String> order = new HashMap<String, String>();
        order.put("order_id", "G-1001");
        order.put("product_id", "gem60");
        order.put("product_name", "60 gems");
        order.put("product_price", "6.0");
        order.put("product_count", "1");
        order.put("ext", "");
        PaymentInterface.getInstance().pay(order, game);
        // thirdPay is called only after the order request succeeds on another thread, so the test
        // polls the static payDialog instead of clicking at once.
        Game.await(() -> PaymentExecutor.payDialog != null && PaymentExecutor.payDialog.isShowing());
        Game.click(PaymentExecutor.payDialog.getWindow().getDecorView(), "支付");
        // 201 is PaymentInterface.PAY_FAIL, so the wait also ends when pay reports a failure.
        Game.await(() -> last.toString().contains("200") || last.toString().contains("201"));

        for (String line : Game.logs("Cocos2dxLuaJavaBridge")) System.out.println("lua: " + line);
        for (String line : Game.results()) System.out.println("plugin: " + line);
        SdkServerStub.stop();
    }
}
