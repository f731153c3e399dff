/*
 * Shows a test login dialog with username and password fields and passes the entered credentials
 * to the YokaTemplateLogin singleton, which reports back through this class's onSuccess and
 * onFail. init must run first, because it initializes that singleton and registers this object as
 * its callback. thirdLogin stores the listener, builds the view with loginView and shows it in a
 * dialog that only its buttons and the callbacks close. Cancel reports 106. Success packs the
 * account's session, ticket and real-name status into the third-party login info and sends it
 * before dismissing the dialog; failure dismisses it and reports LOGIN_FAIL.
 */
package com.calnelor.platform.executor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.platform.PlatformSdk;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.UserInterface;
import com.calnelor.platform.common.SystemUtils;
import com.calnelor.platform.template.YokaAccountInfo;
import com.calnelor.platform.template.YokaTemplateCallback;
import com.calnelor.platform.template.YokaTemplateLogin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录执行
 */
public class UserExecutor extends UserInterface implements YokaTemplateCallback {
    /**
     * Static and created by thirdLogin; onSuccess and onFail dismiss it, so they expect a login
     * dialog to have been shown.
     */
    public static Dialog loginDialog;


    @Override
    public void init(Activity activity) {
        // The singleton is initialized before this object is registered as its callback, so login
        // results come back to onSuccess and onFail below.
        super.init(activity);
        //初始化
        YokaTemplateLogin.getInstance().init(activity);
        //设置回调
        YokaTemplateLogin.getInstance().setCallback(this);
    }


    @Override
    public void thirdLogin(final PlatformSdkListener listener) {
        // Kept for onFail; the cancel button reports through UserInterface.getListener() instead.
        mPlatformSdkListener = listener;

        //加载登录界面
        View thirdLoginView = loginView(mActivity);
        thirdLoginView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        loginDialog = new Dialog(mActivity);
        Window thirdLoginDialogWindow = loginDialog.getWindow();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // A transparent window background lets the layout's rounded background show instead of the
        // default dialog frame.
        thirdLoginDialogWindow.setBackgroundDrawable(drawable);
        // Must come before setContentView, since Android only accepts window feature requests
        // before content is set.
        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loginDialog.setContentView(thirdLoginView);
        // The back key and outside taps can't close the dialog; only cancel or a login callback
        // dismisses it.
        loginDialog.setCancelable(false);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.show();

    }

