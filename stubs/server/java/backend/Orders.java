// Stand-in for the app's backend: orders (publish, fees, lists, detail, cancel, delete, sticky, sign, evaluate, trail,
// driver location, contract) and bids. Payments that move an order on are applied here for Money.
package backend;

import backend.BackendStub.Ans;
import backend.BackendStub.Fail;
import backend.Store.Bid;
import backend.Store.Driver;
import backend.Store.Order;
import backend.Store.Route;
import backend.Store.Supply;
import backend.Store.User;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static backend.BackendStub.m;
import static backend.Store.money;
import static backend.Store.num;

class Orders {
    static final String[] STATES = {"已取消", "已发布", "待支付", "待接单", "已接单", "待到场", "已到场", "待发车", "已发车", "待到达", "已到达", "待签收", "已完成", "超时已失效", "已关闭", "竞价中"};
    static final int STICKY_PER_DAY = 3;

    /**
     * The stand-in's fee rule (prices in yuan, each part rounded to fen):
     * freight = the car size's base price (covers the first 5 km) + its per-km price for every further km
     *           + 30 for each stop beyond one loading and one unloading stop;
     * post_price = 15 when the paper receipt is mailed back (post_receipt "1");
     * insurance = 0.3% of the declared goods value;
     * service_cost = 5% of the freight when paid on delivery (pay_mode "2", 货到付款);
     * cost = freight + post_price + insurance + service_cost + bounty - coupon (not below 0).
     */
    static Map<String, String> fee(Store st, String distance, int routeNum, String postReceipt, String payMode, String carId,
                                   String goodsValue, String bounty, String coupon) {
        Store.Car car = st.car(carId);
        double freight = r2(car.base + car.perKm * Math.max(0, num(distance) - 5) + 30 * Math.max(0, routeNum - 2));
        double post = "1".equals(postReceipt) ? 15 : 0;
        double insurance = r2(Math.max(0, num(goodsValue)) * 0.003);
        double service = "2".equals(payMode) ? r2(freight * 0.05) : 0;
        double cost = Math.max(0, freight + post + insurance + service + num(bounty) - num(coupon));
        return sm(new String[]{"freight", money(freight), "post_price", money(post), "insurance", money(insurance), "service_cost", money(service),
                "bounty", money(num(bounty)), "coupon", money(num(coupon)), "cost", money(cost)});
    }

