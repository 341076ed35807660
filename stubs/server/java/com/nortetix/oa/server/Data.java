/*
 * Part of the stand-in office server (see OfficeServer): everything it keeps in memory.
 * The seed (users, sites, menus, catalogue, ...) comes from stubs/server/seed.json; the
 * area endpoint classes add what the app posts. Approvals are shared by purchases, expenses
 * and borrows: a chain of checkers walked step by step.
 */
package com.nortetix.oa.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

public class Data {

    /** A person who can log in; extra keys beside the app's User fields. */
    public static class Account {
        public int UserID;
        public String Name;
        public String Login;
        public String Password;
        public int FieldID;
        public int ManagerID;
        public String photo;
        public List<String> Menus = new ArrayList<>();
    }

    /** A site (the app's Field) with its manager, monthly budget and patrol interval. */
    public static class Site {
        public int FieldID;
        public String Name;
        public int ManagerID;
        public float Budget;
        public int PatrolMinutes;
    }

    /** A menu entry: the app's Menu with the icon file it is drawn with. */
    public static class MenuEntry {
        public String Name;
        public String Icon;
        public String Intent;
    }

    /** One step of an approval. */
    public static class Step {
        public int Checker;
        public String StepName;
        public int StatusNumber;
        public String CheckDate;
        public String Remark;
    }

    /** The checking chain of one purchase, expense or borrow. */
    public static class Approval {
        public String Kind;
        public int ObjectID;
        public int Owner;
        public int Status = 1;
        public List<Step> Steps = new ArrayList<>();

        /** The step waiting for a checker, or null once the approval has ended. */
        public Step current() {
            for (Step s : Steps) if (s.StatusNumber == 1) return s;
            return null;
        }

        /** Applies a check by the current step's checker: 1 passes, -1 rejects. */
        public boolean check(int user, int result, String remark) {
            Step step = current();
            if (step == null || step.Checker != user) return false;
            step.StatusNumber = result == 1 ? 9 : -1;
            step.CheckDate = now("yyyy-MM-dd HH:mm");
            step.Remark = remark;
            if (result != 1) {
                Status = -1;
                return true;
            }
            int next = Steps.indexOf(step) + 1;
            if (next < Steps.size()) {
                Steps.get(next).StatusNumber = 1;
                Status = 2;
            } else {
                Status = 9;
            }
            return true;
        }

        public boolean waitsFor(int user) {
            Step step = current();
            return Status > 0 && Status < 9 && step != null && step.Checker == user;
        }

        /** Whether this user acted on a step already. */
        public boolean checkedBy(int user) {
            for (Step s : Steps) if (s.Checker == user && (s.StatusNumber == 9 || s.StatusNumber == -1)) return true;
            return false;
        }
    }

    public List<Account> users = new ArrayList<>();
    public List<Site> fields = new ArrayList<>();
    public List<MenuEntry> menus = new ArrayList<>();
    public List<Map<String, Object>> categories = new ArrayList<>();
    public List<Map<String, Object>> products = new ArrayList<>();
    public List<Map<String, Object>> packages = new ArrayList<>();
    public List<Map<String, Object>> meetings = new ArrayList<>();
    public List<Map<String, Object>> contracts = new ArrayList<>();

    /** Approvals of every kind, and the next id of each kind of object. */
    public transient List<Approval> approvals = new ArrayList<>();
    private transient Map<String, Integer> ids = new HashMap<>();
    /** Contract messages not yet handled; the contract endpoints count them. */
    public transient IntSupplier openContractMsgs = () -> 0;

    static Data load(Gson gson) throws IOException {
        try (Reader in = Files.newBufferedReader(seedFile("seed.json").toPath(), StandardCharsets.UTF_8)) {
            Data data = gson.fromJson(in, Data.class);
            data.approvals = new ArrayList<>();
            data.ids = new HashMap<>();
            data.openContractMsgs = () -> 0;
            return data;
        }
    }

    /** A file beside the seed: stubs/server/<name>, from the project root or below it. */
    static File seedFile(String name) {
        File file = new File("stubs/server", name);
        return file.exists() ? file : new File("../stubs/server", name);
    }

    public int nextId(String kind) {
        int id = ids.getOrDefault(kind, 0) + 1;
        ids.put(kind, id);
        return id;
    }

    public Account user(int id) {
        for (Account a : users) if (a.UserID == id) return a;
        return null;
    }

    public Site field(int id) {
        for (Site f : fields) if (f.FieldID == id) return f;
        return null;
    }

    public String userName(int id) {
        Account a = user(id);
        return a == null ? "" : a.Name;
    }

    /** Starts the checking chain of a new (or resubmitted) object: the owner's managers upwards. */
    public Approval approve(String kind, int objectId, int owner) {
        approvals.removeIf(a -> a.Kind.equals(kind) && a.ObjectID == objectId);
        Approval approval = new Approval();
        approval.Kind = kind;
        approval.ObjectID = objectId;
        approval.Owner = owner;
        Account account = user(owner);
        for (int level = 0; level < 2 && account != null && account.ManagerID != 0; level++) {
            account = user(account.ManagerID);
            if (account == null) break;
            Step step = new Step();
            step.Checker = account.UserID;
            step.StepName = level == 0 ? "Manager" : "Director";
            step.StatusNumber = approval.Steps.isEmpty() ? 1 : 0;
            approval.Steps.add(step);
        }
        if (approval.Steps.isEmpty()) approval.Status = 9;
        approvals.add(approval);
        return approval;
    }

    public Approval approval(String kind, int objectId) {
        for (Approval a : approvals) if (a.Kind.equals(kind) && a.ObjectID == objectId) return a;
        return null;
    }

    public int waitingFor(String kind, int user) {
        int n = 0;
        for (Approval a : approvals) if (a.Kind.equals(kind) && a.waitsFor(user)) n++;
        return n;
    }

    /** The periods of R.array.list_query_type_value: 0 this month, 1 last month, 2 this year, 3 all. */
    public static boolean inPeriod(String time, int type) {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        switch (type) {
            case 0: return time.startsWith(now("yyyy-MM"));
            case 1: return time.startsWith(new SimpleDateFormat("yyyy-MM").format(lastMonth.getTime()));
            case 2: return time.startsWith(now("yyyy"));
            default: return true;
        }
    }

    public static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
