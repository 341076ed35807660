/*
 * Holds a single public Path string for a file upload response.
 */
package com.nortetix.oa.dto;

public class UploadFileRespDTO {
    public String Path;
}
