/*
 * Logback appender that turns each event logged on a request-bound thread into a ProgramLog and
 * inserts it into the MongoDB collection "program_log". Each record combines the event's time,
 * level, logger, message and optional stack trace with the client IP, URL, cookies, parameters and
 * selected headers of the current request. Events logged with no bound request are dropped. The
 * MongoTemplate is fetched from the Spring context on the first stored event and kept in a field
 * for later events.
 */
package com.gitee.cytetor;

import ch.qos.logback.classic.pattern.ExtendedThrowableProxyConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.UnsynchronizedAppenderBase;

import com.alibaba.fastjson.JSON;
import com.gitee.pojo.ProgramLog;
import com.gitee.calnovan.IpUtil;
import com.gitee.calnovan.RequestHolder;
import com.gitee.calnovan.SpringContextHolder;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * 将请求上下文中的日志写入MongoDB的program_log集合
 */
public class MongoAppender extends UnsynchronizedAppenderBase<ILoggingEvent>
{
    /**
     * get请求
     */
    public static final String GET_METHOD = "GET";

    /**
     * post请求
     */
    public static final String POST_METHOD = "POST";

    private MongoTemplate mongoTemplate;

    @Override
    protected void append(ILoggingEvent event)
    {
        HttpServletRequest request = RequestHolder.getRequest();

        // Threads with no bound request return here, so only request-scoped log events are stored.
        if (request == null)
        {
            return;
        }

        if (mongoTemplate == null)
        {
            // Looked up by the bean name "mongoTemplate" only while the field is still null; later
            // events reuse the cached template.
            mongoTemplate = SpringContextHolder.getBean("mongoTemplate", MongoTemplate.class);
        }

        ProgramLog programLog = new ProgramLog();
        long createTime = event.getTimeStamp();
        programLog.setCreateTime(createTime);

        String realIp = IpUtil.getRealIp(request);
        programLog.setIp(realIp);

        String level = event.getLevel().levelStr;
        programLog.setLevel(level);

        String loggerName = event.getLoggerName();
        programLog.setLoggerName(loggerName);

        String message = event.getFormattedMessage();

        if (message != null)
        {
            // Each backslash is removed and each double quote becomes a single quote, so the text
            // C:\tmp "x" is stored as C:tmp 'x'.
            message = message.replaceAll("\\\\", "");
            message = message.replaceAll("\"", "'");
        }

        programLog.setMessage(message);

        // url
        String requestUrl = request.getRequestURL().toString();

        programLog.setRequestUrl(requestUrl);

        String servletPath = request.getServletPath();
        programLog.setServletPath(servletPath);

        // cookie

        String cookiesJsonArrayStr = JSON.toJSONString(request.getCookies());

        programLog.setCookiesJsonArrayStr(cookiesJsonArrayStr);

        String method = request.getMethod();

        programLog.setMethod(method);

        // POST parameters are stored as JSON mapping each name to its array of values, and GET
        // stores the raw query string. Any other method leaves the parameter field unset.
        if (POST_METHOD.equals(method))
        {
            // 记录请求参数

            Map<String, String[]> parameterMap = request.getParameterMap();

            String postParam = JSON.toJSONString(parameterMap);

            programLog.setParam(postParam);
        }

        if (GET_METHOD.equals(method))
        {
            String getParam = request.getQueryString();

            programLog.setParam(getParam);
        }

        String contentType = request.getContentType();
        programLog.setContentType(contentType);

        String referer = request.getHeader("referer");
        programLog.setReferer(referer);

        String userAgent = request.getHeader("user-agent");
        programLog.setUserAgent(userAgent);

        String host = request.getHeader("host");
        programLog.setHost(host);

        String stackTrace = null;

        // A stack trace is built only when the event carries a throwable. A new converter is
        // started, used and stopped for each such event. The stored text is the formatted message,
        // the platform line separator, then the converted throwable.
        if (event.getThrowableProxy() != null)
        {
            ExtendedThrowableProxyConverter throwableConverter = new ExtendedThrowableProxyConverter();
            throwableConverter.start();
            stackTrace = event.getFormattedMessage() + System.getProperty("line.separator") + throwableConverter.convert(event);
            throwableConverter.stop();
        }

        programLog.setStackTrace(stackTrace);

        // The insert runs on the logging thread, so each stored log call waits for the MongoDB
        // write to finish.
        mongoTemplate.insert(programLog, "program_log");

    }

}
