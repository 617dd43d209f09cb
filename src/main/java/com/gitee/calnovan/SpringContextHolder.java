/*
 * Spring hands its ApplicationContext to this bean, which stores it in a static field so static
 * getBean calls can look up beans from objects Spring did not create.
 */
package com.gitee.calnovan;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 供非Spring创建的对象（如日志Appender）获取Spring Bean
 */
@Component
public class SpringContextHolder implements ApplicationContextAware
{
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context)
    {
        applicationContext = context;
    }

    public static <T> T getBean(String name, Class<T> requiredType)
    {
        // Only usable after Spring has called setApplicationContext, since the field starts out
        // null.
        return applicationContext.getBean(name, requiredType);
    }
}
