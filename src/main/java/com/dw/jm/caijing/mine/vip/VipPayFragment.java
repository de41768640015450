/*
 * Shows the VIP price options for one tier and starts a purchase for the chosen one. bindViews
 * sets the background and the user's nick, then requests prices. The response array under the
 * getVipType() key is stored and, on the message handler, fills six option views and highlights
 * the current selection. Clicking an option updates selectedIndex and the highlight, and the pay
 * button sends the selected entry's price to PurchaseHelper. Subclasses change the tier by
 * overriding getVipType and can restyle after calling super.bindViews.
 */
package com.dw.jm.caijing.mine.vip;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.payment.PurchaseHelper;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipPayFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until a successful price response arrives; entry i feeds the option view at
     * optionViewIds[i].
     */
    private JSONArray prices = null;

    @_ViewInject(R.id.fvp_name)
    private TextView nameView;

    @_ViewInject(R.id.fvp_pay)
    private TextView payButton;

    /**
     * Six option containers, matched by index to the first six entries of prices.
     */
    private int[] optionViewIds = new int[] {
            R.id.fvp_s_rl_01,
            R.id.fvp_s_rl_02,
            R.id.fvp_s_rl_03,
            R.id.fvp_s_rl_04,
            R.id.fvp_s_rl_05,
            R.id.fvp_s_rl_06
    };

    /**
     * Index into both prices and optionViewIds; it starts at the first option.
     */
    private int selectedIndex = 0;

    private void loadPrices() {
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("getVipPrice"));
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject root, boolean ok)throws JSONException {
                // A failed response leaves prices and the views untouched.
                if (ok) {
                    prices = root.getJSONArray(getVipType());
                    // View updates are posted to the message handler so they run there rather than
                    // inside the network callback.
                    getMessageHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            bindOptions();
                            highlightOption(selectedIndex);
                        }
                    });
                }
            }
        });
        task.start();
    }

    /**
     * Each container is expected to hold a group at child 0 with the name text first and the price
     * text second.
     */
    private void bindOptions() {
        for (int i = 0; i < optionViewIds.length; i++) {
            // Errors are caught per option, so when the array has fewer than six entries the
            // options past its end stay unbound and the earlier ones still work.
            try {
                ViewGroup parent = (ViewGroup) findView(optionViewIds[i]);
                TextView nameText = (TextView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
                TextView priceText = (TextView) ((ViewGroup) parent.getChildAt(0)).getChildAt(1);
                priceText.setText("" + prices.getJSONObject(i).getString("price"));
                nameText.setText(prices.getJSONObject(i).getString("name"));
                final int index = i;
                parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = index;
                        highlightOption(index);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks selIndex with the selected background and a visible check image, resets all other
     * options, and copies the selected price onto the pay button.
     */
    private void highlightOption(int selIndex) {
        for (int i = 0; i < optionViewIds.length; i++) {
            try {
                ViewGroup parent = (ViewGroup) findView(optionViewIds[i]);
                TextView nameText = (TextView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
                TextView priceText = (TextView) ((ViewGroup) parent.getChildAt(0)).getChildAt(1);
                ImageView selectView = (ImageView) parent.getChildAt(1);
                if (i == selIndex) {
                    parent.setBackgroundResource(R.drawable.r_00_s1_13b4ff_c2);
                    nameText.setTextColor(Color.parseColor(""));
                    priceText.setTextColor(Color.parseColor(""));
                    selectView.setVisibility(View.VISIBLE);
                    payButton.setText("" + prices.getJSONObject(selIndex).getString("price"));
                } else {
                    parent.setBackgroundResource(R.drawable.r_00_s1_97_c2);
                    nameText.setTextColor(Color.parseColor(""));
                    priceText.setTextColor(Color.parseColor(""));
                    selectView.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frame_vip_pay;
    }

    /**
     * Key of the price array read from the response; subclasses override it to pick another tier.
     */
    protected String getVipType() {
        return "normal";
    }

    /**
     * The price request goes last, after the click listener, background and nick are set.
     */
    @Override
    protected void bindViews(View view) {
        setClickListeners(this, new int[]{R.id.fvp_pay});

        findView(R.id.fvp_bg).setBackgroundResource(R.mipmap.vip_bg);
        nameView.setText(User.getCurrentUser().getNick());

        loadPrices();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fvp_pay:
                try {
                    JSONObject priceObj = prices.getJSONObject(selectedIndex);
                    PurchaseHelper.buyProduct(getContext(), "", priceObj.getInt(""), priceObj.getDouble("price"), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