    static Map<String, String> sm(String[] kv) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put(kv[i], kv[i + 1]);
        return out;
    }

    static double r2(double v) { return Math.round(v * 100) / 100.0; }

    static void routes(BackendStub b) {
        Store st = b.st;
        b.on("/v1/order/calculateCost", r -> fee(st, r.need("distance"), r.i("route_num", 2), r.s("post_receipt", "0"), r.s("pay_mode", "1"),
                r.need("car_type"), r.s("goods_value", "0"), r.s("bounty", "0"), r.s("coupon", "0")));
        b.on("/v1/order/getPublishPermission", r -> permission(st, r.user()));
        b.on("/v1/order/publishOrder", r -> {
            User u = r.user();
            if (!"3".equals(u.state)) throw new Fail("请先完成身份认证");
            Map<String, Object> perm = permission(st, u);
            if ((int) perm.get("order_debt") == 1) throw new Fail("您有尚未结清账款的订单,请先结清账款!");
            if ((int) perm.get("order_num_over") == 1) throw new Fail("您未完成的到付单已经超过10单,暂不能下单");
            Order o = new Order();
            o.type = r.i("transport_order_type", 0);
            if (o.type != 1 && o.type != 2) throw new Fail("订单类型错误");
            o.cat = dict(st, "GoodsType", r.need("goods_category"));
            o.wq = dict(st, "TemperatureRequire", r.need("temperature_requirement"));
            if (o.type == 1) o.zx = dict(st, "StevedoreType", r.need("load_unload_type"));
            o.weight = positive(r.need("goods_weight"), "请输入货物重量");
            o.volume = positive(r.need("goods_volumn"), "请输入货物体积");
            o.goodsType = "1".equals(r.s("goods_type")) ? "1" : "2";
            o.car = st.car(r.need("freight_car_size")).id;
            o.payMode = r.need("pay_mode");
            if (!o.payMode.equals("1") && !o.payMode.equals("2")) throw new Fail("请选择付款方式");
            long now = System.currentTimeMillis();
            o.arrivalTime = Store.parseTime(r.need("arrival_time"));
            if (o.arrivalTime < now) throw new Fail("到场时间已过,请重新选择");
            List<String> from = new ArrayList<>(), to = new ArrayList<>();
            List<JsonObject> stops = new ArrayList<>();
            try {
                for (JsonElement e : JsonParser.parseString(r.need("address")).getAsJsonArray()) stops.add(e.getAsJsonObject());
                stops.sort(Comparator.comparingInt(x -> x.get("orderno").getAsInt()));
                for (JsonObject x : stops) {
                    String id = x.get("address_id").getAsString();
                    if (!u.id.equals(st.address(id).userId)) throw new Fail("地址不存在");
                    ("1".equals(x.get("route_type").getAsString()) ? from : to).add(id);
                }
            } catch (RuntimeException e) {
                if (e instanceof Fail) throw e;
                throw new Fail("地址参数错误");
            }
            if (from.isEmpty()) throw new Fail("请选择装货地");
            if (to.isEmpty()) throw new Fail("请选择收货地");
            if (o.type == 1 ? from.size() > 1 || to.size() > 1 : from.size() > 5 || to.size() > 5) throw new Fail("装卸地数量超出限制");
            o.id = String.valueOf(++st.seq); o.userId = u.id; o.orderTime = now;
            o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + o.id;
            o.from = from; o.to = to;
            st.buildRoutes(o, from, to);
            o.distance = o.type == 2 && r.s("distance", "").matches("[\\d.]+") ? money(num(r.s("distance"))) : money(Store.routeKm(o));
            if (o.type == 2) {
                o.postReceipt = "1".equals(r.s("post_receipt")) ? "1" : "0";
                if (o.postReceipt.equals("1")) {
                    o.postAddr = r.need("post_receipt_address_id");
                    o.postAds = st.address(o.postAddr);
                    if (!u.id.equals(o.postAds.userId)) throw new Fail("地址不存在");
                }
                o.goodsValue = money(Math.max(0, num(r.s("goods_value", "0"))));
                Map<String, String> f = fee(st, o.distance, o.routes.size(), o.postReceipt, o.payMode, o.car, o.goodsValue, "0", "0");
                if (r.s("cost") != null) for (String k : new String[]{"freight", "post_price", "insurance", "service_cost", "cost"}) f.put(k, money(num(r.s(k, "0"))));
                st.fees(o, f);
                o.state = o.payMode.equals("1") ? 2 : 3;
            } else {
                o.isBid = "1".equals(r.s("is_bid")) ? 1 : 0;
                o.cost = "0";
                o.state = o.isBid == 1 ? 15 : 3;
            }
            st.trail(o, 1, now);
            st.trail(o, o.state, now);
            st.orders.add(o);
            st.message(u, "订单发布成功", "您的订单" + o.orderNo + "已发布," + (o.state == 2 ? "请尽快完成支付." : "请耐心等待司机接单."));
            return new Ans("发布成功", m("order_id", o.id));
        });
        b.on("/v1/order/getPublishedOrderList", r -> {
            User u = r.user();
            String type = r.s("transport_order_type", ""), state = r.s("transport_order_state", ""), appraise = r.s("is_appraise", "");
            boolean bounty = "true".equals(r.s("isBounty"));
            List<Order> list = new ArrayList<>();
            for (Order o : mine(st, u)) {
                if (!type.isEmpty() && !type.equals(String.valueOf(o.type))) continue;
                if (!state.isEmpty() && !state.equals(String.valueOf(o.state))) continue;
                if (!appraise.isEmpty() && !appraise.equals(String.valueOf(o.appraised))) continue;
                if (bounty && num(o.bounty) <= 0) continue;
                list.add(o);
            }
            int size = Math.max(1, r.i("pageSize", 10)), index = Math.max(1, r.i("pageIndex", 1));
            List<Object> records = new ArrayList<>();
            for (int i = (index - 1) * size; i < Math.min(list.size(), index * size); i++) records.add(record(st, list.get(i)));
            return BackendStub.m("total", list.size(), "size", size, "current", index, "pages", (list.size() + size - 1) / size, "records", records);
        });
        b.on("/v1/order/getPublishedLatestFiveOrderList", r -> {
            List<Order> list = mine(st, r.user());
            list.sort(Comparator.comparingLong((Order o) -> o.orderTime).reversed());
            List<Object> out = new ArrayList<>();
            for (Order o : list.subList(0, Math.min(5, list.size()))) {
                Map<String, Object> rec = record(st, o);
                rec.put("head_photo_path", o.driver == null ? null : st.url(st.driver(o.driver).photo));
                out.add(rec);
            }
            return out;
        });
        b.on("/v1/order/orderInfo", r -> detail(st, st.order(r.user(), r.need("order_id"))));
        b.on("/v1/order/cancelOrder", r -> {
            User u = r.user();
            Order o = st.order(u, r.need("order_id"));
            if (o.state != 1 && o.state != 2 && o.state != 3 && o.state != 15) throw new Fail("当前订单状态不能取消");
            if (o.paid > 0 && u.account != null) { // the paid amount goes back to the balance
                u.account.balance = r2(u.account.balance + o.paid);
                st.txn(u.account, "订单取消退款", 1, o.paid, o);
            }
            o.paid = 0;
            o.state = 0;
            st.trail(o, 0, System.currentTimeMillis());
            st.message(u, "订单已取消", "您的订单" + o.orderNo + "已取消.");
            return new Ans("取消成功", m());
        });
        b.on("/v1/order/deleteOrder", r -> {
            Order o = st.order(r.user(), r.need("order_id"));
            if (o.state != 0 && o.state != 13) throw new Fail("只能删除已取消或已失效的订单");
            o.deleted = true;
            return new Ans("删除成功", m());
        });
        b.on("/v1/order/stickyOrder", r -> {
            User u = r.user();
            Order o = st.order(u, r.need("order_id"));
            if (o.state != 1 && o.state != 3 && o.state != 15) throw new Fail("该订单当前不能置顶");
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (!today.equals(u.stickyDay)) { u.stickyDay = today; u.stickyUsed = 0; }
            if (u.stickyUsed >= STICKY_PER_DAY) throw new Fail("今日置顶次数已用完");
            u.stickyUsed++;
            o.sticky = System.currentTimeMillis();
            return new Ans("置顶成功", m("remaining", String.valueOf(STICKY_PER_DAY - u.stickyUsed)));
        });
        b.on("/v1/order/isFinish", r -> {
            User u = r.user();
            Order o = st.order(u, r.need("order_id"));
            if (o.state != 11) throw new Fail("当前订单状态不能签收");
            o.state = 12;
            for (Route x : o.routes) x.routeState = "1";
            st.trail(o, 12, System.currentTimeMillis());
            if (o.driver != null) st.driver(o.driver).finished++;
            st.message(u, "订单已完成", "您的订单" + o.orderNo + "已签收完成,欢迎评价司机.");
            return new Ans("签收成功", m());
        });
        b.on("/v1/order/judgeOrder", r -> {
            Order o = st.order(r.user(), r.need("order_id"));
            if (o.state != 12 || o.appraised == 1) throw new Fail("该订单不能评价");
            int score = r.i("total_score", 0);
            if (score < 1 || score > 5) throw new Fail("请给司机打分");
            o.score = score; o.tags = r.s("appraise", ""); o.appraised = 1;
            if (o.driver != null) st.driver(o.driver).ratings.add(score);
            return new Ans("评价成功", m());
        });
        b.on("/v1/order/getOrderTrail", r -> {
            Order o = st.order(r.need("order_id"));
            List<Object> out = new ArrayList<>();
            for (int i = o.trail.size() - 1; i >= 0; i--) {
                Store.Trail t = o.trail.get(i);
                out.add(BackendStub.m("address", t.address, "status", t.status, "time", Store.fmt(t.time)));
            }
            return out;
        });
        b.on("/v1/user/getDriverLocation", r -> {
            Order o = st.order(r.user(), r.need("order_id"));
            if (o.driver == null || o.state < 4 || o.state > 11) return new Ans("暂无司机位置信息", null);
            Driver d = st.driver(o.driver);
            return m("latitude", d.lat, "longitude", d.lng);
        });

        // ---- bids ----
        b.on("/v1/bid/consignorGetQuoteSort", r -> {
            Order o = st.order(r.user(), r.need("order_id"));
            List<Bid> bids = new ArrayList<>(o.bids);
            String price = r.s("bid_sort", "").toUpperCase(), taking = r.s("taking_time_sort", "").toUpperCase();
            Comparator<Bid> c = Comparator.comparingLong(x -> x.time);
            if (!price.isEmpty()) c = Comparator.comparingDouble(x -> num(x.price));
            else if (!taking.isEmpty()) c = Comparator.comparingDouble(x -> num(st.driver(x.driver).takingHours));
            if (price.equals("DESC") || price.isEmpty() && taking.equals("DESC")) c = c.reversed();
            bids.sort(c);
            int size = Math.max(1, r.i("pageSize", 5)), index = Math.max(1, r.i("pageIndex", 1));
            List<Object> records = new ArrayList<>();
            for (int i = (index - 1) * size; i < Math.min(bids.size(), index * size); i++) {
                Bid x = bids.get(i);
                Driver d = st.driver(x.driver);
                records.add(BackendStub.m("average_appraise", money(rating(d)), "average_taking_time", d.takingHours, "current_bid", x.price,
                        "driver_id", Integer.parseInt(d.id), "driver_name", d.name, "freight_car_size", d.car, "goods_volumn", d.volume,
                        "goods_weight", d.load, "is_chose", x.chose, "order_id", Integer.parseInt(o.id), "performance_member", d.vip,
                        "phone_num", d.phone, "taking_order_count", d.taking));
            }
            return BackendStub.m("current", index, "pages", (bids.size() + size - 1) / size, "records", records, "size", size, "total", bids.size());
        });
        b.on("/v1/bid/consignorConfirm", r -> {
            Order o = st.order(r.user(), r.need("order_id"));
            if (o.state != 15) throw new Fail("该订单不在竞价中");
            Bid pick = null;
            for (Bid x : o.bids) if (x.driver.equals(r.need("driver_id"))) pick = x;
            if (pick == null) throw new Fail("该司机未报价");
            for (Bid x : o.bids) x.chose = 0;
            pick.chose = 1;
            o.cost = pick.price;
            return new Ans("选择成功", m());
        });
        b.on("/v1/bid/consignorCancelConfirm", r -> {
            Order o = st.order(r.user(), r.need("order_id"));
            Bid chosen = chosen(o);
            String driver = r.s("driver_id", "");
            if (o.state != 15 || chosen == null || !driver.isEmpty() && !driver.equals(chosen.driver)) throw new Fail("该订单未选择此司机");
            chosen.chose = 0;
            o.cost = "0";
            return new Ans("取消选择成功", m());
        });
    }

    static List<Order> mine(Store st, User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : st.orders) if (!o.deleted && o.userId.equals(u.id)) list.add(o);
        list.sort(Comparator.comparingLong((Order o) -> o.sticky).thenComparingLong(o -> o.orderTime).reversed());
        return list;
    }

    static Map<String, Object> permission(Store st, User u) {
        int debt = 0, open = 0;
        for (Order o : mine(st, u)) {
            if (!"2".equals(o.payMode)) continue;
            if (o.state == 12 && due(o) > 0) debt = 1;
            if (o.state >= 1 && o.state <= 11 || o.state == 15) open++;
        }
        return BackendStub.m("order_debt", debt, "order_num_over", open > 10 ? 1 : 0);
    }

    static String dict(Store st, String code, String value) {
        for (Store.Dict d : st.dictionaries.get(code)) if (d.dataCode.equals(value)) return value;
        throw new Fail("参数错误: " + code);
    }

    static String positive(String v, String msg) {
        if (num(v) <= 0) throw new Fail(msg);
        return v;
    }

    static double rating(Driver d) {
        double sum = 0;
        for (int x : d.ratings) sum += x;
        return d.ratings.isEmpty() ? 5 : r2(sum / d.ratings.size());
    }

    static Bid chosen(Order o) {
        for (Bid x : o.bids) if (x.chose == 1) return x;
        return null;
    }

    // ---- money on an order ----
    /** What is still to pay: the cost less what was paid, plus the unpaid extra charges. */
    static double due(Order o) {
        double d = num(o.cost) - o.paid;
        for (Supply s : o.supply) if (s.is_paid == 0) d += num(s.cost);
        return Math.max(0, r2(d));
    }

    static int isPaid(Order o) { return o.paid > 0 && due(o) == 0 ? 1 : 0; }

    /** A social order without bidding takes any positive guarantee amount; every other payment settles exactly what is due. */
    static void checkPay(Order o, double amount) {
        if (o.state != 2 && (o.state < 4 || o.state > 12)) throw new Fail("当前订单状态不能支付");
        if (amount <= 0) throw new Fail("请输入价格");
        if (o.type == 1 && o.isBid == 0) return;
        if (due(o) <= 0) throw new Fail("该订单无需支付");
        if (Math.abs(amount - due(o)) > 0.005) throw new Fail("支付金额与应付金额不符");
    }

    /** Records a payment; an order waiting for payment (2) moves on to taken (4) when it has a driver, else to waiting for one (3). */
    static void applyPay(Store st, User u, Order o, double amount) {
        if (o.type == 1 && o.isBid == 0) {
            o.paid = r2(o.paid + amount);
            o.guarantee = money(o.paid);
            o.cost = o.guarantee;
        } else {
            o.paid = num(o.cost);
            for (Supply s : o.supply) s.is_paid = 1;
        }
        if (o.state == 2) {
            o.state = o.driver != null ? 4 : 3;
            st.trail(o, o.state, System.currentTimeMillis());
        }
        st.message(u, "支付成功", "您的订单" + o.orderNo + "已支付" + money(amount) + "元.");
    }

    // ---- shapes ----
    static Map<String, Object> record(Store st, Order o) {
        Route s = st.stop(o, "1"), e = st.stop(o, "2");
        Driver d = o.driver == null ? null : st.driver(o.driver);
        return BackendStub.m("id", o.id, "freight_car_size", o.car, "order_time", Store.fmt(o.orderTime), "temperature_requirement", o.wq,
                "load_unload_type", o.zx, "transport_order_type", o.type, "end_address_district", e.ads.district, "goods_category", o.cat,
                "end_address_province", e.ads.province, "is_bounty", num(o.bounty) > 0 ? "1" : "0", "transport_order_state", o.state,
                "cost", o.cost, "pay_mode", o.payMode, "route_num", o.routes.size(), "goods_weight", o.weight, "order_no", o.orderNo,
                "is_chose", chosen(o) == null ? 0 : 1, "freight", freight(o), "phone_num", st.user(o.userId).phone, "is_appraise", o.appraised,
                "is_paid", isPaid(o), "goods_volumn", o.volume, "due", money(due(o)), "end_address_city", e.ads.city, "insurance", z(o.insurance),
                "start_address_province", s.ads.province, "post_price", z(o.postPrice), "post_receipt", "1".equals(o.postReceipt) ? 1 : 0,
                "post_receipt_express_number", o.expressNo, "start_address_city", s.ads.city, "driver_id", o.driver, "bid_count", o.bids.size(),
                "is_bid", o.isBid, "service_cost", z(o.serviceCost), "supply_list", supplies(o), "start_address_district", s.ads.district,
                "driver_name", d == null ? null : d.name, "driver_phone", d == null ? null : d.phone);
    }

    static String z(String s) { return s == null ? "0.00" : s; }

    static String freight(Order o) { return o.type == 1 ? o.cost : z(o.freight); }

    static List<Object> supplies(Order o) {
        List<Object> out = new ArrayList<>();
        for (Supply s : o.supply)
            out.add(BackendStub.m("id", s.id, "cost", s.cost, "is_paid", s.is_paid, "remarks", s.remarks, "optime", Store.fmt(s.time),
                    "transport_order_id", o.id, "opuser_id", "1"));
        return out;
    }

    static Map<String, Object> detail(Store st, Order o) {
        double due = due(o);
        Map<String, Object> info = BackendStub.m("cost", o.cost, "transportOrderState", String.valueOf(o.state), "loadUnloadType", o.zx,
                "goodsCategory", o.cat, "temperatureRequirement", o.wq, "goodsWeight", o.weight, "goodsValue", o.goodsValue, "orderNo", o.orderNo,
                "id", o.id, "payable", due > 0 && o.state >= 4 && o.state <= 11 ? "1" : "0", "postReceipt", o.postReceipt, "goodsVolumn", o.volume,
                "payMode", o.payMode, "userId", o.userId, "distance", o.distance, "freightCarSize", o.car, "acceptNo", "HT" + o.orderNo,
                "postReceiptExpressNumber", o.expressNo, "arrivalTime", String.valueOf(o.arrivalTime), "goodsType", o.goodsType,
                "postReceiptAddressId", o.postAddr, "contractPath", st.url("/files/contract-" + o.id + ".pdf"), "isBid", o.isBid);
        Map<String, Object> receipt = null;
        if ("1".equals(o.postReceipt) && o.postAddr != null) {
            receipt = Accounts.address(o.postAds);
            receipt.put("addressType", "2");
            receipt.put("userId", o.userId);
        }
        Map<String, Object> bidInfo = null;
        if (o.isBid == 1) {
            Bid c = chosen(o);
            Driver d = c == null ? null : st.driver(c.driver);
            bidInfo = BackendStub.m("bid_count", o.bids.size(), "is_driver_confirmed", o.driver == null ? 0 : 1);
            if (d != null) {
                bidInfo.putAll(BackendStub.m("average_appraise", money(rating(d)), "chose_driver_name", d.name, "chose_driver_phone", d.phone,
                        "head_photo_path", st.url(d.photo), "taking_order_count", String.valueOf(d.taking), "performance_member", d.vip,
                        "freightCarNumber", d.plate));
            }
        }
        Map<String, Object> driver = null;
        if (o.driver != null) {
            Driver d = st.driver(o.driver);
            driver = BackendStub.m("id", d.id, "photoPath", st.url(d.photo), "certificateNo", d.certNo, "freightCarNumber", d.plate,
                    "certificateType", "1", "realname", d.name, "mobilephone", d.phone, "driver_name", d.name);
        }
        Map<String, Object> cost = BackendStub.m("service_cost", z(o.serviceCost), "insurance", z(o.insurance), "bounty", o.bounty,
                "freight", freight(o), "supply_list", supplies(o), "post_price", z(o.postPrice), "due", money(due), "coupon", o.coupon, "cost", o.cost);
        List<Object> routes = new ArrayList<>();
        for (Route x : o.routes) {
            Store.Address a = x.ads;
            routes.add(BackendStub.m("id", x.id, "orderId", o.id, "addressId", x.addressId, "routeType", x.routeType, "orderno", x.orderno,
                    "routeState", x.routeState, "auditingState", "1", "departureMode", "1", "cost", "0", "receiptPath", st.url(x.receiptPath),
                    "province", a.province, "city", a.city, "district", a.district, "street", a.street, "address", a.address,
                    "latitude", a.latitude, "longitude", a.longitude, "linkName", a.linkName, "linkPhone", a.linkPhone));
        }
        return BackendStub.m("orderInfo", info, "receiptAddress", receipt, "orderBidInfo", bidInfo, "costInfo", cost, "isBid", o.isBid,
                "driverInfo", driver, "is_paid", isPaid(o), "is_appraise", o.appraised, "order_guarantee_amount", o.guarantee, "routesInfo", routes);
    }

    /** The order's contract as a one-page PDF, made from its current state. */
    static byte[] contract(Store st, Order o) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Driver d = o.driver == null ? null : st.driver(o.driver);
        List<String> lines = new ArrayList<>(List.of(
                "Freight transport contract HT" + o.orderNo,
                "",
                "Order no: " + o.orderNo + "   Type: " + (o.type == 1 ? "social capacity" : "special vehicle"),
                "Shipper: user " + o.userId + ", phone " + st.user(o.userId).phone,
                "Carrier: " + (d == null ? "not assigned yet" : "driver " + d.id + ", phone " + d.phone),
                "Stops: " + o.from.size() + " loading, " + o.to.size() + " unloading, distance " + o.distance + " km",
                "Goods: " + o.weight + " t, " + o.volume + " m3, declared value " + o.goodsValue,
                "Arrival at loading: " + f.format(new Date(o.arrivalTime)),
                "Pay mode: " + ("1".equals(o.payMode) ? "before departure" : "on delivery"),
                "Freight: " + freight(o) + "   Receipt mailing: " + z(o.postPrice) + "   Insurance: " + z(o.insurance) + "   Service: " + z(o.serviceCost),
                "Total: " + o.cost + "   Paid: " + money(o.paid),
                "",
                "Made " + f.format(new Date()) + " by the backend stand-in."));
        return Store.pdf(lines);
    }
}
