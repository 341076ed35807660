/*
 * Describes one stored photo file for a task: its id, its path and its creation time as text.
 */
package com.nortetix.oa.dto;

public class TaskPhotoDTO {
    public int FileID;
    public String FilePath;
    public String CreateTime;
}
