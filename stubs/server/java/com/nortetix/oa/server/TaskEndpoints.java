/*
 * Part of the stand-in office server (see OfficeServer): the task endpoints (rest/TaskAPI).
 * Tasks: Status 0 published (AddTask) -> 1 committed (CommitTask) -> 2 scored (ScoreTask);
 * Score -1 until scored (0 C, 1 B, 2 A). Audio notes come through UploadFile (the returned
 * Path goes into TaskFiles), photos through UploadTaskPhoto (kept per task, uploader and opType,
 * and listed in TaskFiles as Type 1 so the app shows its "view photos" buttons).
 * The app never learns a new task's id (AddTask answers with an OpResult only), so a taskId of 0
 * in UploadTaskPhoto/ListTaskPhotos means the latest task that user published.
 * Plans: CheckStatus 0 written (AddPlan; saving a plan sent back for refining makes it 0 again)
 * -> 1 passed (CheckPlan 1 or CheckPlans) or 2 sent back (CheckPlan 2); a passed plan can be
 * neither saved nor deleted. The week is the week-of-year number the app sends (DateUtil,
 * ISO weeks), stored and matched as given: the app sends no year. CheckPlan stores the content
 * and deadline it is sent.
 */
package com.nortetix.oa.server;

import com.nortetix.oa.dto.OpResult;
import com.nortetix.oa.dto.TaskPhotoDTO;
import com.nortetix.oa.dto.UploadFileRespDTO;
import com.nortetix.oa.model.Task;
import com.nortetix.oa.model.TaskFieldPlan;
import com.nortetix.oa.model.TaskFile;
import com.nortetix.oa.model.TaskPlan;
import com.nortetix.oa.model.TaskPlanCheckStatus;
import com.nortetix.oa.model.TaskScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TaskEndpoints {

    /** One uploaded task photo. */
    static class Photo {
        int FileID;
        int TaskID;
        int UserID;
        int OpType;
        String FilePath;
        String CreateTime;
    }

    static void register(OfficeServer server) {
        Data data = server.data;
        List<Task> tasks = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
        List<TaskPlan> plans = new ArrayList<>();

        server.route("/Task/GetManagedFields", r -> {
            List<Data.Site> fields = new ArrayList<>();
            for (Data.Site f : data.fields) if (f.ManagerID == r.i("userId")) fields.add(f);
            return fields;
        });

        server.route("/Task/UploadFile", r -> {
            UploadFileRespDTO resp = new UploadFileRespDTO();
            resp.Path = server.keep("task", r.file("audio"));
            return resp;
        });

        server.route("/Task/AddTask", r -> {
            Task posted = r.body(Task.class);
            if (posted == null || posted.getDeadline() == null || posted.getDeadline().isEmpty()) {
                return new OpResult(false, "A task needs a deadline");
            }
            Task task = find(tasks, posted.getTaskID());
            if (task == null) {
                task = posted;
                task.setTaskID(data.nextId("task"));
                task.setStatus(Task.NOT_FINISHED);
                task.setScore(-1);
                task.setCreateTime(Data.now("yyyy-MM-dd HH:mm"));
                task.setTaskScores(new ArrayList<>());
                tasks.add(task);
            } else {
                task.setName(posted.getName());
                task.setStandard(posted.getStandard());
                task.setDeadline(posted.getDeadline());
                task.setFieldID(posted.getFieldID());
                task.setUserID(posted.getUserID());
                task.getTaskFiles().addAll(posted.getTaskFiles());
            }
            task.setUser(data.userName(task.getUserID()));
            for (TaskFile f : task.getTaskFiles()) {
                if (f.getFileID() > 0) continue;
                f.setFileID(data.nextId("taskfile"));
                f.setType(TaskFile.FileType.Audio.value());
            }
            return new OpResult(true, "Task published");
        });

        server.route("/Task/DeleteTask", r -> {
            Task task = find(tasks, r.i("task"));
            if (task == null) return new OpResult(false, "No such task");
            tasks.remove(task);
            photos.removeIf(p -> p.TaskID == task.getTaskID());
            return new OpResult(true, "Task deleted");
        });

        server.route("/Task/MyPublishedTasks", r -> {
            List<Task> mine = new ArrayList<>();
            for (Task t : tasks) if (t.getCreatorID() == r.i("user")) mine.add(t);
            return mine;
        });

        // The user's tasks due in the month of date (any day of it, yyyy-MM-dd).
        server.route("/Task/QueryMyTasks", r -> {
            String month = r.s("date").substring(0, 7);
            List<Task> mine = new ArrayList<>();
            for (Task t : tasks) if (t.getUserID() == r.i("user") && t.getDeadline().startsWith(month)) mine.add(t);
            return mine;
        });

        // The field's tasks due on that day.
        server.route("/Task/GetFieldTasks", r -> {
            List<Task> due = new ArrayList<>();
            for (Task t : tasks) if (t.getFieldID() == r.i("field") && t.getDeadline().equals(r.s("date"))) due.add(t);
            return due;
        });

        server.route("/Task/CommitTask", r -> {
            Task task = find(tasks, r.i("taskId"));
            if (task == null || task.getStatus() != Task.NOT_FINISHED) return new OpResult(false, "The task cannot be committed");
            task.setStatus(Task.FINISHED);
            task.setCommitTime(Data.now("yyyy-MM-dd HH:mm"));
            return new OpResult(true, "Task committed");
        });

        server.route("/Task/ScoreTask", r -> {
            Task task = find(tasks, r.i("task"));
            if (task == null) return new OpResult(false, "No such task");
            TaskScore score = new TaskScore();
            score.setAddr(r.s("addr"));
            score.setRemark(r.s("remark"));
            score.setScoreTime(Data.now("yyyy-MM-dd HH:mm"));
            score.setUser(data.userName(r.i("manager")));
            score.setUserID(r.i("manager"));
            score.setScore(r.i("score"));
            task.getTaskScores().add(score);
            task.setScore(score.getScore());
            task.setStatus(Task.CHECKED);
            task.setUserID(r.i("user"));
            task.setUser(data.userName(r.i("user")));
            return new OpResult(true, "Task scored");
        });

        server.route("/Task/UploadTaskPhoto", r -> {
            Task task = task(tasks, r.i("taskId"), r.i("userId"));
            if (task == null || r.file("photo") == null) return new OpResult(false, "No such task");
            Photo photo = new Photo();
            photo.FileID = data.nextId("taskfile");
            photo.TaskID = task.getTaskID();
            photo.UserID = r.i("userId");
            photo.OpType = r.i("opType");
            photo.FilePath = server.keep("task", r.file("photo"));
            photo.CreateTime = Data.now("yyyy-MM-dd HH:mm");
            photos.add(photo);
            TaskFile file = new TaskFile(r.file("photo").fileName, photo.FilePath, 0);
            file.setFileID(photo.FileID);
            file.setType(TaskFile.FileType.Photo.value());
            file.setOpType(photo.OpType);
            task.getTaskFiles().add(file);
            return new OpResult(true, "Photo uploaded");
        });

        server.route("/Task/ListTaskPhotos", r -> {
            Task task = task(tasks, r.i("taskId"), r.i("userId"));
            List<TaskPhotoDTO> list = new ArrayList<>();
            for (Photo p : photos) {
                if (task == null || p.TaskID != task.getTaskID() || p.UserID != r.i("userId") || p.OpType != r.i("opType")) continue;
                TaskPhotoDTO dto = new TaskPhotoDTO();
                dto.FileID = p.FileID;
                dto.FilePath = p.FilePath;
                dto.CreateTime = p.CreateTime;
                list.add(dto);
            }
            return list;
        });

        server.route("/Task/DeletePhoto", r -> {
            int id = r.i("fileId");
            if (!photos.removeIf(p -> p.FileID == id)) return new OpResult(false, "No such photo");
            for (Task t : tasks) t.getTaskFiles().removeIf(f -> f.getFileID() == id);
            return new OpResult(true, "Photo deleted");
        });

        server.route("/Task/AddPlan", r -> {
            TaskPlan plan = plan(plans, r.i("planId"));
            if (plan == null) {
                plan = new TaskPlan();
                plan.setTaskPlanID(data.nextId("plan"));
                plan.setUserID(r.i("user"));
                plan.setUser(data.userName(r.i("user")));
                plan.setCheckResults(new ArrayList<>());
                plans.add(plan);
            } else if (plan.getCheckStatus() == 1) {
                return new OpResult(false, "A checked plan cannot be changed");
            }
            plan.setWeekIndex(r.i("week"));
            plan.setContent(r.s("content"));
            plan.setDeadline(r.s("deadline"));
            plan.setCheckStatus(0);
            return new OpResult(true, "Plan saved");
        });

        server.route("/Task/ListPlans", r -> {
            List<TaskPlan> list = new ArrayList<>();
            for (TaskPlan p : plans) if (p.getUserID() == r.i("user") && p.getWeekIndex() == r.i("weekIndex")) list.add(p);
            return list;
        });

        server.route("/Task/StatPlansByField", r -> {
            List<TaskFieldPlan> rows = new ArrayList<>();
            for (Data.Account a : data.users) {
                if (a.FieldID != r.i("field")) continue;
                TaskFieldPlan row = new TaskFieldPlan();
                row.setUserID(a.UserID);
                row.setName(a.Name);
                for (TaskPlan p : plans) if (p.getUserID() == a.UserID && p.getWeekIndex() == r.i("weekIndex")) row.setPlanCount(row.getPlanCount() + 1);
                rows.add(row);
            }
            return rows;
        });

        server.route("/Task/DeletePlan", r -> {
            TaskPlan plan = plan(plans, r.i("plan"));
            if (plan == null || plan.getCheckStatus() == 1) return new OpResult(false, "The plan cannot be deleted");
            plans.remove(plan);
            return new OpResult(true, "Plan deleted");
        });

        server.route("/Task/CheckPlan", r -> {
            TaskPlan plan = plan(plans, r.i("plan"));
            int result = r.i("result");
            if (plan == null || (result != 1 && result != 2)) return new OpResult(false, "The plan cannot be checked");
            plan.setContent(r.s("content"));
            plan.setDeadline(r.s("deadline"));
            check(server, plan, r.i("user"), result, r.s("remark"));
            return new OpResult(true, result == 1 ? "Plan passed" : "Plan sent back");
        });

        server.route("/Task/CheckPlans", r -> {
            int n = 0;
            for (String id : r.s("checkedPlanIds").split(",")) {
                TaskPlan plan = id.isEmpty() ? null : plan(plans, Integer.parseInt(id.trim()));
                if (plan == null || plan.getCheckStatus() == 1) continue;
                check(server, plan, r.i("user"), 1, "");
                n++;
            }
            return new OpResult(true, n + " plan(s) checked");
        });
    }

    private static void check(OfficeServer server, TaskPlan plan, int user, int result, String remark) {
        plan.setCheckStatus(result);
        Map<String, Object> record = new HashMap<>();
        record.put("UserID", user);
        record.put("User", server.data.userName(user));
        record.put("CheckStatus", result);
        record.put("Remark", remark);
        record.put("CheckTime", Data.now("yyyy-MM-dd HH:mm"));
        plan.getCheckResults().add(server.gson.fromJson(server.gson.toJson(record), TaskPlanCheckStatus.class));
    }

    private static Task find(List<Task> tasks, int id) {
        for (Task t : tasks) if (t.getTaskID() == id) return t;
        return null;
    }

    /** The task with this id; for id 0, the latest task the user published. */
    private static Task task(List<Task> tasks, int id, int user) {
        if (id > 0) return find(tasks, id);
        for (int i = tasks.size() - 1; i >= 0; i--) if (tasks.get(i).getCreatorID() == user) return tasks.get(i);
        return null;
    }

    private static TaskPlan plan(List<TaskPlan> plans, int id) {
        for (TaskPlan p : plans) if (p.getTaskPlanID() == id) return p;
        return null;
    }
}
