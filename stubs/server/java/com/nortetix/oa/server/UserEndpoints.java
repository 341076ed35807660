/*
 * Part of the stand-in office server (see OfficeServer): the user endpoints (rest/UserAPI)
 * and the notice counts of the main screen.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserEndpoints {

    static void register(OfficeServer server) {
        Data data = server.data;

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

        server.route("/User/FieldsByManager", r -> {
            List<Data.Site> fields = new ArrayList<>();
            for (Data.Site f : data.fields) if (f.ManagerID == r.i("user")) fields.add(f);
            return wrap("Fields", fields);
        });

        server.route("/user/UsersBySite", r -> {
            Data.Account me = data.user(r.i("userId"));
            return wrap("Users", usersOf(data, me == null ? -1 : me.FieldID));
        });

        server.route("/User/UsersByField", r -> wrap("Users", usersOf(data, r.i("id"))));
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