    private View loginView(Context context) {
        // 主布局
        int MARGIN = dip2px(context, 15);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.gravity = Gravity.CENTER;
        //使用Shape属性生成纯色圆角背景
        GradientDrawable mainBgDrawable = new GradientDrawable();
        mainBgDrawable.setColor(Color.parseColor("#f2f4f4"));
        mainBgDrawable.setCornerRadius(dip2px(context, 4));

        //主线性布局
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(linearParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackground(mainBgDrawable);
        // 设置最小宽度
        linearLayout.setMinimumWidth(dip2px(context, 330));
        // Together with the minimum width, this keeps the dialog at least 330dp by 230dp even
        // though the layout asks for MATCH_PARENT.
        linearLayout.setMinimumHeight(dip2px(context,230));


        //标题
        LinearLayout.LayoutParams linearParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dip2px(context, 40));
        linearParamText.gravity = Gravity.CENTER_HORIZONTAL;
        linearParamText.leftMargin = MARGIN;
        linearParamText.rightMargin = MARGIN;
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText("登录测试");
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#334550"));
        linearLayout.addView(title, linearParamText);

        //虚线分隔线
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 2));
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.LINE);
        lineDrawable.setStroke(dip2px(context, 1), Color.parseColor("#b0b5b9"), dip2px(context, 4), dip2px(context, 3));
        View line = new View(context);
        line.setBackground(lineDrawable);
        linearLayout.addView(line, lineParam);

        // 添加edittext
        // 登录名
        LinearLayout.LayoutParams linearParamUser = new LinearLayout.LayoutParams(dip2px(context, 280),
                dip2px(context, 38));
        linearParamUser.topMargin = MARGIN;
        //布局内的edittext居中
        linearParamUser.gravity = Gravity.CENTER_HORIZONTAL;
        GradientDrawable bgEditText = new GradientDrawable();
        //设置方形
        bgEditText.setShape(GradientDrawable.RECTANGLE);
        //设置stroke线为灰色
        bgEditText.setStroke(dip2px(context, 1), Color.parseColor("#c5c9cc"));
        //设置fill色为灰色
        bgEditText.setColor(Color.parseColor("#C7C7C7"));
        //设置corner4dp
        bgEditText.setCornerRadius(dip2px(context, 4));

        EditText user = new EditText(context);
        //设置框边框距
        user.setPadding(dip2px(context, 8), 0, dip2px(context, 8), 0);
        //设置hint内容为
        user.setHint("此处输入用户名");
        //设置hint文字色
        user.setHintTextColor(Color.parseColor("#C1FFC1"));
        //设置为单行
        user.setSingleLine(true);
        user.setCursorVisible(true);
        user.setTextColor(Color.parseColor("#FF0000"));
        user.setTextSize(14);
        user.setBackground(bgEditText);
        // Prefilled, so tapping login works without typing a name.
        user.setText("test_user");
        linearLayout.addView(user, linearParamUser);


        // 添加edittext
        // 密码
        LinearLayout.LayoutParams linearParamPwd = new LinearLayout.LayoutParams(dip2px(context, 280),
                dip2px(context, 38));
        linearParamPwd.topMargin = MARGIN;
        //布局内的edittext居中
        linearParamPwd.gravity = Gravity.CENTER_HORIZONTAL;

        GradientDrawable bgEditTextPwd = new GradientDrawable();
        //设置方形
        bgEditTextPwd.setShape(GradientDrawable.RECTANGLE);
        //设置stroke线为灰色
        bgEditTextPwd.setStroke(dip2px(context, 1), Color.parseColor("#c5c9cc"));
        //设置fill色为灰色
        bgEditTextPwd.setColor(Color.parseColor("#C7C7C7"));
        //设置corner4dp
        bgEditTextPwd.setCornerRadius(dip2px(context, 4));

        final EditText password = new EditText(context);
        //设置框边框距
        password.setPadding(dip2px(context, 8), 0, dip2px(context, 8), 0);
        //设置hint内容为
        password.setHint("此处输入密码");
        //设置hint文字色
        password.setHintTextColor(Color.parseColor("#C1FFC1"));
        //设置为单行
        password.setSingleLine(true);
        password.setCursorVisible(true);
        password.setTextColor(Color.parseColor("#FF0000"));
        password.setTextSize(14);
        //设置默认密码
        password.setText("YOUR_TEST_PASSWORD");
        //设置为密码type
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setBackground(bgEditTextPwd);
        linearLayout.addView(password, linearParamPwd);

        //按钮所在线性横向布局
        LinearLayout buttonLl = new LinearLayout(context);
        buttonLl.setOrientation(LinearLayout.HORIZONTAL);
        buttonLl.setBackgroundColor(Color.parseColor("#f2f4f4"));
        // No bottom padding here; the note below supplies the spacing under the buttons.
        buttonLl.setPadding(dip2px(context, 25), MARGIN, dip2px(context, 25), 0);
        buttonLl.setGravity(Gravity.CENTER_HORIZONTAL);

        //登录
        LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Login and cancel both have weight 1 and split the row equally; login is added first, so
        // it sits on the left.
        loginButtonParams.weight = 1;
        GradientDrawable drawableLogin = new GradientDrawable();
        drawableLogin.setShape(GradientDrawable.RECTANGLE);
        drawableLogin.setStroke(dip2px(context, 1), Color.parseColor("#6eb23f"));
        drawableLogin.setColor(Color.parseColor("#6eb23f"));
        drawableLogin.setCornerRadius(dip2px(context, 4));
        Button loginButton = new Button(context);
        loginButton.setLayoutParams(loginButtonParams);
        loginButton.setTextSize(15);
        loginButton.setText("登录");
        loginButton.setTextColor(Color.parseColor("#ffffff"));
        loginButton.setBackground(drawableLogin);


        //取消
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        cancelButtonParams.weight = 1;
        GradientDrawable drawableCancel = new GradientDrawable();
        drawableCancel.setShape(GradientDrawable.RECTANGLE);
        drawableCancel.setStroke(dip2px(context, 1), Color.parseColor("#6eb23f"));
        drawableCancel.setColor(Color.parseColor("#f2f4f4"));
        drawableCancel.setCornerRadius(dip2px(context, 4));
        Button cancelButton = new Button(context);
        cancelButton.setLayoutParams(cancelButtonParams);
        cancelButton.setTextSize(15);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#6eb23f"));
        cancelButton.setBackground(drawableCancel);
        buttonLl.addView(loginButton);
        buttonLl.addView(cancelButton);
        linearLayout.addView(buttonLl);


        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = user.getText().toString();
                String pwd = password.getText().toString();
                // If either field is empty, only a toast is shown and the dialog stays open.
                // Otherwise the credentials go to the singleton, and the dialog stays up until
                // onSuccess or onFail closes it.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(mActivity, "请输入正确的用户名或者密码", Toast.LENGTH_SHORT).show();
                } else {
                    YokaTemplateLogin.getInstance().login(username, pwd);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports 106, closes the dialog and clears the isLogin flag; nothing is sent to
                // the login singleton.
                UserInterface.getListener().onCallBack(106,
                        "用户取消登录");
                loginDialog.dismiss();
                isLogin = false;
            }
        });

        //底部小提示
        LinearLayout.LayoutParams linearNote = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dip2px(context, 20));
        linearNote.gravity = Gravity.CENTER;
        linearNote.topMargin = dip2px(context, 5);
        linearNote.bottomMargin = dip2px(context, 5);
        TextView noteText = new TextView(context);
        noteText.setGravity(Gravity.CENTER);
        noteText.setText("注意：toast提示“登录成功”是sdk登录成功，游戏端需要自己确认登录状态");
        noteText.setTextSize(10);
        noteText.setTextColor(Color.parseColor("#ff0000"));
        linearLayout.addView(noteText, linearNote);


        return linearLayout;
    }

    public static int dip2px(Context context, float dipValue) {
        // Same rounding as in the payment executor: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // which is 5px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // The reverse conversion with the same half-up rounding: 100px at density 3 gives 33dp.
        return (int) (pxValue / scale + 0.5f);
    }


    /**
     * 母包的登录接口回调
     */
    @Override
    public void onSuccess(YokaAccountInfo accountInfo) {
        // Stays empty and is passed unchanged to sendThirdLoginInfoResult.
        JSONObject extension = new JSONObject();
        String platformName = PlatformSdk.getInstance().getPlatformName();
        String platformId = PlatformSdk.getInstance().getPlatformId();
        // Read from the manifest's meta-data; an empty value only triggers the toast below and
        // does not stop the login.
        String Yokaappid = SystemUtils.getMetaData(mActivity, "YOKA_APP_ID");

        // The session is passed as the scope, the ticket as the token, and permissions as an empty
        // string.
        String scope = accountInfo.getSession();
        String permissions = "";
        String Yokatoken = accountInfo.getTicket();
        String realNameStatus = accountInfo.getRealNameStatus();

        // 设置参数
        assembleThirdInfo(platformName, platformId, Yokaappid, scope,
                permissions, Yokatoken);
        // Set separately after assembleThirdInfo, because that call takes no real-name status.
        mThirdLoginMessage.setThirdRealNameStatus(realNameStatus);
        if (TextUtils.isEmpty(Yokaappid)) {
            // The toast is posted through PlatformSdk.runOnUiThread, so it can be shown whichever
            // thread delivers this callback.
            PlatformSdk.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "请在mainfest中配置正确的参数", Toast.LENGTH_SHORT).show();
                }
            });
        }

        try {
            // The dialog is dismissed only when sending succeeds; if a JSONException is thrown,
            // the trace is printed and the dialog remains open.
            sendThirdLoginInfoResult(extension);
            if(loginDialog.isShowing()){
                loginDialog.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int errorCode, String msg) {
        if(loginDialog.isShowing()){
            loginDialog.dismiss();
        }
        // Reports LOGIN_FAIL with the code and message joined by a pipe; for example, 401 and "bad
        // password" become "401|bad password".
        mPlatformSdkListener.onCallBack(LOGIN_FAIL, errorCode + "|" + msg);
    }

}
