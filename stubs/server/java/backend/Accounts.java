// Stand-in for the app's backend: accounts, verification codes, profile, authentication, seals, messages,
// addresses and the platform data (dictionaries, car sizes, banners, version, courier tracking, drivers, tag sets).
package backend;

import backend.BackendStub.Ans;
import backend.BackendStub.Fail;
import backend.BackendStub.Raw;
import backend.Store.Address;
import backend.Store.Msg;
import backend.Store.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.BackendStub.m;

class Accounts {
    static void routes(BackendStub b) {
        Store st = b.st;

        // ---- codes, register, login, passwords ----
        b.on("/v1/getValidateCode", r -> {
            String phone = phone(r.need("mobilephone"));
            String code = st.newCode(phone);
            // This stub only prints the code to the console, so no text message reaches the phone.
            System.out.println("[SMS to " + phone + "] 验证码 " + code + "，10分钟内有效");
            return new Ans("验证码已发送", m());
        });
        b.on("/v1/getValidated", r -> {
            String phone = r.need("mobilephone");
            st.useCode(phone, r.need("validate_code"));
            st.verified.put(phone, System.currentTimeMillis());
            return new Ans("验证成功", m());
        });
        b.on("/v1/sys/register", r -> {
            String phone = phone(r.need("mobilephone"));
            if (!"1".equals(r.s("user_type", "1"))) throw new Fail("用户类型错误");
            if (st.byPhone(phone) != null) throw new Fail("该手机号已注册");
            if (!verified(st, phone)) throw new Fail("请先验证手机号");
            st.newUser(phone, r.need("password").toLowerCase());
            st.verified.remove(phone);
            return new Ans("注册成功", null);
        });
        b.on("/v1/sys/login", r -> {
            String phone = r.need("mobilephone"), pwd = r.need("password");
            if (!"1".equals(r.s("user_type", "1"))) throw new Fail("用户类型错误");
            User u = st.byPhone(phone);
            if ("2".equals(r.s("login_method", "1"))) { // by SMS code; a new phone gets an account without a password
                st.useCode(phone, pwd);
                if (u == null) u = st.newUser(phone, null);
            } else {
                if (u == null) throw new Fail("该手机号未注册");
                if (u.password == null || !u.password.equalsIgnoreCase(pwd)) throw new Fail("手机号或密码错误");
            }
            return new Ans("登录成功", m("token", st.issue(u), "first_login", u.password == null ? "1" : "0", "id", u.id,
                    "mobilephone", u.phone, "identification_state", u.state));
        });
        b.on("/v1/sys/logout", r -> {
            st.tokens.remove(r.s("token", ""));
            return new Ans("退出登录成功", "");
        });
        // With a token: that user's password. Without one (forgotten password): the phone must have passed getValidated.
        b.on("/v1/sys/updatePassword", r -> {
            String phone = r.need("mobilephone");
            User u = st.byPhone(phone);
            if (u == null) throw new Fail("该手机号未注册");
            boolean byToken = !r.s("token", "").isEmpty() && r.user() == u;
            if (!byToken && !r.s("transferCode", "").isEmpty()) {
                st.useCode(phone, r.s("transferCode"));
                byToken = true;
            }
            if (!byToken && !verified(st, phone)) throw new Fail("请先验证手机号");
            u.password = r.need("password").toLowerCase();
            st.verified.remove(phone);
            return new Ans("密码设置成功", null);
        });
        b.on("/v1/m/app/api/user/getUser", r -> {
            User u = r.user();
            int unpay = 0, unsign = 0, unjudge = 0, total = 0;
            for (Store.Order o : st.orders) {
                if (o.deleted || !o.userId.equals(u.id)) continue;
                if (o.state == 2) unpay++;
                if (o.state == 11) unsign++;
                if (o.state == 12 && o.appraised == 0) unjudge++;
            }
            for (Store.Point p : u.points) total += p.point;
            return m("id", u.id, "user_quality", "1", "realname", u.realname, "mobilephone", u.phone, "sign_count", String.valueOf(u.signCount),
                    "certificate_type", u.certificateType, "unjudge_order_num", unjudge, "certificate_no", u.certificateNo, "total_point", total,
                    "identification_state", u.state, "photo_path", st.url(u.photo), "user_type", "1", "unpay_order_num", unpay,
                    "unsign_order_num", unsign, "coupon_num", 0, "register_date", u.registerDate,
                    "isSetAccountPassword", u.account != null && u.account.payPassword != null,
                    "balance", u.account == null ? 0 : u.account.balance, "userAccountId", u.account == null ? "" : u.account.id,
                    "identification_date", u.identificationDate);
        });
        b.on("/v1/positon/atFirstLogin", r -> {
            User u = st.user(r.need("userId"));
            u.firstLocation = m2(r, "longitude", "latitude", "province", "city", "city_code", "area_code");
            return new Ans("位置已记录", null);
        });
        b.on("/v1/m/app/api/user/updateHeaderImg", r -> {
            User u = r.user();
            String path = r.file("file");
            if (path == null) throw new Fail("请选择头像图片");
            u.photo = path;
            return new Ans("上传成功", st.url(path));
        });

        // ---- authentication: a submit puts the user "in review" (1); the platform's admins decide (3 passed, 2 rejected) ----
        b.on("/v1/m/app/api/user/updateRzPersonal", r -> {
            User u = r.user();
            String type = r.need("certificate_type");
            if (!type.equals("1") && !type.equals("2")) throw new Fail("证件类型错误");
            String name = r.need("realname");
            if (type.equals("1")) {
                String no = r.need("certificate_no");
                if (!no.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Fail("请输入正确的身份证号码");
                u.certificateNo = no;
                u.consignorType = ""; u.orporationName = ""; u.socialCreditCode = ""; u.doorheadPhoto = "";
            } else {
                u.socialCreditCode = r.need("social_credit_code");
                u.orporationName = r.need("orporation_name");
                u.consignorType = r.need("consignor_type");
                u.certificateNo = u.socialCreditCode;
            }
            String licence = r.file("licence_photo"), door = r.file("doorhead_photo");
            if (licence != null) u.licencePhoto = licence;
            if (door != null) u.doorheadPhoto = door;
            u.certificateType = type; u.realname = name; u.state = "1"; u.vetoedCause = "";
            u.identificationDate = System.currentTimeMillis();
            return new Ans("提交成功,请等待审核", null);
        });
        b.on("/v1/m/app/api/user/getRzStatus", r -> {
            User u = r.user();
            return m("id", u.id, "consignor_type", u.consignorType, "identification_state", u.state, "certificate_type", u.certificateType,
                    "certificate_no", u.certificateNo, "realname", u.realname, "licence_photo", st.url(u.licencePhoto),
                    "orporation_name", u.orporationName, "social_credit_code", u.socialCreditCode,
                    "doorhead_photo", st.url(u.doorheadPhoto), "vetoed_cause", u.vetoedCause);
        });

        // ---- seals: drawn on request, a company's texts kept per organisation code ----
        b.on("/v1/m/app/api/user/sign/getPersonSeal", r -> st.seal(r.need("realName"), null, null, false));
        b.on("/v1/m/app/api/user/sign/getOrganizeSealSimple", r -> {
            String[] texts = st.seals.getOrDefault(r.s("organCode", ""), new String[]{r.s("hText", ""), r.s("qText", "")});
            return st.seal(r.need("name"), texts[0], texts[1], true);
        });
        b.on("/v1/m/app/api/user/sign/updateOrganizeSealSimple", r -> {
            User u = st.user(r.need("userId"));
            st.seals.put(r.need("organCode"), new String[]{r.need("hText"), r.need("qText")});
            u.signCount = 1;
            return new Ans("OK", "");
        });

        // ---- messages: personal ones per user ("1"), system notices for all ("0") ----
        b.on("/v1/message/getMyLatestMsg", r -> {
            User u = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            Msg mine = latest(u.messages), sys = latest(st.notices);
            for (Msg x : new Msg[]{mine, sys}) {
                if (x == null) continue;
                Map<String, Object> one = msg(x);
                one.put("id", Integer.parseInt(x.id));
                out.add(one);
            }
            return out;
        });
        b.on("/v1/message/getMyNoReadSysNoticeAndMsgCount", r -> {
            User u = r.user();
            long since = Store.parseTime(r.s("time", "1970-1-1 08:00:00"));
            int mine = 0, sys = 0;
            for (Msg x : u.messages) if ("0".equals(x.read)) mine++;
            for (Msg x : st.notices) if (x.time > since) sys++;
            return m("Message", mine, "SystemNotice", sys);
        });
        b.on("/v1/message/getMyAllMessage", r -> {
            User u = r.user();
            return page(u.messages, r.i("index", 1), r.i("pagesize", 10), true);
        });
        b.on("/v1/message/getSysAllMessage", r -> {
            r.user();
            return page(st.notices, r.i("index", 1), r.i("pagesize", 10), false);
        });

        // ---- addresses ----
        b.on("/v1/m/app/api/user/address/getAllAddress", r -> {
            User u = r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Address a : st.addresses) if (u.id.equals(a.userId)) out.add(address(a));
            return out;
        });
        b.on("/v1/m/app/api/user/address/saveOrUpdateAddress", r -> {
            User u = r.user();
            Address a;
            if (r.s("id", "").isEmpty()) {
                a = new Address();
                a.id = String.valueOf(++st.seq); a.userId = u.id;
                for (String f : new String[]{"linkName", "linkPhone", "province", "city", "address"}) r.need(f);
                st.addresses.add(a);
            } else {
                a = st.address(r.s("id"));
                if (!u.id.equals(a.userId)) throw new Fail("地址不存在");
            }
            if (r.s("province") != null) a.province = r.s("province");
            if (r.s("city") != null) a.city = r.s("city");
            if (r.s("district") != null) a.district = r.s("district");
            if (r.s("street") != null) a.street = r.s("street");
            if (r.s("address") != null) a.address = r.s("address");
            if (r.s("houseNumber") != null) a.houseNumber = r.s("houseNumber");
            if (r.s("latitude") != null) a.latitude = r.s("latitude");
            if (r.s("longitude") != null) a.longitude = r.s("longitude");
            if (r.s("linkName") != null) a.linkName = r.s("linkName");
            if (r.s("linkPhone") != null) a.linkPhone = r.s("linkPhone");
            return new Ans("保存成功", m());
        });
        b.on("/v1/m/app/api/user/address/deleteAddress", r -> {
            User u = r.user();
            Address a = st.address(r.need("id"));
            if (!u.id.equals(a.userId)) throw new Fail("地址不存在");
            st.addresses.remove(a);
            return new Ans("删除成功", m());
        });

        // ---- platform data ----
        b.on("/v1/init/getDataDictionary", r -> st.dictionaries.getOrDefault(r.s("dic_code", ""), new ArrayList<>()));
        b.on("/v1/init/getCarSizeList", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Car c : st.carSizes)
                out.add(m("id", c.id, "freightCarType", c.freightCarType, "freightCarSize", c.freightCarSize, "freightCarLoad", c.freightCarLoad,
                        "freightCarLoadArea", c.freightCarLoadArea, "freightCarVolume", c.freightCarVolume));
            return out;
        });
        b.on("/v1/init/getBannerInfo", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Dict d : st.banners)
                out.add(m("id", d.id, "typeCode", d.typeCode, "typeName", d.typeName, "dataCode", d.dataCode, "dataName", d.dataName,
                        "dataDescribe", d.dataDescribe, "cost", st.url(d.cost), "opDate", "", "opUser", ""));
            return out;
        });
        b.on("/v1/sys/versionMessage", r -> {
            Map<String, String> v = st.version;
            if (!v.get("appType").equals(r.s("appType", "1")) || !v.get("systemType").equals(r.s("systemType", "1"))) throw new Fail("暂无版本信息");
            return m("version", v.get("version"), "summary", v.get("summary"), "isImportant", v.get("isImportant"), "downUrl", st.url(v.get("downUrl")));
        });
        b.on("/v1/m/app/api/kd/getKdInfo", r -> {
            Store.Courier c = st.couriers.get(r.s("kdNum", ""));
            if (c == null) return m("message", "快递单号有误,暂无物流信息", "status", "400", "nu", r.s("kdNum", ""));
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Store.KdLine l : c.data) {
                String t = Store.fmt(st.time(l.at));
                lines.add(m("time", t, "ftime", t, "context", l.context));
            }
            lines.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("time")).reversed());
            return m("message", "ok", "status", "200", "nu", r.s("kdNum"), "com", c.com, "state", c.state, "ischeck", c.ischeck,
                    "condition", c.condition, "data", lines);
        });
        b.on("/v1/m/app/api/user/driver/getDriverDetail", r -> {
            Store.Driver d = st.driver(r.need("driver_id"));
            return m("average_appraiseInt", String.valueOf(Math.round(Orders.rating(d))), "driver_name", d.name, "finish_order_count", d.finished,
                    "id", Integer.parseInt(d.id), "is_performanceMember", d.vip == 1, "photo_path", st.url(d.photo), "realname", d.name);
        });
        b.on("/v1/order/getJudageTagSet", r -> st.tagSets);
        b.on("/v1/brutingpoint/insertDate", r -> {
            User u = r.user();
            String id = r.s("eventid", "");
            if (id.isEmpty()) id = "EV" + (++st.seq);
            Map<String, String> e = m2(r, "operationtype", "transportorderid", "correspond_item", "system_item", "software_version", "mobile_system_version");
            e.put("eventid", id); e.put("userid", u.id); e.put("time", Store.fmt(System.currentTimeMillis()));
            st.events.add(e);
            return new Ans("记录成功", id);
        });
        b.on("/project/AddBugLog", r -> {
            Map<String, String> bug = m2(r, "params");
            st.bugs.add(bug);
            System.out.println("[bug report] " + bug.get("params"));
            return new Raw(m("header", m("status", "200", "msg", "已记录", "success", true)));
        });
    }

    static String phone(String p) {
        if (!p.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        return p;
    }

    /** getValidated passed for the phone within the last ten minutes. */
    static boolean verified(Store st, String phone) {
        Long t = st.verified.get(phone);
        return t != null && System.currentTimeMillis() - t < 600000;
    }

    static Map<String, String> m2(BackendStub.Req r, String... names) {
        Map<String, String> out = new java.util.LinkedHashMap<>();
        for (String n : names) out.put(n, r.s(n, ""));
        return out;
    }

    static Msg latest(List<Msg> list) {
        Msg best = null;
        for (Msg x : list) if (best == null || x.time > best.time) best = x;
        return best;
    }

    static Map<String, Object> msg(Msg x) {
        return m("id", x.id, "userId", x.userId == null ? "" : x.userId, "title", x.title, "content", x.content, "messageType", x.type,
                "createTime", x.time, "hasRead", x.read);
    }

    /**
     * Newest first; index is 1-based. The personal list (asText: its counters as strings) marks the
     * messages it hands out as read; the system one carries numbers and is counted by time instead.
     */
    static Map<String, Object> page(List<Msg> all, int index, int size, boolean asText) {
        List<Msg> sorted = new ArrayList<>(all);
        sorted.sort(Comparator.comparingLong((Msg x) -> x.time).reversed());
        size = Math.max(1, size);
        index = Math.max(1, index);
        List<Map<String, Object>> records = new ArrayList<>();
        for (int i = (index - 1) * size; i < Math.min(sorted.size(), index * size); i++) {
            records.add(msg(sorted.get(i)));
            if (asText) sorted.get(i).read = "1";
        }
        int pages = (sorted.size() + size - 1) / size;
        return asText ? m("records", records, "total", String.valueOf(sorted.size()), "size", String.valueOf(size), "current", String.valueOf(index), "pages", String.valueOf(pages))
                : m("records", records, "total", sorted.size(), "size", size, "current", index, "pages", pages);
    }

    static Map<String, Object> address(Address a) {
        return m("id", a.id, "province", a.province, "city", a.city, "district", a.district, "street", a.street, "address", a.address,
                "houseNumber", a.houseNumber, "latitude", a.latitude, "longitude", a.longitude, "linkName", a.linkName, "linkPhone", a.linkPhone);
    }
}
