// Stand-in for the money part of the app's API host: top-up orders for Alipay and WeChat Pay that
// stay unpaid until the payment service's notice reaches payNotify, the bills, the bought lists
// and the VIP prices (alipayCreate, wxCreate, payNotify, getBills, getCourseBoughtList,
// getReportBoughtList, getVideoBoughtList, getVipPrice).
package stub;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyApi {

	/** Where the payment services send their notices; each order names it. */
	public static final String NOTIFY_URL = "http://api.example/pay/notify";
	static final String MCH_ID = "1900000109";
	static final String UNPAID = "待支付";
	static final String PAID = "已成功";

	/** {subject, totalfee, body}: an unpaid order, answered as the order string the Alipay SDK pays. */
	public static String alipayCreate(JSONObject body, String token) throws Exception {
		JSONObject order = newOrder(StubServer.currentUser(token), "支付宝充值", body.getDouble("totalfee"));
		return "out_trade_no=\"" + order.getString("out_trade_no") + "\"&subject=\"" + body.optString("subject")
				+ "\"&body=\"" + body.optString("body") + "\"&total_fee=\"" + order.getDouble("total_fee")
				+ "\"&notify_url=\"" + NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"";
	}

	/** {totalfee}: an unpaid order, answered as the signed fields of WeChat's pay request. */
	public static JSONObject wxCreate(JSONObject body, String token) throws Exception {
		JSONObject order = newOrder(StubServer.currentUser(token), "微信充值", body.getDouble("totalfee"));
		String prepayid = "wx" + order.getString("out_trade_no");
		String noncestr = UUID.randomUUID().toString().replace("-", "");
		String timestamp = String.valueOf(order.getLong("time"));
		// WeChat's sign: the MD5 of the request's fields in order, with the merchant's key.
		String fields = "appid=YOUR_WECHAT_APP_ID&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid=" + MCH_ID
				+ "&prepayid=" + prepayid + "&timestamp=" + timestamp + "&key=stubmerchantkey";
		byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.getBytes("UTF-8"));
		return StubServer.success().put("result", new JSONObject().put("mch_id", MCH_ID).put("prepayid", prepayid)
				.put("package", "Sign=WXPay").put("noncestr", noncestr).put("timestamp", timestamp)
				.put("sign", String.format("%032X", new BigInteger(1, md5))));
	}

	/**
	 * The payment service's notice {out_trade_no, total_fee, trade_status}: a paid notice of the
	 * order's amount marks an unpaid order paid and adds its amount to the user's balance, once.
	 */
	public static JSONObject payNotify(JSONObject body, String token) throws Exception {
		JSONObject bills = StubServer.data().getJSONObject("bills");
		for (Iterator<String> ids = bills.keys(); ids.hasNext(); ) {
			String userid = ids.next();
			for (int i = 0; i < bills.getJSONArray(userid).length(); i++) {
				JSONObject order = bills.getJSONArray(userid).getJSONObject(i);
				if (!order.optString("out_trade_no").equals(body.optString("out_trade_no"))) {
					continue;
				}
				if (order.getDouble("total_fee") != body.optDouble("total_fee")) {
					return StubServer.fail("金额不符");
				}
				if ("TRADE_SUCCESS".equals(body.optString("trade_status")) && UNPAID.equals(order.getString("state_str"))) {
					order.put("state_str", PAID);
					JSONObject user = StubServer.findUser(userid);
					user.put("money", StubServer.cents(user.getDouble("money") + order.getDouble("total_fee")));
				}
				return StubServer.success();
			}
		}
		return StubServer.fail("订单不存在");
	}

	/** The user's top-up orders and purchases, the last first. */
	public static JSONObject getBills(JSONObject body, String token) throws Exception {
		JSONArray bills = bills(StubServer.currentUser(token));
		JSONArray list = new JSONArray();
		for (int i = bills.length() - 1; i >= 0; i--) {
			list.put(bills.get(i));
		}
		return StubServer.success().put("list", list);
	}

	/** {count} */
	public static JSONObject getCourseBoughtList(JSONObject body, String token) throws Exception {
		return bought(StubServer.currentUser(token), "course", body.optInt("count"));
	}

	/** {count} */
	public static JSONObject getReportBoughtList(JSONObject body, String token) throws Exception {
		return bought(StubServer.currentUser(token), "report", body.optInt("count"));
	}

	/** {id, count} */
	public static JSONObject getVideoBoughtList(JSONObject body, String token) throws Exception {
		return bought(StubServer.currentUser(token), "video", body.optInt("count"));
	}

	/** The options of each VIP kind, "normal" and "super". */
	public static JSONObject getVipPrice(JSONObject body, String token) throws Exception {
		return new JSONObject(StubServer.data().getJSONObject("vip_prices").toString()).put("status", "success");
	}

	/** The page of the items of the type that the user bought, the last bought first, as the lists show them. */
	private static JSONObject bought(JSONObject user, String type, int count) throws Exception {
		JSONArray purchases = Catalog.purchases(user);
		JSONArray list = new JSONArray();
		for (int i = purchases.length() - 1; i >= 0; i--) {
			if (purchases.getJSONObject(i).getString("type").equals(type)) {
				JSONObject item = new JSONObject(Catalog.find(type + "s", "id", purchases.getJSONObject(i).getInt("pid")).toString());
				list.put(item.has("episodes") ? item.put("video_num", item.getJSONArray("episodes").length()) : item);
			}
		}
		return StubServer.success().put("list", Catalog.page(list, count));
	}

	private static JSONObject newOrder(JSONObject user, String payType, double totalFee) throws Exception {
		long now = System.currentTimeMillis();
		JSONObject order = new JSONObject().put("out_trade_no", now + String.format("%04d", StubServer.random.nextInt(10000)))
				.put("pay_type_", payType).put("time", now / 1000).put("state_str", UNPAID)
				.put("total_fee", totalFee).put("name", "账户充值");
		bills(user).put(order);
		return order;
	}

	private static JSONArray bills(JSONObject user) throws Exception {
		JSONObject bills = StubServer.data().getJSONObject("bills");
		if (!bills.has(user.getString("userid"))) {
			bills.put(user.getString("userid"), new JSONArray());
		}
		return bills.getJSONArray(user.getString("userid"));
	}
}
