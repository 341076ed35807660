/*
 * Part of the stand-in office server (see OfficeServer): the user endpoints (rest/UserAPI),
 * the sign (attendance) records and their monthly statistics, and the notice counts of the main
 * screen.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.model.SignItemDetail;
import com.nortetix.oa.model.SignStat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class UserEndpoints {

    /** One check-in (type 1) or check-out (type 2) as posted to /Sign/Sign. */
    static class Sign {
        int user;
        int type;
        String date;
        String addr;
        double lat;
        double lng;
        String photo;
    }

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Sign> signs = new ArrayList<>();

        server.route("/user/UserLogin", r -> {
            Map<String, Object> login = new HashMap<>();
            login.put("UserId", -1);
            for (Data.Account a : data.users) {
                if (a.Login.equals(r.s("name")) && a.Password.equals(r.s("password"))) {
                    login.put("UserId", a.UserID);
                    login.put("Name", a.Name);
                }
            }
            return login;
        });

        server.route("/user/GetUserAccessMenu", r -> {
            List<Map<String, Object>> menus = new ArrayList<>();
            Data.Account account = data.user(r.i("userId"));
            for (Data.MenuEntry m : data.menus) {
                if (account == null || !account.Menus.contains(m.Intent)) continue;
                Map<String, Object> menu = new HashMap<>();
                menu.put("Name", m.Name);
                menu.put("Intent", m.Intent);
                menu.put("Icon2", server.url() + "icons/" + m.Icon + ".png");
                menus.add(menu);
            }
            return wrap("Menus", menus);
        });

        server.route("/Purchase/GetPurchaseCountByUser", r -> {
            int user = r.i("userId");
            Map<String, Object> counts = new HashMap<>();
            counts.put("CheckingCount", data.waitingFor("purchase", user));
            counts.put("ExpenseCheckingCount", data.waitingFor("expense", user));
            counts.put("CheckingBorrowCount", data.waitingFor("borrow", user));
            int rejected = 0;
            for (Data.Approval a : data.approvals) {
                if (a.Kind.equals("expense") && a.Owner == user && a.Status == -1) rejected++;
            }
            counts.put("RejectExpenseCount", rejected);
            counts.put("ContractMsgCount", data.openContractMsgs.getAsInt());
            return counts;
        });

        server.route("/user/ChangePassword", r -> {
            Data.Account account = data.user(r.i("user"));
            String password = r.s("password");
            if (account == null || password == null || password.isEmpty()) return new OpResult(false, "Password not changed");
            account.Password = password;
            return new OpResult(true, "Password changed");
        });

        server.route("/User/Fields", r -> wrap("Fields", data.fields));

        server.route("/user/UsersBySite", r -> {
            Data.Account me = data.user(r.i("userId"));
            return wrap("Users", usersOf(data, me == null ? -1 : me.FieldID));
        });

        server.route("/User/UsersByField", r -> wrap("Users", usersOf(data, r.i("id"))));

        server.route("/Sign/Sign", r -> {
            Sign sign = new Sign();
            sign.user = r.i("user");
            sign.type = r.i("type");
            sign.date = r.s("date");
            if (data.user(sign.user) == null || (sign.type != 1 && sign.type != 2)
                    || sign.date == null || sign.date.length() < 10 || r.file("file") == null) {
                return new OpResult(false, "Not signed");
            }
            sign.addr = r.s("addr");
            sign.lat = r.d("lat");
            sign.lng = r.d("lng");
            sign.photo = server.url() + server.keep("sign", r.file("file"));
            signs.add(sign);
            return new OpResult(true, sign.type == 1 ? "Signed in" : "Signed out");
        });

        // Per user of the field: the days of the month with a sign.
        server.route("/Sign/GetUserSignSummaryByFiledAndDate", r -> {
            String month = month(r.s("monthStart"));
            List<SignStat> items = new ArrayList<>();
            for (Data.Account a : data.users) {
                if (a.FieldID != r.i("fieldId")) continue;
                Set<String> days = new TreeSet<>();
                for (Sign s : signs) {
                    if (s.user == a.UserID && s.date.startsWith(month)) days.add(s.date.substring(0, 10));
                }
                items.add(new SignStat(a.UserID, server.url() + a.photo, a.Name, String.valueOf(days.size()), month + "-01"));
            }
            return wrap("Items", items);
        });

        // One row per day of the month: the first check-in and the last check-out.
        server.route("/Sign/GetUserSignDetailByDate", r -> {
            String month = month(r.s("monthStart"));
            Map<String, SignItemDetail> days = new TreeMap<>();
            for (Sign s : signs) {
                if (s.user != r.i("userId") || !s.date.startsWith(month)) continue;
                String day = s.date.substring(0, 10);
                SignItemDetail item = days.get(day);
                if (item == null) {
                    item = new SignItemDetail();
                    item.setOrderField(Long.parseLong(day.replace("-", "")));
                    days.put(day, item);
                }
                if (s.type == 1 && item.getOnTime() == null) {
                    item.setOnTime(s.date);
                    item.setOnAddr(s.addr);
                    item.setPhoto(s.photo);
                } else if (s.type == 2) {
                    item.setOffTime(s.date);
                    item.setOffAddr(s.addr);
                    item.setOffPhoto(s.photo);
                }
            }
            return wrap("Items", new ArrayList<>(days.values()));
        });
    }

    /** "yyyy-MM" of a "yyyy-MM-dd" the app sends; the current month when there is none. */
    static String month(String monthStart) {
        return monthStart == null || monthStart.length() < 7 ? Data.now("yyyy-MM") : monthStart.substring(0, 7);
    }

    static List<Map<String, Object>> usersOf(Data data, int fieldId) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Data.Account a : data.users) {
            if (a.FieldID != fieldId) continue;
            Map<String, Object> user = new HashMap<>();
            user.put("UserID", a.UserID);
            user.put("Name", a.Name);
            users.add(user);
        }
        return users;
    }

    /** The app's list wrappers: {"success":true,"<key>":[...]}. */
    static Map<String, Object> wrap(String key, Object list) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        result.put(key, list);
        return result;
    }
}
