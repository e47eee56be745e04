/*
 * Replacement backend for this project: the handlers of home, orders, search, members, discount codes and times, finance.
 * See StubServer for the Req/reply helpers. Data: seed.json "home"; a date there written "@<days> HH:mm" is that many days
 * from today, turned into "yyyy-MM-dd HH:mm:ss" at start. The WeChat order confirm page is served on carcare.example:80.
 * The dashboard's place name is the store profile's (seed "store").
 */
package stubserver;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.find;
import static stubserver.StubServer.list;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;
import static stubserver.StubServer.put;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

public class HomeOrderApi {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** The salt of the WeChat order confirm key: key = md5(out_trade_no + SALT). */
	static final String SALT = "YOUR_SIGN_SALT";
	/** Discount-grid cell letters of seed "discountTimes": discount and colour. */
	static final String CELLS = "09876";
	static final int[] DISCOUNTS = { 100, 90, 80, 70, 60 };
	static final String[] COLORS = { "#96cbfc", "#0389fc", "#3884ca", "#0770d1", "#055cac" };

	static void register(final StubServer s) throws Exception {
		final JSONObject h = s.area("home");
		dates(h);

		// ---- home tab: dashboard and online booking (MerchantsServerUrl/<id>)
		s.on("merchants", "get_online_service_status", r -> {
			JSONObject m = merchant(h, r);
			return m == null ? fail("商户不存在") : ok(obj("onlineServiceStatus", m.getInt("onlineServiceStatus")));
		});
		s.on("merchants", "modify_online_service", r -> {
			JSONObject m = merchant(h, r);
			if (m == null)
				return fail("商户不存在");
			put(m, "onlineServiceStatus", "1".equals(r.p("online_service_flg")) ? 1 : 0);
			return ok();
		});
		s.on("merchants", "get_merchant_info", r -> {
			JSONObject m = merchant(h, r);
			JSONObject t = AccountApi.technician(s, mid(r)), place = find(list(s.area("store"), "merchants"), "merchantId", mid(r));
			if (m == null || t == null || place == null)
				return fail("商户不存在");
			String today = today(), month = today.substring(0, 7);
			int todayDo = 0, todayLeft = 0, monthDo = 0, waitService = 0, waitAccept = 0;
			for (JSONObject o : mine(h, "serviceOrders", mid(r))) {
				String st = o.getString("orderStatus");
				if (st.equals("2")) {
					todayDo += o.getString("completedAt").startsWith(today) ? 1 : 0;
					monthDo += o.getString("completedAt").startsWith(month) ? 1 : 0;
				} else {
					todayLeft += o.getString("serviceTime").startsWith(today) ? 1 : 0;
					waitService += st.equals("8") ? 1 : 0;
					waitAccept += st.equals("0") ? 1 : 0;
				}
			}
			BigDecimal balance = balance(h, mid(r));
			return ok(obj("lastLoginTime", m.getString("lastLoginTime"), "merchantPlaceId", m.getString("merchantPlaceId"),
					"monthDoService", monthDo, "todayDoService", todayDo, "todayService", todayLeft, "userId", t.getString("userId"),
					"authenticationFlg", m.getInt("authenticationFlg"), "placeName", place.getString("placeName"),
					"evaluation", t.optDouble("evaluation", 0), "storeSum", money(balance), "iconName", t.optString("iconName"),
					"waitServiceOrderSum", waitService, "intstoreSum", String.valueOf(balance.intValue()),
					"waitAccepted", String.valueOf(waitAccept)));
		});

		// ---- service orders (OrdersServerUrl)
		s.on("orders", "get_merchant_service_orders", r -> {
			String type = r.p("search_type", "1"), text = r.p("search_content", "").trim();
			JSONArray rows = new JSONArray();
			for (JSONObject o : mine(h, "serviceOrders", mid(r))) {
				boolean in;
				if (type.equals("2"))
					in = o.getString("verifyCode").equals(text);
				else if (type.equals("5"))
					in = text.isEmpty() || o.getString("orderId").contains(text) || number(o).contains(text)
							|| o.getString("customerName").contains(text) || o.getString("licenseNumber").contains(text)
							|| categories(o).toString().contains(text);
				else
					in = listed(o, r);
				if (in)
					rows.put(serviceRow(o));
			}
			return ok(page(rows, r));
		});
		s.on("orders", "get_merchant_order_detail", r -> {
			String id = r.idOr("order_id");
			JSONObject o = find(list(h, "serviceOrders"), "orderId", id);
			if (o != null && o.getString("merchantId").equals(mid(r)))
				return ok(detail(o, o.getString("orderType"), o.getString("customerName"), o.getString("customerMobile"),
						o.getString("completedAt"), "", o.getJSONArray("orderItemList")));
			o = find(list(h, "couponOrders"), "orderId", id);
			if (o != null && o.getString("merchantId").equals(mid(r)))
				return ok(detail(o, "2", "", "", o.getString("usedAt"), o.getString("usedAt"), new JSONArray().put(obj(
						"itemCategory", o.getString("couponName"), "itemContent", o.getString("itemContent"), "buyCount",
						o.getString("buyCount")))));
			return fail("订单不存在");
		});
		s.on("orders", "merchant_confirm_order", r -> {
			JSONObject o = order(h, r.idOr("order_id"), mid(r));
			if (o == null)
				return fail("订单不存在");
			if (!o.getString("orderStatus").equals("0"))
				return fail("该订单已确认");
			put(o, "orderStatus", "8");
			return ok();
		});
		s.on("merchants", "merchant_fulfil_service", r -> {
			JSONObject o = order(h, r.p("order_id"), mid(r));
			if (o == null)
				return fail("订单不存在");
			if (o.getString("orderStatus").equals("2"))
				return fail("该订单已核销");
			if (!o.getString("verifyCode").equals(r.p("verify_code", "").trim()))
				return fail("核销码不正确");
			put(o, "orderStatus", "2");
			put(o, "completedAt", now());
			if (!o.getString("payType").equals("3"))
				income(s, mid(r), o.getString("payPrice"), "2", "服务订单收入");
			return ok();
		});
		// The WeChat order confirm (Constant.orderConfirmUrl): index.php?g=Wap&m=Api&a=orderConfirm, key checked.
		s.onPage("/index.php", r -> {
			if (!"orderConfirm".equals(r.p("a")))
				return null;
			String no = r.p("out_trade_no", "");
			if (no.isEmpty() || !md5(no + SALT).equals(r.p("key")))
				return fail("签名错误");
			JSONObject o = find(list(h, "serviceOrders"), "outTradeNo", no);
			if (o == null)
				return fail("订单不存在");
			if (!o.getString("orderStatus").equals("0"))
				return fail("该订单已确认");
			put(o, "orderStatus", "8");
			return StubServer.obj("code", "0", "message", "确认成功");
		});

		// ---- customers and their cars' records
		s.on("customers", "merchant_search_customer", r -> {
			String[] keys = { "licenseNumber", "mobile", "name" };
			String key = keys[Math.min(Math.max(r.i("search_type", 0), 0), 2)], text = r.p("search_content", "").trim();
			JSONArray rows = new JSONArray();
			for (JSONObject c : mine(h, "customers", mid(r)))
				if (c.getString(key).contains(text))
					rows.put(without(c, "merchantId"));
			return ok(page(rows, r));
		});
		s.on("carinfos", "get_car_maintain_record", r -> {
			String car = r.idOr("car_id");
			List<JSONObject> recs = new ArrayList<JSONObject>();
			for (JSONObject o : objects(list(h, "serviceOrders")))
				if (o.getString("carId").equals(car) && o.getString("orderStatus").equals("2"))
					recs.add(record(o, Integer.parseInt(o.getString("orderType")), o.getString("completedAt")));
			for (JSONObject o : objects(list(h, "maintainOrders")))
				if (o.getString("carId").equals(car))
					recs.add(record(o, 9, o.getString("completedAt")));
			recs.sort((a, b) -> b.optString("maintainTime").compareTo(a.optString("maintainTime")));
			return ok(page(new JSONArray(recs), r));
		});
		s.on("maintain_orders", "get_merchant_maintenance_order_detial", r -> {
			JSONObject o = find(list(h, "maintainOrders"), "orderId", r.idOr("order_id"));
			return o == null ? fail("订单不存在")
					: ok(obj("completedAt", o.getString("completedAt"), "orderPrice", o.getString("orderPrice"), "orderItemList",
							o.getJSONArray("orderItemList")));
		});

		// ---- discount codes and discount times
		s.on("discount_codes", "get_discount_codes", r -> {
			String key = r.p("keyword", "").trim();
			JSONArray rows = new JSONArray();
			for (JSONObject c : mine(h, "discountCodes", mid(r)))
				if (c.getString("verifyCode").contains(key) || c.getString("note").contains(key))
					rows.put(without(c, "merchantId"));
			return ok(page(rows, r));
		});
		s.on("discount_codes", "add_discount_code", r -> {
			JSONArray codes = list(h, "discountCodes");
			String code;
			do
				code = String.format("%08d", s.random.nextInt(100000000));
			while (find(codes, "verifyCode", code) != null);
			JSONObject c = obj("id", String.valueOf(StubServer.nextId(codes, "id")), "merchantId", mid(r), "verifyCode", code,
					"status", 0, "expiredAt", LocalDate.now().plusDays(30) + " 23:59:00", "note", "");
			codes.put(c);
			return ok(without(c, "merchantId"));
		});
		s.on("discount_codes", "change_note", r -> {
			JSONObject c = find(list(h, "discountCodes"), "id", r.idOr("code_id"));
			if (c == null || !c.getString("merchantId").equals(mid(r)))
				return fail("优惠码不存在");
			put(c, "note", r.p("note", ""));
			return ok();
		});
		s.on("discount_times", "get_discount_time", r -> {
			JSONArray rows = h.getJSONObject("discountTimes").optJSONArray(mid(r));
			JSONObject grid = new JSONObject();
			// a merchant that set no discount times has the whole week at full price
			for (int d = 0; d < 7; d++) {
				JSONObject day = new JSONObject();
				for (int t = 0; t < 48; t++) {
					int k = rows == null ? 0 : CELLS.indexOf(rows.getString(d).charAt(t));
					put(day, String.valueOf(t), obj("color", COLORS[k], "discount", DISCOUNTS[k]));
				}
				put(grid, String.valueOf(d + 1), day);
			}
			return ok(obj("discountData", grid.toString()));
		});

		// ---- balance, withdrawal and finance (FinancialServerUrl, MerchantBankAccountUrl)
		s.on("merchant_accounts", "get_my_store_details", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			BigDecimal run = BigDecimal.ZERO;
			for (JSONObject f : mine(h, "accountFlows", mid(r))) {
				boolean in = f.getString("changeType").equals("1");
				BigDecimal amount = new BigDecimal(f.getString("amount"));
				run = in ? run.add(amount) : run.subtract(amount);
				rows.add(0, obj("flowId", f.getString("flowId"), "accountId", mid(r), "changeType", f.getString("changeType"),
						"amount", money(amount), "income", money(in ? amount : BigDecimal.ZERO), "outgo",
						money(in ? BigDecimal.ZERO : amount), "accountBalance", money(run), "note", f.getString("note"),
						"createdAt", f.getString("createdAt"), "updatedAt", f.getString("createdAt")));
			}
			return ok(put(page(new JSONArray(rows), r), "storeBalance", money(run)));
		});
		s.on("merchant_bank_accounts", "get_bank_accounts", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject b : mine(h, "bankAccounts", mid(r)))
				rows.put(b);
			return ok(obj("items", rows));
		});
		s.on("merchant_accounts", "withdraw_deposit", r -> {
			JSONObject t = AccountApi.technician(s, mid(r));
			if (t == null)
				return fail("商户不存在");
			JSONObject bank = null;
			for (JSONObject b : mine(h, "bankAccounts", mid(r)))
				if (b.getString("accountNo").equals(r.p("payee_account")))
					bank = b;
			if (bank == null)
				return fail("收款账号不存在");
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.p("withdraw_amount", "").trim());
			} catch (NumberFormatException e) {
				return fail("提现金额不正确");
			}
			if (amount.signum() <= 0 || amount.compareTo(balance(h, mid(r))) > 0)
				return fail("余额不足提现");
			if (!t.getString("password").equals(r.p("password")))
				return fail("密码错误");
			if (!s.checkCode(t.getString("mobile"), r.p("captcha", "").trim()))
				return fail("验证码错误");
			flow(h, mid(r), "2", "", money(amount), "提现");
			list(h, "withdrawRecords").put(obj("merchantId", mid(r), "status", 0, "withdrawAmount", money(amount), "createdAt", now()));
			return ok();
		});
		s.on("merchant_accounts", "get_withdraw_records", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject w : mine(h, "withdrawRecords", mid(r)))
				rows.add(0, without(w, "merchantId"));
			return ok(page(new JSONArray(rows), r));
		});
		s.on("merchant_accounts", "get_financial_information", r -> {
			LocalDate now = LocalDate.now();
			String month = now.toString().substring(0, 7);
			BigDecimal total = BigDecimal.ZERO, coupon = BigDecimal.ZERO, service = BigDecimal.ZERO;
			BigDecimal[] months = new BigDecimal[6];
			java.util.Arrays.fill(months, BigDecimal.ZERO);
			for (JSONObject f : incomes(h, mid(r), "0")) {
				BigDecimal a = new BigDecimal(f.getString("amount"));
				String at = f.getString("createdAt");
				total = total.add(a);
				if (at.startsWith(month)) {
					coupon = f.getString("incomeType").equals("1") ? coupon.add(a) : coupon;
					service = f.getString("incomeType").equals("2") ? service.add(a) : service;
				}
				for (int i = 0; i < 6; i++)
					if (at.startsWith(now.minusMonths(5 - i).toString().substring(0, 7)))
						months[i] = months[i].add(a);
			}
			JSONArray monthly = new JSONArray();
			for (BigDecimal m : months)
				monthly.put(obj("monthAmount", m.doubleValue()));
			return ok(obj("monthlyAmount", monthly, "totalIncome", total.doubleValue(), "monthPayedCouponAmount",
					coupon.doubleValue(), "monthPayedServiceAmount", service.doubleValue()));
		});
		s.on("merchant_accounts", "get_monthly_financial_information", r -> {
			String month = String.format("%04d-%02d", r.i("year", 0), r.i("month", 0));
			BigDecimal[] days = new BigDecimal[32];
			BigDecimal total = BigDecimal.ZERO;
			for (JSONObject f : incomes(h, mid(r), String.valueOf(r.i("income_type", 0)))) {
				String at = f.getString("createdAt");
				if (!at.startsWith(month))
					continue;
				int d = Integer.parseInt(at.substring(8, 10));
				BigDecimal a = new BigDecimal(f.getString("amount"));
				days[d] = days[d] == null ? a : days[d].add(a);
				total = total.add(a);
			}
			JSONArray daily = new JSONArray();
			for (int d = 1; d < days.length; d++)
				if (days[d] != null)
					daily.put(obj("dayStr", String.valueOf(d), "dayAmount", money(days[d])));
			return ok(obj("dailyAmount", daily, "monthAmount", total.doubleValue()));
		});
	}

	/** Credits a merchant's income (incomeType "1" coupon, "2" service) at the current time; finance and balance show it. */
	public static void income(StubServer s, String merchantId, String amount, String incomeType, String note) {
		flow(s.area("home"), merchantId, "1", incomeType, money(new BigDecimal(amount)), note);
	}

	static void flow(JSONObject h, String merchantId, String changeType, String incomeType, String amount, String note) {
		JSONArray flows = list(h, "accountFlows");
		flows.put(obj("flowId", String.valueOf(StubServer.nextId(flows, "flowId")), "merchantId", merchantId, "changeType",
				changeType, "incomeType", incomeType, "amount", amount, "note", note, "createdAt", now()));
	}

	static BigDecimal balance(JSONObject h, String merchantId) throws Exception {
		BigDecimal b = BigDecimal.ZERO;
		for (JSONObject f : mine(h, "accountFlows", merchantId)) {
			BigDecimal a = new BigDecimal(f.getString("amount"));
			b = f.getString("changeType").equals("1") ? b.add(a) : b.subtract(a);
		}
		return b;
	}

	/** The merchant's income flows of an income type ("0" all, "1" coupon, "2" service). */
	static List<JSONObject> incomes(JSONObject h, String merchantId, String type) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject f : mine(h, "accountFlows", merchantId))
			if (f.getString("changeType").equals("1") && (type.equals("0") || f.getString("incomeType").equals(type)))
				out.add(f);
		return out;
	}

	/** Whether a service order belongs in the list of a status tab with the sift screen's filters. */
	static boolean listed(JSONObject o, Req r) throws Exception {
		String time = o.getString("serviceTime"), pay = r.p("pay_type", "");
		return (!r.has("app_order_status") || o.getString("orderStatus").equals(r.p("app_order_status")))
				&& (!r.has("start_time") || time.compareTo(r.p("start_time")) >= 0)
				&& (!r.has("end_time") || time.compareTo(r.p("end_time")) <= 0)
				&& (pay.isEmpty() || pay.equals("3") == o.getString("payType").equals("3"))
				&& o.getString("licenseNumber").contains(r.p("license_number", "").trim());
	}

	static JSONObject serviceRow(JSONObject o) throws Exception {
		JSONArray items = new JSONArray(), cs = categories(o);
		for (int i = 0; i < cs.length(); i++)
			items.put(obj("itemCategory", cs.get(i)));
		JSONObject row = new JSONObject();
		for (String k : new String[] { "orderId", "licenseNumber", "serviceTime", "model", "series", "styleYear", "brand",
				"salesName", "orderStatus", "payType", "orderPrice", "payPrice" })
			put(row, k, o.getString(k));
		return put(row, "orderItem", items);
	}

	static JSONObject detail(JSONObject o, String orderType, String name, String mobile, String completedAt, String usedAt,
			JSONArray items) throws Exception {
		return obj("orderType", orderType, "outTradeNo", o.optString("outTradeNo"), "payType", o.getString("payType"),
				"createdAt", o.getString("createdAt"), "orderPrice", o.getString("orderPrice"), "payPrice",
				o.getString("payPrice"), "pointDeduction", o.getString("pointDeduction"), "customerName", name,
				"customerMobile", mobile, "orderStatus", o.getString("orderStatus"), "completedAt", completedAt, "usedAt", usedAt,
				"orderItemList", items);
	}

	/** A car's maintenance record of a done service order or a third-party (type 9) order; a customer key the order
	 * lacks (a walk-in's) is left out. */
	static JSONObject record(JSONObject o, int orderType, String time) throws Exception {
		return obj("customerMobile", o.opt("customerMobile"), "customerName", o.opt("customerName"),
				"itemTypeNameList", categories(o).toString(), "orderId", o.getString("orderId"), "orderType", orderType,
				"maintainTime", time, "licenseNumber", o.getString("licenseNumber"), "mileage", o.getString("mileage"));
	}

	/** The non-empty item categories of an order. */
	static JSONArray categories(JSONObject o) throws Exception {
		JSONArray out = new JSONArray(), items = o.getJSONArray("orderItemList");
		for (int i = 0; i < items.length(); i++)
			if (!items.getJSONObject(i).optString("itemCategory").isEmpty())
				out.put(items.getJSONObject(i).getString("itemCategory"));
		return out;
	}

	static String number(JSONObject o) throws Exception {
		return String.format("%08d", Integer.parseInt(o.getString("orderId")));
	}

	/** The merchant's service order by id, or null. */
	static JSONObject order(JSONObject h, String orderId, String merchantId) throws Exception {
		JSONObject o = find(list(h, "serviceOrders"), "orderId", orderId);
		return o != null && o.getString("merchantId").equals(merchantId) ? o : null;
	}

	/** The merchant the request is about: merchant_id, else technician_id, else the path id. */
	static String mid(Req r) {
		return r.has("merchant_id") ? r.p("merchant_id") : r.has("technician_id") ? r.p("technician_id") : r.id;
	}

	static JSONObject merchant(JSONObject h, Req r) {
		return find(list(h, "merchants"), "merchantId", mid(r));
	}

	/** The objects of an array of home that belong to the merchant, in stored order. */
	static List<JSONObject> mine(JSONObject h, String key, String merchantId) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : objects(list(h, key)))
			if (o.getString("merchantId").equals(merchantId))
				out.add(o);
		return out;
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.optJSONObject(i));
		return out;
	}

	static JSONObject without(JSONObject o, String... keys) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		for (String k : keys)
			c.remove(k);
		return c;
	}

	static String money(BigDecimal a) {
		return a.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	static final Pattern DAYS = Pattern.compile("@([+-]?\\d+) (\\d\\d:\\d\\d)");

	/** Turns every "@<days> HH:mm" string under o into a date that many days from today. */
	static void dates(Object o) throws Exception {
		if (o instanceof JSONArray) {
			JSONArray a = (JSONArray) o;
			for (int i = 0; i < a.length(); i++)
				if (a.get(i) instanceof String)
					a.put(i, date(a.getString(i)));
				else
					dates(a.get(i));
		} else if (o instanceof JSONObject) {
			JSONObject j = (JSONObject) o;
			for (Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				if (j.get(k) instanceof String)
					put(j, k, date(j.getString(k)));
				else
					dates(j.get(k));
			}
		}
	}

	static String date(String v) {
		Matcher m = DAYS.matcher(v);
		return m.matches() ? LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + " " + m.group(2) + ":00" : v;
	}
}
