// Stand-in for the app's backend: wallet (balance, pay password, balance payment, transactions), points, invoices,
// and the Alipay / WeChat pre-orders. Alipay and WeChat are billing services and are not rebuilt: the stand-in only
// builds the order string / prepay fields from the request and leaves the trade unpaid.
package backend;

import backend.BackendStub.Ans;
import backend.BackendStub.Fail;
import backend.Store.Account;
import backend.Store.Invoice;
import backend.Store.Order;
import backend.Store.Txn;
import backend.Store.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendStub.m;
import static backend.Store.money;
import static backend.Store.num;

class Money {
    static void routes(BackendStub b) {
        Store st = b.st;
        b.on("/v1/user/getAccountBalance", r -> {
            User u = r.user();
            Account a = u.account;
            if (a == null) return new Ans("暂无账户信息", null);
            return m("accountState", a.state, "forzenBalance", money(a.frozen), "userId", u.id, "accountPassword", "", "balance", money(a.balance),
                    "id", a.id, "remarks", a.remarks);
        });
        b.on("/v1/user/setAccountPayPwd", r -> {
            User u = r.user();
            String phone = r.need("mobilephone");
            if (!phone.equals(u.phone)) throw new Fail("手机号与当前账号不符");
            st.useCode(phone, r.need("transferCode"));
            if (u.account == null) throw new Fail("您的账号尚无账户信息,请联系管理员");
            u.account.payPassword = r.need("payPwd").toLowerCase();
            return new Ans("设置成功", null);
        });
        b.on("/v1/user/payByBalance", r -> {
            User u = r.user();
            Order o = st.order(u, r.need("order_id"));
            double amount = num(r.need("pay_amount"));
            Account a = u.account;
            if (a == null) throw new Fail("您的账号没有账户信息,请联系管理员");
            if (a.payPassword == null) throw new Fail("您还没有设置支付密码,请先设置支付密码");
            if (!a.payPassword.equalsIgnoreCase(r.need("account_password"))) throw new Fail("支付密码错误");
            Orders.checkPay(o, amount);
            if (a.balance + 1e-9 < amount) throw new Fail("账户余额不足");
            a.balance = Orders.r2(a.balance - amount);
            st.txn(a, "余额支付", 2, amount, o);
            Orders.applyPay(st, u, o, amount);
            return new Ans("支付成功", null);
        });
        // onlineTransType "1" = recharge, "2" = an order; payOther "1" = a friend pays by scanning a QR code.
        b.on("/v1/third/payByAlipay", r -> {
            User u = st.user(r.need("userId"));
            Store.Trade t = trade(st, u, r.s("onlineTransType", "2"), r.s("transportOrderId", ""), num(r.need("amount")), "alipay");
            String biz = b.gson.toJson(m("out_trade_no", t.no, "total_amount", money(t.amount), "subject", r.s("subject", ""),
                    "body", r.s("body", ""), "timeout_express", r.s("timeout", "30") + "m",
                    "product_code", "1".equals(r.s("payOther")) ? "FACE_TO_FACE_PAYMENT" : "QUICK_MSECURITY_PAY"));
            // In this QR branch, this stub makes qr_code the local trade number and sign an MD5
            // hex of the biz JSON. Alipay's precreate answer carries a QR code URL issued by
            // Alipay and a sign made with Alipay's RSA key over the response, so nothing here can
            // be scanned and paid or checked against Alipay's public key.
            if ("1".equals(r.s("payOther")))
                return b.gson.toJson(m("sign", Store.md5(biz), "alipay_trade_precreate_response",
                        m("code", "10000", "msg", "Success", "out_trade_no", t.no, "qr_code", t.no)));
            // The string declares sign_type=RSA2, which Alipay checks as an SHA256withRSA
            // signature made with the merchant's private key. This stub instead appends an MD5 hex
            // of the URL-encoded string, so the Alipay SDK cannot start a real payment with it.
            String order = "app_id=" + st.pay.get("alipayAppId") + "&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&timestamp=" + enc(Store.fmt(t.time)) + "&version=1.0";
            return order + "&sign=" + enc(Store.md5(order));
        });
        b.on("/v1/weixin/pay/preOrder", r -> {
            User u = r.user();
            Store.Trade t = trade(st, u, r.s("onlineTransType", "2"), r.s("transportOrderId", ""), r.i("price", 0) / 100.0, "weixin");
            // The prepay id is made here from the local trade number. WeChat Pay issues the
            // prepay_id from its unified order call, and the app's payment call only accepts one
            // that WeChat issued.
            String appid = st.pay.get("wxAppId"), mch = st.pay.get("wxMchId"), prepay = "wx" + t.no, ts = String.valueOf(t.time / 1000);
            String nonce = Long.toHexString(st.random.nextLong());
            // Both sign and paySign are upper-cased MD5 hashes over a few fields with no merchant
            // API key. WeChat Pay's MD5 signing covers every non-empty field sorted by name and
            // appends the API key, so the WeChat client rejects these signs.
            Map<String, Object> d = m("appid", appid, "mch_id", mch, "prepay_id", prepay, "nonce_str", nonce, "timestamp", ts, "outTradeNo", t.no,
                    "sign", Store.md5("appid=" + appid + "&body=" + r.s("body", "") + "&mch_id=" + mch + "&nonce_str=" + nonce + "&out_trade_no=" + t.no).toUpperCase(),
                    "paySign", Store.md5("appid=" + appid + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + mch + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase());
            if ("NATIVE".equals(r.s("payType"))) d.put("code_url", "weixin://wxpay/bizpayurl?pr=" + t.no);
            return d;
        });
        b.on("/v1/m/app/api/user/transaction/getTransaction2", r -> {
            User u = r.user();
            Account a = u.account;
            if (a == null) throw new Fail("您的账号没有账户信息,请联系管理员");
            List<Txn> all = new ArrayList<>(a.txns);
            all.sort(Comparator.comparingLong((Txn x) -> x.time).reversed());
            int size = Math.max(1, r.i("size", 20)), current = Math.max(1, r.i("current", 1));
            List<Object> details = new ArrayList<>(), orders = new ArrayList<>();
            Set<String> orderIds = new LinkedHashSet<>();
            for (Txn x : all) if (x.orderId != null) orderIds.add(x.orderId);
            for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
                Txn x = all.get(i);
                Map<String, Object> d = m("id", Integer.parseInt(x.id), "user_account_transaction_id", Integer.parseInt(x.id), "transDate", x.time,
                        "amount", x.amount, "orderNo", x.orderNo, "typename", x.typename, "side", x.side, "transtype_id", x.typeId,
                        "payable_transaction_detail_id", Integer.parseInt(x.id));
                details.add(d);
                if (x.orderId != null)
                    orders.add(m("id", Integer.parseInt(x.id), "userAccountId", Integer.parseInt(a.id), "transDate", x.time,
                            "transportOrderId", Integer.parseInt(x.orderId), "amount", x.amount, "transcategoryId", x.typeId, "detailList", List.of(d)));
            }
            return m("orderCount", orderIds.size(), "orderList", orders, "detailList", details);
        });
        b.on("/v1/user/getUserPointDetailList", r -> {
            User u = r.user();
            List<Store.Point> points = new ArrayList<>(u.points);
            points.sort(Comparator.comparingLong(p -> p.time));
            List<Object> out = new ArrayList<>();
            int total = 0;
            for (Store.Point p : points) {
                out.add(m("id", Integer.parseInt(p.id), "point", p.point, "pointDate", p.time, "userPointId", Integer.parseInt(u.id),
                        "pointTypeId", p.typeId, "remarks", p.remarks, "beforePoint", total, "afterPoint", total + p.point));
                total += p.point;
            }
            return out;
        });

        // ---- invoices: completed, paid-for orders not invoiced yet can be invoiced; the platform issues (taxState "1") ----
        b.on("/v1/m/app/api/user/getCanInvoiceOrder", r -> {
            List<Order> list = invoiceable(st, r.user());
            int size = Math.max(1, r.i("pageSize", 20)), index = Math.max(0, r.i("pageIndex", 0));
            List<Object> out = new ArrayList<>();
            for (int i = index * size; i < Math.min(list.size(), (index + 1) * size); i++) {
                Order o = list.get(i);
                Map<String, Object> rec = Orders.record(st, o);
                rec.put("id", Integer.parseInt(o.id));
                rec.put("transport_order_state", String.valueOf(o.state));
                rec.put("transport_order_type", String.valueOf(o.type));
                rec.put("driver_id", o.driver == null ? 0 : Integer.parseInt(o.driver));
                Store.Address start = st.stop(o, "1").ads;
                rec.putAll(m("distance", o.distance, "goods_type", o.goodsType, "start_address_latitude", start.latitude,
                        "start_address_longitude", start.longitude));
                out.add(rec);
            }
            return out;
        });
        b.on("/v1/m/app/api/user/doTaxInvoice", r -> {
            User u = r.user();
            List<Order> can = invoiceable(st, u), chosen = new ArrayList<>();
            for (String id : r.need("orderIds").split(",")) {
                Order o = st.order(u, id.trim());
                if (!can.contains(o) || chosen.contains(o)) throw new Fail("订单" + o.orderNo + "不可开票");
                chosen.add(o);
            }
            Invoice v = new Invoice();
            v.type = r.need("taxInvoiceType");
            if (!v.type.equals("1") && !v.type.equals("2")) throw new Fail("发票类型错误");
            v.title = r.need("title");
            v.taxpayerNo = r.need("taxpayerNo");
            if (v.type.equals("1")) {
                v.address = r.need("address"); v.phone = r.need("phone"); v.bankname = r.need("bankname"); v.bankaccountno = r.need("bankaccountno");
            }
            v.toName = r.need("toName"); v.toPhone = r.need("toPhone"); v.toAddress = r.need("toAddress");
            v.toProvince = r.s("toProvince", ""); v.toCity = r.s("toCity", ""); v.toDistrict = r.s("toDistrict", ""); v.toStreet = r.s("toStreet", "");
            v.toLatitude = r.s("toLatitude", ""); v.toLongitude = r.s("toLongitude", "");
            v.id = String.valueOf(++st.seq); v.userId = u.id; v.applyTime = System.currentTimeMillis();
            for (Order o : chosen) { v.amount = Orders.r2(v.amount + num(o.cost)); v.orders.add(o.id); o.invoiced = true; }
            st.invoices.add(v);
            return new Ans("提交成功", m());
        });
        b.on("/v1/m/app/api/user/getHistoryInvoice", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (Invoice v : mine(st, u)) out.add(invoice(v));
            return out;
        });
        // Each order the invoice covers, with the invoice's fields; without an id: the user's latest invoice (of the type, if given).
        b.on("/v1/m/app/api/user/getInvoiceIncludeOrder", r -> {
            User u = r.user();
            Invoice v = null;
            for (Invoice x : mine(st, u))
                if (r.s("id", "").isEmpty() ? v == null && (r.s("taxInvoiceType", "").isEmpty() || r.s("taxInvoiceType").equals(x.type)) : x.id.equals(r.s("id"))) v = x;
            if (v == null && !r.s("id", "").isEmpty()) throw new Fail("发票不存在");
            List<Object> out = new ArrayList<>();
            if (v == null) return out;
            for (String id : v.orders) {
                Order o = st.order(id);
                Store.Address s = st.stop(o, "1").ads;
                Map<String, Object> row = invoice(v);
                row.putAll(m("cost", num(o.cost), "goodsCategory", o.cat, "goodsVolumn", num(o.volume), "goodsWeight", num(o.weight),
                        "orderNo", o.orderNo, "payMode", o.payMode, "postReceiptExpressCorp", v.expressCorp, "postReceiptExpressNumber", v.expressNo,
                        "startAddressCity", s.city, "startAddressDistrict", s.district, "startAddressLongitude", s.longitude,
                        "startAddressProvince", s.province, "temperatureRequirement", o.wq, "transportOrderState", String.valueOf(o.state)));
                out.add(row);
            }
            return out;
        });
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** A pending trade for a recharge ("1") or an order ("2"); the billing service never confirms it here. */
    static Store.Trade trade(Store st, User u, String kind, String orderId, double amount, String channel) {
        if (amount <= 0) throw new Fail("请输入正确的金额");
        Store.Trade t = new Store.Trade();
        if (kind.equals("1")) {
            if (u.account == null) throw new Fail("您的账号尚无账户信息,请联系管理员");
        } else {
            Order o = st.order(u, orderId);
            Orders.checkPay(o, amount);
        }
        t.no = (channel.equals("alipay") ? "A" : "W") + System.currentTimeMillis() + (++st.seq);
        t.amount = amount; t.time = System.currentTimeMillis();
        return t;
    }

