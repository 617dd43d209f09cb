/*
 * Returns the HTTP request that Spring has bound to the current thread, or null when no request
 * attributes are bound.
 */
package com.gitee.calnovan;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class RequestHolder
{
    public static HttpServletRequest getRequest()
    {
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();

        if (requestAttributes != null)
        {
            // The cast assumes the bound attributes are servlet-based.
            return ((ServletRequestAttributes) requestAttributes).getRequest();
        }
        return null;
    }
}
