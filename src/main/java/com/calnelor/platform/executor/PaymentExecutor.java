/*
 * Shows a test payment dialog that lists the order parameters a game passed in, flags which of
 * twelve expected keys are absent, and lets the user pay or cancel. init fills the expected-key
 * list that both text builders read, so it must run before thirdPay. thirdPay copies the order
 * map, computed amount, order id, notify URL and listener into fields, builds the view with
 * payView and shows it in a dialog that neither the back key nor an outside tap can close. Pay
 * sends a notify request whose observer closes the dialog and reports 200 with the order id, or
 * PAY_FAIL with the error. Cancel reports 202 and closes the dialog.
 */
package com.calnelor.platform.executor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calnelor.platform.PaymentInterface;
import com.calnelor.platform.PlatformSdkListener;
import com.calnelor.platform.action.PlatformObserver;
import com.calnelor.platform.action.RequestNotifyGameAction;

import java.util.ArrayList;
import java.util.Map;

/**
 * 支付执行
 */
public class PaymentExecutor extends PaymentInterface {
    // 定义常变量
    private static final String PAY_TEMPLATE_NOTIFY_URL = "http://pay.example/index.php/v1/notify/templatePayNotify";

    /**
     * Static, so it holds the dialog from the most recent thirdPay call; closeDialog and the
     * notify callback both dismiss it, which assumes thirdPay has already run.
     */
    public static Dialog payDialog;

    /**
     * Static and set by thirdPay before payView runs, because getParameText and getMissParameText
     * read it while the view is built.
     */
    private static Map<String, String> payOrders;

    /**
     * Receives the result of the notify request; the cancel button reports through
     * PaymentInterface.getListener() instead.
     */
    private static PlatformSdkListener paylistener;

    private static String product_price;

    private static String product_name;

    /**
     * Price times count as text, built in thirdPay and sent with the notify request.
     */
    private String mAmount;
    /**
     * Read from the platform_notify_url key, not the notify_url key that the dialog checks for.
     */
    private String mUrl;

    //描述可以传入的参数列表
    private static ArrayList<String> payInfos;


