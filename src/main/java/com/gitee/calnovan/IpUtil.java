/*
 * Returns the client IP for a servlet request, preferring the first X-Forwarded-For entry and
 * otherwise the connection's remote address.
 */
package com.gitee.calnovan;

import javax.servlet.http.HttpServletRequest;

public class IpUtil
{
    /**
     * 获取客户端真实IP：经代理时取X-Forwarded-For的第一个地址
     */
    public static String getRealIp(HttpServletRequest request)
    {
        String forwardedFor = request.getHeader("X-Forwarded-For");

        if (forwardedFor != null && !forwardedFor.isBlank())
        {
            return forwardedFor.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
