/*
 * Part of the stand-in office server (see OfficeServer): the expense endpoints (rest/ExpenseAPI).
 * Claims are kept here with their owner; their status and steps are read from the shared
 * approval of kind "expense" each time they are sent.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.UploadFileRespDTO;
import com.nortetix.oa.model.Expense;
import com.nortetix.oa.model.ExpenseCheckingStep;
import com.nortetix.oa.model.ExpenseItem;
import com.nortetix.oa.model.ExpensePhoto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExpenseEndpoints {

    /** One claim as kept: the app's Expense plus its owner. */
    static class Claim {
        int owner;
        Expense expense = new Expense();
    }

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Claim> claims = new ArrayList<>();

        server.route("/expense/UploadFile", r -> {
            UploadFileRespDTO resp = new UploadFileRespDTO();
            resp.Path = server.keep("expense", r.file("photo"));
            return resp;
        });

        server.route("/expense/AddExpense", r -> {
            int owner = r.i("user");
            String[] items = split(r.s("items"));
            String[] amounts = split(r.s("amounts"));
            String[] remarks = split(r.s("remarks"));
            String[] paths = split(r.s("paths"));
            String field = r.s("field");
            if (data.user(owner) == null || field == null || field.isEmpty() || items.length == 0
                    || amounts.length != items.length || paths.length == 0) {
                return new OpResult(false, "Incomplete expense claim");
            }
            Claim claim = find(claims, r.i("ExpenseID"));
            if (r.i("ExpenseID") > 0) {
                if (claim == null || claim.owner != owner) return new OpResult(false, "No such expense claim");
                if (data.approval("expense", claim.expense.getExpenseID()).Status == 9) {
                    return new OpResult(false, "An approved claim cannot be changed");
                }
            } else {
                claim = new Claim();
                claim.owner = owner;
                int id = data.nextId("expense");
                claim.expense.setExpenseID(id);
                claim.expense.setSeqNo(String.format("EX%s%04d", Data.now("yyyyMMdd"), id));
                claim.expense.setUser(data.userName(owner));
                claim.expense.setCreateDate(Data.now("yyyy-MM-dd HH:mm"));
                claim.expense.setPayStatus("Unpaid");
                claims.add(0, claim);
            }
            ArrayList<ExpenseItem> kept = new ArrayList<>();
            double total = 0;
            for (int i = 0; i < items.length; i++) {
                double amount = Double.parseDouble(amounts[i]);
                ExpenseItem item = new ExpenseItem(items[i], i < remarks.length ? remarks[i] : "", amount);
                item.setID(data.nextId("expense.item"));
                kept.add(item);
                total += amount;
            }
            ArrayList<ExpensePhoto> photos = new ArrayList<>();
            for (String path : paths) {
                Map<String, Object> photo = new HashMap<>();
                photo.put("ID", data.nextId("expense.photo"));
                photo.put("FilePath", path);
                photos.add(server.gson.fromJson(server.gson.toJson(photo), ExpensePhoto.class));
            }
            claim.expense.setItems(kept);
            claim.expense.setPhotos(photos);
            claim.expense.setAmount(total);
            claim.expense.setFieldName(field);
            claim.expense.setReceiver(r.s("receiver"));
            data.approve("expense", claim.expense.getExpenseID(), owner);
            return new OpResult(true, "Expense claim " + claim.expense.getSeqNo() + " submitted");
        });

        server.route("/expense/MyExpense", r -> {
            List<Expense> mine = new ArrayList<>();
            for (Claim c : claims) {
                if (c.owner == r.i("userId") && Data.inPeriod(c.expense.getCreateDate(), r.i("queryType"))) {
                    mine.add(header(data, c));
                }
            }
            return mine;
        });

        server.route("/expense/MyCheckingExpense", r -> {
            int user = r.i("userId");
            List<Expense> list = new ArrayList<>();
            for (Claim c : claims) {
                Data.Approval a = data.approval("expense", c.expense.getExpenseID());
                if (r.i("status") == 0 ? a.waitsFor(user) : a.checkedBy(user)) list.add(header(data, c));
            }
            return list;
        });

        server.route("/expense/ExpenseDetail", r -> {
            Claim c = find(claims, r.i("id"));
            if (c == null) return new Expense();
            Expense e = header(data, c);
            e.setItems(c.expense.getItems());
            e.setPhotos(c.expense.getPhotos());
            ArrayList<ExpenseCheckingStep> steps = new ArrayList<>();
            for (Data.Step s : data.approval("expense", c.expense.getExpenseID()).Steps) {
                String status = s.StatusNumber == 9 ? "Approved" : s.StatusNumber == -1 ? "Rejected" : "";
                steps.add(new ExpenseCheckingStep(data.userName(s.Checker), status, s.CheckDate, s.StepName,
                        s.Remark, s.StatusNumber));
            }
            e.setSteps(steps);
            return e;
        });

        server.route("/expense/CheckingProcess", r -> {
            Claim c = find(claims, r.i("expenseId"));
            int result = r.i("checkingStatus");
            if (c == null || (result != 1 && result != -1)
                    || !data.approval("expense", c.expense.getExpenseID()).check(r.i("userId"), result, r.s("remark"))) {
                return new OpResult(false, "This claim is not waiting for you");
            }
            c.expense.setIsUrgent(r.i("isUrgent"));
            return new OpResult(true, result == 1 ? "Expense claim approved" : "Expense claim rejected");
        });

        server.route("/expense/DeleteExpense", r -> {
            Claim c = find(claims, r.i("id"));
            if (c == null) return new OpResult(false, "No such expense claim");
            Data.Approval a = data.approval("expense", c.expense.getExpenseID());
            if (a.Status == 9) return new OpResult(false, "An approved claim cannot be deleted");
            claims.remove(c);
            data.approvals.remove(a);
            return new OpResult(true, "Expense claim deleted");
        });
    }

    /** A claim's header fields with its current status; the lists stay out of list replies. */
    private static Expense header(Data data, Claim c) {
        Expense e = new Expense();
        Expense k = c.expense;
        int status = data.approval("expense", k.getExpenseID()).Status;
        e.setExpenseID(k.getExpenseID());
        e.setSeqNo(k.getSeqNo());
        e.setUser(k.getUser());
        e.setCreateDate(k.getCreateDate());
        e.setPayStatus(k.getPayStatus());
        e.setAmount(k.getAmount());
        e.setFieldName(k.getFieldName());
        e.setReceiver(k.getReceiver());
        e.setIsUrgent(k.getIsUrgent());
        e.setStatusCode(status);
        e.setStatus(status == 9 ? "Approved" : status == -1 ? "Rejected" : status == 2 ? "Partly approved" : "Pending");
        e.setItems(new ArrayList<>());
        e.setPhotos(new ArrayList<>());
        e.setSteps(new ArrayList<>());
        return e;
    }

    private static Claim find(List<Claim> claims, int id) {
        for (Claim c : claims) if (c.expense.getExpenseID() == id) return c;
        return null;
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",", -1);
    }
}