    /**
     * super.init runs first, then the expected-key list is built; the order of keys here is the
     * order in which missing keys are listed in the dialog.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);

        // A fresh list replaces any earlier one, so calling init again doesn't duplicate keys.
        payInfos = new ArrayList<String>();
        payInfos.add("order_id");
        payInfos.add("product_id");
        payInfos.add("product_name");
        payInfos.add("product_price");
        payInfos.add("product_count");
        payInfos.add("role_id");
        payInfos.add("role_name");
        payInfos.add("role_grade");
        payInfos.add("role_balance");
        payInfos.add("server_id");
        payInfos.add("notify_url");
        payInfos.add("ext");
    }


    @Override
    public void thirdPay(Map<String, String> payOrders,final PlatformSdkListener listener) {
        this.payOrders = payOrders;

        String price = payOrders.get("product_price");
        String productCount = payOrders.get("product_count");
        // Float.valueOf throws on a null or non-numeric price and Integer.valueOf on a null or
        // non-integer count, so a bad order fails here before any dialog appears. Example: price
        // "6" and count "2" give 6.0f * 2 = 12.0, stored as "12.0"; a count of "2.0" throws.
        mAmount = "" + (Float.valueOf(price) * Integer.valueOf(productCount));

        // 优先使用trade_code作为orderId，没有时使用order_id
        mOrderId = payOrders.get("trade_code");
        // TextUtils.isEmpty treats null and "" alike, so an empty trade_code also falls back to
        // order_id.
        if(TextUtils.isEmpty(mOrderId)){
            mOrderId = payOrders.get("order_id");
        }
        mUrl = payOrders.get("platform_notify_url");
        paylistener = listener;
        product_price = payOrders.get("product_price");
        product_name = payOrders.get("product_name");



        //加载支付布局
        View paydialogView = payView(mActivity);
        // Applies to the whole dialog content, including the dashed separator drawn by a
        // GradientDrawable line stroke.
        paydialogView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        payDialog = new Dialog(mActivity);
        Window payDialogWindow = payDialog.getWindow();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        // A transparent window background lets the rounded corners of the layout's own background
        // show, instead of the default dialog frame.
        payDialogWindow.setBackgroundDrawable(drawable);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        payDialog.setContentView(paydialogView);
        // With both flags off, the dialog can only be closed through closeDialog, which runs from
        // the cancel button or the notify callback.
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);

        payDialog.show();
    }

    /**
     * 生成支付测试界面
     * @return 支付布局
     */
    private View payView(Context context) {
        //获取屏幕高度
        WindowManager wm =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The height is in pixels and is used only to size the scroll area at half the screen.
        int screenHeight = wm.getDefaultDisplay().getHeight();

        int MARGIN = dip2px(context, 8);
        // The main column asks for full width and 230dp height; setMinimumWidth below keeps it at
        // least 330dp wide.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 230));
        linearParams.gravity = Gravity.CENTER;

        //使用Shape属性生成纯色圆角背景
        GradientDrawable mainBgDrawable = new GradientDrawable();
        mainBgDrawable.setColor(Color.parseColor("#f2f4f4"));
        mainBgDrawable.setCornerRadius(dip2px(context, 4));

        //主线性布局
        LinearLayout mainLl = new LinearLayout(context);
        mainLl.setLayoutParams(linearParams);
        mainLl.setOrientation(LinearLayout.VERTICAL);
        mainLl.setBackground(mainBgDrawable);
        // 设置最小宽度
        mainLl.setMinimumWidth(dip2px(context,330));

        //标题
        LinearLayout.LayoutParams linearParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 40));
        linearParamText.gravity = Gravity.CENTER_HORIZONTAL;
        linearParamText.leftMargin = MARGIN;
        linearParamText.rightMargin = MARGIN;
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setText("支付测试");
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#334550"));
        mainLl.addView(title, linearParamText);

        //虚线分隔线
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 2));
        GradientDrawable lineDrawable = new GradientDrawable();
        lineDrawable.setShape(GradientDrawable.LINE);
        // Draws a 1dp gray stroke as 4dp dashes separated by 3dp gaps.
        lineDrawable.setStroke(dip2px(context,1), Color.parseColor("#b0b5b9"), dip2px(context,4), dip2px(context,3));
        View line = new View(context);
        line.setBackground(lineDrawable);
        mainLl.addView(line, lineParam);

        //滚动布局
        LinearLayout.LayoutParams scrollLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight/2);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(scrollLayoutParam);
        scrollView.setScrollbarFadingEnabled(false);

        LinearLayout parameInfoLl = new LinearLayout(context);
        parameInfoLl.setOrientation(LinearLayout.VERTICAL);
        parameInfoLl.setLayoutParams(scrollLayoutParam);

        // null means every expected key is present, so a fixed message takes its place.
        String missParameText = getMissParameText();
        if (missParameText == null){
            missParameText = "所有参数均已传入";
        }

        //重要提示
        LinearLayout.LayoutParams linearParamText_Infomation = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParamText_Infomation.topMargin = MARGIN;
        linearParamText_Infomation.leftMargin = dip2px(context,25);
        linearParamText_Infomation.rightMargin = dip2px(context,25);
        TextView saveTemplate_Infomation = new TextView(context);
        saveTemplate_Infomation.setText(missParameText);
        saveTemplate_Infomation.setTextColor(Color.parseColor("#ff0000"));
        saveTemplate_Infomation.setTextSize(14);
        parameInfoLl.addView(saveTemplate_Infomation, linearParamText_Infomation);


        //传入参数
        LinearLayout.LayoutParams linearParamText_parameInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParamText_parameInfo.topMargin = dip2px(context,20);
        linearParamText_parameInfo.leftMargin = dip2px(context,25);
        linearParamText_parameInfo.rightMargin = dip2px(context,25);
        TextView saveTemplate_parameInfo = new TextView(context);
        // Lists only the keys from payInfos that are present, so trade_code and
        // platform_notify_url never appear here even when they are passed.
        saveTemplate_parameInfo.setText(getParameText());
        saveTemplate_parameInfo.setTextColor(Color.parseColor("#666666"));
        saveTemplate_parameInfo.setTextSize(14);
        parameInfoLl.addView(saveTemplate_parameInfo, linearParamText_parameInfo);

        //注意
        LinearLayout.LayoutParams linearParamText_note = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParamText_note.topMargin = dip2px(context,5);
        linearParamText_note.leftMargin = dip2px(context,25);
        linearParamText_note.rightMargin = dip2px(context,25);
        TextView noteText = new TextView(context);
        noteText.setText("注意：母包提示支付成功后，发货部分需要游戏和服务器自己确认");
        noteText.setTextSize(13);
        noteText.setTextColor(Color.parseColor("#ff0000"));
        parameInfoLl.addView(noteText, linearParamText_note);

        //添加到，滚动布局
        scrollView.addView(parameInfoLl);
        //整体添加到主布局
        mainLl.addView(scrollView);


        //按钮所在线性横向布局
        LinearLayout buttonLl = new LinearLayout(context);
        buttonLl.setOrientation(LinearLayout.HORIZONTAL);
        buttonLl.setBackgroundColor(Color.parseColor("#f2f4f4"));

        buttonLl.setPadding(dip2px(context,25), dip2px(context,8), dip2px(context,25), dip2px(context,10));
        buttonLl.setGravity(Gravity.CENTER_HORIZONTAL);

        //支付
        LinearLayout.LayoutParams payButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(context, 38));
        payButtonParams.leftMargin = dip2px(context,15);
        // Pay and cancel both have weight 1, so they split the row's width equally after their
        // margins.
        payButtonParams.weight = 1;
        GradientDrawable drawPayButton = new GradientDrawable();
        drawPayButton.setShape(GradientDrawable.RECTANGLE);
        drawPayButton.setStroke(dip2px(context,1), Color.parseColor("#6eb23f"));
        drawPayButton.setColor(Color.parseColor("#6eb23f"));
        drawPayButton.setCornerRadius(dip2px(context,4));
        Button payButton = new Button(context);
        payButton.setLayoutParams(payButtonParams);
        payButton.setTextSize(15);
        payButton.setText("支付");
        payButton.setTextColor(Color.parseColor("#ffffff"));
        payButton.setBackground(drawPayButton);

        //未使用的按钮样式
        LinearLayout.LayoutParams registerButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(context, 38));
        registerButtonParams.weight = 1;
        GradientDrawable drawableRegiste = new GradientDrawable();
        drawableRegiste.setShape(GradientDrawable.RECTANGLE);
        drawableRegiste.setStroke(dip2px(context,1), Color.parseColor("#6eb23f"));
        drawableRegiste.setColor(Color.parseColor("#f2f4f4"));
        drawableRegiste.setCornerRadius(dip2px(context,4));

        //取消
        LinearLayout.LayoutParams cancelButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(context, 38));
        cancelButtonParams.weight = 1;
        cancelButtonParams.leftMargin = dip2px(context,15);
        GradientDrawable drawableCancel = new GradientDrawable();
        drawableCancel.setShape(GradientDrawable.RECTANGLE);
        drawableCancel.setStroke(dip2px(context,1), Color.parseColor("#6eb23f"));
        drawableCancel.setColor(Color.parseColor("#f2f4f4"));
        drawableCancel.setCornerRadius(dip2px(context,4));
        Button cancelButton = new Button(context);
        cancelButton.setLayoutParams(cancelButtonParams);
        cancelButton.setTextSize(15);
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor("#6eb23f"));
        cancelButton.setBackground(drawableCancel);

        // Cancel is added first, so it sits to the left of pay.
        buttonLl.addView(cancelButton);
        buttonLl.addView(payButton);
        mainLl.addView(buttonLl);

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open while the request runs; the callback closes it.
                notifyPayResult();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports 202 and closes the dialog without sending any request.
                PaymentInterface.getListener().onCallBack(202, "用户取消支付");
                closeDialog();
            }
        });

        return mainLl;
    }

    private String getParameText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("传入参数：");
        // Follows the map's own iteration order. A null value is printed as "null", because string
        // concatenation turns null into that text.
        for (Map.Entry<String,String> p : payOrders.entrySet()){
            if(payInfos.contains(p.getKey())){
                buffer.append("\n"+ p.getKey() +"="+ p.getValue());
            }
        }
        return buffer.toString();


    }

    //返回缺失参数
    private String getMissParameText() {
        // A shallow copy, so removing found keys below leaves payInfos unchanged for the next
        // call.
        ArrayList<String> missing = (ArrayList<String>) payInfos.clone();
        for (Map.Entry<String,String> p : payOrders.entrySet()){
            // A key counts as passed whenever it is in the map, even if its value is empty or
            // null.
            if(missing.contains(p.getKey())){
                missing.remove(p.getKey());
            }
        }
        // Returns null when all twelve keys are present; payView turns that into its all-present
        // message.
        if(missing.size()<=0){
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("未传入参数：\n");
        // Missing names come out in payInfos order, one per line, followed by a warning line.
        for(String name:missing){
            buffer.append(name + "\n");
        }
        buffer.append("请检查未传入参数，所有参数必须传值，否则会导致部分渠道支付不成功！");
        return buffer.toString();

    }

    //dip转为PX
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. Example: 3dp
        // at density 1.5 is 4.5 + 0.5 = 5.0, which gives 5px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    //PX转为dip
    public static int px2dip(Context context, float pxValue) {
        // The reverse conversion with the same rounding. Example: 100px at density 3 is 33.33 +
        // 0.5 = 33.83, which gives 33dp.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 通知服务器支付结果
     */
    private void notifyPayResult() {
        // Sends the stored notify URL, order id and amount set by thirdPay; the order id is also
        // attached as custom data.
        RequestNotifyGameAction action = new RequestNotifyGameAction(mActivity, mUrl,
                mOrderId, mAmount);
        NotifyGamePayCallBack callBack = new NotifyGamePayCallBack();
        action.putCustomData(mOrderId);
        callBack.setAction(action);
        // The callback is linked to the action and registered as its observer before
        // beginDoRequest starts it, so the result has somewhere to go.
        action.addObserver(callBack);
        action.beginDoRequest();
    }


     /**
      * An inner, non-static class, so it reads mOrderId and closes the dialog through the
      * enclosing executor at the moment the result arrives.
      */
     class NotifyGamePayCallBack extends PlatformObserver {

        @Override
        public void onSuccess(Object obj) {
            closeDialog();
            // On success, the order id itself is the payload sent with code 200.
            paylistener.onCallBack(200, mOrderId);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            closeDialog();
            // The payload joins the code and message with a pipe; for example, 500 and "timeout"
            // become "500|timeout".
            paylistener.onCallBack(PAY_FAIL,
                    errorCode + "|" + msg);
        }
    }

    // 关闭支付框
    private void closeDialog() {
        // The isShowing check lets cancel and the callbacks call this even after the dialog is
        // already gone.
        if (payDialog.isShowing()) {
            payDialog.dismiss();
        }
    }


    @Override
    public Object getExt() {
        // This executor supplies no extension object.
        return null;
    }

    @Override
    public String parseObject(String extra) {
        // Any extra string given here is ignored.
        return null;
    }
}