    static List<Order> invoiceable(Store st, User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : Orders.mine(st, u)) if (o.state == 12 && !o.invoiced && o.paid > 0 && Orders.due(o) == 0) list.add(o);
        list.sort(Comparator.comparingLong((Order o) -> o.orderTime).reversed());
        return list;
    }

    static List<Invoice> mine(Store st, User u) {
        List<Invoice> list = new ArrayList<>();
        for (Invoice v : st.invoices) if (v.userId.equals(u.id)) list.add(v);
        list.sort(Comparator.comparingLong((Invoice v) -> v.applyTime).reversed());
        return list;
    }

    static Map<String, Object> invoice(Invoice v) {
        return m("id", Integer.parseInt(v.id), "address", v.address, "amount", v.amount, "applyTime", v.applyTime, "bankaccountno", v.bankaccountno,
                "bankname", v.bankname, "makeTime", v.makeTime, "phone", v.phone, "taxInvoiceType", v.type, "taxState", v.taxState,
                "taxpayerNo", v.taxpayerNo, "title", v.title, "toAddress", v.toAddress, "toCity", v.toCity, "toDistrict", v.toDistrict,
                "toLatitude", v.toLatitude, "toLongitude", v.toLongitude, "toName", v.toName, "toPhone", v.toPhone, "toProvince", v.toProvince,
                "toStreet", v.toStreet);
    }
}
