/*
 * One request log record with Lombok-generated setters, filled in field by field before being
 * stored.
 */
package com.gitee.pojo;

import lombok.Setter;

/**
 * program_log集合中的一条请求日志
 */
@Setter
public class ProgramLog
{
    private long createTime;

    private String ip;

    private String level;

    private String loggerName;

    private String message;

    private String requestUrl;

    private String servletPath;

    private String cookiesJsonArrayStr;

    private String method;

    /**
     * The tests expect the raw query string for a GET (a=1) and a JSON parameter map for a form
     * POST.
     */
    private String param;

    private String contentType;

    private String referer;

    private String userAgent;

    private String host;

    private String stackTrace;
}
