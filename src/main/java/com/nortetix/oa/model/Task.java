/*
 * Describes a task: IDs, order, type, subtype, status, field, score, creator, times, deadline,
 * standard, name, user, and lists of TaskScore and TaskFile. The whole object travels through a
 * Parcel, with both lists nested through their own CREATORs. Status is meant to hold one of the
 * NOT_FINISHED, FINISHED or CHECKED constants. getTaskStatusName turns such a code into a
 * localized label using a Context.
 */
package com.nortetix.oa.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortetix.oa.R;

import java.util.ArrayList;

public class Task implements Parcelable {
    /**
     * Status codes stored in Status and matched by getTaskStatusName. Any other value gets an
     * empty label there.
     */
    public static final int NOT_FINISHED = 0;
    public static final int FINISHED = 1;
    public static final int CHECKED = 2;

    /**
     * Constants 0, 1 and 2 named after three colours. Score itself is a plain int, and nothing in
     * this class checks it against them.
     */
    public static final int SCORE_RED = 0;
    public static final int SCORE_YELLOW = 1;
    public static final int SCORE_GREEN = 2;

    int TaskID;
    int Order;
    int Type;
    int SubType;
    int UserID;
    int Status;
    int FieldID;
    int Score;
    String CommitTime;
    String CreateTime;
    String Deadline;
    String Standard;
    String Name;
    String User;
    int CreatorID;
    /**
     * TaskScores is null after the no-arg constructor until setTaskScores is called. TaskFiles
     * starts as an empty list.
     */
    ArrayList<TaskScore> TaskScores;
    ArrayList<TaskFile> TaskFiles;

    public Task() {
        // Only TaskFiles is pre-filled, so callers can add files at once, while getTaskScores may
        // return null.
        TaskFiles = new ArrayList<>();
    }

    public Task(Parcel parcel) {
        // Reads nine ints, then six strings, then the score and file lists. CreatorID is declared
        // after the strings but is parcelled with the ints, straight after Score. writeToParcel
        // follows this exact order.
        TaskID = parcel.readInt();
        Order = parcel.readInt();
        Type = parcel.readInt();
        SubType = parcel.readInt();
        UserID = parcel.readInt();
        Status = parcel.readInt();
        FieldID = parcel.readInt();
        Score = parcel.readInt();
        CreatorID = parcel.readInt();
        CommitTime = parcel.readString();
        CreateTime = parcel.readString();
        Deadline = parcel.readString();
        Standard = parcel.readString();
        Name = parcel.readString();
        User = parcel.readString();
        // New lists are created before each readTypedList, so an unparceled Task always has
        // non-null TaskScores and TaskFiles.
        TaskScores = new ArrayList<>();
        parcel.readTypedList(TaskScores, TaskScore.CREATOR);
        TaskFiles = new ArrayList<>();
        parcel.readTypedList(TaskFiles, TaskFile.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(TaskID);
        dest.writeInt(Order);
        dest.writeInt(Type);
        dest.writeInt(SubType);
        dest.writeInt(UserID);
        dest.writeInt(Status);
        dest.writeInt(FieldID);
        dest.writeInt(Score);
        dest.writeInt(CreatorID);
        dest.writeString(CommitTime);
        dest.writeString(CreateTime);
        dest.writeString(Deadline);
        dest.writeString(Standard);
        dest.writeString(Name);
        dest.writeString(User);
        // Scores are written before files, and the constructor reads them in the same order with
        // the matching CREATORs.
        dest.writeTypedList(TaskScores);
        dest.writeTypedList(TaskFiles);
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    public int getTaskID() {
        return TaskID;
    }

    public void setTaskID(int taskID) {
        TaskID = taskID;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getSubType() {
        return SubType;
    }

    public void setSubType(int subType) {
        SubType = subType;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getCommitTime() {
        return CommitTime;
    }

    public void setCommitTime(String commitTime) {
        CommitTime = commitTime;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getDeadline() {
        return Deadline;
    }

    public void setDeadline(String deadline) {
        Deadline = deadline;
    }

    public String getStandard() {
        return Standard;
    }

    public void setStandard(String standard) {
        Standard = standard;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public ArrayList<TaskScore> getTaskScores() {
        return TaskScores;
    }

    public void setTaskScores(ArrayList<TaskScore> taskScores) {
        TaskScores = taskScores;
    }

    public int getFieldID() {
        return FieldID;
    }

    public void setFieldID(int fieldID) {
        FieldID = fieldID;
    }

    public int getScore() {
        return Score;
    }

    public ArrayList<TaskFile> getTaskFiles() {
        return TaskFiles;
    }

    public void setTaskFiles(ArrayList<TaskFile> taskFiles) {
        TaskFiles = taskFiles;
    }

    public int getCreatorID() {
        return CreatorID;
    }

    public void setCreatorID(int creatorID) {
        CreatorID = creatorID;
    }

    public void setScore(int score) {
        Score = score;
    }

    /**
     * Picks a string resource for the given code through the Context. For example, 1 (FINISHED)
     * yields R.string.task_finished. Codes other than 0, 1 and 2 match no case and return the
     * initial empty string.
     */
    public static String getTaskStatusName(Context context, int statusCode) {
       String statusName="";
        switch (statusCode){
            case Task.NOT_FINISHED:
                statusName=context.getString(R.string.task_not_finished);
                break;
            case Task.FINISHED:
                statusName=context.getString(R.string.task_finished);
                break;
            case Task.CHECKED:
                statusName=context.getString(R.string.task_checked);
                break;
        }

        return statusName;
    }
}
