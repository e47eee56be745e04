/*
 * Shows the order menu with a fixed title and a hidden back container, and opens the service-order
 * or coupon-order screen when the matching entry is tapped.
 */
package com.belleren.baoyanghuitechnician.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.belleren.baoyanghuitechnician.R;

@ContentView(R.layout.activity_order)
public class OrderActivity extends Activity {


    @ViewInject(R.id.contact_title)
    private TextView title;

    @ViewInject(R.id.contact_back)
    private LinearLayout back;

    /**
     * Tapping merchart_order opens ServiceOrderActivity; this screen is not finished, so back
     * returns here.
     */
    @OnClick(R.id.merchart_order)
    private void serviceOrder(View view){
       startActivity(new Intent(this,ServiceOrderActivity.class));
    }

    @OnClick(R.id.place_order)
    private void couponOrder(View view){
        startActivity(new Intent(this,CouponOrderActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        title.setText("我的订单");
        // The injected contact_back layout is hidden, so its back control does not show on this
        // screen.
        back.setVisibility(View.GONE);

    }
}
